package com.applovin.sdk;

/**
 * Stand-in for the AppLovin ad SDK: the kinds of ad.
 */
public final class AppLovinAdSize {
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
