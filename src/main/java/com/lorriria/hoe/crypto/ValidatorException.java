/*
 * Checked exception that carries a BillingResult. Its message comes from that result, and the int
 * constructors build the result from a response code and a message.
 */
package com.lorriria.hoe.crypto;

public class ValidatorException extends Exception {
	
	BillingResult error;
	
	public ValidatorException(BillingResult resp) {
		this(resp, null);
	}
	
	public ValidatorException(int response, String message) {
		this(new BillingResult(response, message));
	}
	
	public ValidatorException(BillingResult resp, Exception cause) {
		super(resp.getMessage(), cause);
		error = resp;
	}
	
	public ValidatorException(int response, String message, Exception cause) {
		this(new BillingResult(response, message), cause);
	}
	
	public BillingResult getError() {
		return error;
	}
}
