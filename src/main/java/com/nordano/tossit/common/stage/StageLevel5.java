/*
 * Sets up and draws the fifth stage, whose bin slides sideways. The constructor fills the timing
 * and 3D geometry fields and derives the height parabola and depth values, with a higher bin than
 * the fourth stage. Each draw call first moves the bin with updateBinPosition, which shifts both
 * bin images and the 3D rim and bottom centers and then rebuilds the clip through initAreaToDraw.
 * It then layers the background, bin top, score, bin bottom, fan and trash. initLevelBitmaps and
 * recycleBitmaps add and remove the same resource keys.
 */
package com.nordano.tossit.common.stage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.util.SparseArray;

import com.nordano.tossit.common.geometry.Ellipse;
import com.nordano.tossit.common.geometry.Line;
import com.nordano.tossit.common.geometry.Parabola;
import com.nordano.tossit.common.geometry.Point3D;
import com.nordano.tossit.common.trash.Mode;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.graphics.Background;
import com.nordano.tossit.graphics.BitmapFrames;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;

public class StageLevel5 extends GameStage {
	
	/**
	 * The bin top is painted right after the background. The bin bottom is painted above or below
	 * the trash depending on the trajectory state.
	 */
	protected final int binBottomBitmapRef = R.drawable.lvl5_bin_bottom_hdpi;
	protected final int binTopBitmapRef = R.drawable.lvl5_bin_top_hdpi;
	
	/**
	 * Both images start at the same offset and are shifted together in updateBinPosition, so they
	 * stay aligned. They are not final because their x changes each frame.
	 */
	protected Point binBottomTopLeftDip = new Point(135, 285);
	protected Point binTopTopLeftDip = new Point(135, 285);
	
	/**
	 * Screen and world corners for the clip outline. They are kept as fields and overwritten by
	 * each initAreaToDraw call, which runs once per frame while the bin moves.
	 */
	Point topLeftBin = new Point();
	Point bottomLeftBin = new Point();
	Point topRightBin = new Point();
	Point bottomRightBin = new Point();
	
	Point3D topLeftBin3D = new Point3D();
	Point3D bottomLeftBin3D = new Point3D();
	Point3D topRightBin3D = new Point3D();
	Point3D bottomRightBin3D = new Point3D();
	
	/**
	 * binDirection is +1 or -1 for the screen direction of travel, and binSpeed is the dip step
	 * per frame. mult scales that step into the change of the 3D bin centers' x.
	 */
	public int binDirection = 1;
	public int binSpeed = 1;
	public float mult = 1.535f;
	
	Path path = new Path();
	
