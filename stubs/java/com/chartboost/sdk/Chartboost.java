package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost ad SDK (an ad service, not rebuilt): no ad is fetched or drawn. A
 * cache request caches an ad for its location later, a show request displays a cached one, and one
 * impression at a time is visible until back is pressed. It answers through the delegate and
 * logs the lifecycle under the tag "Chartboost".
 */
public final class Chartboost {
	private static final String TAG = "Chartboost";
	private static ChartboostDelegate delegate;
	private static final Set<String> cached = new HashSet<String>();
	private static boolean impressionVisible;

	/** Starts the SDK afresh: nothing cached or visible. */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		cached.clear();
		impressionVisible = false;
		Log.i(TAG, "started " + appId);
	}

	/**
	 * Ignored here; in the SDK it chooses whether impressions open an activity of their own.
	 */
	public static void setImpressionsUseActivities(boolean useActivities) {
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	/** Back closes a visible impression. */
	public static boolean onBackPressed() {
		boolean closed = impressionVisible;
		impressionVisible = false;
		return closed;
	}

	/** The ad for the location arrives later, on the main looper. */
	public static void cacheInterstitial(final String location) {
		// The ad is always cached, with or without a network, where the SDK fetches it over the
		// network and can fail.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				cached.add(location);
				delegate.didCacheInterstitial(location);
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static void showInterstitial(String location) {
		if (!cached.remove(location))
			delegate.didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND);
		else if (delegate.shouldDisplayInterstitial(location)) {
			impressionVisible = true;
			delegate.didDisplayInterstitial(location);
		}
	}

	public static void showMoreApps(String location) {
		if (impressionVisible)
			delegate.didFailToLoadMoreApps(location, CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
		else {
			impressionVisible = true;
			delegate.didDisplayMoreApps(location);
		}
	}
}
