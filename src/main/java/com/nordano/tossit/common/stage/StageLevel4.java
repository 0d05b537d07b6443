/*
 * Sets up and draws the fourth stage. The constructor fills the timing, 3D start, peak and
 * bin-geometry fields of GameStage. From them it derives a height-over-time parabola and the depth
 * values at the peak and at the end of the throw. Each draw call layers the background, score, bin
 * bottom, fan and trash. The layering order depends on the trajectory state, and the trash is
 * clipped to areaToDraw while it is inside the bin. initLevelBitmaps and recycleBitmaps add and
 * remove the same resource keys in the bitmap manager's shared maps.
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
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.graphics.Background;
import com.nordano.tossit.graphics.BitmapFrames;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;

public class StageLevel4 extends GameStage {
	
	/**
	 * Resource id of the bin-bottom image. It is also the key under which initLevelBitmaps stores
	 * the scaled bitmap and draw looks it up.
	 */
	protected final int binBottomBitmapRef = R.drawable.lvl4_bin_bottom_hdpi;
	
	/**
	 * Canvas offset of the bin-bottom image. It is final because the bin in this stage never
	 * moves.
	 */
	protected final Point binBottomTopLeftDip = new Point(136, 300);
	
	public StageLevel4() {
		super();
		
		ballShadowPosDip = new Point(124, 442);
		
		viewingDistance = 8f;
		
		levelId = 4;
		
		bitmapLengthMultZero = 1.0f;
		bitmapLengthMultFirst = 0.52f;
		bitmapLengthMultSecond = 0.26f;
		
		tMiddle = 0.80f; // time when trash flies on the highest height
		tBounce = 0.09f; // time between start of trash and when trash hits floor during first bounce
		tDown = 0.38f; // time between bounceeee and when trash reaches it's highest height of second bounce
		
		tColInside = 0.2f; // time between start of trash and when trash gets inside the bin.
		tBinTop = 1.5f; // time between start of trash and when trash touches top of the bin.
		
		smallestInitialZ = -7.7f;
		startPosition = new Point3D(0f, 0f, smallestInitialZ);
		highestPosition = new Point3D(0f, 310f, 0f);
		highestOffsetX = 60f;
		binTopCenter = new Point3D(-5f, 85f, -12f);
		binBottomCenter = new Point3D(-5f, 15f, -12f);
		
		parYT = new Parabola(0f, 0f, 0f);
		// Height follows y(t) = a t² + b t + c with its vertex at tMiddle. Here a = -310 / 0.64 =
		// -484.375, b = 620 / 0.8 = 775 and c = 0, so y(0) = 0 and y(0.8) = -310 + 620 = 310, the
		// peak height.
		parYT.set((startPosition.y - highestPosition.y) / (tMiddle * tMiddle), -2f * (startPosition.y - highestPosition.y) / tMiddle, startPosition.y);
		
		// Takes the time that parYT.getMaxRoot reports for the rim height of 85. That time anchors
		// the depth line below.
		float timeOnBin = parYT.getMaxRoot(binTopCenter.y);			
		// Depth over time is built from the pairs (0, -7.7) and (timeOnBin, -12), that is, the
		// start depth and the rim depth.
		Line lineZT = new Line(0f, startPosition.z, timeOnBin, binTopCenter.z);
		
		// Sampling depth at 2 * tMiddle = 1.6 gives zFinal for endPoint, and sampling at tMiddle
		// gives the peak's z. Both depend on the parabola above, so changing tMiddle or either
		// height moves them too.
		float zFinal = lineZT.getValue(2f * tMiddle);		
		highestPosition.z = lineZT.getValue(tMiddle);
		
		jumpBy = new Point3D(20f, 16f, -0.3f);	
		
		xRadius = 40f;
		zRadius = 1.1f;
		
		binEllipse = new Ellipse(xRadius, zRadius, binTopCenter.x, binTopCenter.z);
		
		binXArea = 12f;
		// The part of the rim half-width that lies outside binXArea: 40 - 12 = 28.
		binXDistanceToCenter = xRadius - binXArea;
		
		jumpX = 70f;
		jumpY = 60f;
		
		floorYAfterJump = -5f;
		binYBottomAfterJump = 25f;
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
		
		background = new Background(R.drawable.lvl4_bg_hdpi);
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
			// With no bitmap manager or canvas the whole frame is skipped, since every paint below
			// needs them.
			if (bitmapManager == null || c == null) {
				return;
			}
			
			// Drawing background:
			background.draw(c);
			
			// Drawing score:
			score.draw(c);
			
			// Paint order decides what overlaps what. When the trash goes last, the bin bottom,
			// fan and optional shadow are painted first so the trash covers them. Otherwise the
			// trash is painted first and the bin bottom and fan cover it.
			if (trash.trajectory.isDrawTrashLast()) {
				bitmapManager.drawBitmap(c, binBottomBitmapRef, binBottomTopLeftDip.x, binBottomTopLeftDip.y);
				fan.draw(c);
				if (trash.getShouldDrawShadow()) {
					bitmapManager.drawBitmap(c, R.drawable.ball_shadow_hdpi, ballShadowPosDip.x, ballShadowPosDip.y);
				}
				trash.draw(c);
			} else {
				if (trash.trajectory.isPureInsideBin()) {			
					// save and restore limit the clip to this one trash draw. areaToDraw cuts away
					// the trash outside the bin walls without clipping the bin and fan painted
					// next.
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
				// The arrow is placed with rotationMatrix at startPointOnScreen, which is
				// refreshed each time getStartPosition runs recalculateData.
				bitmapManager.drawBitmap(c, R.drawable.dir_arrow_hdpi, rotationMatrix, startPointOnScreen);
			} else {
				wind.draw(c);
			}
			
			// Draw challenge mode message:
			if (Settings.CHALLENGE_MODE || Settings.CHALLENGE_ACCEPTED) {
				bitmapManager.drawBitmap(c, R.drawable.challenge_mode_hdpi, 5, 420);
			}
			
		} catch(Exception e) {
			// TODO: do not remove this try-catch block!
		}
	}
	
	@Override
	public Point3D getStartPosition() {
		// The start point is projected to the screen before returning, so startPointOnScreen
		// matches it. The field itself is returned, so callers share it.
		recalculateData();
		return startPosition;
	}
	
	@Override
	public void drawPoints(Canvas c) {}
	
	@Override
	public void initAreaToDraw() {
		Point topLeftBin = new Point();
		Point bottomLeftBin = new Point();
		Point topRightBin = new Point();
		Point bottomRightBin = new Point();
		
		// Rim corners sit 5 units inside each end of the x radius at rim height, giving x values
		// of -40 and 30. Bottom corners sit 5 units either side of the bin-bottom center at height
		// 0, giving x values of -10 and 0.
		StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x - xRadius + 5f, binTopCenter.y, binTopCenter.z), topLeftBin);
		StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x - 5f, 0, binBottomCenter.z), bottomLeftBin);
		
		StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x + xRadius - 5f, binTopCenter.y, binTopCenter.z), topRightBin);
		StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x + 5f, 0, binBottomCenter.z), bottomRightBin);	
		
		Path path = new Path();
		
		// The second setLastPoint replaces the first, so the outline starts at the left edge at
		// rim height. It runs in to the left rim corner, down to 20 px below the left bottom
		// point, and back out to the edge. It then goes around the 500 by 900 area and cuts the
		// same notch on the right. The clip is that area minus the two wedges outside the bin
		// walls.
		path.setLastPoint(0f, 0f);
		path.setLastPoint(0f, topLeftBin.y);
		path.lineTo(topLeftBin.x, topLeftBin.y);
		path.lineTo(bottomLeftBin.x, bottomLeftBin.y + 20);
		path.lineTo(0f, bottomLeftBin.y);
		path.lineTo(0f, 900f);
		path.lineTo(500f, 900f);
		path.lineTo(500f, bottomRightBin.y);
		path.lineTo(bottomRightBin.x, bottomRightBin.y + 20);
		path.lineTo(topRightBin.x, topRightBin.y);
		path.lineTo(500f, topRightBin.y);
		path.lineTo(500f, 0f);
		path.lineTo(0f, 0f);
		
		// A fresh Path is built on each call and copied into areaToDraw.
		areaToDraw = new Path(path);
	}
	
	@Override
	public void recalculateData() {
		// Keeps the on-screen start point, which anchors the arrow in draw, in step with
		// startPosition.
		StatUtils.project3DPointToScreen(startPosition, startPointOnScreen);
	}
	
	@Override
	public void initLevelBitmaps() {
		try {
			// Without the manager, its maps or the resources nothing can be loaded, so the maps
			// are left unchanged.
			if (bitmapManager == null) {
				return;
			}
			
			SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
			Resources resources = Settings.gameResources;
			SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();
			if (bitmaps == null || resources == null || bitmapFrames == null) {
				return;
			}
	
			// Each scaled bitmap is stored under its own resource id, the same key that draw and
			// recycleBitmaps use. An exception partway through is swallowed, and entries stored
			// before it stay.
			bitmaps.put(R.drawable.lvl4_bg_hdpi, bitmapManager.getScaledBitmap(resources, R.drawable.lvl4_bg_hdpi));
			bitmaps.put(R.drawable.lvl4_bin_bottom_hdpi, bitmapManager.getScaledBitmap(resources, R.drawable.lvl4_bin_bottom_hdpi));
			
			int ref = R.drawable.lvl1_fan_hdpi;
			Bitmap bitmap = bitmapManager.getScaledBitmap(resources, ref);
			bitmaps.put(ref, bitmap);
			// Images drawn as frames also get a BitmapFrames entry built from the scaled width and
			// height, so the entry describes the scaled bitmap rather than the raw resource.
			bitmapFrames.put(ref, new BitmapFrames(ref, bitmap.getWidth(), bitmap.getHeight(), 2, 1));
			
			ref = R.drawable.lvl1_fan_blade_hdpi;
			bitmap = bitmapManager.getScaledBitmap(resources, ref);
			bitmaps.put(ref, bitmap);
			bitmapFrames.put(ref, new BitmapFrames(ref, bitmap.getWidth(), bitmap.getHeight(), 2, 1));
			
			ref = R.drawable.lvl1_fan_reflection_hdpi;
			bitmap = bitmapManager.getScaledBitmap(resources, ref);
			bitmaps.put(ref, bitmap);
			bitmapFrames.put(ref, new BitmapFrames(ref, bitmap.getWidth(), bitmap.getHeight(), 2, 1));
			
			ref = R.drawable.lvl1_wind_arrows_black_hdpi;
			bitmap = bitmapManager.getScaledBitmap(resources, ref);
			bitmaps.put(ref, bitmap);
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
			// Deletes every key that initLevelBitmaps added: eight bitmaps, plus six frame entries
			// for the fan parts, the wind arrows and both digit sheets. Only the map entries are
			// dropped; Bitmap.recycle is not called here.
			int ref = R.drawable.lvl4_bg_hdpi;
			bitmaps.delete(ref);
			
			ref = R.drawable.lvl4_bin_bottom_hdpi;
			bitmaps.delete(ref);
			
			ref = R.drawable.lvl1_fan_hdpi;
			bitmaps.delete(ref); 
			
			ref = R.drawable.lvl1_fan_blade_hdpi;
			bitmaps.delete(ref);
			
			ref = R.drawable.lvl1_fan_reflection_hdpi;
			bitmaps.delete(ref);
			
			bitmapFrames.delete(R.drawable.lvl1_fan_hdpi); 
			bitmapFrames.delete(R.drawable.lvl1_fan_blade_hdpi);
			bitmapFrames.delete(R.drawable.lvl1_fan_reflection_hdpi);
			
			ref = R.drawable.lvl1_wind_arrows_black_hdpi;
			bitmaps.delete(ref);
			bitmapFrames.delete(ref);
			
			ref = R.drawable.lvl1_wind_digits_white_hdpi;
			bitmaps.delete(ref);
			bitmapFrames.delete(ref);
			
			ref = R.drawable.lvl3_score_digits_black_hdpi;
			bitmaps.delete(ref);
			bitmapFrames.delete(ref);
			
		} catch (Exception e) {
			// TODO: do not remove this try-catch block!
		}
	}

}
