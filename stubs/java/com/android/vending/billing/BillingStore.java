package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service, which can't be had: it sells the products it is
 * given, owns nothing and answers a buy request unpaid (response 1). Only a test's own call marks
 * an item paid or owned. It holds no developer key, so the purchases it gives are unsigned.
 */
public class BillingStore extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private final Set<String> paid = new HashSet<String>();
	private final Set<String> owned = new HashSet<String>();
	/** When set, every call answers this response, as a store that is down or lacks billing does. */
	public int failure = 0;

	public BillingStore(Context context) {
		this.context = context;
	}

	public void addProduct(String sku, String price, String title, String description) {
		Map<String, String> details = new HashMap<String, String>();
		details.put("productId", sku);
		details.put("type", "inapp");
		details.put("price", price);
		details.put("title", title);
		details.put("description", description);
		products.put(sku, new JSONObject(details));
	}

	public void markPaid(String sku) {
		paid.add(sku);
	}

	public void markOwned(String sku) {
		owned.add(sku);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Any type but inapp gives 3 here, so subscriptions are never supported, whatever the
		// device.
		return failure != 0 ? failure : "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = answer(failure);
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (products.containsKey(sku))
				details.add(products.get(sku).toString());
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// A buy answers at once here: 0 with a BUY_INTENT only for a product marked paid, which
		// becomes owned at once, else 1 (user canceled); the real service answers 0 with a buy
		// intent for any available product and the outcome comes later from its purchase screen.
		int response = failure != 0 ? failure
				: !products.containsKey(sku) ? 4 : owned.contains(sku) ? 7 : paid.contains(sku) ? 0 : 1;
		Bundle answer = answer(response);
		if (response == 0) {
			owned.add(sku);
			Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
					.putExtra("INAPP_PURCHASE_DATA", purchase(packageName, sku)).putExtra("INAPP_DATA_SIGNATURE", "");
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, result, PendingIntent.FLAG_IMMUTABLE));
		}
		return answer;
	}

	/**
	 * The type and continuationToken are ignored and every owned item comes in one page, where the
	 * real service may page them with a continuation token.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = answer(failure);
		ArrayList<String> items = new ArrayList<String>(owned);
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String sku : items) {
			data.add(purchase(packageName, sku));
			signatures.add("");
		}
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	private static Bundle answer(int response) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", response);
		return b;
	}

	private static String purchase(String packageName, String sku) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("packageName", packageName);
		p.put("productId", sku);
		p.put("purchaseState", 0);
		p.put("purchaseToken", packageName + ":" + sku);
		return new JSONObject(p).toString();
	}
}
