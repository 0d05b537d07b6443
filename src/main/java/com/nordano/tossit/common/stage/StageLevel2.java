/*
 * Sets up and draws the second level on top of GameStage. The constructor fixes the 3D geometry of
 * the throw and the bin: it fits a height-over-time parabola, lays a straight depth path through
 * the bin, and creates the background. draw layers the bin bottom, fan, shadow and trash in an
 * order chosen by the trash trajectory, and clips the trash with the path built by initAreaToDraw
 * while it is inside the bin. initLevelBitmaps stores level bitmaps and frame grids in the shared
 * bitmap manager, and recycleBitmaps deletes the same keys.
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

public class StageLevel2 extends GameStage {

	protected final int binBottomBitmapRef = R.drawable.lvl2_bin_bottom_hdpi;
	/**
	 * Screen position where draw places the bin bottom bitmap, in both of its layer orders.
	 */
	protected final Point binBottomTopLeftDip = new Point(136, 224);
	
	public StageLevel2() {
		viewingDistance = 5.0f;
		levelId = 2;
		
		bitmapLengthMultZero = 1.0f;
		bitmapLengthMultFirst = 0.52f;
		bitmapLengthMultSecond = 0.18f;
		
		tMiddle = 0.9f;
		tBounce = 0.09f;
		tDown = 0.35f;
		
		tColInside = 0.2f;
		tBinTop = 1.5f;
		
		smallestInitialZ = -5.f;
		startPosition = new Point3D(0.0f, 0.0f, smallestInitialZ);
		highestPosition = new Point3D(0.0f, 480.0f, 0.0f);
		highestOffsetX = 60.0f;
		binTopCenter = new Point3D(-5.0f, 173.0f, -13.0f);
		binBottomCenter = new Point3D(-5.0f, 50.0f, -13.0f);
		
		parYT = new Parabola(0.0f, 0.0f, 0.0f);
		// Coefficients make the height peak at highestPosition.y exactly at tMiddle. With start y
		// 0, peak 480 and tMiddle 0.9: a = -480/0.81 ≈ -592.6 and b = 960/0.9 ≈ 1066.7. The vertex
		// is at -b/(2a) = 0.9, where the height is -480 + 960 = 480.
		parYT.set((startPosition.y - highestPosition.y)/ (tMiddle * tMiddle),
				- 2.0f * (startPosition.y - highestPosition.y) / tMiddle,
				startPosition.y);
		
		// Solving -592.6t² + 1066.7t = 173 gives t ≈ 0.18 or t ≈ 1.62. The call is expected to
		// return the larger root, 1.62, where the falling ball reaches the rim height.
		float timeOnBin = parYT.getMaxRoot(binTopCenter.y);
		
		// Depth changes linearly from the start z -5 at t = 0 to the bin z -13 at timeOnBin. With
		// timeOnBin 1.62 the slope is about -4.94 per time unit.
		Line lineZT = new Line(0.0f, startPosition.z, timeOnBin, binTopCenter.z);
		// Evaluated at twice tMiddle, 1.8, this gives zFinal ≈ -13.89 for the end point. The apex
		// depth at 0.9 is ≈ -9.44.
		float zFinal = lineZT.getValue(2.0f * tMiddle);
		highestPosition.z = lineZT.getValue(tMiddle);
		
		jumpBy = new Point3D(20.0f, 16.0f, -0.3f);
		xRadius = 63.0f;
		zRadius = 2.7f;
		binEllipse = new Ellipse(xRadius, zRadius, binTopCenter.x, binTopCenter.z);
		binXArea = 20.0f;
		// 63 - 20 = 43.
		binXDistanceToCenter = xRadius - binXArea;
		
		jumpX = 90.0f;
		jumpY = 60.0f;
		floorYAfterJump = 25.0f;
		binYBottomAfterJump = 40.0f;
		collisionXJump = 40.0f;
		
		endPoint = new Point3D(0.0f, 0.0f, zFinal);
		binTotalBottom = new Point3D(0.0f, -100.0f, -13.0f);
		
		xOffset = 340;
		boardTopLeft = new Point3D(1200.f, 1700.0f, -9.0f);
		boardBottomRight = new Point3D(100.0f, 800.0f, -9.0f);
		
		Point topLeftScore = new Point();
		Point bottomRightScore = new Point();
		StatUtils.project3DPointToScreen(boardTopLeft, topLeftScore);
		StatUtils.project3DPointToScreen(boardBottomRight, bottomRightScore);
		
		Point topLeftBestScore = new Point();
		Point bottomRightBestScore = new Point();
		StatUtils.project3DPointToScreen(new Point3D(-800.0f, 1800.0f, -10.0f),
				topLeftBestScore);
		StatUtils.project3DPointToScreen(new Point3D(-1500.0f, 900.0f, -10.0f),
				bottomRightBestScore);
		
		background = new Background(R.drawable.lvl2_bg_hdpi);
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
			if (bitmapManager != null && canvas != null) {
				
				background.draw(canvas);
				
				// When the trash belongs on top, the bin and fan are drawn first and the trash
				// last. Otherwise the trash goes first, so the bin bottom and fan cover it.
				if (trash.trajectory.isDrawTrashLast()) {
					bitmapManager.drawBitmap(canvas, R.drawable.lvl2_bin_bottom_hdpi, 
							binBottomTopLeftDip.x, binBottomTopLeftDip.y);
					fan.draw(canvas);
					if (trash.getShouldDrawShadow())
						bitmapManager.drawBitmap(canvas, R.drawable.ball_shadow_hdpi, 
								ballShadowPosDip.x, ballShadowPosDip.y);
					trash.draw(canvas);
				} else {
					if (trash.trajectory.isPureInsideBin()) {
						// save/restore confines the clip to this one trash draw, so later layers
						// are not clipped.
						canvas.save();
						canvas.clipPath(areaToDraw);
						trash.draw(canvas);
						canvas.restore();
					} else {
						trash.draw(canvas);
					}					
					bitmapManager.drawBitmap(canvas, R.drawable.lvl2_bin_bottom_hdpi, 
							binBottomTopLeftDip.x, binBottomTopLeftDip.y);
					fan.draw(canvas);
				}
								
				// During a throw, the direction arrow is drawn at startPointOnScreen, which
				// recalculateData keeps current.
				if (trash.isBeingThrown()) 
					bitmapManager.drawBitmap(canvas, R.drawable.dir_arrow_hdpi, rotationMatrix, startPointOnScreen);
				else {
					wind.draw(canvas);
				}
				
				score.draw(canvas);
				
				if (Settings.CHALLENGE_MODE || Settings.CHALLENGE_ACCEPTED) {
					bitmapManager.drawBitmap(canvas, R.drawable.challenge_mode_hdpi, 5, 420);
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public Point3D getStartPosition() {
		// The start point is projected again on each call, so the arrow anchor matches the current
		// projection.
		recalculateData();
		return startPosition;
	}

	@Override
	public void drawPoints(Canvas canvas) {
	}

	@Override
	public void initAreaToDraw() {
		Path path = new Path();
		
		Point topLeftBin = new Point();
		// The rim corners are pulled 5 units inside the bin radius. The bottom corners below sit 5
		// units either side of the bottom center at height 0.
		StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x - xRadius + 5.0f, binTopCenter.y, binTopCenter.z),
				topLeftBin);
		
		Point bottomLeftBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x - 5.0f, 0.0f, binBottomCenter.z),
				bottomLeftBin);
		
		Point topRightBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x + xRadius - 5.0f, binTopCenter.y, binTopCenter.z),
				topRightBin);
		
		Point bottomRightBin = new Point();
		StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x + 5.0f, 0.0f, binBottomCenter.z),
				bottomRightBin);
		
		// The outline runs down the left screen edge, into the left wall, and back out. It then
		// crosses the bottom and returns through the right wall. The enclosed region keeps the
		// band above the rim, the space between the walls and the area below the bin. It cuts out
		// the two side areas beside the walls, which hides trash that pokes outside the walls
		// while inside the bin. The +25 offsets shift the wall bottoms down on screen, where y
		// grows downward.
		path.setLastPoint(0.0f, 0.0f);
		path.setLastPoint(0.0f, topLeftBin.y);
		path.lineTo(topLeftBin.x, topLeftBin.y);
		path.lineTo(bottomLeftBin.x, bottomLeftBin.y + 25);
		path.lineTo(0.0f, bottomLeftBin.y);
		path.lineTo(0.0f, 900.0f);
		path.lineTo(500.0f, 900.0f);
		path.lineTo(500.0f, bottomRightBin.y);
		path.lineTo(bottomRightBin.x, bottomRightBin.y + 25);
		path.lineTo(topRightBin.x, topRightBin.y);
		path.lineTo(500.0f, topRightBin.y);
		path.lineTo(500.0f, 0.0f);
		path.lineTo(0.0f, 0.0f);
		
		areaToDraw = new Path(path);
	}

	@Override
	public void recalculateData() {
		StatUtils.project3DPointToScreen(startPosition, startPointOnScreen);
	}

	@Override
	public void recycleBitmaps() {
		if (bitmapManager != null) {
			// These keys must match those added in initLevelBitmaps, so that each level bitmap and
			// frame grid is released.
			SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
			SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();
			
			if (bitmaps != null && bitmapFrames != null) {
				try {
					bitmaps.delete(R.drawable.lvl2_bin_bottom_hdpi);
					bitmaps.delete(R.drawable.lvl2_bg_hdpi);
					
					// Animated images have entries in both maps, so both are deleted for each key.
					int ref = R.drawable.lvl2_fan_hdpi;
					bitmaps.delete(ref);
					bitmapFrames.delete(ref);
					
					ref = R.drawable.lvl2_fan_blade_hdpi;
					bitmaps.delete(ref);
					bitmapFrames.delete(ref);
					
					ref = R.drawable.lvl2_fan_shadow_hdpi;
					bitmaps.delete(ref);
					bitmapFrames.delete(ref);
					
					ref = R.drawable.lvl1_wind_arrows_black_hdpi;
					bitmaps.delete(ref);
					bitmapFrames.delete(ref);
					
					ref = R.drawable.lvl1_wind_digits_white_hdpi;
					bitmaps.delete(ref);
					bitmapFrames.delete(ref);
				} catch (Exception e) {
				
				}
			}
		}
	}

	@Override
	public void initLevelBitmaps() {
		if (bitmapManager != null) { 
			try {
				SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
				Resources gameResources = Settings.gameResources;
				SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();
				
				if (bitmaps != null && gameResources != null && bitmapFrames != null) {
					// Static images need only a scaled bitmap. The animated ones below also get a
					// BitmapFrames built from the bitmap's size and a frame grid.
					bitmaps.put(R.drawable.lvl2_bin_bottom_hdpi, bitmapManager.getScaledBitmap(gameResources, R.drawable.lvl2_bin_bottom_hdpi));
					bitmaps.put(R.drawable.lvl2_bg_hdpi, bitmapManager.getScaledBitmap(gameResources, R.drawable.lvl2_bg_hdpi));
					
					int ref = R.drawable.lvl2_fan_hdpi;
					Bitmap bitmap = bitmapManager.getScaledBitmap(gameResources, ref);
					bitmaps.put(ref, bitmap);
					// The fan, blade and shadow sheets all use the grid (2, 1).
					bitmapFrames.put(ref, 
							new BitmapFrames(ref, bitmap.getWidth(), bitmap.getHeight(), 2, 1));
					
					ref = R.drawable.lvl2_fan_blade_hdpi;
					bitmap = bitmapManager.getScaledBitmap(gameResources, ref);
					bitmaps.put(ref, bitmap);
					bitmapFrames.put(ref, 
							new BitmapFrames(ref, bitmap.getWidth(), bitmap.getHeight(), 2, 1));
					
					ref = R.drawable.lvl2_fan_shadow_hdpi;
					bitmap = bitmapManager.getScaledBitmap(gameResources, ref);
					bitmaps.put(ref, bitmap);
					bitmapFrames.put(ref, 
							new BitmapFrames(ref, bitmap.getWidth(), bitmap.getHeight(), 2, 1));
					
					ref = R.drawable.lvl1_wind_digits_white_hdpi;
					bitmap = bitmapManager.getScaledBitmap(gameResources, ref);
					bitmaps.put(ref, bitmap);
					// The white digit sheet uses the grid (11, 1).
					bitmapFrames.put(ref, 
							new BitmapFrames(ref, bitmap.getWidth(), bitmap.getHeight(), 11, 1));
					
					ref = R.drawable.lvl1_wind_arrows_black_hdpi;
					bitmap = bitmapManager.getScaledBitmap(gameResources, ref);
					bitmaps.put(ref, bitmap);
					// The black arrow sheet uses the grid (2, 10).
					bitmapFrames.put(ref, 
							new BitmapFrames(ref, bitmap.getWidth(), bitmap.getHeight(), 2, 10));
				}
			} catch (Exception e) {
			
			}
		}
	}
}
