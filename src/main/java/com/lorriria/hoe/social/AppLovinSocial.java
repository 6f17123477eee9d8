/*
 * Wraps the AppLovin SDK so native code can show interstitials. initialize starts the SDK and
 * requests the first ad. The load listener records whether the last request failed, and after a
 * failure the next showInterstitial or isInterstitialReady call clears the flag and requests
 * another ad. The result of each show goes back through ISocial.CallCallback.
 */
package com.lorriria.hoe.social;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.lorriria.hoe.HOEActivity;

public class AppLovinSocial extends ISocial {
	/**
	 * Set only by the load listener and cleared before each retry, so one failure triggers exactly
	 * one new request.
	 */
	boolean loadFailed = false;
	public AppLovinSocial(HOEActivity activity) {
		super(activity);
	}
	public void initialize() {
		AppLovinSdk.initializeSdk(activity);
		loadInterstitial();
	}
	public void showInterstitial(long callback) {
		boolean success;
		if(AppLovinInterstitialAd.isAdReadyToDisplay(activity)) {
			AppLovinInterstitialAd.show(activity);
			success = true;
		} else {
			success = false;
			if(loadFailed) {
				loadFailed = false;
				loadInterstitial();
			}
		}
		// When no ad was ready this reports false, even if a new load has just been started.
		ISocial.CallCallback(callback, "InterstitialShown", success, "Applovin");
	}
	public boolean isInterstitialReady() {
		if(loadFailed) {
			loadFailed = false;
			loadInterstitial();
		}
		return AppLovinInterstitialAd.isAdReadyToDisplay(activity);
	}
	
	
    private void loadInterstitial() {
    	AppLovinSdk.getInstance(activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, adLoadListener);
    }

    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
		@Override
		public void adReceived(AppLovinAd ad) {
			loadFailed = false;
		}
		@Override
		public void failedToReceiveAd(int code) {
			loadFailed = true;
		}
	};

}
