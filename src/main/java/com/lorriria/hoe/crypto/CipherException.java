/*
 * Checked exception for cipher or text-decoding failures, with an optional message.
 */
package com.lorriria.hoe.crypto;

public class CipherException extends Exception {
	
	public CipherException() {
		super();
	}
	
	public CipherException(final String message) {
		super(message);
	}
}
