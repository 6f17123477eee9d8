/*
 * Receives the single answer to each purchase flow that BillingHelper starts.
 */
package com.lorriria.hoe.crypto;

public interface PurchaseListener {
	/**
	 * @param entry the purchase, or null when it failed
	 */
	void onPurchaseFinished(BillingResult result, LevelEntry entry);
}
