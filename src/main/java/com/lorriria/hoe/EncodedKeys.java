/*
 * Rebuilds a 294-byte value from byte tables and returns it Base64-encoded, and separately hands
 * out a 20-byte table as raw bytes. For each output byte, decodeString picks a source table
 * through a selector byte, then XORs the source byte with a key byte from encodedTable10 that has
 * been rotated by a position-dependent amount. The tables never change, so every call returns the
 * same string.
 */
package com.lorriria.hoe;

import android.util.Base64;

public final class EncodedKeys {
    // Placeholder tables; the real encoded key data goes here.
    private static final byte encodedTable1[] = new byte[42];
    private static final byte encodedTable2[] = new byte[42];
    private static final byte encodedTable3[] = new byte[42];
    private static final byte encodedTable4[] = new byte[42];
    private static final byte encodedTable5[] = new byte[42];
    private static final byte encodedTable6[] = new byte[42];
    private static final byte encodedTable7[] = new byte[42];
    private static final byte encodedTable8[] = new byte[42];
    private static final byte encodedTable9[] = new byte[42];
    private static final byte encodedTable10[] = new byte[42];
    private static final byte encodedTable11[] = new byte[20];

    /**
     * Reads encodedTable10 at the index as an unsigned 0..255 value and rotates it right by
     * rotationSlot mod 8, then maps it back to signed byte range. Example: b = 0x01, slot 9 → 1 →
     * (0x01 << 7) | (0x01 >> 1) = 0x80 = 128, returned as -128; slots 0 and 8 return b unchanged.
     */
    private static byte rotateKeyByte (int rotationSlot, int encodedTableIndex) {
        int b = encodedTable10[encodedTableIndex];
        if (b < 0)
            b += 256;
        rotationSlot = rotationSlot % 8;
        int rotatedLeft = ((b << (8 - rotationSlot)) | (b >> rotationSlot)) & 0xFF;
        return (byte)(rotatedLeft > 127 ? rotatedLeft - 256 : rotatedLeft);
    }

    private static byte xorKeyByte (byte encodedByte, int rotationSlot, int encodedTableIndex) {
        int rotatedKey = rotateKeyByte(rotationSlot, encodedTableIndex);
        return (byte)(rotatedKey ^ encodedByte);
    }

    public static String decodeString () {
        byte val[] = new byte[294];
        for (int i = 0; i < val.length; ++i) {
            int iter = i % 7;
            int iterDiv7 = i / 7;
            byte charValue;
            // The selector depends only on i % 7, so each of the seven columns takes all 42 bytes
            // from one table. Selector values 0–7 map to tables 1–4 and 6–9, and any other value
            // yields 0. Example, i = 10: the selector uses encodedTable5[3] with rotation 7 and
            // key index 38, and the data byte uses rotation 2 and key index 1.
            switch (xorKeyByte(encodedTable5[iter], iter * 2 + 1, encodedTable1.length - iter - 1)) {
                case 0:
                    charValue = xorKeyByte(encodedTable1[iterDiv7], i, iterDiv7);
                    break;
                case 1:
                    charValue = xorKeyByte(encodedTable2[iterDiv7], i, iterDiv7);
                    break;
                case 2:
                    charValue = xorKeyByte(encodedTable3[iterDiv7], i, iterDiv7);
                    break;
                case 3:
                    charValue = xorKeyByte(encodedTable4[iterDiv7], i, iterDiv7);
                    break;
                case 4:
                    charValue = xorKeyByte(encodedTable6[iterDiv7], i, iterDiv7);
                    break;
                case 5:
                    charValue = xorKeyByte(encodedTable7[iterDiv7], i, iterDiv7);
                    break;
                case 6:
                    charValue = xorKeyByte(encodedTable8[iterDiv7], i, iterDiv7);
                    break;
                case 7:
                    charValue = xorKeyByte(encodedTable9[iterDiv7], i, iterDiv7);
                    break;
                default:
                    charValue = 0;
                    break;
            }
            // Output is written back to front: i = 0 lands at val[293].
            val[val.length - i - 1] = charValue;
        }
        return Base64.encodeToString(val, Base64.DEFAULT);
    }

    public static byte[] getKeyBytes() {
        return encodedTable11;
    }
}
