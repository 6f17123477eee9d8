package com.applovin.sdk;

/**
 * Stand-in for the AppLovin ad SDK: the answer to a load.
 */
public interface AppLovinAdLoadListener {
	void adReceived(AppLovinAd ad);

	void failedToReceiveAd(int errorCode);
}