	public StageLevel5() {
		super();
		
		// areaToDraw is created once here. initAreaToDraw only overwrites its contents with set(),
		// so the same object is used on every frame.
		areaToDraw = new Path();
		
		ballShadowPosDip = new Point(124, 442);
		
		viewingDistance = 8f;
		
		levelId = 5;
		
		bitmapLengthMultZero = 1.0f;
		bitmapLengthMultFirst = 0.48f;
		bitmapLengthMultSecond = 0.21f;
		
		tMiddle = 0.80f; // time when trash flies on the highest height
		tBounce = 0.07f; // time between start of trash and when trash hits floor during first bounce
		tDown = 0.38f; // time between bounceeee and when trash reaches it's highest height of second bounce
		
		tColInside = 0.2f; // time between start of trash and when trash gets inside the bin.
		tBinTop = 1.5f; // time between start of trash and when trash touches top of the bin.
		
		smallestInitialZ = -7.7f;
		startPosition = new Point3D(0f, 0f, smallestInitialZ);
		highestPosition = new Point3D(0f, 310f, 0f);
		highestOffsetX = 60f;
		binTopCenter = new Point3D(0f, 105f, -12f);
		binBottomCenter = new Point3D(0f, 55f, -12f);
		
		parYT = new Parabola(0f, 0f, 0f);
		// Same vertex form as the fourth stage: a = -484.375, b = 775 and c = 0, peaking at height
		// 310 at t = 0.8. The rim here is at 105 instead of 85, which changes timeOnBin and
		// therefore zFinal and the peak z.
		parYT.set((startPosition.y - highestPosition.y) / (tMiddle * tMiddle), -2f * (startPosition.y - highestPosition.y) / tMiddle, startPosition.y);
		
		float timeOnBin = parYT.getMaxRoot(binTopCenter.y);			
		Line lineZT = new Line(0f, startPosition.z, timeOnBin, binTopCenter.z);
		
		float zFinal = lineZT.getValue(2f * tMiddle);		
		highestPosition.z = lineZT.getValue(tMiddle);
		
		jumpBy = new Point3D(20f, 8f, -0.1f);	
		
		xRadius = 37f;
		zRadius = 0.9f;
		
		binEllipse = new Ellipse(xRadius, zRadius, binTopCenter.x, binTopCenter.z);
		
		binXArea = 12f;
		// 37 - 12 = 25.
		binXDistanceToCenter = xRadius - binXArea;
		
		jumpX = 70f;
		jumpY = 40f;
		
		floorYAfterJump = 3f;
		binYBottomAfterJump = 55f;
		collisionXJump = 30f;
		
		endPoint = new Point3D(0f, 0f, zFinal);
		
		binTotalBottom = new Point3D(0f, -100f, -12f);
		
		
		xOffset = 280;
		
		// Screen position for the scorereg board:
		boardTopLeft = new Point3D(1200f, 1700f, -9f);
		boardBottomRight = new Point3D(100f, 800f, -9f);
		
		Point topLeftScore = new Point();
		Point bottomRightScore = new Point();
		
		StatUtils.project3DPointToScreen(boardTopLeft, topLeftScore);
		StatUtils.project3DPointToScreen(boardBottomRight, bottomRightScore);
		
		// Screen position for the best score:
		Point topLeftBestScore = new Point();
		Point bottomRightBestScore = new Point();
		
		StatUtils.project3DPointToScreen(new Point3D(-800f, 1800f, -10f), topLeftBestScore);
		StatUtils.project3DPointToScreen(new Point3D(-1500f, 900f, -10f), bottomRightBestScore);
		
		background = new Background(R.drawable.lvl5_bg_hdpi);
	}

	@Override
	public void initGameObjects() {
		super.initGameObjects();
	}
	
	@Override
	public void updateGameObjectsState(long globalTime) {
		super.updateGameObjectsState(globalTime);
	}
	
	@Override
	public void draw(Canvas c) {
		try {
			if (bitmapManager == null || c == null) {
				return;
			}
			
			// The bin moves before anything is painted, so the images and the clip in this frame
			// share one position.
			updateBinPosition();
			
			// Drawing background:
			background.draw(c);
			
			// Painted right after the background, so the score, trash, bin bottom and fan all
			// cover the bin top.
			bitmapManager.drawBitmap(c, binTopBitmapRef, binTopTopLeftDip.x, binTopTopLeftDip.y);
			
			// Drawing score:
			score.draw(c);
			
			// Paint order sets overlap. If the trash goes last, it covers the bin and fan.
			// Otherwise the trash is painted first, clipped by areaToDraw while it is inside the
			// bin, and the bin bottom and fan then cover it.
			if (trash.trajectory.isDrawTrashLast()) {				
				bitmapManager.drawBitmap(c, binBottomBitmapRef, binBottomTopLeftDip.x, binBottomTopLeftDip.y);
				fan.draw(c);
				if (trash.getShouldDrawShadow()) {
					bitmapManager.drawBitmap(c, R.drawable.ball_shadow_hdpi, ballShadowPosDip.x, ballShadowPosDip.y);
				}
				trash.draw(c);
			} else {				
				if (trash.trajectory.isPureInsideBin()) {			
					// save and restore keep the clip to this one trash draw.
					c.save();
					c.clipPath(areaToDraw);
					trash.draw(c);
					c.restore();
				} else {
					trash.draw(c);
				}
				
				bitmapManager.drawBitmap(c, binBottomBitmapRef, binBottomTopLeftDip.x, binBottomTopLeftDip.y);
				fan.draw(c);
			}
			
			// Drawing the arrow anchored by fan image:
			if (trash.isBeingThrown()) {
				// The arrow is anchored at startPointOnScreen, refreshed by getStartPosition
				// through recalculateData.
				bitmapManager.drawBitmap(c, R.drawable.dir_arrow_hdpi, rotationMatrix, startPointOnScreen);
			} else {
				wind.draw(c);
			}
			
			if (Settings.CHALLENGE_MODE || Settings.CHALLENGE_ACCEPTED) {
				bitmapManager.drawBitmap(c, R.drawable.challenge_mode_hdpi, 5, 420);
			} 
			
		} catch(Exception e) {
			// TODO: do not remove this try-catch block!
		}
		
		
	}
	
