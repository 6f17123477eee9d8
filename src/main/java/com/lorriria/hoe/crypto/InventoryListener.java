/*
 * Receives queryInventory's result and the inventory, which is passed even on failure.
 */
package com.lorriria.hoe.crypto;

public interface InventoryListener {
	void onInventoryLoaded(BillingResult result, Inventory inventory);
}
