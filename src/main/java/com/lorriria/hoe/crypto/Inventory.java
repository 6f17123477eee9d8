/*
 * Collects verified purchases and product details as BillingHelper.queryInventory finds them, each
 * keyed by SKU.
 */
package com.lorriria.hoe.crypto;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The purchases owned and the product details, by SKU.
 */
public class Inventory {
	/**
	 * Keeps insertion order for getEntries. A second entry for the same SKU replaces the first in
	 * its old position.
	 */
	private final Map<String, LevelEntry> entries = new LinkedHashMap<String, LevelEntry>();
	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	/**
	 * A null entry, as an "already owned" answer brings, is not stored.
	 */
	public void addEntry(LevelEntry entry) {
		if (entry != null)
			entries.put(entry.getKey(), entry);
	}

	public LevelEntry getEntry(String sku) {
		return entries.get(sku);
	}

	public Collection<LevelEntry> getEntries() {
		return entries.values();
	}

	void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}
}
