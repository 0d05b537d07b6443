package com.nordano.tossit.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.wqq.GameSurfaceView;
import com.nordano.tossit.wqq.PlayGameActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the device's part for the game under Robolectric: starts the launcher activity, calls the
 * surface callbacks and gives the surface a bitmap-backed canvas, lets media players prepare, and
 * lets time pass for the game's threads and the main looper. Tests using it run with
 * {@code @Config(shadows = ShadowCanvasSurfaceView.class)}.
 */
public class GameHost {

	public final ActivityController<PlayGameActivity> controller;
	public final PlayGameActivity activity;
	public GameSurfaceView view;

	private GameHost(ActivityController<PlayGameActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
		// Null when the window holds no GameSurfaceView.
		this.view = findView(activity.getWindow().getDecorView());
	}

	/** Starts the launcher activity and waits until its game has initialised. */
	public static GameHost start() {
		// an hour-long sound: a looping shadow player doubles its events at each loop's end
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// setup() runs create, start, postCreate, resume and visible, so the game's view is in the
		// window before findView looks for it.
		GameHost host = new GameHost(Robolectric.buildActivity(PlayGameActivity.class).setup());
		host.createSurface();
		return host;
	}

	/** What a device does when the surface appears: a screen-sized canvas, then surfaceCreated. */
	public void createSurface() {
		// The bitmap must exist before surfaceCreated, because lockCanvas and getSurfaceFrame
		// return null without it.
		ShadowCanvasSurfaceView.setScreen(Bitmap.createBitmap((int) StatUtils.screenWidthPix,
				(int) StatUtils.screenHeightPix, Bitmap.Config.ARGB_8888));
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		// Every registered callback hears surfaceCreated, as on a device.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// the splash's second of game time passes four times as fast as real time
		for (int i = 0; i < 200 && !view.isGameInitialised(); i++) {
			// Each pass gives the main looper 75 ms and the game 20 ms. At most 200 passes are
			// made, and the loop stops as soon as the game reports itself initialised.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(75));
			advance(20);
		}
		// Gives ten more 20 ms ticks after initialisation before the test acts.
		advance(200);
	}

	/** Lets ms of game time pass, in steps of a loop tick, with real time for the threads. */
	public void advance(long ms) {
		// Rounds up to whole 20 ms ticks: advance(30) runs two ticks, 40 ms. Zero or less runs
		// none but still idles.
		for (long done = 0; done < ms; done += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				// The game's threads run on real time, which the looper's clock does not move, so
				// each tick also waits 25 ms.
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once, without the final idle.
				return;
			}
		}
		// Runs what the threads posted to the main looper during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger touching down at one pixel and lifting at another, as the device reports it. */
	public void swipe(int fromX, int fromY, int toX, int toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_UP, toX, toY);
		// Gives the game 100 ms to handle the touch before the caller looks.
		advance(100);
	}

	/** A tap on a point of the 320x480 dip design, where the menu draws its items. */
	public void tapDip(float x, float y) {
		int px = StatUtils.dipToArdp_X(x), py = StatUtils.dipToArdp_Y(y);
		swipe(px, py, px, py);
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(event);
		// The event comes from the platform's pool, so it goes back once the view has handled it.
		event.recycle();
	}

	public Bitmap screen() {
		return ShadowCanvasSurfaceView.getScreen();
	}

	private static GameSurfaceView findView(View v) {
		// Searches depth first; the first GameSurfaceView found is returned, and null when there
		// is none.
		if (v instanceof GameSurfaceView)
			return (GameSurfaceView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GameSurfaceView found = findView(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
