package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin ad SDK (an ad service, not rebuilt): no ad is fetched or drawn.
 */
public final class AppLovinSdk {
	private final Context context;

	private AppLovinSdk(Context context) {
		this.context = context;
	}

	/** Starts the SDK afresh: no ad is loaded. */
	public static void initializeSdk(Context context) {
		AppLovinAdService.readyAd = null;
	}

	public static AppLovinSdk getInstance(Context context) {
		// A new object each call; the SDK keeps one.
		return new AppLovinSdk(context);
	}

	public AppLovinAdService getAdService() {
		return new AppLovinAdService(context);
	}
}
