package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost ad SDK: why an impression failed.
 */
public final class CBError {
	/**
	 * Only two of the SDK's impression errors are here.
	 */
	public enum CBImpressionError {
		NO_AD_FOUND,
		IMPRESSION_ALREADY_VISIBLE
	}
}
