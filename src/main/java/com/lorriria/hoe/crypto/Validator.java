/*
 * Stores per-key cheating levels in the "schc" preferences. Each level sits under a name made by
 * encrypting the key with the install UUID, and its value is encrypted with the key and then with
 * the device id. A validator entry, the install UUID encrypted with itself, is checked on every
 * read and save. If it no longer matches, the whole file is cleared, so levels written under
 * another install id are dropped.
 */
package com.lorriria.hoe.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorriria.hoe.InstallIds;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * A very simple encryption wrapper for the sake of cleassifying users/devices that abuse the game.
 * Writes encrypted cheating level of a specific device install to a preferences file.
 */
public final class Validator {
	
	/**
	 * Builds a 16-byte key in little-endian order: bytes 0-7 come from the least significant half,
	 * lowest byte first, and bytes 8-15 from the most significant half. The unsigned shift keeps
	 * sign bits out of the upper bytes.
	 */
	private static String encryptWithUuid(String data, UUID id) {
		long least = id.getLeastSignificantBits(), most = id.getMostSignificantBits();
		byte[] key = new byte[16];
		for (int i=0; i<8; i++) {
			key[i] = (byte) (least & 0xFF);
			least = least >>> 8;
		}
		for (int i=8; i<16; i++) {
			key[i] = (byte) (most & 0xFF);
			most = most >>> 8;
		}
		return encrypt(data, key);
	}
	
