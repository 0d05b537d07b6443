package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which can't be had:
 * it has only the two calls the game makes, and it writes each event and error to the log
 * instead of sending it anywhere.
 */
public class FlurryAgent {

	public static void onEvent(String eventId) {
		Log.i("TossIt.wqq", "analytics event: " + eventId);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.i("TossIt.wqq", "analytics error: " + errorId + " (" + errorClass + "): " + message);
	}
}
