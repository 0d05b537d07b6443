package com.nordano.tossit.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;

/**
 * Singleton cache of the game's bitmaps and their frame grids, keyed by drawable id. init loads
 * what no stage loads (menu, trash sprites, overlays); each stage puts and deletes its own bitmaps
 * in the live maps. Positions named ...Dip are on the 320x480 dip layout and go through
 * StatUtils.dipToArdp_X/Y, the same conversion the menu's touch rects use. Drawing happens on the
 * game thread only.
 */
public class BitmapManager {

	/**
	 * Bitmaps that no stage loads: trash sprites, game overlays and the canvas menu.
	 */
	private static final int[] PRELOADED_REFS = {
		R.drawable.balls_hdpi, R.drawable.ball_high_res_hdpi,
		R.drawable.iphone_frames_hdpi, R.drawable.iphone_high_res_hdpi,
		R.drawable.ball_shadow_hdpi, R.drawable.dir_arrow_hdpi, R.drawable.challenge_mode_hdpi,
		R.drawable.menu_bg_hdpi, R.drawable.banner_smiley_pops_hdpi,
		R.drawable.btn_play1_hdpi, R.drawable.btn_play2_hdpi,
		R.drawable.btn_upgrade1_hdpi, R.drawable.btn_upgrade2_hdpi,
		R.drawable.btn_challenge1_hdpi, R.drawable.btn_challenge2_hdpi,
		R.drawable.btn_high_scores1_hdpi, R.drawable.btn_high_scores2_hdpi,
		R.drawable.btn_profile1_hdpi, R.drawable.btn_profile2_hdpi,
		R.drawable.btn_help1_hdpi, R.drawable.btn_help2_hdpi,
		R.drawable.btn_settings1_hdpi, R.drawable.btn_settings2_hdpi,
		R.drawable.btn_back1_hdpi, R.drawable.btn_back2_hdpi,
		R.drawable.btn_on_hdpi, R.drawable.btn_off_hdpi,
		R.drawable.menu_text_play_hdpi, R.drawable.menu_text_go_pro_hdpi,
		R.drawable.menu_text_challenge_hdpi, R.drawable.menu_text_top_scores_hdpi,
		R.drawable.menu_text_profile_hdpi, R.drawable.menu_text_help_hdpi,
		R.drawable.menu_text_settings_hdpi,
		R.drawable.settings_menu_text_settings_hdpi, R.drawable.settings_menu_text_sound_hdpi,
		R.drawable.settings_menu_text_vibrate_hdpi, R.drawable.settings_menu_text_wind_speed_hdpi,
		R.drawable.menu_levels_hdpi,
		R.drawable.menu_lvl1_pressed_hdpi, R.drawable.menu_lvl1_unpressed_hdpi,
		R.drawable.menu_lvl2_pressed_hdpi, R.drawable.menu_lvl2_unpressed_hdpi,
		R.drawable.menu_lvl3_pressed_hdpi, R.drawable.menu_lvl3_unpressed_hdpi,
		R.drawable.menu_lvl4_pressed_hdpi, R.drawable.menu_lvl4_unpressed_hdpi,
		R.drawable.menu_lvl5_pressed_hdpi, R.drawable.menu_lvl5_unpressed_hdpi,
		R.drawable.menu_lvl6_pressed_wqq_hdpi, R.drawable.menu_lvl6_unpressed_wqq_hdpi,
		R.drawable.menu_lvl7_pressed_hdpi, R.drawable.menu_lvl7_unpressed_hdpi,
		R.drawable.menu_lvl8_pressed_wqq_hdpi, R.drawable.menu_lvl8_unpressed_wqq_hdpi,
		R.drawable.menu_lvl9_pressed_hdpi, R.drawable.menu_lvl9_unpressed_hdpi,
		R.drawable.menu_triangle_left_hdpi, R.drawable.menu_triangle_right_hdpi,
	};

	private static BitmapManager	bitmapManager;
	private static final Object		instanceLock	= new Object();

	/**
	 * SparseArray has no locking of its own. Only the game-thread rule above keeps the stages'
	 * puts and deletes apart from draws.
	 */
	private SparseArray<Bitmap>			bitmaps			= new SparseArray<Bitmap>();
	private SparseArray<BitmapFrames>	bitmapFrames	= new SparseArray<BitmapFrames>();

	/**
	 * FILTER_BITMAP_FLAG smooths bitmaps that are drawn scaled, such as the depth-sized trash.
	 */
	private final Paint		paint		= new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * These scratch objects are reused on every draw, so two threads drawing at once would
	 * overwrite each other's rects.
	 */
	private final Rect		srcRect		= new Rect();
	private final Rect		dstRect		= new Rect();
	private final Matrix	drawMatrix	= new Matrix();

	private BitmapManager() {
	}

	public static BitmapManager getInstance() {
		return bitmapManager;
	}

