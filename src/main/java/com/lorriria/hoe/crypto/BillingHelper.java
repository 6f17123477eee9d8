/*
 * Binds the store's billing service, then uses it to query owned items and product details and to
 * run the buy flow. startSetup must succeed before queryInventory or launchPurchaseFlow, because
 * both use the bound service. Each call ends in one listener callback carrying a BillingResult. A
 * purchase spans two calls: launchPurchaseFlow starts the store screen, and handleActivityResult
 * takes its answer using the request code and listener saved in between. Every purchase record
 * must pass verify before it becomes a LevelEntry.
 */
package com.lorriria.hoe.crypto;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3). A purchase counts only when the
 * store's signature of it verifies against the app's public key.
 */
public class BillingHelper {
	/**
	 * Indexed by the response code itself, so index 3 holds the text for response 3.
	 */
	private static final String[] RESPONSES = { "OK", "User canceled", "Service unavailable",
			"Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
			"Item not owned" };

	private final Context context;
	private final String publicKey;
	private IInAppBillingService service;
	private boolean setupDone = false;
	/**
	 * Request code and listener of the pending purchase. The listener is null when no purchase is
	 * pending, and then handleActivityResult declines every result.
	 */
	private int purchaseRequestCode;
	private PurchaseListener purchaseListener;

	public BillingHelper(Context context, String base64PublicKey) {
		this.context = context;
		this.publicKey = base64PublicKey;
	}

	/**
	 * For example, result(1) yields response 1 with the message "User canceled (response 1)".
	 */
	private static BillingResult result(int response) {
		return new BillingResult(response, RESPONSES[response] + " (response " + response + ")");
	}

	/**
	 * Binds the store's billing service and reports whether it supports in-app items.
	 */
	public void startSetup(final SetupListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// The answer comes later in onServiceConnected, not during this call, so the listener
		// fires only after the main looper runs.
		boolean bound = context.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = service.isBillingSupported(3, context.getPackageName(), "inapp");
				} catch (RemoteException e) {
					response = 2;
				}
				// setupDone is true only for response 0, so a service that reports in-app billing
				// unsupported stays unusable. A RemoteException counts as response 2.
				setupDone = response == 0;
				listener.onSetupFinished(result(response));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, queryInventory throws again until setup runs anew.
				service = null;
				setupDone = false;
			}
		}, Context.BIND_AUTO_CREATE);
		// A failed bind never produces a connection callback, so the failure (response 3) is
		// reported here at once.
		if (!bound)
			listener.onSetupFinished(result(3));
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	/**
	 * Reports the items owned and, when asked, the details of the given SKUs. An owned item whose
	 * signature fails is left out.
	 * @throws IllegalStateException before setup is done
	 */
	public void queryInventory(boolean querySkuDetails, List skus, InventoryListener listener) {
		if (!setupDone)
			throw new IllegalStateException("Billing is not set up");
		Inventory inventory = new Inventory();
		int response;
		try {
			Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
			response = owned.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The data and signature lists are parallel: signature i belongs to data i. An
				// item that fails verify is dropped silently, and the result can still be OK.
				for (int i = 0; i < data.size(); ++i)
					if (verify(data.get(i), signatures.get(i)))
						inventory.addEntry(new LevelEntry(data.get(i)));
			}
			if (response == 0 && querySkuDetails) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
				Bundle details = service.getSkuDetails(3, context.getPackageName(), "inapp", query);
				response = details.getInt("RESPONSE_CODE");
				if (response == 0)
					for (String json : details.getStringArrayList("DETAILS_LIST"))
						inventory.addSkuDetails(new SkuDetails(json));
			}
		} catch (RemoteException e) {
			// A remote failure maps to response 2 and malformed purchase or detail JSON to
			// response 6. The inventory built so far still goes to the listener.
			response = 2;
		} catch (JSONException e) {
			response = 6;
		}
		listener.onInventoryLoaded(result(response), inventory);
	}

	/**
	 * Asks the store for a buy intent and starts it for result under requestCode; its answer comes
	 * back through handleActivityResult. A refusal is reported at once.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
		int response;
		try {
			Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", "");
			response = buy.getInt("RESPONSE_CODE");
			if (response == 0) {
				// Saved before the store screen starts, because its answer arrives later through
				// handleActivityResult.
				purchaseRequestCode = requestCode;
				purchaseListener = listener;
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (RemoteException e) {
			response = 2;
		} catch (IntentSender.SendIntentException e) {
			response = 6;
		}
		// A refusal or exception is answered immediately with a null entry. Nothing stays pending,
		// so a later activity result is not claimed.
		listener.onPurchaseFinished(result(response), null);
	}

	/**
	 * Takes the store's answer to the purchase started under requestCode.
	 * @return false for any other result, which the caller handles itself
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode)
			return false;
		// The listener is cleared before any callback, so each purchase is answered once, and a
		// repeated result with the same code returns false.
		PurchaseListener listener = purchaseListener;
		purchaseListener = null;
		// A canceled or data-less result counts as response 1. A result without a RESPONSE_CODE
		// extra counts as 0, success.
		int response = resultCode != Activity.RESULT_OK || data == null ? 1 : data.getIntExtra("RESPONSE_CODE", 0);
		if (response != 0) {
			listener.onPurchaseFinished(result(response), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		try {
			if (verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				listener.onPurchaseFinished(result(0), new LevelEntry(purchaseData));
				return true;
			}
		} catch (JSONException e) {
		}
		// Reached when the signature does not verify or the purchase JSON cannot be read. Both
		// report response 6 with a null entry.
		listener.onPurchaseFinished(new BillingResult(6, "Signature verification failed"), null);
		return true;
	}

	/**
	 * Checks the store's signature of the data against the app's public key (RSA, SHA1withRSA).
	 */
	boolean verify(String data, String signature) {
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			// The exact bytes of the string are verified, so the data must arrive unchanged from
			// the store.
			check.update(data.getBytes());
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			return false;
		} catch (IllegalArgumentException e) {
			// The key or the signature is not Base64.
			return false;
		}
	}
}
