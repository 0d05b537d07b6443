/*
 * Runs the ninth stage of the throwing game as a two-minute countdown, on top of the shared stage
 * logic in GameStage. The constructor fixes the throw's timing, its 3D start, peak and end points,
 * and the bin geometry, and derives the vertical parabola and depth line from them.
 * initGameObjects starts or resumes the clock through restart(). Each update tick feeds
 * updateTimer, which reports the end of time to the play activity's handler once. draw layers the
 * bin bottom and the trash by the trajectory's state, and initLevelBitmaps and recycleBitmaps add
 * and remove the same bitmap cache entries.
 */
package com.nordano.tossit.common.stage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.SparseArray;

import com.nordano.tossit.common.geometry.Ellipse;
import com.nordano.tossit.common.geometry.Line;
import com.nordano.tossit.common.geometry.Parabola;
import com.nordano.tossit.common.geometry.Point3D;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.graphics.Background;
import com.nordano.tossit.graphics.BitmapFrames;
import com.nordano.tossit.graphics.NumberDrawer;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;

public class StageLevel9 extends GameStage {

	/*** LEVEL SPECIFIC VARS ***/

	protected final int binBottomBitmapRef = R.drawable.lvl7_bin_bottom_hdpi;
	protected final Point binBottomTopLeftDip = new Point(121, 278);

	/**
	 * Full length of a round; initGameObjects uses it unless a saved remaining time is restored
	 * from Settings.LEVEL9_TIME.
	 */
	private final int TIME = 121; // In seconds
	private final int timeBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	/**
	 * Stays null until initLevelBitmaps succeeds, and both draw and updateTimer call it.
	 */
	private NumberDrawer timeDrawer = null;
	private Point curTimePosDip = new Point(45, 75);
	private int startSeconds;
	public boolean paused = false;
	private long startTime;
	/**
	 * Stays true until the first restart(), so the very first initGameObjects never restores a
	 * saved time.
	 */
	private boolean firstTimeLoaded = true;
	private int secondsLeft = TIME;

	/*** -------------------- ***/

	public StageLevel9() {
		super();
		viewingDistance = 5;
		levelId = 9;
		bitmapLengthMultZero = 1.0f;
		bitmapLengthMultFirst = 0.6f;
		bitmapLengthMultSecond = 0.3f;
		// ---------- Jump Optimization ----------
		tMiddle = 0.75f;
		tBounce = 0.09f;
		tDown = 0.35f;
		tColInside = 0.2f;
		tBinTop = 1.5f;
		smallestInitialZ = -5;
		startPosition = new Point3D(0, 0, smallestInitialZ);
		highestPosition = new Point3D(0, 330, 0);
		highestOffsetX = 50;
		binTopCenter = new Point3D(0, 119, -6.8f);
		binBottomCenter = new Point3D(0, 25, -6.8f);
		this.parYT = new Parabola(0, 0, 0);
		// Sets y(t) = a t² + b t + c so the peak falls at tMiddle: with y0 = 0 and peak 330, a =
		// -330/0.5625 ≈ -586.7 and b = 880, giving y(0.75) = -330 + 660 = 330.
		this.parYT.set((startPosition.y - highestPosition.y) / (tMiddle * tMiddle), -2
				* (startPosition.y - highestPosition.y) / tMiddle, startPosition.y);
		// The time for the bin top height (119) is taken from this parabola, and the depth line
		// runs from z = -5 at t = 0 to the bin top depth -6.8 at that time.
		float timeOnBin = this.parYT.getMaxRoot(binTopCenter.y);
		Line lineZT = new Line(0, startPosition.z, timeOnBin, binTopCenter.z);
		// The end depth is read from the line at 2 * tMiddle (1.5 s), and the peak depth at
		// tMiddle.
		float zFinal = lineZT.getValue(2 * tMiddle);
		highestPosition.z = lineZT.getValue(tMiddle);
		this.jumpBy = new Point3D(10, 15, -0.3f);
		xRadius = 52f;
		zRadius = 1.1f;
		binEllipse = new Ellipse(xRadius, zRadius, binTopCenter.x, binTopCenter.z);
		binXArea = 14;
		// With a 52 radius and a 14 area this gives 38.
		binXDistanceToCenter = xRadius - binXArea;
		jumpX = startPosition.x + 90;
		jumpY = 50;
		floorYAfterJump = 0;
		binYBottomAfterJump = binBottomCenter.y;
		collisionXJump = 40;
		// ---------- TAKE OFF ----------
		endPoint = new Point3D(0, 0, zFinal);
		binTotalBottom = new Point3D(0, -100, binBottomCenter.z);
		// ---------- WIND & SCORE ----------
		xOffset = 360;
		boardTopLeft = new Point3D(1200, 1700, -9);
		boardBottomRight = new Point3D(100, 800, -9);
		Point topLeft = new Point();
		Point bottomRight = new Point();
		StatUtils.project3DPointToScreen(boardTopLeft, topLeft);
		StatUtils.project3DPointToScreen(boardBottomRight, bottomRight);
		Point topLeftBestScore = new Point();
		Point bottomRightBestScore = new Point();
		StatUtils.project3DPointToScreen(new Point3D(-800, 1800, -10), topLeftBestScore);
		StatUtils.project3DPointToScreen(new Point3D(-1500, 900, -10), bottomRightBestScore);
		// ---------- BACKGROUND ----------
		background = new Background(R.drawable.lvl9_bg_hdpi);
	}

