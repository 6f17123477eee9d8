package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

/**
 * Stand-in for the Chartboost ad SDK: its callbacks, which do nothing unless overridden.
 */
public abstract class ChartboostDelegate {
	public void didCacheInterstitial(String location) {
	}

	public void didDisplayInterstitial(String location) {
	}

	public void didFailToLoadInterstitial(String location, CBImpressionError error) {
	}

	public boolean shouldDisplayInterstitial(String location) {
		return true;
	}

	public void didFailToLoadMoreApps(String location, CBImpressionError error) {
	}

	public void didDisplayMoreApps(String location) {
	}
}