	/**
	 * Runs once until release. Reads Settings.gameResources, or the view's resources while that
	 * is unset. A bitmap missing from res is skipped, so the getBitmapWidth/Height of it throw.
	 * The trash sheets are split into 6 x 4 (balls, 24 frames) and 5 x 5 (iphone, 25 frames).
	 */
	public static void init(View view) {
		synchronized (instanceLock) {
			if (bitmapManager == null) {
				BitmapManager manager = new BitmapManager();
				// PlayGameActivity.onCreate sets Settings.gameResources; view.getResources()
				// covers an init that runs before that.
				Resources res = Settings.gameResources != null ? Settings.gameResources : view.getResources();
				for (int ref : PRELOADED_REFS) {
					try {
						// The key is the drawable id itself, and stages look bitmaps up by the
						// same R.drawable ids.
						manager.bitmaps.put(ref, manager.getScaledBitmap(res, ref));
					} catch (Resources.NotFoundException e) {
						Log.i("TossIt.wqq", "bitmap not in resources, skipped: " + ref);
					}
				}
				// The grids are built after loading because they need the scaled size. A skipped
				// sheet gets no grid, and its frame draws then do nothing.
				manager.addFrames(R.drawable.balls_hdpi, 6, 4);
				manager.addFrames(R.drawable.iphone_frames_hdpi, 5, 5);
				// Assigned last, after every bitmap and grid is in place.
				bitmapManager = manager;
			}
		}
	}

	/**
	 * Recycles every cached bitmap and drops the instance; a later init loads afresh.
	 */
	public static void release() {
		synchronized (instanceLock) {
			if (bitmapManager != null) {
				for (int i = 0; i < bitmapManager.bitmaps.size(); i++) {
					// A recycled bitmap cannot be drawn, so no stage may keep and draw one after
					// release.
					bitmapManager.bitmaps.valueAt(i).recycle();
				}
				bitmapManager.bitmaps.clear();
				bitmapManager.bitmapFrames.clear();
				bitmapManager = null;
			}
		}
	}

	private void addFrames(int ref, int cols, int rows) {
		Bitmap b = bitmaps.get(ref);
		if (b != null) {
			// The grid comes from the scaled bitmap, so frame sizes are in screen pixels.
			bitmapFrames.put(ref, new BitmapFrames(ref, b.getWidth(), b.getHeight(), cols, rows));
		}
	}

	/**
	 * The live map; stages put and delete their bitmaps in it.
	 */
	public SparseArray<Bitmap> getBitmaps() {
		return bitmaps;
	}

	/**
	 * The live map of frame grids, keyed like getBitmaps.
	 */
	public SparseArray<BitmapFrames> getBitmapFrames() {
		return bitmapFrames;
	}

	/**
	 * Decodes a drawable-hdpi PNG unscaled and scales it by density/240 on each axis, so art drawn
	 * at 1.5 px a dip gets the screen's pixels a dip: 480 px of art is 320 dip. Not cached; the
	 * caller puts the result.
	 */
	public Bitmap getScaledBitmap(Resources res, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled = false stops the decoder's own drawable-hdpi density scaling, so the
		// density/240 below is the only scaling applied.
		options.inScaled = false;
		Bitmap source = BitmapFactory.decodeResource(res, resId, options);
		// E.g. on a 720x1280 screen the density is 160·2.25 = 360, so 480 px of art becomes
		// 480·360/240 = 720 px, the full width.
		int width = Math.round(source.getWidth() * StatUtils.screenDensityX / 240f);
		int height = Math.round(source.getHeight() * StatUtils.screenDensityY / 240f);
		Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
		// createScaledBitmap can return the source itself when the size is unchanged, so the
		// source is recycled only when a new bitmap came back.
		if (scaled != source) {
			source.recycle();
		}
		return scaled;
	}

	/**
	 * Pixel width of a cached bitmap; throws when it is not loaded.
	 */
	public int getBitmapWidth(int ref) {
		// get returns null for a ref that is not loaded, so this throws NullPointerException.
		return bitmaps.get(ref).getWidth();
	}

	public int getBitmapHeight(int ref) {
		return bitmaps.get(ref).getHeight();
	}

	public int getSingleBitmapFrameWidth(int ref) {
		// Throws NullPointerException the same way for a ref with no frame grid.
		return bitmapFrames.get(ref).getFrameWidth();
	}

	/**
	 * Draws the whole bitmap unscaled with its top-left at the dip position; skipped when not
	 * loaded.
	 */
	public void drawBitmap(Canvas c, int ref, int xDip, int yDip) {
		drawBitmapPix(c, ref, StatUtils.dipToArdp_X(xDip), StatUtils.dipToArdp_Y(yDip));
	}

	public void drawBitmapPix(Canvas c, int ref, int xPix, int yPix) {
		Bitmap b = bitmaps.get(ref);
		if (b != null) {
			c.drawBitmap(b, xPix, yPix, paint);
		}
	}