	@Override
	public void initGameObjects() {
		super.initGameObjects();
		secondsLeft = TIME;
		startSeconds = TIME;
		// A saved time is used only on a reload after the first load of this stage; the flag is
		// cleared once restart() has read it, so that only one restore happens.
		boolean restoring = Settings.level9restoredFromPause && !firstTimeLoaded;
		if (restoring) {
			secondsLeft = Settings.LEVEL9_TIME;
			startSeconds = Settings.LEVEL9_TIME;
		}
		restart();
		if (restoring)
			Settings.level9restoredFromPause = false;
	}

	@Override
	public void updateGameObjectsState(long globalTime) {
		super.updateGameObjectsState(globalTime);
		updateTimer(globalTime);
	}

	/**
	 * Resets startTime so that updateTimer measures elapsed time from this call, and clears
	 * firstTimeLoaded so that later initGameObjects calls may restore a saved time.
	 */
	public void restart() {
		startTime = SystemClock.uptimeMillis();
		// In this level, we reset the streak ALWAYS
		// Except for, if the user was paused previously and now returned
		score.resetStreak(!Settings.level9restoredFromPause);
		// And if there are more than 110 seconds to start from AND player has
		// scored more than 10 rows
		if (startSeconds > 110 && score.getStreak() > 10) {
			score.resetStreak(true);
		}
		paused = false;
		firstTimeLoaded = false;
	}

	private void updateTimer(long globalTime) {
		// Once paused is true, neither the countdown nor the end-of-time messages run again until
		// restart() clears it.
		if (!paused) {
			// Remaining time counts down from startSeconds by elapsed wall time since
			// restart(), truncated toward zero, e.g. 121 - 3.7 s gives 117.
			secondsLeft = (int) (startSeconds - (globalTime - startTime) / 1000.0f);
			timeDrawer.setNumberToDraw(secondsLeft);
			// Saved every tick so that a later restored initGameObjects resumes from the last
			// shown value.
			Settings.LEVEL9_TIME = secondsLeft;
			if (secondsLeft <= 0) {
				paused = true;
				// CHALLENGE_MODE is checked before CHALLENGE_ACCEPTED. In each branch the streak
				// is stored as the challenge score and the flag is cleared before the handler gets
				// the message (5 or 6). When neither flag is set, message 12 is sent.
				if (Settings.CHALLENGE_MODE) {
					Settings.CHALLENGE_SCORE = score.getStreak();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					Settings.CHALLENGE_MODE = false;
					trash.trajectory.getPlayActivityHandler().sendEmptyMessage(5);
				} else if (Settings.CHALLENGE_ACCEPTED) {
					Settings.CHALLENGE_SCORE = score.getStreak();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					Settings.CHALLENGE_ACCEPTED = false;
					trash.trajectory.getPlayActivityHandler().sendEmptyMessage(6);
				} else {
					try {
						trash.trajectory.getPlayActivityHandler().sendEmptyMessage(12);
					} catch (Exception e) {
						// should not happen
					}
				}
			}
		}
	}

