package com.vungle.publisher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Vungle ad SDK (an ad service, not rebuilt): no ad is fetched or drawn. An ad is
 * playable once the SDK starts with a network connection; a play request starts it later on the
 * main looper, or says it is unavailable.
 */
public final class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private EventListener[] listeners = new EventListener[0];
	private boolean adPlayable;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		adPlayable = network != null && network.isConnected();
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners = eventListeners;
	}

	public void clearEventListeners() {
		listeners = new EventListener[0];
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public boolean isAdPlayable() {
		return adPlayable;
	}

	public void playAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (EventListener l : listeners) {
					// Only onAdStart is sent here, with no onVideoView or onAdEnd after it, unlike
					// the SDK, which ends each ad it plays with onAdEnd.
					if (adPlayable)
						l.onAdStart();
					else
						l.onAdUnavailable("No ad is playable");
				}
			}
		});
	}
}