	@Override
	public Point3D getStartPosition() {
		// The start point is projected first so startPointOnScreen matches it. The field itself is
		// returned.
		recalculateData();
		return startPosition;
	}
	
	@Override
	public void drawPoints(Canvas c) {}
	
	@Override
	public void initAreaToDraw() {
		Path path = new Path();
				
		// Rim corners sit 5 units inside each end of the x radius at rim height, and bottom
		// corners sit 5 units either side of the bottom center at height 0. With the centers at x
		// 0 this gives rim x -32 and 32 and bottom x -5 and 5. The corners then follow the centers
		// as the bin slides.
		topLeftBin3D.set(binTopCenter.x - xRadius + 5f, binTopCenter.y, binTopCenter.z);
		bottomLeftBin3D.set(binBottomCenter.x - 5f, 0, binBottomCenter.z);
		
		topRightBin3D.set(binTopCenter.x + xRadius - 5f, binTopCenter.y, binTopCenter.z);
		bottomRightBin3D.set(binBottomCenter.x + 5f, 0, binBottomCenter.z);
		
		StatUtils.project3DPointToScreen(topLeftBin3D, topLeftBin);
		StatUtils.project3DPointToScreen(bottomLeftBin3D, bottomLeftBin);
		
		StatUtils.project3DPointToScreen(topRightBin3D, topRightBin);
		StatUtils.project3DPointToScreen(bottomRightBin3D, bottomRightBin);
		
		// Same outline as the fourth stage, except that the bottom notch corners sit 25 px above
		// the projected bottom points instead of 20 px below. The clip is the 500 by 900 area
		// minus the wedges outside the bin walls.
		path.setLastPoint(0f, 0f);
		path.setLastPoint(0f, topLeftBin.y);
		path.lineTo(topLeftBin.x, topLeftBin.y);
		path.lineTo(bottomLeftBin.x, bottomLeftBin.y - 25);
		path.lineTo(0f, bottomLeftBin.y);
		path.lineTo(0f, 900f);
		path.lineTo(500f, 900f);
		path.lineTo(500f, bottomRightBin.y);
		path.lineTo(bottomRightBin.x, bottomRightBin.y - 25);
		path.lineTo(topRightBin.x, topRightBin.y);
		path.lineTo(500f, topRightBin.y);
		path.lineTo(500f, 0f);
		path.lineTo(0f, 0f);
		
		// Copies the new outline into the existing areaToDraw object.
		areaToDraw.set(path);
	}
	
	@Override
	public void recalculateData() {
		StatUtils.project3DPointToScreen(startPosition, startPointOnScreen);
	}
	
