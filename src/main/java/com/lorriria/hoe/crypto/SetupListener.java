/*
 * Receives startSetup's answer exactly once, from a bind failure or from the connection.
 */
package com.lorriria.hoe.crypto;

public interface SetupListener {
	void onSetupFinished(BillingResult result);
}
