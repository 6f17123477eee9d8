/*
 * Bridges Chartboost interstitials and the More Apps overlay to native code. cacheInterstitial and
 * showInterstitial store a native callback handle per location before calling the SDK. The
 * delegate looks up the handle for the location it is given, removes it and reports the result, so
 * each handle is called at most once. A failed load resolves both the pending cache and show
 * handles for that location. The More Apps overlay keeps a single handle that either of its
 * delegate events clears after reporting.
 */
package com.lorriria.hoe.social;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError.CBImpressionError;
import com.lorriria.hoe.HOEActivity;

import java.util.HashMap;

public class ChartboostSocial extends ISocial {
	/**
	 * Maps location to native callback handle. A second request for the same location before the
	 * delegate answers replaces the first handle, which is then never called.
	 */
	HashMap<String, Long> cacheCallbacks = new HashMap<String, Long>();
	HashMap<String, Long> showCallbacks = new HashMap<String, Long>();
	Long moreAppsCallback = null;

	public ChartboostSocial(HOEActivity activity) {
		super(activity);
	}
	private ChartboostDelegate delegate = new ChartboostDelegate() {
		@Override
		public void didCacheInterstitial(String location) {
			Long callback;
			// The lookup and removal hold the map's lock, the same lock cacheInterstitial and
			// showInterstitial hold when they add entries.
			synchronized(cacheCallbacks) {
				callback = cacheCallbacks.get(location);
				cacheCallbacks.remove(location);
			}
			if(callback != null)
				ISocial.CallCallback(callback, "IterstatialCached", true, location);
		}
		@Override
		public void didDisplayInterstitial(String location) {
			Long callback;
			synchronized(showCallbacks) {
				callback = showCallbacks.get(location);
				showCallbacks.remove(location);
			}
			if(callback != null)
				ISocial.CallCallback(callback, "InterstitialShown", true, location);
		}
		@Override
		public void didFailToLoadInterstitial(String location, CBImpressionError error) {
			Long callback;
			synchronized(cacheCallbacks) {
				callback = cacheCallbacks.get(location);
				cacheCallbacks.remove(location);
			}
			if(callback != null)
				ISocial.CallCallback(callback, "IterstatialCached", false, location);
			synchronized(showCallbacks) {
				callback = showCallbacks.get(location);
				showCallbacks.remove(location);
			}
			if(callback != null)
				ISocial.CallCallback(callback, "InterstitialShown", false, location);
		}
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			// The native side decides whether the SDK may show the interstitial for this location.
			return ISocial.CanDisplayInterstitial(location);
		}
		@Override
		public void didFailToLoadMoreApps(String location, CBImpressionError error) {
			if(moreAppsCallback != null) {
				// The overlay counts as shown only when the error says it is already visible; any
				// other error reports false.
				boolean alreadyVisible = error == CBImpressionError.IMPRESSION_ALREADY_VISIBLE;
				ISocial.CallCallback(moreAppsCallback, "SocialOverlayShown", alreadyVisible, location);
				moreAppsCallback  = null;
			}
		}
		@Override
		public void didDisplayMoreApps(String location) {
			if(moreAppsCallback != null) {
				ISocial.CallCallback(moreAppsCallback, "SocialOverlayShown", true, location);
				moreAppsCallback  = null;
			}
		}
	};

	/**
	 * Any exception during setup makes this return false; the SDK calls that come after the
	 * failing one are skipped.
	 */
	public boolean start(String appId, String appSignature) {
	try {
		Chartboost.startWithAppId(activity, appId, appSignature);
		Chartboost.setImpressionsUseActivities(true);
		Chartboost.setDelegate(delegate);
		Chartboost.onCreate(activity);
		Chartboost.onStart(activity);
	} catch(Exception e) {
		return false;
	}
	return true;
	}
	@Override
	public void onResume() {
		Chartboost.onResume(activity);
	}
	@Override
	public void onPause() {
		Chartboost.onPause(activity);
	}
	@Override
	public void onDestroy() {
		Chartboost.onDestroy(activity);
	}
	@Override
	public void onStart() {
		Chartboost.onStart(activity);
	}
	@Override
	public void onStop() {
		Chartboost.onStop(activity);
	}
	@Override
	public boolean onBackPressed() {
		return Chartboost.onBackPressed();
	}
	public void cacheInterstitial(String location, long callback) {
		synchronized(cacheCallbacks) {
			cacheCallbacks.put(location, callback);
		}
		Chartboost.cacheInterstitial(location);
	}
	public void showInterstitial(String location, long callback) {
		synchronized(showCallbacks) {
			showCallbacks.put(location, callback);
		}
		Chartboost.showInterstitial(location);
	}
	public boolean hasInterstitial(String location) {
		return Chartboost.hasInterstitial(location);
	}
	public void showMoreApps(long callback) {
		// Only one overlay callback is held, so a second call before the delegate answers
		// overwrites the first.
		moreAppsCallback = callback;
		Chartboost.showMoreApps("MoreApps");
	}


}
