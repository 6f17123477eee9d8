/*
 * Plays Vungle ads and reports to native code through a single pending callback handle, where 0
 * means none is pending. showAd stores the handle and starts playback. onAdStart then reports
 * success and onAdUnavailable reports failure, and each clears the handle. onAdEnd, onVideoView
 * and onAdPlayableChanged do nothing. A showAd call made while a handle is pending is refused at
 * once with false.
 */
package com.lorriria.hoe.social;

import com.lorriria.hoe.HOEActivity;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleSocial extends ISocial {
	public VungleSocial(HOEActivity activity) {
		super(activity);
	}
	/**
	 * Gets the shared VunglePub instance; init must run before ads are played or event listeners
	 * can fire.
	 */
	final VunglePub vungle = VunglePub.getInstance();
	public void init(String appId) {
		vungle.init(activity, appId);
		vungle.setEventListeners(eventListener);
	}
	@Override
	public void onDestroy() {
		// Only the listeners are cleared on destroy; the ad instance itself is kept.
		vungle.clearEventListeners();	
	}
	@Override
	public void onResume() {
		vungle.onResume();
	}
	@Override
	public void onPause() {
		vungle.onPause();
	}

	long pendingCallback = 0;
	public void showAd(long callback) {
		// A handle of 0 would look the same as "none pending", so the check rejects new requests
		// only while a real handle waits.
		if(pendingCallback == 0) {
			pendingCallback = callback;
			vungle.playAd();
		} else {
			ISocial.CallCallback(callback, "InterstitialShown", false, "Vungle");
		}
	}
	public boolean isAdPlayable() {
		return vungle.isAdPlayable();
	}
	
	
    private final EventListener eventListener = new EventListener(){
    	@Override
        public void onAdEnd(boolean wasSuccessful) {

        }
    	@Override
        public void onAdStart() {
    		ISocial.CallCallback(pendingCallback, "InterstitialShown", true, "Vungle");
    		pendingCallback = 0;
        }
    	@Override
    	public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

        }
    	@Override
        public void onAdPlayableChanged(boolean isAdPlayable) {

        }
    	@Override
    	public void onAdUnavailable(String reason) {
    		ISocial.CallCallback(pendingCallback, "InterstitialShown", false, "Vungle");
    		pendingCallback = 0;
    	}
    };
}
