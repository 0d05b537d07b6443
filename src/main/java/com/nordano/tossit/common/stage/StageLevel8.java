/*
 * Sets up a bin-throwing level: the constructor fixes the throw geometry (a height-over-time
 * parabola, a depth-over-time line, the bin rim ellipse and its key positions), and the other
 * methods draw, clip and manage bitmaps with it. initAreaToDraw builds the two clip paths that
 * draw uses, so it must run before the first frame that clips. getStartPosition refreshes the
 * arrow's screen anchor. initLevelBitmaps and recycleBitmaps add and remove the same three bitmap
 * keys in the shared bitmap manager.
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

public class StageLevel8 extends GameStage {

	/**
	 * Bin-bottom bitmap key, drawn at binBottomTopLeftDip each frame; initLevelBitmaps loads it
	 * under this same key and recycleBitmaps deletes it.
	 */
	protected final int binBottomBitmapRef = R.drawable.lvl8_bin_bottom_hdpi;
	protected final Point binBottomTopLeftDip = new Point(107, 256);
	/**
	 * Clip outline used by draw whenever the trajectory mode is not FIRSTHALF; it stays null until
	 * initAreaToDraw builds it.
	 */
	private Path secondHalfPath;
	
	public StageLevel8() {
		this.viewingDistance = 5.0f;
		
		this.levelId = 8;
		
		this.bitmapLengthMultZero = 1.0f;
		this.bitmapLengthMultFirst = 0.6f;
		this.bitmapLengthMultSecond = 0.3f;
		
		this.tMiddle = 0.75f; /** t of the highest point of middle flight part */
		this.tBounce = 0.09f; /** t from middle to the bounce on the floor. When trash falls onto the floor*/
		this.tDown = 0.35f; /** t from bounce to end of first half of parabola. first bounce. */
		this.tColInside = 0.2f; /** t from first fall to area to draw */
		this.tBinTop = 1.5f; /** t from beginning to the falling part of the parabola on top of the bin */
		
		this.smallestInitialZ = -5.0f;
		this.startPosition = new Point3D(0.0f, 0.0f, smallestInitialZ);
		this.highestPosition = new Point3D(0.0f, 330.0f, 0.0f);
		this.highestOffsetX = 50.0f;
		
		// One depth is shared by the bin top, the bin bottom, the rim ellipse and the end of the
		// depth line, so all of them sit in the same plane.
		float binTopZ = -6.8f;
		this.binTopCenter = new Point3D(0.0f, 150.0f, binTopZ);
		this.binBottomCenter = new Point3D(0.0f, 40.0f, binTopZ);

		this.parYT = new Parabola(0.0f, 0.0f, 0.0f);
		// Coefficients put the vertex at (tMiddle, highestPosition.y): a=(0-330)/0.5625≈-586.67,
		// b=880, c=0, so y(0.75)=-586.67*0.5625+660=330.
		parYT.set((startPosition.y - highestPosition.y) / (this.tMiddle * this.tMiddle),
				  -2 * (startPosition.y - highestPosition.y) / this.tMiddle,
				  startPosition.y);
		
		// Solving -586.67t²+880t=150 gives t≈0.196 and t≈1.304; tTouch is the root getMaxRoot
		// picks at the bin-top height.
		float tTouch = parYT.getMaxRoot(binTopCenter.y);
		
		// Depth varies linearly with t, from the start depth -5 at t=0 to the rim depth -6.8 at
		// tTouch.
		Line lineZT = new Line(0.0f, this.startPosition.z, tTouch, binTopZ);
		
		// Depth at t=1.5, twice the apex time; it becomes endPoint.z.
		float zFinal = lineZT.getValue(2 * tMiddle);
		
		// The apex depth is taken from the same line, so it lies on the straight depth path.
		this.highestPosition.z = lineZT.getValue(tMiddle);
		
		this.jumpBy = new Point3D(10.0f, 15.0f, -0.3f); //multiplier

		this.xRadius = 70.0f;
		this.zRadius = 1.5f;

		this.binEllipse = new Ellipse(this.xRadius, this.zRadius, this.binTopCenter.x, binTopZ);
		
		this.binXArea = 14.0f;
		// 70-14=56.
		this.binXDistanceToCenter = this.xRadius - this.binXArea;
		
		this.jumpX = 90.0f;
		this.jumpY = 50.0f;
		
		this.floorYAfterJump = 0.0f;
		this.binYBottomAfterJump = 40.0f;
		this.collisionXJump = 40.0f;

		// End of the flight: floor height with the depth the line gives at 2*tMiddle.
		this.endPoint = new Point3D(0.0f, 0.0f, zFinal);
		
		this.binTotalBottom = new Point3D(0.0f, -100.0f, binTopZ);
		
		this.xOffset = 0;
		
		this.boardTopLeft = new Point3D(1200.0f, 1700.0f, -9.0f);
		this.boardBottomRight = new Point3D(100.0f, 800.0f, -9.0f);
		
		Point bottomRight = new Point();
		Point topLeft = new Point();
		
		StatUtils.project3DPointToScreen(boardTopLeft, topLeft);
		StatUtils.project3DPointToScreen(boardBottomRight, bottomRight);
		
		Point topLeftBest = new Point();
		Point bottomRightBest = new Point();
		
		StatUtils.project3DPointToScreen(new Point3D(-800.0f, 1800.0f, -10.0f), topLeftBest);
		StatUtils.project3DPointToScreen(new Point3D(-1500.0f, 900.0f, -10.0f), bottomRightBest);
		
		this.background = new Background(R.drawable.lvl8_bg_hdpi);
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
			// Without a bitmap manager or canvas there is nothing to draw into, so the frame is
			// skipped.
			if (this.bitmapManager == null || canvas == null) {
				return;
			}

			this.background.draw(canvas);
			
			this.score.draw(canvas);
			
			// Here the bin bottom is painted first so the trash, drawn after, appears in front of
			// it.
			if (trash.trajectory.isDrawTrashLast()) {
				this.bitmapManager.drawBitmap(canvas, this.binBottomBitmapRef, this.binBottomTopLeftDip.x, this.binBottomTopLeftDip.y);
				
				if (this.trash.getShouldDrawShadow()) {
					this.bitmapManager.drawBitmap(canvas, R.drawable.ball_shadow_hdpi, this.ballShadowPosDip.x, this.ballShadowPosDip.y);
				}
				
				// In FIRSTHALF the trash is drawn unclipped; in every other mode it is cut by
				// secondHalfPath.
				if (this.trash.trajectory.getMode() != Mode.FIRSTHALF) {
					// save/restore limits the clip to the trash alone, so the arrow and the
					// challenge badge drawn later are not cut.
					canvas.save();
					canvas.clipPath(this.secondHalfPath);
					this.trash.draw(canvas);
					canvas.restore();
				} else {
					this.trash.draw(canvas);
				}
			} else {
				// Trash wholly inside the bin is clipped to areaToDraw, which removes the strips
				// beside the bin walls.
				if (this.trash.trajectory.isPureInsideBin()) {
					canvas.save();
					canvas.clipPath(this.areaToDraw);
					this.trash.draw(canvas);
					canvas.restore();
				} else {
					if (this.trash.trajectory.getMode() != Mode.FIRSTHALF) {
						canvas.save();
						canvas.clipPath(this.secondHalfPath);
						this.trash.draw(canvas);
						canvas.restore();
					} else {
						this.trash.draw(canvas);
					}
				}
				
				// In this branch the bin bottom is painted after the trash and covers it.
				this.bitmapManager.drawBitmap(canvas, this.binBottomBitmapRef, this.binBottomTopLeftDip.x, this.binBottomTopLeftDip.y);
			}
			
			if (this.trash.isBeingThrown()) {
				// The direction arrow only shows while the trash is being thrown; it is placed at
				// startPointOnScreen, which recalculateData keeps current.
				this.bitmapManager.drawBitmap(canvas, R.drawable.dir_arrow_hdpi, this.rotationMatrix, this.startPointOnScreen);
			}
			
			if (Settings.CHALLENGE_MODE || Settings.CHALLENGE_ACCEPTED) {
				// The challenge badge is drawn last, on top of everything, at a fixed position.
				this.bitmapManager.drawBitmap(canvas, R.drawable.challenge_mode_hdpi, 5, 420);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Point3D getStartPosition() {
		// The start point's screen projection is refreshed before the 3D start position is handed
		// out.
		this.recalculateData();
		
		return this.startPosition;
	}

	@Override
	public void drawPoints(Canvas canvas) {
	}

	@Override
	public void initAreaToDraw() {
		Path areaToDraw = new Path();
		
		Point topLeftBin = new Point();
		// Rim points are moved 5 units in from each end of the rim's x radius; the bottom points
		// below are 5 units either side of the bin-bottom center at height 0.
		Point3D tmp3D = new Point3D(this.binTopCenter.x - this.xRadius + 5.0f, this.binTopCenter.y, this.binTopCenter.z);
		
		StatUtils.project3DPointToScreen(tmp3D, topLeftBin);
		
		Point bottomLeftBin = new Point();
		tmp3D = new Point3D(this.binBottomCenter.x - 5.0f, 0.0f, this.binBottomCenter.z);
		StatUtils.project3DPointToScreen(tmp3D, bottomLeftBin);
		
		Point topRightBin = new Point();
		tmp3D = new Point3D(this.binTopCenter.x + this.xRadius - 5.0f, this.binTopCenter.y, this.binTopCenter.z);
		StatUtils.project3DPointToScreen(tmp3D, topRightBin);
		
		Point bottomRightBin = new Point();
		tmp3D = new Point3D(this.binBottomCenter.x + 5.0f, 0.0f, this.binBottomCenter.z);
		StatUtils.project3DPointToScreen(tmp3D, bottomRightBin);
		
		// The second setLastPoint replaces the first, so the outline starts at (0, rim height).
		areaToDraw.setLastPoint(0, 0);
		areaToDraw.setLastPoint(0, topLeftBin.y); //Left edge at the height of the bin top
		areaToDraw.lineTo(topLeftBin.x, topLeftBin.y); //Left top of the bin
		// The +25 moves the wall's lower end 25 pixels further down the screen.
		areaToDraw.lineTo(bottomLeftBin.x, bottomLeftBin.y + 25); //Left side of the bin bottom
		
		// Going back to the left canvas edge closes a notch between the edge and the left wall,
		// from rim height to bottom height; that notch is outside the clip.
		areaToDraw.lineTo(0, bottomLeftBin.y); //Left edge at the height of the bin bottom
		
		// The outline spans x 0 to 500 and y 0 to 900 in canvas coordinates.
		areaToDraw.lineTo(0, 900);//Left bottom
		areaToDraw.lineTo(500, 900); //Right bottom
		
		areaToDraw.lineTo(500, bottomRightBin.y); //Right edge at the height of the bin bottom
		
		// This mirrors the left side and cuts the notch beside the right wall.
		areaToDraw.lineTo(bottomRightBin.x, bottomRightBin.y + 25); //Right side of the bin bottom
	
		areaToDraw.lineTo(topRightBin.x, topRightBin.y);//Right top of the bin
		
		//Top right
		areaToDraw.lineTo(500, topRightBin.y); //Right edge at the height of the bin top
		areaToDraw.lineTo(500, 0); //Right top
		
		areaToDraw.lineTo(0, 0); //Left top
		
		// The bin's inner area stays inside the clip, because it links the top part of the region
		// to the bottom part between the walls.
		this.areaToDraw = new Path(areaToDraw);
		
		//Level8 secondHalfPath
		this.secondHalfPath = new Path();
		
		// Seven world points at depth -8, projected to screen below, form the inner edge of the
		// second-half clip.
		final Point3D p1 = new Point3D(-260.0f, 110.0f, -8.0f);
		final Point3D p2 = new Point3D(-225.0f, 110.0f, -8.0f);
		final Point3D p3 = new Point3D(-225.0f, 40.0f, -8.0f);
		final Point3D p4 = new Point3D(-125.0f, 10.0f, -8.0f);
		final Point3D p5 = new Point3D(-85.0f, -30.0f, -8.0f);
		final Point3D p6 = new Point3D(-85.0f, -60.0f, -8.0f);
		final Point3D p7 = new Point3D(-260.0f, -100.0f, -8.0f);
		
		Point r1 = new Point();Point r2 = new Point();Point r3 = new Point();
		Point r4 = new Point();Point r5 = new Point();Point r6 = new Point();
		Point r7 = new Point();
		
		StatUtils.project3DPointToScreen(p1, r1);StatUtils.project3DPointToScreen(p2, r2);StatUtils.project3DPointToScreen(p3, r3);
		StatUtils.project3DPointToScreen(p4, r4);StatUtils.project3DPointToScreen(p5, r5);StatUtils.project3DPointToScreen(p6, r6);
		StatUtils.project3DPointToScreen(p7, r7);
		
		this.secondHalfPath.setLastPoint(0, 0);
		// The second setLastPoint replaces the first, so the outline starts at (500, 0).
		this.secondHalfPath.setLastPoint(500, 0);
		
		this.secondHalfPath.lineTo(r1.x, r1.y);
		this.secondHalfPath.lineTo(r2.x, r2.y);
		this.secondHalfPath.lineTo(r3.x, r3.y);
		this.secondHalfPath.lineTo(r4.x, r4.y);
		this.secondHalfPath.lineTo(r5.x, r5.y);
		this.secondHalfPath.lineTo(r6.x, r6.y);
		this.secondHalfPath.lineTo(r7.x, r7.y);
		
		// The outline passes r1 to r7, then the bottom-right, bottom-left and top-left corners,
		// and the final segment back to (500, 0) closes the shape.
		this.secondHalfPath.lineTo(500, 900);
		this.secondHalfPath.lineTo(0, 900);
		this.secondHalfPath.lineTo(0, 0);
	}
	
	@Override
	public void recalculateData() {
		// Writes the projection into startPointOnScreen in place; draw uses that point to place
		// the arrow.
		StatUtils.project3DPointToScreen(this.startPosition, this.startPointOnScreen);
	}
	
	@Override
	public void recycleBitmaps() {
		// Only this level's keys are removed, so bitmaps that other stages share, such as the ball
		// shadow and the arrow, are left loaded.
		if (this.bitmapManager != null) {
			SparseArray<Bitmap> bitmaps = this.bitmapManager.getBitmaps();
			SparseArray<BitmapFrames> bitmapFrames = this.bitmapManager.getBitmapFrames();
			
			if (bitmaps != null && bitmapFrames != null) {
				try {
					// These deletes match the puts in initLevelBitmaps key for key, including the
					// frames entry for the digits bitmap.
					bitmaps.delete(R.drawable.lvl8_bg_hdpi);
					bitmaps.delete(R.drawable.lvl8_bin_bottom_hdpi);
					
					bitmaps.delete(R.drawable.lvl1_wind_digits_white_hdpi);
					bitmapFrames.delete(R.drawable.lvl1_wind_digits_white_hdpi);
				} catch(Exception e) {
				}
			}
		}
	}

	@Override
	public void initLevelBitmaps() {
		if (this.bitmapManager != null) {
			try {
				SparseArray<Bitmap> bitmaps = this.bitmapManager.getBitmaps();
				Resources resources = Settings.gameResources;
				SparseArray<BitmapFrames> bitmapFrames = this.bitmapManager.getBitmapFrames();
				
				if (bitmaps != null && resources != null && bitmapFrames != null) {
					// Bitmaps are stored under their resource ids, and draw looks them up by those
					// same ids.
					bitmaps.put(R.drawable.lvl8_bg_hdpi, this.bitmapManager.getScaledBitmap(resources, R.drawable.lvl8_bg_hdpi));
					bitmaps.put(R.drawable.lvl8_bin_bottom_hdpi, this.bitmapManager.getScaledBitmap(resources, R.drawable.lvl8_bin_bottom_hdpi));
					bitmaps.put(R.drawable.lvl1_wind_digits_white_hdpi, this.bitmapManager.getScaledBitmap(resources, R.drawable.lvl1_wind_digits_white_hdpi));
					
					// The digits bitmap is read back after it is put, and its size builds the
					// frames entry stored under the same key.
					Bitmap digitsBitmap = bitmaps.get(R.drawable.lvl1_wind_digits_white_hdpi);
					bitmapFrames.put(R.drawable.lvl1_wind_digits_white_hdpi, 
									 new BitmapFrames(R.drawable.lvl1_wind_digits_white_hdpi, 
											 		  digitsBitmap.getWidth(), digitsBitmap.getHeight(), 11, 1));
				}
			} catch (Exception e) {
			}
		}
	}
}
