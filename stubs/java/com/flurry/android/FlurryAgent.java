package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry's analytics agent (the Flurry analytics served today lack init(Context,
 * String)): it keeps the session state and logs what it is given under the tag "FlurryAgent".
 * Nothing is sent.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String apiKey;
	private static boolean inSession;

	public static void init(Context context, String key) {
		apiKey = key;
	}

	public static void onStartSession(Context context) {
		inSession = true;
		Log.i(TAG, "session started for " + apiKey);
	}

	public static void onEndSession(Context context) {
		inSession = false;
		Log.i(TAG, "session ended for " + apiKey);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.i(TAG, "event " + eventId + " " + parameters + (timed ? " timed" : "") + (inSession ? "" : " outside a session"));
	}

	public static void endTimedEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "end of event " + eventId + " " + parameters);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.i(TAG, "error " + errorId + ": " + message + " (" + errorClass + ")");
	}
}