	@Override
	public void draw(Canvas c) {
		try {
			// The whole body sits in a try, so an exception skips the rest of the frame without
			// reporting it.
			if (bitmapManager != null && c != null) {
				background.draw(c);
				score.draw(c);
				// When the trash is drawn last, the bin bottom goes first and the shadow and trash
				// cover it. Otherwise the trash goes first and the bin bottom covers it, and while
				// the trash is inside the bin it is clipped to areaToDraw.
				if (trash.trajectory.isDrawTrashLast()) {
					bitmapManager.drawBitmap(c, binBottomBitmapRef, binBottomTopLeftDip.x,
							binBottomTopLeftDip.y);
					if (trash.getShouldDrawShadow()) {
						bitmapManager.drawBitmap(c, R.drawable.ball_shadow_hdpi,
								ballShadowPosDip.x, ballShadowPosDip.y);
					}
					trash.draw(c);
				} else {
					if (trash.trajectory.isPureInsideBin()) {
						c.save();
						c.clipPath(areaToDraw);
						trash.draw(c);
						c.restore();
					} else {
						trash.draw(c);
					}
					bitmapManager.drawBitmap(c, binBottomBitmapRef, binBottomTopLeftDip.x,
							binBottomTopLeftDip.y);
				}
				// The direction arrow, rotated by rotationMatrix at the projected start point,
				// replaces the wind display only while a throw is in progress.
				if (trash.isBeingThrown()) {
					bitmapManager.drawBitmap(c, R.drawable.dir_arrow_hdpi, rotationMatrix,
							startPointOnScreen);
				} else {
					wind.draw(c);
				}
				if (Settings.CHALLENGE_MODE || Settings.CHALLENGE_ACCEPTED) {
					bitmapManager.drawBitmap(c, R.drawable.challenge_mode_hdpi, 5, 420);
				}
				// The time digits come last, so they sit above every other layer.
				timeDrawer.draw(c);
			}
		} catch (Exception e) {
			// If during initialization something goes wrong, but should not
		}
	}

	@Override
	public Point3D getStartPosition() {
		// Reprojects startPosition into startPointOnScreen first, so the screen point the arrow
		// uses matches the returned 3D start.
		recalculateData();
		return startPosition;
	}

	@Override
	public void drawPoints(Canvas c) {

	}

