/*
 * Robolectric tests for HOEActivity's static analytics and ad hooks. Each test starts from reset
 * static state and a running activity, triggers a hook, runs the main looper so posted work
 * happens, then checks the ShadowLog messages or the engine calls recorded in NativeEngine.calls,
 * usually the last one via answer.
 */
package com.lorriria.hoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import engine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	ActivityController<HOEActivity> game;
	ShadowConnectivityManager network;

	@Before
	public void startTheGame() {
		// Resets HOEActivity's static state so one-time setups from an earlier test can run again.
		HOEActivity.initialize();
		game = Robolectric.buildActivity(HOEActivity.class).setup();
		network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		NativeEngine.calls.clear();
	}

	static void idle() {
		// Runs the tasks posted to the main looper; hooks that post their work show no effect
		// until this is called.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	static String answer() {
		return NativeEngine.calls.get(NativeEngine.calls.size() - 1);
	}

	@Test
	public void analyticsSessionFollowsTheActivity() {
		assertFalse(HOEActivity.startFlurry(null));
		assertTrue(HOEActivity.startFlurry("key"));
		// Only the first key starts a session; a later call returns false, and null never starts
		// one.
		assertFalse(HOEActivity.startFlurry("other"));
		// Nothing is logged yet, because the session start waits on the main looper.
		assertTrue(log("FlurryAgent").isEmpty());
		idle();
		// Stopping and restarting the activity ends the session and starts it again, which gives
		// the second and third expected log lines.
		game.pause().stop().start();
		HashMap<String, String> level = new HashMap<String, String>();
		level.put("level", "3");
		HOEActivity.logEvent("won", level, true);
		HOEActivity.endTimedEvent("won", level);
		HOEActivity.onError("E1", "boom");
		assertEquals(Arrays.asList("session started for key", "session ended for key", "session started for key",
				"event won {level=3} timed", "end of event won {level=3}", "error E1: boom (Application)"), log("FlurryAgent"));
	}

	@Test
	public void chartboostCachesShowsAndFails() {
		assertTrue(HOEActivity.initializeChartboost("app", "signature"));
		assertFalse(HOEActivity.initializeChartboost("app", "signature"));
		idle();
		game.pause();
		// The start message is followed by onCreate, onStart and onPause, so the provider hears
		// lifecycle events even though it was initialized after the activity was set up.
		assertEquals(Arrays.asList("started app", "onCreate", "onStart", "onPause"), log("Chartboost"));

		HOEActivity.cbCacheInterstitial("menu", 1);
		idle();
		assertEquals("CallCallback 1 IterstatialCached true menu", answer());
		assertTrue(HOEActivity.cbHasCachedInterstitial("menu"));
		HOEActivity.cbShowInterstitial("menu", 2);
		idle();
		// Index 0 holds the cache answer, so the display check and the show answer sit at 1 and 2.
		assertEquals(Arrays.asList("CanDisplayInterstitial menu", "CallCallback 2 InterstitialShown true menu"),
				NativeEngine.calls.subList(1, 3));
		HOEActivity.cbShowMoreApps(3);
		idle();
		assertEquals("CallCallback 3 SocialOverlayShown true MoreApps", answer());
		game.get().onBackPressed();
		// The back press after showing more apps is consumed, so the activity keeps running.
		assertFalse(game.get().isFinishing());

		HOEActivity.cbCacheInterstitial("level", 4);
		HOEActivity.cbShowInterstitial("level", 5);
		idle();
		// Calls 0 to 3 come from earlier steps, so the failed cache and show answers for "level"
		// sit at 4 and 5.
		assertEquals(Arrays.asList("CallCallback 4 IterstatialCached false level", "CallCallback 5 InterstitialShown false level"),
				NativeEngine.calls.subList(4, 6));
	}

	@Test
	public void applovinShowsAReadyAdAndReloadsAfterAFailure() {
		// Kept so the connected network can be restored after testing with no network.
		NetworkInfo connected = ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		HOEActivity.initializeApplovin();
		HOEActivity.initializeApplovin();
		assertEquals(1, HOEActivity.socials.size());
		idle();
		HOEActivity.applovinShowInterstitial(1);
		idle();
		assertEquals("CallCallback 1 InterstitialShown false Applovin", answer());
		network.setActiveNetworkInfo(connected);
		HOEActivity.applovinShowInterstitial(2);
		idle();
		// Reconnecting alone does not make an ad ready: this show still fails, and the ready ad
		// appears only afterwards. Showing it then uses it up.
		assertEquals("CallCallback 2 InterstitialShown false Applovin", answer());
		assertTrue(HOEActivity.applovinHasCachedInterstitial());
		HOEActivity.applovinShowInterstitial(3);
		idle();
		assertEquals("CallCallback 3 InterstitialShown true Applovin", answer());
		assertFalse(HOEActivity.applovinHasCachedInterstitial());
	}

	@Test
	public void vunglePlaysOneAdAtATime() {
		HOEActivity.initializeVungle("app");
		HOEActivity.initializeVungle("app");
		assertEquals(1, HOEActivity.socials.size());
		idle();
		assertTrue(HOEActivity.vungleHasCachedInterstitial());
		HOEActivity.vungleShowInterstitial(1);
		HOEActivity.vungleShowInterstitial(2);
		idle();
		// Two shows are queued before the looper runs. The second is refused at once and the first
		// then plays, so its answer comes last.
		assertEquals(Arrays.asList("CallCallback 2 InterstitialShown false Vungle", "CallCallback 1 InterstitialShown true Vungle"),
				NativeEngine.calls);

		// After the reset, initializeVungle runs again with no network, so no ad is cached.
		HOEActivity.initialize();
		network.setActiveNetworkInfo(null);
		HOEActivity.initializeVungle("app");
		idle();
		assertFalse(HOEActivity.vungleHasCachedInterstitial());
		HOEActivity.vungleShowInterstitial(3);
		idle();
		assertEquals("CallCallback 3 InterstitialShown false Vungle", answer());
	}
}
