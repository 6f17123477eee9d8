package com.applovin.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Stand-in for the AppLovin ad SDK: loads one ad at a time, which is ready until it is shown.
 * Without a network connection no ad arrives.
 */
public final class AppLovinAdService {
	static AppLovinAd readyAd;
	private final Context context;

	AppLovinAdService(Context context) {
		this.context = context;
	}

	/**
	 * The answer comes at once, on the caller's thread, where the SDK loads over the network and
	 * answers later.
	 */
	public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			listener.failedToReceiveAd(-103);
		} else {
			readyAd = new AppLovinAd();
			listener.adReceived(readyAd);
		}
	}

	public boolean hasReadyAd() {
		return readyAd != null;
	}

	public void showReadyAd() {
		readyAd = null;
		Log.i("AppLovin", "interstitial shown");
	}
}
