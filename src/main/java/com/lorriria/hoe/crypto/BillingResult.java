/*
 * Immutable pair of a billing response code and its message; isSuccess and isFailure only test
 * whether the code is zero.
 */
package com.lorriria.hoe.crypto;

/**
 * The store's answer to one billing call: its response code (0 is success) and a text for it.
 */
public class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}
}
