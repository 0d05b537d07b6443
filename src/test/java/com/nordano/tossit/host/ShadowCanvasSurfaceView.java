package com.nordano.tossit.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface: Robolectric's SurfaceView gives no canvas, so this one hands out a canvas
 * over a bitmap of the screen's size, which then holds what the game drew last.
 */
@Implements(SurfaceView.class)
public class ShadowCanvasSurfaceView extends ShadowSurfaceView {

	/**
	 * Static so the host can set and read it without a shadow instance. Synchronized because the
	 * game's draw thread locks it while the test reads it.
	 */
	private static Bitmap screen;
	private CanvasHolder holder;

	public static synchronized void setScreen(Bitmap bitmap) {
		screen = bitmap;
	}

	public static synchronized Bitmap getScreen() {
		return screen;
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		// One holder per view, made on first use, so callbacks added to it stay with it.
		if (holder == null)
			holder = new CanvasHolder();
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return (FakeSurfaceHolder) getHolder();
	}

	static class CanvasHolder extends FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas() {
			Bitmap bitmap = getScreen();
			// Each lock wraps the same bitmap, so the bitmap keeps the last frame. Returns null
			// until setScreen is called.
			return bitmap == null ? null : new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty area is ignored; the whole screen is handed out.
			return lockCanvas();
		}

		@Override
		public Rect getSurfaceFrame() {
			Bitmap bitmap = getScreen();
			return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}
}
