/*
 * Callbacks reporting an ad's start, end, viewing and availability.
 */
package com.vungle.publisher;

/**
 * Stand-in for the Vungle ad SDK: what it tells of an ad.
 */
public interface EventListener {
	void onAdEnd(boolean wasSuccessful);

	void onAdStart();

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onAdPlayableChanged(boolean isAdPlayable);

	void onAdUnavailable(String reason);
}
