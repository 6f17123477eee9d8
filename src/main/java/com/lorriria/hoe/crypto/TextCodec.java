/*
 * Converts bytes to single-line Base64 text and back, turning malformed text into a
 * CipherException instead of an IllegalArgumentException.
 */
package com.lorriria.hoe.crypto;

import android.util.Base64;

/**
 * The text form (Base64) of Validator's encrypted values in SharedPreferences.
 */
public final class TextCodec {

	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * @throws CipherException when the text is not in this form
	 */
	public static byte[] decode(String text) throws CipherException {
		try {
			return Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new CipherException(e.getMessage());
		}
	}
}
