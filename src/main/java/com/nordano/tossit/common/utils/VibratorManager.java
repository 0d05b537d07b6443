package com.nordano.tossit.common.utils;

import android.content.Context;
import android.os.Vibrator;

import com.nordano.tossit.wqq.Settings;

/**
 * Singleton around the Vibrator service, set up once by init like SoundManager. It is the only
 * reader of Settings.vibrateOn, the menu's vibrate toggle.
 */
public class VibratorManager {

	private Vibrator vibrator;

	private static VibratorManager	vibratorManager;
	private static final Object		instanceLock	= new Object();

	private VibratorManager(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Not null between init and release; a throw's rim and bin hits vibrate through it unchecked.
	 */
	public static VibratorManager getInstance() {
		return vibratorManager;
	}

	/**
	 * Runs once until release.
	 */
	public static void init(Context context) {
		synchronized (instanceLock) {
			// A second init while an instance exists keeps the old instance, and with it the first
			// context passed in.
			if (vibratorManager == null) {
				vibratorManager = new VibratorManager(context);
			}
		}
	}

	/**
	 * Drops the instance; a trajectory that still holds it can vibrate harmlessly.
	 */
	public static void release() {
		synchronized (instanceLock) {
			// Callers that already fetched the instance keep it; only later getInstance calls see
			// null.
			vibratorManager = null;
		}
	}

	/**
	 * A buzz of durationMs at once, then pauseMs of stillness (pattern {0, durationMs, pauseMs}),
	 * only while vibration is switched on.
	 */
	public void vibrate(int durationMs, int pauseMs) {
		if (Settings.vibrateOn) {
			// The leading 0 is the delay before the first buzz, and repeat index -1 plays the
			// pattern once.
			vibrator.vibrate(new long[] { 0, durationMs, pauseMs }, -1);
		}
	}
}
