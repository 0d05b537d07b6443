/*
 * Defines the first level; its constructor fixes every geometry constant and derives the height
 * curve, the peak depth and the end depth from the start point, the peak and the bin rim. draw
 * layers the background, score, bin bottom, fan, another fixed bitmap and the trash in an order
 * chosen by the trash trajectory, clipping the trash to areaToDraw once it is inside the bin.
 * initLevelBitmaps puts scaled bitmaps, plus frame data for the animated ones, into
 * BitmapManager's shared arrays keyed by drawable id, and recycleBitmaps deletes those same keys.
 * initLevelBitmaps needs initGameObjects to have set bitmapManager first.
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

public class StageLevel1 extends GameStage {
	
	protected final int binBottomBitmapRef = R.drawable.lvl1_bin_bottom_hdpi;
	protected final Point binBottomTopLeftDip = new Point(125, 263);
	
	private final int pufikBitmapRef = R.drawable.lvl1_pufik_hdpi;
	private final Point pufikTopLeftDip = new Point(10, 420);
	
	private final int windArrowsBitmapRef = R.drawable.lvl1_wind_arrows_black_hdpi;
	private final int windDigitsBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	
	public StageLevel1() {	
		this.viewingDistance = 5;
		this.levelId = 1;
		
		this.bitmapLengthMultZero = 1f;
		this.bitmapLengthMultFirst = 0.6f;
		this.bitmapLengthMultSecond = 0.3f;
		
		// Time parameters of the path: the peak falls at t = tMiddle, and the end point at 2 ×
		// tMiddle = 1.5, the same value as tBinTop.
		this.tMiddle = 0.75f;
		this.tBounce = 0.09f;
		this.tDown = 0.35f;
		this.tColInside = 0.2f;
		
		this.tBinTop = 1.5f;
		this.smallestInitialZ = -5f;
		
		this.startPosition = new Point3D(0f, 0f, smallestInitialZ);
    	// The z given here is overwritten below with the value taken from the z line.
    	this.highestPosition = new Point3D(0f, 330f, 0f);
    	this.highestOffsetX = 50f;
		
		this.binTopCenter = new Point3D(-12f, 138f, -7.8f);
		this.binBottomCenter = new Point3D(-12f, 25f, -7.8f);
		
		
		this.parYT = new Parabola(0f, 0f, 0f);
		// Read as a·t² + b·t + c, these coefficients put the vertex at (tMiddle, 330) and give y =
		// 0 at t = 0: a = -330 / 0.5625 ≈ -586.7, b = 660 / 0.75 = 880, c = 0, so y(0.75) = -330 +
		// 660 = 330.
		parYT.set((startPosition.y - highestPosition.y) / (tMiddle * tMiddle), 
				  -2f * (startPosition.y - highestPosition.y) / tMiddle, 
				   startPosition.y);
		// y(t) = 138 has roots near 0.18 and 1.32; the larger one is the descending crossing of
		// the bin-top height.
		float maxRoot = parYT.getMaxRoot(binTopCenter.y);
		// Depth moves linearly with t, from z = -5 at t = 0 to the bin's z = -7.8 at maxRoot, so
		// the throw reaches bin depth as it falls to rim height; the slope is about -2.8 / 1.32 ≈
		// -2.12 per unit of t.
		Line lineZT = new Line(0f, startPosition.z, 
				maxRoot, binTopCenter.z);
		// At t = 1.5 this gives endZ ≈ -8.18; at tMiddle the peak depth comes out near -6.59.
		float endZ = lineZT.getValue(2 * tMiddle);
    	highestPosition.z = lineZT.getValue(tMiddle);
    	
    	this.jumpBy = new Point3D(20f, 16f, -0.3f);   	
    	
    	this.xRadius = 63f;
    	this.zRadius = 1.5f;
    	
    	// The bin rim as an ellipse in the x–z plane, centered on the rim center's x and z.
    	this.binEllipse = new Ellipse(xRadius, zRadius, binTopCenter.x, binTopCenter.z);
    	binXArea = 16f;
    	// With these values this is 63 - 16 = 47.
    	binXDistanceToCenter = xRadius - binXArea;
    	
    	this.jumpX = 90f;
    	this.jumpY = 50f;
    	
    	this.floorYAfterJump = -5f;
    	binYBottomAfterJump = 30f;
    	collisionXJump = 40f;
    	endPoint = new Point3D(0f, 0f, endZ);
    	binTotalBottom = new Point3D(0f, -100f, -7.8f);
    	
    	this.xOffset = 280;
        this.boardTopLeft = new Point3D(1200f, 1700f, -10f);
        this.boardBottomRight = new Point3D(100f, 800f, -10f);
        Point topLeftScore = new Point();
        Point bottomRightScore = new Point();
        StatUtils.project3DPointToScreen(boardTopLeft, topLeftScore);
        StatUtils.project3DPointToScreen(boardBottomRight, bottomRightScore);
        
        Point topLeftBestScore = new Point();
        Point bottomRightBestScore = new Point();
        StatUtils.project3DPointToScreen(new Point3D(-800f, 1800f, -10f), topLeftBestScore);
        StatUtils.project3DPointToScreen(new Point3D(-1500f, 900f, -10f), bottomRightBestScore);

		this.background = new Background(R.drawable.lvl1_bg_hdpi);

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
			// bitmapManager is set only by initGameObjects, so frames requested before that draw
			// nothing; any exception below also ends the frame silently.
			if (bitmapManager == null || c == null)
				return;
			
			background.draw(c);
			score.draw(c);

	        // When the trash is drawn last it sits on top of the bin bottom, the fan and the other
	        // bitmap; otherwise it is drawn first and those bitmaps cover it.
	        if (trash.trajectory.isDrawTrashLast()) {
		        bitmapManager.drawBitmap(c, binBottomBitmapRef, binBottomTopLeftDip.x, binBottomTopLeftDip.y);
	        
		        fan.draw(c);
		        
		        bitmapManager.drawBitmap(c, pufikBitmapRef, pufikTopLeftDip.x, pufikTopLeftDip.y);
	        
				if (trash.getShouldDrawShadow()) {
			        bitmapManager.drawBitmap(c, ballShadowRef, ballShadowPosDip.x, ballShadowPosDip.y);
				}
				
				trash.draw(c);
	        } else {
            
	        	if (trash.trajectory.isPureInsideBin()) {
	        		// save and restore limit the clip to this one trash draw, so the bitmaps drawn
	        		// afterwards are not clipped.
	        		c.save();
	        		c.clipPath(areaToDraw);
	        		trash.draw(c);
					
					c.restore();
	        	} else {
	        		trash.draw(c);
	        	}
	        	
	        	bitmapManager.drawBitmap(c, binBottomBitmapRef, binBottomTopLeftDip.x, binBottomTopLeftDip.y);
	            
		        fan.draw(c);
		        
		        bitmapManager.drawBitmap(c, pufikBitmapRef, pufikTopLeftDip.x, pufikTopLeftDip.y);
	        }
	        

	        // While a throw is in progress, the arrow rotated by rotationMatrix takes the place of
	        // the wind display.
	        if (trash.isBeingThrown()) {
	        	bitmapManager.drawBitmap(c, directionRef, rotationMatrix, startPointOnScreen); 
	        } else {
	        	wind.draw(c);
	        }
			
			if (Settings.CHALLENGE_MODE || Settings.CHALLENGE_ACCEPTED)
	        	bitmapManager.drawBitmap(c, GameStage.challengeMode, 5, 420);
    	} catch (Exception e) {}
    }
	
	@Override
	public Point3D getStartPosition() {
    	// Reprojects before returning, so startPointOnScreen is refreshed on every call.
    	this.recalculateData();
		return startPosition;
	}
	
	@Override
	public void drawPoints(Canvas c) {
	
	}

	@Override
	public void initAreaToDraw() {
	    // The outline starts at the left edge at rim height, cuts in to the rim's left end inset
	    // by 5, goes down to 25 px below the left side of the bin bottom, and returns to the edge.
	    // It then runs round the lower corners of a fixed 500 by 900 frame, makes the mirrored cut
	    // on the right, and closes along the top. The enclosed area leaves out only the two bands
	    // beside the bin walls between rim and bottom heights, so trash clipped to it vanishes
	    // there.
	    Path areaToDraw = new Path();
	    
	    Point topLeftBin = new Point();
        StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x - xRadius + 5f, 
    			binTopCenter.y, binTopCenter.z), topLeftBin);
        
        Point bottomLeftBin = new Point();
        StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x - 5f, 0f, 
        		binBottomCenter.z), bottomLeftBin);
        
        Point topRightBin = new Point();
        StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x + xRadius - 5f, 
    			binTopCenter.y, binTopCenter.z), topRightBin);
        Point bottomRightBin = new Point();
        StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x + 5f, 0f, 
        		binBottomCenter.z), bottomRightBin);
	
        
        // The second setLastPoint replaces the first, so the contour begins at (0, topLeftBin.y).
        areaToDraw.setLastPoint(0, 0);
        areaToDraw.setLastPoint(0, topLeftBin.y);
        areaToDraw.lineTo(topLeftBin.x, topLeftBin.y);
        areaToDraw.lineTo(bottomLeftBin.x, bottomLeftBin.y + 25);
        areaToDraw.lineTo(0, bottomLeftBin.y);
        areaToDraw.lineTo(0, 900f);
        areaToDraw.lineTo(500f, 900f);
        areaToDraw.lineTo(500f, bottomRightBin.y);
        areaToDraw.lineTo(bottomRightBin.x, bottomRightBin.y + 25);
        areaToDraw.lineTo(topRightBin.x, topRightBin.y);
        areaToDraw.lineTo(500f, topRightBin.y);
        areaToDraw.lineTo(500f, 0f);
        areaToDraw.lineTo(0, 0f);
        
        this.areaToDraw = new Path(areaToDraw);
	}

	@Override
	public void recalculateData() {
		// Only reprojects the start point; the 3D geometry set in the constructor stays as it is.
		StatUtils.project3DPointToScreen(startPosition, this.startPointOnScreen);
	}

	@Override
	public void recycleBitmaps() {

		// Deletes exactly the keys that initLevelBitmaps puts; SparseArray.delete does nothing for
		// an absent key, so repeated calls or calls before loading change nothing.
		if (bitmapManager == null) 
    		return;
		
		SparseArray<Bitmap> loadedBitmaps = bitmapManager.getBitmaps();
		SparseArray<BitmapFrames> loadedBitmapFrames = bitmapManager.getBitmapFrames();
		
		if (loadedBitmaps == null || loadedBitmapFrames == null)
			return;
		
		try {
			loadedBitmaps.delete(R.drawable.lvl1_bg_hdpi);
			loadedBitmaps.delete(R.drawable.lvl1_bin_bottom_hdpi);
			loadedBitmaps.delete(R.drawable.lvl1_pufik_hdpi);
			loadedBitmaps.delete(R.drawable.lvl1_fan_hdpi);
			loadedBitmapFrames.delete(R.drawable.lvl1_fan_hdpi);
			
			loadedBitmaps.delete(R.drawable.lvl1_fan_blade_hdpi);
			loadedBitmapFrames.delete(R.drawable.lvl1_fan_blade_hdpi);
			
			loadedBitmaps.delete(R.drawable.lvl1_fan_reflection_hdpi);
			loadedBitmapFrames.delete(R.drawable.lvl1_fan_reflection_hdpi);
			
			loadedBitmaps.delete(R.drawable.lvl1_score_digits_hdpi);
			loadedBitmapFrames.delete(R.drawable.lvl1_score_digits_hdpi);

			loadedBitmaps.delete(R.drawable.lvl1_best_score_digits_hdpi);
			loadedBitmapFrames.delete(R.drawable.lvl1_best_score_digits_hdpi);
			
			loadedBitmaps.delete(windArrowsBitmapRef);
			loadedBitmapFrames.delete(windArrowsBitmapRef);
			
			loadedBitmaps.delete(windDigitsBitmapRef);
			loadedBitmapFrames.delete(windDigitsBitmapRef);

			
		} catch (Exception ex) {}
	}
	
	@Override
	public void initLevelBitmaps() {
	
		
		// Nothing is loaded unless initGameObjects has already assigned bitmapManager and
		// Settings.gameResources is set.
		if (bitmapManager == null) 
    		return;
    	
        try {
        	SparseArray<Bitmap> loadedBitmaps = bitmapManager.getBitmaps();
        	Resources res = Settings.gameResources;
        	SparseArray<BitmapFrames> loadedBitmapFrames = bitmapManager.getBitmapFrames();
        	
        	if (loadedBitmaps == null || res == null || loadedBitmapFrames == null)
        		return;
        	
        	loadedBitmaps.put(R.drawable.lvl1_bg_hdpi, 
        			this.bitmapManager.getScaledBitmap(res, R.drawable.lvl1_bg_hdpi));
        	
	        
	        loadedBitmaps.put(R.drawable.lvl1_bin_bottom_hdpi, 
	    			bitmapManager.getScaledBitmap(res, R.drawable.lvl1_bin_bottom_hdpi));
	        
	        loadedBitmaps.put(R.drawable.lvl1_pufik_hdpi, 
	    			bitmapManager.getScaledBitmap(res, R.drawable.lvl1_pufik_hdpi));
	        
	        // Each animated sheet also gets a BitmapFrames entry under the same drawable id, built
	        // from the scaled bitmap's width and height.
	        final int fanRef = R.drawable.lvl1_fan_hdpi;
	        Bitmap b = bitmapManager.getScaledBitmap(res, fanRef);
	        loadedBitmaps.put(fanRef, b);
	        loadedBitmapFrames.put(fanRef, new BitmapFrames(fanRef, b.getWidth(), 
	        		b.getHeight(), 2, 1));
	        
	        final int fanBladeRef = R.drawable.lvl1_fan_blade_hdpi;
	        b = bitmapManager.getScaledBitmap(res, fanBladeRef);
	        loadedBitmaps.put(fanBladeRef, b);
	        loadedBitmapFrames.put(fanBladeRef, new BitmapFrames(fanBladeRef, b.getWidth(), 
	        		b.getHeight(), 2, 1));
	        
	        final int fanReflectionRef = R.drawable.lvl1_fan_reflection_hdpi;
	        b = bitmapManager.getScaledBitmap(res, fanReflectionRef);
	        loadedBitmaps.put(fanReflectionRef, b);
	        loadedBitmapFrames.put(fanReflectionRef, new BitmapFrames(fanReflectionRef, b.getWidth(), 
	        		b.getHeight(), 2, 1));
	        
	        final int scoreDigitsRef = R.drawable.lvl1_score_digits_hdpi;
	        b = bitmapManager.getScaledBitmap(res, scoreDigitsRef);
	        loadedBitmaps.put(scoreDigitsRef, b);
	        loadedBitmapFrames.put(scoreDigitsRef, new BitmapFrames(scoreDigitsRef, b.getWidth(), 
	        		b.getHeight(), 10, 1));

	        final int bestScoreDigitsRef = R.drawable.lvl1_best_score_digits_hdpi;
	        b = bitmapManager.getScaledBitmap(res, bestScoreDigitsRef);
	        loadedBitmaps.put(bestScoreDigitsRef, b);
	        loadedBitmapFrames.put(bestScoreDigitsRef, new BitmapFrames(bestScoreDigitsRef, b.getWidth(), 
	        		b.getHeight(), 10, 1));
	        
			// The wind sheets use this class's own ref fields, the same ones that recycleBitmaps
			// deletes.
			final int windArrowsRef = windArrowsBitmapRef;
			b = bitmapManager.getScaledBitmap(res, windArrowsRef);
	        loadedBitmaps.put(windArrowsRef, b);
	        loadedBitmapFrames.put(windArrowsRef, new BitmapFrames(windArrowsRef, b.getWidth(), 
	        		b.getHeight(), 2, 10));
	        
			final int windDigitsRef = windDigitsBitmapRef;
			b = bitmapManager.getScaledBitmap(res, windDigitsRef);
	        loadedBitmaps.put(windDigitsRef, b);
	        loadedBitmapFrames.put(windDigitsRef, new BitmapFrames(windDigitsRef, b.getWidth(), 
	        		b.getHeight(), 11, 1));

        } catch (Exception e) {
        }
	}
}
