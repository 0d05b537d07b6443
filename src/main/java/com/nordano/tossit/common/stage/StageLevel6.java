/*
 * Sets up and draws level 6. The constructor fills the throw, bin and layout fields inherited from
 * GameStage, and the overridden hooks paint each frame, build a clip region, and load or drop the
 * level's bitmaps. Height over time comes from parYT, which is tuned to peak at highestPosition.y
 * at tMiddle. Depth comes from lineZT, which ties the start depth to the bin depth at the time
 * parYT gives for rim height. draw clips with the path initAreaToDraw builds and paints the images
 * initLevelBitmaps stores in bitmapManager.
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

public class StageLevel6 extends GameStage {
	/**
	 * Bin-bottom image and its fixed dip position; draw paints it under or over the trash
	 * depending on the trajectory phase.
	 */
	protected final int binBottomBitmapRef = R.drawable.lvl6_bin_bottom_hdpi;
	protected final Point binBottomTopLeftDip = new Point(133, 284);
	/**
	 * Hand image, drawn at handTopLeftDip only while no throw is under way.
	 */
	protected final int handBitmapRef = R.drawable.lvl6_hand_hdpi;
	protected final Point handTopLeftDip = new Point(81, 366);
	public StageLevel6() {
		super();
		ballShadowPosDip = new Point(124, 442);
		viewingDistance = 8.0f;
		levelId = 6;
		bitmapLengthMultZero = 1.2f;
		bitmapLengthMultFirst = 0.52f;
		bitmapLengthMultSecond = 0.26f;
		
		tMiddle = 0.8f;
		tBounce = 0.09f;
		tDown = 0.38f;
		tColInside = 0.2f;
		tBinTop = 1.5f;
		smallestInitialZ = -8.2f;
		
		startPosition = new Point3D(-13.0f, 0.0f, smallestInitialZ);
		highestPosition = new Point3D(0.0f, 310.0f, 0.0f);
		highestOffsetX = 60.0f;
		
		float zBinTop = -12.0f;
		
		binTopCenter = new Point3D(-1.0f, 108.0f, zBinTop);
		binBottomCenter = new Point3D(-1.0f, 15.0f, zBinTop);
		
		parYT = new Parabola(0.0f, 0.0f, 0.0f);
		// With a = (y0 - yh)/tM², b = -2(y0 - yh)/tM and c = y0, a*t² + b*t + c is y0 at t 0 and
		// reaches yh with zero slope at tM; here a = -484.375, b = 775, c = 0, and t 0.8 gives
		// -310 + 620 = 310.
		parYT.set((startPosition.y - highestPosition.y)/(tMiddle*tMiddle),
				-2.0f*(startPosition.y - highestPosition.y)/tMiddle, startPosition.y);
		// Solving -484.375t² + 775t = 108 gives t ≈ 0.154 and t ≈ 1.446; the call asks parYT for
		// its max root at the rim height 108.
		float tOnBinTop = parYT.getMaxRoot(binTopCenter.y);
		// lineZT is built from the time-depth pairs (0, -8.2) and (tOnBinTop, -12); sampling it at
		// 2*tMiddle = 1.6 gives endPoint's depth, and at tMiddle = 0.8 it gives the apex depth.
		Line lineZT = new Line(0.0f, startPosition.z, tOnBinTop, zBinTop);
		float smallestFinalZ = lineZT.getValue(2.0f * tMiddle);
		highestPosition.z = lineZT.getValue(tMiddle);
		
		jumpBy = new Point3D(0.0f, 16.0f, -0.3f);
		xRadius = 40.0f;
		zRadius = 1.1f;
		binEllipse = new Ellipse(xRadius, zRadius, binTopCenter.x, zBinTop);
		
		binXArea = 12.0f;
		
		binXDistanceToCenter = xRadius - binXArea;
		jumpX = 70.0f;
		jumpY = 60.0f;
		floorYAfterJump = 0.0f;
		binYBottomAfterJump = 20.0f;
		collisionXJump = 25.0f;
		endPoint = new Point3D(0.0f, 0.0f, smallestFinalZ);		
		
		binTotalBottom = new Point3D(0.0f, -100.0f, zBinTop);
		
		xOffset = 300;
		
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
		
		background = new Background(R.drawable.lvl6_bg_hdpi);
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
			
			if (!trash.isBeingThrown()) {
				bitmapManager.drawBitmap(canvas, handBitmapRef, handTopLeftDip.x, handTopLeftDip.y);
			}
			score.draw(canvas);
			
			// When the trash is drawn last, the bin bottom goes first so the trash stays in front
			// of it.
			if (trash.trajectory.isDrawTrashLast()) {
				// must be drawn on top
				bitmapManager.drawBitmap(canvas, binBottomBitmapRef, binBottomTopLeftDip.x, binBottomTopLeftDip.y);
				trash.draw(canvas);
			} else  {
				// Otherwise the bin bottom is painted after the trash and covers it. While the
				// trash is wholly inside the bin, it is also clipped to areaToDraw, so it shows
				// only outside the bin's inner walls.
				if (trash.trajectory.isPureInsideBin()) {
					canvas.save();
					canvas.clipPath(areaToDraw);
					trash.draw(canvas);
					// restore drops the clip so later layers use the whole canvas.
					canvas.restore();
				} else {
					trash.draw(canvas);
				}
				bitmapManager.drawBitmap(canvas, binBottomBitmapRef, binBottomTopLeftDip.x, binBottomTopLeftDip.y);
			}
			
			if (trash.isBeingThrown()) {
				// The direction arrow is placed with rotationMatrix at startPointOnScreen, which
				// recalculateData keeps in step with startPosition.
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
		// Reprojects startPosition first, so startPointOnScreen matches the point returned.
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
		// Rim corners are inset 5 units from each end of the ellipse at rim height; bottom corners
		// sit 5 units either side of the bottom centre at floor height 0.
		StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x - xRadius + 5.0f, binTopCenter.y, binTopCenter.z), topLeftBin);
		Point bottomLeftBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x - 5.0f, 0.0f, binBottomCenter.z), bottomLeftBin);
		Point topRightBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x + xRadius - 5.0f, binTopCenter.y, binTopCenter.z), topRightBin);
		Point bottomRightBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x + 5.0f, 0.0f, binBottomCenter.z), bottomRightBin);
		areaTmp.setLastPoint(0.0f, 0.0f);
		// This call replaces the point set just above, so the outline starts on the left screen
		// edge at rim height.
		areaTmp.setLastPoint(0.0f, topLeftBin.y);
		areaTmp.lineTo(topLeftBin.x, topLeftBin.y);		
		// The outline runs 20 px below the bottom corner, loops round the fixed 500 by 900 box,
		// and climbs the right side in mirror order, which leaves the bin's inner trapezoid out of
		// the region.
		areaTmp.lineTo(bottomLeftBin.x, bottomLeftBin.y + 20);		
		areaTmp.lineTo(0.0f, bottomLeftBin.y);
		areaTmp.lineTo(0.0f, 900.0f);		
		areaTmp.lineTo(500.0f, 900.0f);
		areaTmp.lineTo(500.0f, bottomRightBin.y);
		areaTmp.lineTo(bottomRightBin.x, bottomRightBin.y + 20);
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
	public void initLevelBitmaps() {
		if (bitmapManager == null) {
			return;
		}
		
		try {
			// Every image is stored under its resource id, the key that draw and recycleBitmaps
			// use.
			SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
			Resources res = Settings.gameResources;
			SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();
			
			if (bitmaps != null && res != null && bitmapFrames != null) {
		
				bitmaps.put(R.drawable.lvl6_bg_hdpi, bitmapManager.getScaledBitmap(res, R.drawable.lvl6_bg_hdpi));
				bitmaps.put(R.drawable.lvl6_bin_bottom_hdpi, bitmapManager.getScaledBitmap(res, R.drawable.lvl6_bin_bottom_hdpi));
				bitmaps.put(R.drawable.lvl6_hand_hdpi, bitmapManager.getScaledBitmap(res, R.drawable.lvl6_hand_hdpi));
				
				int bitmapId = R.drawable.lvl6_wind_arrows_white_hdpi;
				Bitmap bitmap = bitmapManager.getScaledBitmap(res, bitmapId);
				bitmaps.put(bitmapId, bitmap);
				// The wind arrows and score digits are sheets, so each also gets a BitmapFrames
				// entry built from its scaled size.
				bitmapFrames.put(bitmapId, new BitmapFrames(bitmapId, bitmap.getWidth(), bitmap.getHeight(), 2, 10));
				
				bitmapId = R.drawable.lvl3_score_digits_black_hdpi;
				bitmap = bitmapManager.getScaledBitmap(res, bitmapId);
				bitmaps.put(bitmapId, bitmap);
				bitmapFrames.put(bitmapId, new BitmapFrames(bitmapId, bitmap.getWidth(), bitmap.getHeight(), 11, 1));			
				
			}	
		} catch(Exception ex) {
			
		}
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
				// Deletes exactly the ids initLevelBitmaps adds, bitmaps and frame entries alike,
				// so the two lists must be kept in step.
				bitmaps.delete(R.drawable.lvl6_bg_hdpi);
				bitmaps.delete(R.drawable.lvl6_bin_bottom_hdpi);
				bitmaps.delete(R.drawable.lvl6_hand_hdpi);
				
				int bitmapId = R.drawable.lvl6_wind_arrows_white_hdpi;
				bitmaps.delete(bitmapId);
				bitmapFrames.delete(bitmapId);
				
				
				bitmapId = R.drawable.lvl3_score_digits_black_hdpi;
				bitmaps.delete(bitmapId);
				bitmapFrames.delete(bitmapId);				
				
			} catch (Exception ex) {
				
			}
		}
	}	
}
