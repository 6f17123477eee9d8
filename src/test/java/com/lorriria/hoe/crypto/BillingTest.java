/*
 * Robolectric tests of the billing path behind HOEActivity. Binding the store's billing intent is
 * answered with a BillingStore service holding one product. Its failure field and its markOwned or
 * markPaid calls switch its answers. Tests drive HOEActivity's static billing calls and check the
 * last engine callback, plus what Validator keeps in the "schc" preferences.
 */
package com.lorriria.hoe.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.lorriria.hoe.HOEActivity;

import engine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	Application app;
	BillingStore store;
	HOEActivity game;

	@Before
	public void openTheStore() {
		app = RuntimeEnvironment.getApplication();
		store = new BillingStore(app);
		store.addProduct("full_game", "4.99 EUR", "Full game", "Every level");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The intent must match BillingHelper's action and package, or the bind does not reach
		// this service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
		HOEActivity.initialize();
		game = Robolectric.buildActivity(HOEActivity.class).setup().get();
		NativeEngine.calls.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String answer() {
		return NativeEngine.calls.get(NativeEngine.calls.size() - 1);
	}

	@Test
	public void setupAnswersOnceTheStoreDoes() {
		HOEActivity.initializePlayStore(1);
		// No answer before idle, since setup completes in the connection callback.
		assertTrue(NativeEngine.calls.isEmpty());
		idle();
		assertEquals("actionResponseCallback 1 Succeded Init OK true", answer());
		store.failure = 3;
		HOEActivity.initializePlayStore(2);
		idle();
		assertEquals("actionResponseCallback 2 Canceled Init Failed false", answer());
	}

	@Test
	public void inventoryGivesDetailsAndLeavesOutUnsignedPurchases() {
		HOEActivity.initializePlayStore(1);
		HOEActivity.loadInventory(Arrays.asList("full_game"), 2);
		// Before the looper runs, setup is not done, so the inventory request fails at once.
		assertEquals("actionResponseCallback 2 Canceled Inventory failed false", answer());
		idle();
		store.markOwned("full_game");
		HOEActivity.loadInventory(Arrays.asList("full_game", "unknown"), 3);
		assertEquals("actionResponseCallback 3 Succeded Inventory success true", answer());
		assertEquals("4.99 EUR", HOEActivity.purchaseDetails("full_game").getPrice());
		assertEquals("Full game", HOEActivity.purchaseDetails("full_game").getTitle());
		// The owned purchase is not counted, matching the test name's claim that unsigned
		// purchases are left out.
		assertFalse(HOEActivity.isPurchased("full_game"));
		assertFalse(HOEActivity.isPurchased("unknown"));
		assertTrue(app.getSharedPreferences("schc", 0).contains("validator"));

		store.failure = 6;
		HOEActivity.loadInventory(Arrays.asList("full_game"), 4);
		assertEquals("actionResponseCallback 4 Canceled Inventory failed false", answer());
	}

	@Test
	public void validatorKeepsLevelsAndClearsUnreadableOnes() throws Exception {
		Inventory inventory = new Inventory();
		inventory.addEntry(new LevelEntry("{\"productId\":\"refunded\",\"purchaseState\":2}"));
		inventory.addEntry(new LevelEntry("{\"productId\":\"odd\",\"purchaseState\":5}"));
		Validator.saveLevels(app, inventory);
		assertEquals(2, Validator.readLevel(app, "refunded"));
		// An SKU that was never saved reads as level 1.
		assertEquals(1, Validator.readLevel(app, "never_saved"));
		assertFalse(HOEActivity.isPurchased("refunded"));
		assertEquals(1, Validator.readLevel(app, "odd"));
		// After isPurchased and the read of "odd", the saved level 2 for refunded now reads as 1.
		assertEquals(1, Validator.readLevel(app, "refunded"));

		Validator.saveLevels(app, inventory);
		SharedPreferences prefs = app.getSharedPreferences("schc", 0);
		SharedPreferences.Editor garbled = prefs.edit();
		// Every value except the validator entry is replaced with text that is not Base64.
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet())
			if (!e.getKey().equals("validator"))
				garbled.putString(e.getKey(), "not*base64");
		garbled.commit();
		assertEquals(1, Validator.readLevel(app, "refunded"));
		// Reading an unreadable level gives 1 and empties the whole preferences file.
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void purchaseIsRefusedUnpaidAndByTheSignatureCheck() {
		HOEActivity.initializePlayStore(1);
		HOEActivity.purchase("full_game", 2);
		// Before idle the store is not bound, so HOEActivity answers "Not initialized" without
		// starting a flow.
		assertEquals("actionResponseCallback 2 DLCPurchase Not initialized false", answer());
		idle();
		HOEActivity.purchase("full_game", 3);
		assertEquals("actionResponseCallback 3 DLCPurchase User canceled (response 1) false", answer());

		store.markPaid("full_game");
		HOEActivity.purchase("full_game", 4);
		ShadowActivity.IntentSenderRequest buy = shadowOf(game).getLastIntentSenderRequest();
		// 0x2711 is 10001, the code under which the buy flow starts.
		assertEquals(0x2711, buy.requestCode);
		buy.send();
		// Sending the intent sender starts the store's answer activity; its intent is then fed
		// back as the result.
		Intent storeAnswer = shadowOf(app).getNextStartedActivity();
		int before = NativeEngine.calls.size();
		game.onActivityResult(0x2711, Activity.RESULT_OK, storeAnswer);
		assertEquals(before + 1, NativeEngine.calls.size());
		// The store's answer reaches the engine once, as a signature failure, so the item is not
		// recorded.
		assertEquals("actionResponseCallback 4 DLCPurchase Signature verification failed false", answer());
		assertFalse(HOEActivity.isPurchased("full_game"));

		HOEActivity.purchase("full_game", 5);
		assertEquals("actionResponseCallback 5 DLCPurchase full_game true", answer());
		// A second purchase is answered at once with the SKU and true, yet isPurchased still
		// reports false.
		assertFalse(HOEActivity.isPurchased("full_game"));

		game.onActivityResult(0x2711, Activity.RESULT_OK, storeAnswer);
		// The listener was cleared after the first answer, so the repeated result falls through to
		// the games handler with RESULT_OK, which is -1.
		assertEquals("googleGamesHandleActivityResult 10001 -1", answer());
	}
}