	/**
	 * Draws a right-pointing bitmap (the direction arrow) with its tail, the middle of its left
	 * edge, on anchorPix, then applies m, e.g. a rotation about anchorPix.
	 */
	public void drawBitmap(Canvas c, int ref, Matrix m, Point anchorPix) {
		Bitmap b = bitmaps.get(ref);
		if (b != null) {
			// Moving up by half the height puts the midpoint of the left edge on the anchor.
			// postConcat then applies m after that, in screen space.
			drawMatrix.setTranslate(anchorPix.x, anchorPix.y - b.getHeight() / 2f);
			drawMatrix.postConcat(m);
			c.drawBitmap(b, drawMatrix, paint);
		}
	}

	/**
	 * Draws srcPix of the bitmap (all of it when null) into dstPix.
	 */
	public void drawBitmap(Canvas c, int ref, Rect srcPix, Rect dstPix) {
		Bitmap b = bitmaps.get(ref);
		if (b != null) {
			c.drawBitmap(b, srcPix, dstPix, paint);
		}
	}

	/**
	 * Draws one frame at its pixel size with its top-left at the dip position.
	 */
	public void drawBitmapFrame(Canvas c, int ref, int frameIndex, Point topLeftDip) {
		BitmapFrames frames = bitmapFrames.get(ref);
		if (frames != null) {
			drawFrameSlice(c, ref, frames, frameIndex, topLeftDip, 0, frames.getFrameHeight());
		}
	}

	/**
	 * Draws one frame scaled into a pixel rect: the flying trash, whose size follows its depth.
	 */
	public void drawBitmapFrameInRectPix(Canvas c, int ref, int frameIndex, Rect dstPix) {
		Bitmap b = bitmaps.get(ref);
		BitmapFrames frames = bitmapFrames.get(ref);
		if (b != null && frames != null) {
			frames.getFrameRect(frameIndex, srcRect);
			c.drawBitmap(b, srcRect, dstPix, paint);
		}
	}

	/**
	 * The frame cut into totalParts horizontal slices: draws its bottom parts slices in place, so
	 * with drawBitmapFrameTopPart(totalParts - parts) of the old digit the cell is filled. E.g. at
	 * 10 of 36 the lowest 10/36 of the frame show.
	 */
	public void drawBitmapFrameBottomPart(Canvas c, int ref, int frameIndex, Point topLeftDip,
			int parts, int totalParts) {
		BitmapFrames frames = bitmapFrames.get(ref);
		if (frames != null) {
			// Multiply before divide, in ints. E.g. a 72-px frame at 10 of 36 cuts at 72·26/36 =
			// 52, so rows 52..72 show. drawBitmapFrameTopPart with 26 computes the same 52, so the
			// two slices meet with no gap or overlap.
			int cutPix = frames.getFrameHeight() * (totalParts - parts) / totalParts;
			drawFrameSlice(c, ref, frames, frameIndex, topLeftDip, cutPix, frames.getFrameHeight());
		}
	}

	/**
	 * The complement of drawBitmapFrameBottomPart: the top parts slices of the frame, in place;
	 * nothing when parts is 0.
	 */
	public void drawBitmapFrameTopPart(Canvas c, int ref, int frameIndex, Point topLeftDip,
			int parts, int totalParts) {
		BitmapFrames frames = bitmapFrames.get(ref);
		if (frames != null) {
			// parts 0 gives cutPix 0, an empty range, so nothing is drawn. totalParts 0 throws
			// ArithmeticException.
			int cutPix = frames.getFrameHeight() * parts / totalParts;
			drawFrameSlice(c, ref, frames, frameIndex, topLeftDip, 0, cutPix);
		}
	}

	/**
	 * Draws rows fromPix..toPix of a frame at the same rows of its cell.
	 */
	private void drawFrameSlice(Canvas c, int ref, BitmapFrames frames, int frameIndex,
			Point topLeftDip, int fromPix, int toPix) {
		Bitmap b = bitmaps.get(ref);
		// This also covers a reversed range.
		if (b == null || toPix <= fromPix) {
			return;
		}
		frames.getFrameRect(frameIndex, srcRect);
		int left = StatUtils.dipToArdp_X(topLeftDip.x);
		int top = StatUtils.dipToArdp_Y(topLeftDip.y);
		// The width is the frame's own pixel width: slices are not scaled, and only the position
		// is converted from dips.
		dstRect.set(left, top + fromPix, left + srcRect.width(), top + toPix);
		// The source rows shift by the same offsets as the destination rows, so the slice lands at
		// its own height in the cell.
		srcRect.set(srcRect.left, srcRect.top + fromPix, srcRect.right, srcRect.top + toPix);
		c.drawBitmap(b, srcRect, dstRect, paint);
	}
}
