/*
 * Sets up and draws level 7, which adds a fan and has no hand image. The constructor fills the
 * throw, bin and layout fields inherited from GameStage, and the overridden hooks paint each
 * frame, build the clip region, and load or drop the level's bitmaps. Height follows parYT, which
 * is tuned to peak at highestPosition.y at tMiddle. Depth follows lineZT, which joins the start
 * depth to the bin depth at the time parYT gives for rim height. draw depends on initAreaToDraw
 * for its clip path and on initLevelBitmaps for the images it draws through bitmapManager.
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

public class StageLevel7 extends GameStage {
	/**
	 * Bin-bottom image at a fixed dip position, painted under or over the trash according to the
	 * trajectory phase.
	 */
	protected final int binBottomBitmapRef = R.drawable.lvl7_bin_bottom_hdpi;
	protected final Point binBottomTopLeftDip = new Point(121, 278);
	public StageLevel7() {
		super();
		viewingDistance = 5.0f;
		levelId = 7;
		bitmapLengthMultZero = 1.0f;
		bitmapLengthMultFirst = 0.6f;
		bitmapLengthMultSecond = 0.3f;
		
		tMiddle = 0.75f;
		tBounce = 0.09f;
		tDown = 0.35f;
		tColInside = 0.2f;
		tBinTop = 1.5f;
		smallestInitialZ = -5.0f;
		
		// The throw starts on the floor at depth -5, at x 0, in line with the bin centre.
		startPosition = new Point3D(0.0f, 0.0f, smallestInitialZ);
		highestPosition = new Point3D(0.0f, 330.0f, 0.0f);
		highestOffsetX = 50.0f;
		
		// Bin depth; the rim sits 1.8 units behind the start.
		float zBinTop = -6.8f;
		
		binTopCenter = new Point3D(0.0f, 119.0f, zBinTop);
		binBottomCenter = new Point3D(0.0f, 25.0f, zBinTop);
		
		parYT = new Parabola(0.0f, 0.0f, 0.0f);
		parYT.set((startPosition.y - highestPosition.y)/(tMiddle*tMiddle),
				-2.0f*(startPosition.y - highestPosition.y)/tMiddle, startPosition.y);
		// Solving -586.67t² + 880t = 119 gives t ≈ 0.150 and t ≈ 1.350; the max root is requested
		// at the rim height 119.
		float tOnBinTop = parYT.getMaxRoot(binTopCenter.y);
		Line lineZT = new Line(0.0f, startPosition.z, tOnBinTop, zBinTop);
		// Depth is tied to the time pairs (0, -5) and (tOnBinTop, -6.8); the end depth is read at
		// 2*tMiddle = 1.5, and the apex depth at 0.75.
		float smallestFinalZ = lineZT.getValue(2.0f * tMiddle);
		highestPosition.z = lineZT.getValue(tMiddle);
		// Unlike level 6, this nudge has an x part of 10.
		jumpBy = new Point3D(10.0f, 15.0f, -0.3f);
		xRadius = 52.0f;
		zRadius = 1.1f;
		binEllipse = new Ellipse(xRadius, zRadius, binTopCenter.x, zBinTop);
		
		binXArea = 14.0f;
		
		// 52 - 14 = 38 here.
		binXDistanceToCenter = xRadius - binXArea;
		jumpX = 90.0f;
		jumpY = 50.0f;
		floorYAfterJump = 0.0f;
		binYBottomAfterJump = 25.0f;
		collisionXJump = 40.0f;
		endPoint = new Point3D(0.0f, 0.0f, smallestFinalZ);
		
		binTotalBottom = new Point3D(0.0f, -100.0f, zBinTop);
		
		xOffset = 380;
		
		boardTopLeft = new Point3D(1200.0f, 1700.0f, -9.0f);
		boardBottomRight = new Point3D(100.0f, 800.0f, -9.0f);
		
		Point topLeftScore = new Point();
		
		Point bottomRightScore = new Point();
		StatUtils.project3DPointToScreen(boardTopLeft, topLeftScore);
		StatUtils.project3DPointToScreen(boardBottomRight, bottomRightScore);
		
		Point bestScoreTopLeft = new Point();
		
		Point bestScoreBottomRight = new Point();
		StatUtils.project3DPointToScreen(new Point3D(-800.0f, 1800.0f, -10.0f), bestScoreTopLeft);
		
		StatUtils.project3DPointToScreen(new Point3D(-1500.0f, 900.0f, -10.0f), bestScoreBottomRight);		
		
		background = new Background(R.drawable.lvl7_bg_hdpi);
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
	public void draw(Canvas canvas) {
		try {
			if (bitmapManager == null || canvas == null) {
				return;
			}
			
			background.draw(canvas);
			
			score.draw(canvas);				
			// When the trash goes last, the bin bottom and fan are painted first, then the shadow
			// if the trash asks for one, then the trash, so none of them hides it.
			if (trash.trajectory.isDrawTrashLast()) {
				// must be drawn on top
				bitmapManager.drawBitmap(canvas, binBottomBitmapRef, binBottomTopLeftDip.x, binBottomTopLeftDip.y);
				// The fan follows the bin bottom in both branches, so it always covers it.
				fan.draw(canvas);
				
				if (trash.getShouldDrawShadow()) {
					bitmapManager.drawBitmap(canvas, R.drawable.ball_shadow_hdpi, ballShadowPosDip.x, ballShadowPosDip.y);
				}									
				trash.draw(canvas);
			} else  {
				// Otherwise the trash goes under the bin bottom and fan. While it is wholly inside
				// the bin, it is also clipped to areaToDraw, which limits it to the screen outside
				// the inner walls.
				if (trash.trajectory.isPureInsideBin()) {
					canvas.save();
					canvas.clipPath(areaToDraw);
					trash.draw(canvas);
					// restore removes the clip before the bin and fan are drawn.
					canvas.restore();
				} else {
					trash.draw(canvas);
				}
				bitmapManager.drawBitmap(canvas, binBottomBitmapRef, binBottomTopLeftDip.x, binBottomTopLeftDip.y);				
				fan.draw(canvas);
			}

			
			if (trash.isBeingThrown()) {
				// The arrow anchor startPointOnScreen is refreshed by recalculateData.
				bitmapManager.drawBitmap(canvas, R.drawable.dir_arrow_hdpi, rotationMatrix, startPointOnScreen);
			} else {
				wind.draw(canvas);
			}
			
			if (Settings.CHALLENGE_MODE || Settings.CHALLENGE_ACCEPTED) {
				bitmapManager.drawBitmap(canvas, R.drawable.challenge_mode_hdpi, 5, 420);
			}				
		} catch (Exception ex) {
			
		}
	}

	@Override
	public Point3D getStartPosition() {
		// Refreshes the projected start point so it matches what is returned.
		recalculateData();
		return startPosition;
	}
	

	
	@Override
	public void drawPoints(Canvas canvas) {
	}

	@Override
	public void initAreaToDraw() {
		// screen area outside the inner walls of the bin, used to clip trash that is inside the bin
		Path areaTmp = new Path();
		Point topLeftBin = new Point();
		// Rim corners are 5 units inside each ellipse end; bottom corners are 5 units either side
		// of the bottom centre, projected at floor height 0.
		StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x - xRadius + 5.0f, binTopCenter.y, binTopCenter.z), topLeftBin);
		Point bottomLeftBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x - 5.0f, 0.0f, binBottomCenter.z), bottomLeftBin);
		Point topRightBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x + xRadius - 5.0f, binTopCenter.y, binTopCenter.z), topRightBin);
		Point bottomRightBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x + 5.0f, 0.0f, binBottomCenter.z), bottomRightBin);
		areaTmp.setLastPoint(0.0f, 0.0f);
		// Replaces the point just set, so the outline begins at the left screen edge at rim
		// height.
		areaTmp.setLastPoint(0.0f, topLeftBin.y);
		areaTmp.lineTo(topLeftBin.x, topLeftBin.y);		
		// The offset below the bottom corner is 25 px here, against 20 in level 6. The outline
		// then loops round the 500 by 900 box and mirrors up the right side, cutting the bin's
		// inner trapezoid out of the region.
		areaTmp.lineTo(bottomLeftBin.x, bottomLeftBin.y + 25);		
		areaTmp.lineTo(0.0f, bottomLeftBin.y);
		areaTmp.lineTo(0.0f, 900.0f);		
		areaTmp.lineTo(500.0f, 900.0f);
		areaTmp.lineTo(500.0f, bottomRightBin.y);
		areaTmp.lineTo(bottomRightBin.x, bottomRightBin.y + 25);
		areaTmp.lineTo(topRightBin.x, topRightBin.y);
		areaTmp.lineTo(500.0f, topRightBin.y);
		areaTmp.lineTo(500.0f, 0.0f);
		areaTmp.lineTo(0.0f, 0.0f);
		areaToDraw = new Path(areaTmp);
	}
	
	@Override
	public void recalculateData() {
		StatUtils.project3DPointToScreen(startPosition, startPointOnScreen);
	}
	
	@Override
	public void recycleBitmaps() {
		if (bitmapManager == null) {
			return;
		}
		
		SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
		SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();
		
		if (bitmaps != null && bitmapFrames != null) {
			try {
				// Deletes exactly the ids initLevelBitmaps adds, including the score-digit, wind
				// and fan sheets, from both the bitmaps and the frame entries.
				bitmaps.delete(R.drawable.lvl7_bg_hdpi);				
				bitmaps.delete(R.drawable.lvl7_bin_bottom_hdpi);
				
				int bitmapId = R.drawable.lvl3_score_digits_black_hdpi;
				bitmaps.delete(bitmapId);
				bitmapFrames.delete(bitmapId);					
				
				bitmapId = R.drawable.lvl6_wind_arrows_white_hdpi;
				bitmaps.delete(bitmapId);
				bitmapFrames.delete(bitmapId);	
				
				bitmapId = R.drawable.lvl1_fan_hdpi;
				bitmaps.delete(bitmapId);
				bitmapFrames.delete(bitmapId);
				
				bitmapId = R.drawable.lvl1_fan_blade_hdpi;
				bitmaps.delete(bitmapId);
				bitmapFrames.delete(bitmapId);
				
				bitmapId = R.drawable.lvl7_fan_reflection_hdpi;
				bitmaps.delete(bitmapId);
				bitmapFrames.delete(bitmapId);	
				
			} catch (Exception ex) {
				
			}
		}
	}
	
	@Override
	public void initLevelBitmaps() {
		if (bitmapManager == null) {
			return;
		}
		
		try {
			SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
			Resources res = Settings.gameResources;
			SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();
			
			if (bitmaps != null && res != null && bitmapFrames != null) {
				
				// Images go in under their resource ids, which draw and recycleBitmaps use as
				// keys.
				bitmaps.put(R.drawable.lvl7_bg_hdpi, bitmapManager.getScaledBitmap(res, R.drawable.lvl7_bg_hdpi));
				bitmaps.put(R.drawable.lvl7_bin_bottom_hdpi, bitmapManager.getScaledBitmap(res, R.drawable.lvl7_bin_bottom_hdpi));	
				
				int bitmapId = R.drawable.lvl3_score_digits_black_hdpi;
				Bitmap bitmap = bitmapManager.getScaledBitmap(res, bitmapId);
				bitmaps.put(bitmapId, bitmap);
				// Each sheet also gets a BitmapFrames entry sized from its scaled bitmap; the
				// score digits and wind arrows are the same two sheets StageLevel6 loads.
				bitmapFrames.put(bitmapId, new BitmapFrames(bitmapId, bitmap.getWidth(), bitmap.getHeight(), 11, 1));
				
				bitmapId = R.drawable.lvl6_wind_arrows_white_hdpi;
				bitmap = bitmapManager.getScaledBitmap(res, bitmapId);
				bitmaps.put(bitmapId, bitmap);
				bitmapFrames.put(bitmapId, new BitmapFrames(bitmapId, bitmap.getWidth(), bitmap.getHeight(), 2, 10));
				
				bitmapId = R.drawable.lvl1_fan_hdpi;
				bitmap = bitmapManager.getScaledBitmap(res, bitmapId);
				bitmaps.put(bitmapId, bitmap);
				bitmapFrames.put(bitmapId, new BitmapFrames(bitmapId, bitmap.getWidth(), bitmap.getHeight(), 2, 1));				
				
				bitmapId = R.drawable.lvl1_fan_blade_hdpi;
				bitmap = bitmapManager.getScaledBitmap(res, bitmapId);
				bitmaps.put(bitmapId, bitmap);
				bitmapFrames.put(bitmapId, new BitmapFrames(bitmapId, bitmap.getWidth(), bitmap.getHeight(), 2, 1));				
				
				bitmapId = R.drawable.lvl7_fan_reflection_hdpi;
				bitmap = bitmapManager.getScaledBitmap(res, bitmapId);
				bitmaps.put(bitmapId, bitmap);
				bitmapFrames.put(bitmapId, new BitmapFrames(bitmapId, bitmap.getWidth(), bitmap.getHeight(), 2, 1));				
				
			}				
		} catch (Exception ex) {
			
		} 
	}
}
