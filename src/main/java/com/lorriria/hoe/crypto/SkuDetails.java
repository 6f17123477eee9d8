/*
 * Parses one product JSON from the store into SKU, price, title and description, keeping the raw
 * text for toString.
 */
package com.lorriria.hoe.crypto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store describes it.
 */
public class SkuDetails {
	private final String json;
	private final String sku;
	private final String price;
	private final String title;
	private final String description;

	SkuDetails(String json) throws JSONException {
		this.json = json;
		// Every field is required: getString throws JSONException when one is missing, and
		// queryInventory reports that as response 6.
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		price = o.getString("price");
		title = o.getString("title");
		description = o.getString("description");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return json;
	}
}
