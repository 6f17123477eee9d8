package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the AppLovin ad SDK: shows the loaded interstitial.
 */
public final class AppLovinInterstitialAd {
	public static boolean isAdReadyToDisplay(Context context) {
		return AppLovinSdk.getInstance(context).getAdService().hasReadyAd();
	}

	public static void show(Context context) {
		AppLovinSdk.getInstance(context).getAdService().showReadyAd();
	}
}