	@Override
	public void initAreaToDraw() {
		// Builds a clip outline from four projected bin points. Two are 5 units inside each end of
		// the rim, and two are 5 units either side of the bottom center at y = 0.
		Path p = new Path();
		Point topLeftBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x - xRadius + 5,
				binTopCenter.y, binTopCenter.z), topLeftBin);
		Point bottomLeftBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x - 5, 0,
				binBottomCenter.z), bottomLeftBin);
		Point topRightBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x + xRadius - 5,
				binTopCenter.y, binTopCenter.z), topRightBin);
		Point bottomRightBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x + 5, 0,
				binBottomCenter.z), bottomRightBin);
		p.setLastPoint(0, 0);
		// This replaces the first setLastPoint, so the outline starts at (0, topLeftBin.y).
		p.setLastPoint(0, topLeftBin.y);
		p.lineTo(topLeftBin.x, topLeftBin.y);
		// The bottom corners are shifted 25 pixels down, and the outline goes out to x = 500 and y
		// = 900 before it closes back at (0, 0).
		p.lineTo(bottomLeftBin.x, bottomLeftBin.y + 25);
		p.lineTo(0, bottomLeftBin.y);
		p.lineTo(0, 900);
		p.lineTo(500, 900);
		p.lineTo(500, bottomRightBin.y);
		p.lineTo(bottomRightBin.x, bottomRightBin.y + 25);
		p.lineTo(topRightBin.x, topRightBin.y);
		p.lineTo(500, topRightBin.y);
		p.lineTo(500, 0);
		p.lineTo(0, 0);
		// Copied into a new Path that draw uses through clipPath.
		areaToDraw = new Path(p);
	}

	@Override
	public void recalculateData() {
		StatUtils.project3DPointToScreen(startPosition, startPointOnScreen);
	}

	@Override
	public void recycleBitmaps() {
		if (bitmapManager != null) {
			SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
			SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();
			// Removes the same keys that initLevelBitmaps adds. SparseArray.delete on a missing
			// key does nothing, so calling this twice is harmless.
			if (bitmaps != null && bitmapFrames != null) {
				try {
					bitmaps.delete(R.drawable.lvl9_bg_hdpi);
					bitmaps.delete(binBottomBitmapRef);
					bitmaps.delete(R.drawable.lvl3_score_digits_black_hdpi);
					bitmapFrames.delete(R.drawable.lvl3_score_digits_black_hdpi);
					bitmaps.delete(R.drawable.lvl1_wind_arrows_black_hdpi);
					bitmapFrames.delete(R.drawable.lvl1_wind_arrows_black_hdpi);
					bitmaps.delete(R.drawable.lvl1_wind_digits_white_hdpi);
					bitmapFrames.delete(R.drawable.lvl1_wind_digits_white_hdpi);
				} catch (Exception exc) {
					// Not errors here
				}
			}
		}
	}

	@Override
	public void initLevelBitmaps() {
		if (bitmapManager != null) {
			try {
				SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
				Resources res = Settings.gameResources;
				SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();
				// Nothing is cached and timeDrawer is not created unless bitmaps, resources and
				// frames are all present. Any exception inside the try is swallowed.
				if (bitmaps != null && res != null && bitmapFrames != null) {
					bitmaps.put(R.drawable.lvl9_bg_hdpi, bitmapManager.getScaledBitmap(res,
							R.drawable.lvl9_bg_hdpi));
					bitmaps.put(binBottomBitmapRef, bitmapManager.getScaledBitmap(res,
							binBottomBitmapRef));
					// Correct score info
					Bitmap bitmap = bitmapManager.getScaledBitmap(res,
							R.drawable.lvl3_score_digits_black_hdpi);
					bitmaps.put(R.drawable.lvl3_score_digits_black_hdpi, bitmap);
					bitmapFrames.put(R.drawable.lvl3_score_digits_black_hdpi, new BitmapFrames(
							R.drawable.lvl3_score_digits_black_hdpi, bitmap.getWidth(),
							bitmap.getHeight(), 11, 1));
					// Correct wind info
					bitmap = bitmapManager.getScaledBitmap(res,
							R.drawable.lvl1_wind_arrows_black_hdpi);
					bitmaps.put(R.drawable.lvl1_wind_arrows_black_hdpi, bitmap);
					bitmapFrames.put(R.drawable.lvl1_wind_arrows_black_hdpi, new BitmapFrames(
							R.drawable.lvl1_wind_arrows_black_hdpi, bitmap.getWidth(),
							bitmap.getHeight(), 2, 10));
					bitmap = bitmapManager.getScaledBitmap(res,
							R.drawable.lvl1_wind_digits_white_hdpi);
					bitmaps.put(R.drawable.lvl1_wind_digits_white_hdpi, bitmap);
					bitmapFrames.put(R.drawable.lvl1_wind_digits_white_hdpi, new BitmapFrames(
							R.drawable.lvl1_wind_digits_white_hdpi, bitmap.getWidth(),
							bitmap.getHeight(), 11, 1));
					// Now time drawer
					timeDrawer = new NumberDrawer(timeBitmapRef);
					timeDrawer.init(secondsLeft, curTimePosDip.x, curTimePosDip.y);
				}
			} catch (Exception exc) {
				// Cannot perform
			}
		}

	}

}