	@Override
	public void initLevelBitmaps() {
		// Without the manager, its maps or the resources, the maps are left unchanged.
		if (bitmapManager == null) {
			return;
		}
		
		try {
			SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
			Resources resources = Settings.gameResources;
			SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();
			if (bitmaps == null || resources == null || bitmapFrames == null) {
				return;
			}
	
			// Each scaled bitmap is keyed by its resource id, the key draw and recycleBitmaps use.
			// An exception partway through is swallowed, and earlier entries stay.
			bitmaps.put(R.drawable.lvl5_bg_hdpi, bitmapManager.getScaledBitmap(resources, R.drawable.lvl5_bg_hdpi));
			bitmaps.put(R.drawable.lvl5_bin_bottom_hdpi, bitmapManager.getScaledBitmap(resources, R.drawable.lvl5_bin_bottom_hdpi));
			bitmaps.put(R.drawable.lvl5_bin_top_hdpi, bitmapManager.getScaledBitmap(resources, R.drawable.lvl5_bin_top_hdpi));
			
			int ref = R.drawable.lvl6_wind_arrows_white_hdpi;
			Bitmap bitmap = bitmapManager.getScaledBitmap(resources, ref);
			bitmaps.put(ref, bitmap);
			// Frame-based images also get a BitmapFrames entry built from the scaled width and
			// height.
			bitmapFrames.put(ref, new BitmapFrames(ref, bitmap.getWidth(), bitmap.getHeight(), 2, 10));
			
			ref = R.drawable.lvl3_score_digits_black_hdpi;
			bitmap = bitmapManager.getScaledBitmap(resources, ref);
			bitmaps.put(ref, bitmap);
			bitmapFrames.put(ref, new BitmapFrames(ref, bitmap.getWidth(), bitmap.getHeight(), 11, 1));
			
			ref = R.drawable.lvl1_wind_digits_white_hdpi;
			bitmap = bitmapManager.getScaledBitmap(resources, ref);
			bitmaps.put(ref, bitmap);
			bitmapFrames.put(ref, new BitmapFrames(ref, bitmap.getWidth(), bitmap.getHeight(), 11, 1));
			
		} catch (Exception e) {
			// TODO: do not remove this try-catch block!
		}
	}
	
	@Override
	public void recycleBitmaps() {
		if (bitmapManager == null) {
			return;
		}
		
		SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
		SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();
		if (bitmaps == null || bitmapFrames == null) {
			return;
		}
		
		try {
			// Deletes each of the six bitmaps and three frame entries that initLevelBitmaps added.
			// Only the map entries are dropped; Bitmap.recycle is not called.
			int ref = R.drawable.lvl5_bg_hdpi;
			bitmaps.delete(ref);
			
			ref = R.drawable.lvl5_bin_bottom_hdpi;
			bitmaps.delete(ref);
			
			ref = R.drawable.lvl5_bin_top_hdpi;
			bitmaps.delete(ref);
			
			ref = R.drawable.lvl6_wind_arrows_white_hdpi;
			bitmaps.delete(ref);
			bitmapFrames.delete(ref);
			
			ref = R.drawable.lvl3_score_digits_black_hdpi;
			bitmaps.delete(ref);
			bitmapFrames.delete(ref);
			
			ref = R.drawable.lvl1_wind_digits_white_hdpi;
			bitmaps.delete(ref);
			bitmapFrames.delete(ref);
			
		} catch (Exception e) {
			// TODO: do not remove this try-catch block!
		}
	}
	
	/**
	 * Moves the sliding bin one step per call unless the trajectory mode holds it still, then
	 * rebuilds the clip for the new position.
	 */
	private void updateBinPosition() {
		// The bin is frozen while the trajectory mode is COLLISION or JUMP, or is HASBOUNCED with
		// stopMode set. The bin's position then stays fixed in those states.
		if (trash.trajectory.getMode() == Mode.JUMP || trash.trajectory.getMode() == Mode.COLLISION || 
				(trash.trajectory.getMode() == Mode.HASBOUNCED && trash.trajectory.stopMode)) {
			// do not update the bin position
			return;
		}
		
		// Direction flips only once the offset has passed a bound. With binSpeed 1 and a start of
		// 135, the offset climbs to 271, turns back, falls to 49, turns again, and stays within 49
		// to 271.
		if (binDirection == 1 && binBottomTopLeftDip.x > 270) {
			binDirection = -1;
		} else if (binDirection == -1 && binBottomTopLeftDip.x < 50) {
			binDirection = 1;
		}			
		
		binBottomTopLeftDip.x += binSpeed * binDirection;
		binTopTopLeftDip.x += binSpeed * binDirection;
		// The 3D centers move opposite in sign to the screen offset, scaled by mult. One step
		// right on screen (+1) moves both centers by -1.535 in x.
		binTopCenter.x += -binDirection * binSpeed * mult;
		binBottomCenter.x += -binDirection * binSpeed * mult;
		
		// Rebuilds areaToDraw from the moved centers so the clip follows the bin.
		initAreaToDraw();
	}
}