	/**
	 * Accepted key lengths are 16, 24 & 32 bytes to select an AES algorithm. If key length
	 * is lower than one of those it will be extended to 16, between 16-24 to 24, etc. WITHOUT
	 * announce, so these are for convenience-only types of encryptions.
	 * @param data data
	 * @param key encryption key
	 * @return encoded string, or null on failure
	 */
	private static String encrypt(String data, byte[] key) {
		
		if (key.length != 16 && key.length != 24 && key.length != 32) {
			// Rounds the key size up: under 16 gives 16, 17-23 gives 24, and anything else gives
			// 32. A 36-byte UUID string is therefore cut to its first 32 bytes.
			int fullLength = key.length < 16 ? 16 : (key.length > 16 && key.length < 24 ? 24 : 32);
			byte[] remaps = new byte[fullLength];
			int i=0;
			for (; i<Math.min(key.length, fullLength); i++) {
				remaps[i] = key[i];
			}
			// Each padding byte equals its index, so a 10-byte key gets bytes 10 to 15 appended.
			// decrypt pads the same way so that it rebuilds the same key.
			for (; i<fullLength; i++) {
				remaps[i] = (byte) (i % 128); 
			}
			key = remaps;
		}
		
		SecretKey secretAESKey = new SecretKeySpec(key, "AES");
		String enc = null;
		try {
			Cipher enCipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
	        enCipher.init(Cipher.ENCRYPT_MODE, secretAESKey);
	        byte[] pinBytes = data.getBytes();
	        // getOutputSize returns the PKCS7-padded length, so 4 input bytes give a 16-byte
	        // buffer.
	        byte[] encBytes = new byte[enCipher.getOutputSize(pinBytes.length)];
	        int encLength = enCipher.update(pinBytes, 0, pinBytes.length, encBytes, 0);
	        encLength += enCipher.doFinal(encBytes, encLength);
	        enc = TextCodec.encode(encBytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (ShortBufferException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return enc;
	}
	
	private static String decrypt(String encData, byte[] key) {
		
		if (key.length != 16 && key.length != 24 && key.length != 32) {
			int fullLength = key.length < 16 ? 16 : (key.length > 16 && key.length < 24 ? 24 : 32);
			byte[] remaps = new byte[fullLength];
			int i=0;
			for (; i<Math.min(key.length, fullLength); i++) {
				remaps[i] = key[i];
			}
			for (; i<fullLength; i++) {
				remaps[i] = (byte) (i % 128); 
			}
			key = remaps;
		}
		
		SecretKey secretAESKey = new SecretKeySpec(key, "AES");
		String dec = null;
		try	{
			Cipher deCipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
			deCipher.init(Cipher.DECRYPT_MODE, secretAESKey);
			byte[] pinBytes = TextCodec.decode(encData);
	        byte[] decBytes = new byte[deCipher.getOutputSize(pinBytes.length)];
	        int decLength = deCipher.update(pinBytes, 0, pinBytes.length, decBytes, 0);
	        decLength += deCipher.doFinal(decBytes, decLength);
	        // Only decLength bytes are kept, since the buffer was sized before the padding was
	        // stripped.
	        dec = new String(decBytes, 0, decLength);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (ShortBufferException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (CipherException e) {
			e.printStackTrace();
		}
		return dec;
	}
	
	private static void storeValidator(Context ctx, String instUuid) {
		// The install UUID encrypted with a key made from itself, so this value changes whenever
		// the install file holds a different UUID.
		String enc = Validator.encryptWithUuid(instUuid, UUID.fromString(instUuid));
		SharedPreferences store = ctx.getSharedPreferences("schc", 0);
		String samePin = store.getString("validator", null);
		if (!enc.equals(samePin)) { // safeguard against old items
			// An existing value that differs means the stored levels belong to another install, so
			// every entry is wiped before the new validator is written.
			if (samePin != null) {
				Validator.clearValidator(ctx);
			}
			SharedPreferences.Editor ed = store.edit();
			ed.putString("validator", enc);
			ed.commit();
		}	
	}
	
	private static String encryptWithUuidString(String device, String guid) {
		return encryptWithUuid(guid, UUID.fromString(device));
	}

	private static String encodeLevel(String guid, String device, int level) {
		// Level 2 becomes "1000", the binary of 10-level. It is encrypted with the key's bytes,
		// and that text is encrypted again with the device id's bytes.
		String middle = encrypt(Integer.toBinaryString(10-level), guid.getBytes()); 
		return encrypt(middle, device.getBytes());
	}
	
	private static int decodeLevel(String guid, String device, String enc) {
		String lev = decrypt(enc, device.getBytes());
		if (lev != null) {
			String unlev = decrypt(lev, guid.getBytes());
			if (unlev != null) {
				// Reverses encodeLevel by parsing base 2 and subtracting the result from 10. A
				// failed decryption returns 10, which readLevel treats as out of range.
				return 10-Integer.parseInt(unlev, 2);
			}
		}
		return 10;
	}

	/**
	 * Clear local validator.
	 * @param ctx Android context
	 */
	public static void clearValidator(Context ctx) {
		SharedPreferences.Editor ed = ctx.getSharedPreferences("schc", 0).edit();
		ed.clear();
		ed.commit();
	}
	
	/**
	 * Read cheating level. Defaults to 1 when none is stored or the stored one is out of range.
	 * @param ctx Android context
	 * @param guid user key
	 * @return level between 0 and 2
	 */
	public static int readLevel(Context ctx, String guid) {
		String device = InstallIds.getInstallId(ctx);
		// Must run before the lookup, because a changed install id clears all stored levels here.
		// It also calls getInstallId before getDeviceId, whose last fallback is the install id.
		storeValidator(ctx, device); // do this, or add to sharedpreferences
		String pin = encryptWithUuidString(device, guid);
		String levEnc = ctx.getSharedPreferences("schc", 0).getString(pin, null);
		if (levEnc != null) {
			int lev = decodeLevel(guid, InstallIds.getDeviceId(), levEnc);
			if (lev >= 0 && lev <= 2) {
				return lev;
			} else {
				// An out-of-range or undecodable value wipes the whole preference file, not just
				// this entry.
				clearValidator(ctx);
				return 1;
			}
		}
		return 1;
	}

	/**
	 * Saves the level of every inventory entry.
	 * @param ctx Android context
	 * @param inv Valid inventory
	 */
	public static void saveLevels(Context ctx, Inventory inv) {
		String device = InstallIds.getInstallId(ctx);
		storeValidator(ctx, device);
		// All entries go through one editor and one commit. Entries with the same key overwrite
		// each other, and the last one wins.
		SharedPreferences.Editor ed = ctx.getSharedPreferences("schc", 0).edit();
		String devUUID = InstallIds.getDeviceId();
		for (LevelEntry l : inv.getEntries()) {
			String pin = encryptWithUuidString(device, l.getKey());
			ed.putString(pin, encodeLevel(l.getKey(), devUUID, l.getLevel()));
		}
		ed.commit();
	}
}
