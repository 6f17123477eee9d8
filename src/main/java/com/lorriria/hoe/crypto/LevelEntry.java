/*
 * Parses one purchase JSON, keeping productId as the key and purchaseState as the state; a missing
 * field throws JSONException.
 */
package com.lorriria.hoe.crypto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the store's purchase data.
 */
public class LevelEntry {
	private final String key;
	private final int state;

	LevelEntry(String purchaseData) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		key = o.getString("productId");
		// Any integer is accepted here; the tests store an entry with state 5.
		state = o.getInt("purchaseState");
	}

	/** The purchased SKU. */
	public String getKey() {
		return key;
	}

	/** The store's purchase state: 0 purchased, 1 canceled, 2 refunded. */
	public int getState() {
		return state;
	}

	/** The level Validator keeps for this entry: the purchase state, so 0 again means purchased. */
	public int getLevel() {
		return state;
	}
}
