/*
 * Level 3 stage: it fixes the bin geometry, keeps seven 3D throw start points with matching bitmap
 * length multipliers, and keeps four ball shadows tied to start positions 0 to 3. getStartPosition
 * picks an index, sets the shadow and multiplier, and then calls recalculateData. recalculateData
 * turns a fixed screen height into the throw's apex, then fits the height-over-time parabola and
 * the depth-over-time line that bring the throw to the bin top. draw stacks background, score, bin
 * bottom, fan, shadow and trash in an order that depends on the trajectory flags, clipping the
 * trash with areaToDraw while it is inside the bin. initLevelBitmaps and recycleBitmaps add and
 * delete the same set of level bitmaps, keyed by resource id.
 */
package com.nordano.tossit.common.stage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.SparseArray;

import com.nordano.tossit.common.geometry.Line;
import com.nordano.tossit.common.geometry.Parabola;
import com.nordano.tossit.common.geometry.Point3D;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.graphics.Background;
import com.nordano.tossit.graphics.BitmapFrames;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;

import java.util.Random;

public class StageLevel3 extends GameStage {
    
    /**
     * The bin bottom image is drawn over or under the trash depending on trajectory state; its
     * top-left corner is given in dip.
     */
    private final int binBottomBitmapRef = R.drawable.lvl3_bin_bottom_hdpi;
    private final Point binBottomTopLeftDip = new Point(141, 240);
    
    private final int ballShadow1Ref = R.drawable.lvl3_ball_shadow_pos1_hdpi;
    private final int ballShadow2Ref = R.drawable.lvl3_ball_shadow_pos2_hdpi;
    private final int ballShadow3Ref = R.drawable.lvl3_ball_shadow_pos3_hdpi;
    private final int ballShadow4Ref = R.drawable.lvl3_ball_shadow_pos4_hdpi;
    
    /**
     * Shadow positions in dip, one per start index 0 to 3, in the same order as the shadow bitmaps
     * above.
     */
    private final Point ballShadow1PosDip = new Point(175, 444);
    private final Point ballShadow2PosDip = new Point(105, 362);
    private final Point ballShadow3PosDip = new Point(221, 337);
    private final Point ballShadow4PosDip = new Point(121, 311);

    /**
     * Shadow currently drawn under the ball; getStartPosition replaces it, and until then it uses
     * position 1.
     */
    private int cur_BallShadowRef = R.drawable.lvl3_ball_shadow_pos1_hdpi;
    private Point cur_BallShadowPosDip = ballShadow1PosDip;
    
    /**
     * Seven candidates, but getStartPosition's random pick covers only indices 0 to 3; drawPoints
     * draws all seven.
     */
    private Point3D startPositions [] = new Point3D[7];
    private Random rand = new Random();
    /**
     * Indexed like startPositions; the chosen entry is copied into bitmapLengthMultZero.
     */
    private float lengthMultipliers [] = new float [7];
    /**
     * Depth as a linear function of time, fitted in recalculateData.
     */
    private Line lineZT; // count Z on T
    /**
     * Screen Y the throw's apex must reach, set from 90 dip in the constructor and inverted to a
     * 3D height in recalculateData.
     */
    private float highestYOnScreen;
    
    public void initGameObjects () {
        super.initGameObjects();
        
    }
    
    public void updateGameObjectsState(long globalTime) {
        super.updateGameObjectsState(globalTime);
    }
    
    public void draw(Canvas c) {
        try {
            if (bitmapManager != null && c != null) {
                /* draw background */
                background.draw(c);
                score.draw(c);
                
                // When the trash is drawn last it sits above the bin bottom, the fan and the
                // shadow; otherwise it is drawn first so the bin bottom and fan cover it.
                if (trash.trajectory.isDrawTrashLast()) {
                    bitmapManager.drawBitmap(c, binBottomBitmapRef, binBottomTopLeftDip.x, binBottomTopLeftDip.y);
                    fan.draw(c);
                    if (trash.getShouldDrawShadow()) bitmapManager.drawBitmap(c, cur_BallShadowRef, cur_BallShadowPosDip.x, cur_BallShadowPosDip.y);
                    trash.draw(c);
                } else {
                    if (trash.trajectory.isPureInsideBin()) {
                        // save/restore keeps the areaToDraw clip on the trash only, so the bin
                        // bottom and fan drawn next are not clipped.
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

                // While a throw is in progress the direction arrow is drawn with rotationMatrix at
                // the projected start point; otherwise the wind indicator is shown.
                if (trash.isBeingThrown()) {
                    bitmapManager.drawBitmap(c, R.drawable.dir_arrow_hdpi, rotationMatrix, startPointOnScreen);
                } else {
                    wind.draw(c);
                }
                
                if (Settings.CHALLENGE_MODE || Settings.CHALLENGE_ACCEPTED) {
                    bitmapManager.drawBitmap(c, R.drawable.challenge_mode_hdpi, 5, 420);
                }

            }
        } catch (Exception e) {
        }
    }
    
    /**
     * On the first call after LEVEL3_FIRST_TIME is set, the stored LEVEL3_POSITION replaces the
     * random index once and the flag is cleared; every call stores the chosen index back into
     * Settings.
     */
    public Point3D getStartPosition () {
        int index = rand.nextInt(4); // 0, 1, 2, 3
        
        if (Settings.LEVEL3_FIRST_TIME) {
            index = Settings.LEVEL3_POSITION;
            Settings.LEVEL3_FIRST_TIME = false;
        }
        
        Settings.LEVEL3_POSITION = index;
        bitmapLengthMultZero = lengthMultipliers[index];
        startPosition = startPositions[index];
        
        // Indices 0 to 3 select the matching shadow; any other index falls to default and keeps
        // the previous shadow.
        switch (index) {
        case 0:
            cur_BallShadowRef = R.drawable.lvl3_ball_shadow_pos1_hdpi;
            cur_BallShadowPosDip = ballShadow1PosDip;
            break;
        case 1:
            cur_BallShadowRef = R.drawable.lvl3_ball_shadow_pos2_hdpi;
            cur_BallShadowPosDip = ballShadow2PosDip;
            break;
        case 2:
            cur_BallShadowRef = R.drawable.lvl3_ball_shadow_pos3_hdpi;
            cur_BallShadowPosDip = ballShadow3PosDip;
            break;
        case 3:
            cur_BallShadowRef = R.drawable.lvl3_ball_shadow_pos4_hdpi;
            cur_BallShadowPosDip = ballShadow4PosDip;
            break;
        default: break;
        
        }
        
        // Runs after startPosition is assigned, because every derived value below reads it.
        recalculateData();
        return startPosition;
    }

    public void recalculateData() {
        binTopCenter.set(8f, 115f, -7f);
        binBottomCenter.set(8f, 25f, -7f);
        
        // Inverts the screen point (0, highestYOnScreen) at a depth midway between start and bin;
        // e.g. start z -1.9 and bin z -7 give depth -4.45. Only the resulting y is kept as the
        // apex height.
        StatUtils.invertProjection(0f, highestYOnScreen, (startPosition.z + binTopCenter.z) / 2, endPoint);

        highestPosition.y = endPoint.y;
        
        // y(t) = a t² + b t + c with a = (y0-h)/tM², b = -2(y0-h)/tM, c = y0, so y(0)=y0,
        // y(tMiddle)=h (the apex) and y(2·tMiddle)=y0 again; with tMiddle 0.9 the apex comes at
        // 0.9 and the return to start height at 1.8.
        parYT.set((startPosition.y - highestPosition.y) / (tMiddle * tMiddle),
                -2 * (startPosition.y - highestPosition.y) / tMiddle,
                startPosition.y);
           
        // Time at which the parabola reaches the bin-top height of 115, taken with getMaxRoot.
        float timeOnBin = parYT.getMaxRoot(binTopCenter.y);

        // Line through (0, start z) and (timeOnBin, bin z), so depth reaches the bin at the same
        // moment height reaches the bin top.
        lineZT.set(0, startPosition.z, timeOnBin, binTopCenter.z);
        
        // Depth is extended past the bin to time 2·tMiddle, when height is back at start level.
        float zFinal = lineZT.getValue(tMiddle * 2);
        
        highestPosition.x = startPosition.x;
        highestPosition.z = lineZT.getValue(tMiddle);
        
        // endPoint held the inverse-projection result above; it is now overwritten with the
        // throw's end at depth zFinal.
        endPoint.set(0f, 0f, zFinal);

        // A point 100 below the floor at the bin's depth.
        binTotalBottom.set(0f, -100f, binTopCenter.z);

        // startPointOnScreen is the anchor used by draw for the direction arrow.
        StatUtils.project3DPointToScreen(startPosition, startPointOnScreen);
        
    }

    /**
     * Draws every candidate start point plus the current end and apex points, allocating a new
     * default Paint on each call.
     */
    public void drawPoints(Canvas c) {
        Paint p = new Paint();
        
        for (int i = 0; i < 7; i++) {
            startPositions[i].draw(c, p);
        }
        
        endPoint.draw(c, p);
        highestPosition.draw(c, p);
    }

    /**
     * Builds the clip for trash inside the bin: the 500 by 900 area minus two notches, each
     * bounded by a screen side and the bin wall running from the rim (inset 5 from xRadius) to 25
     * below the base (5 from centre). Reads binTopCenter, so recalculateData must have set it
     * first.
     */
    public void initAreaToDraw() {
        Path p = new Path();
        
        Point topLeftBin = new Point();
        StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x - xRadius + 5f, binTopCenter.y, binTopCenter.z), topLeftBin);
        
        Point bottomLeftBin = new Point();
        StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x - 5f, 0, binBottomCenter.z), bottomLeftBin);
        
        Point topRightBin = new Point();
        StatUtils.project3DPointToScreen(new Point3D(binTopCenter.x + xRadius - 5f, binTopCenter.y, binTopCenter.z), topRightBin);
        
        Point bottomRightBin = new Point();
        StatUtils.project3DPointToScreen(new Point3D(binBottomCenter.x + 5f, 0, binBottomCenter.z), bottomRightBin);
        
        p.setLastPoint(0, 0);
        // The second setLastPoint replaces the first point, so the contour starts at the left edge
        // at rim height; clipPath closes the final segment itself.
        p.setLastPoint(0, topLeftBin.y);
        p.lineTo(topLeftBin.x, topLeftBin.y);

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

        // Stored as a copy of the local path.
        areaToDraw = new Path(p);
    }

    
    public StageLevel3() {
        viewingDistance = 2f;
        levelId = 3;
        bitmapLengthMultZero = 1f;
        
        // Multipliers shrink or stay equal as start depth grows more negative, from 1 at z -1.9 to
        // 0.4 at z -7.3.
        lengthMultipliers[0] = 1f;
        lengthMultipliers[1] = 0.7f;
        lengthMultipliers[2] = 0.65f;
        lengthMultipliers[3] = 0.5f;
        lengthMultipliers[4] = 0.5f;
        lengthMultipliers[5] = 0.4f;
        lengthMultipliers[6] = 0.4f;

        bitmapLengthMultFirst = 0.3f;
        bitmapLengthMultSecond = 0.15f;

        tMiddle = 0.9f;
        tBounce = 0.09f;
        tDown = 0.35f;
        tColInside = 0.2f;
        tBinTop = 1.5f;

        xRadius = 53;
        zRadius = 1.2f;
        
        binTopCenter = new Point3D (0, 0, 0);
        binBottomCenter = new Point3D (0, 0, 0);

        jumpBy = new Point3D(10, 16, -0.3f);
        
        smallestInitialZ = -1.9f;
        startPositions[0] = new Point3D(-47, 0, smallestInitialZ);
        startPositions[1] = new Point3D(45, 0, -2.9f);
        startPositions[2] = new Point3D(-145, 0, -3.6f);
        startPositions[3] = new Point3D(40, 0, -4.5f);
        startPositions[4] = new Point3D(260, 0, -4.8f);
        startPositions[5] = new Point3D(-185, 0, -6.5f);
        startPositions[6] = new Point3D(80, 0, -7.3f);
        
        // Initial start at depth -5 so that recalculateData can run before any position has been
        // picked.
        startPosition = new Point3D(0f, 0f, -5f);

        // This field and parYT, lineZT, endPoint and binTotalBottom must exist before
        // recalculateData is called below, or it dereferences null.
        highestYOnScreen = StatUtils.dipToArdp_Y(90);
        highestPosition = new Point3D (0f, 100f, 0f);
        highestOffsetX = 100f;
        
        parYT = new Parabola (0f, 0f, 0f);
        lineZT = new Line (0f, 0f);
        endPoint = new Point3D(0, 0, 0);
        
        binTotalBottom = new Point3D(0, 0, 0);
        
        recalculateData();
        
        binXArea = 20f;
        // 53 - 20 = 33.
        binXDistanceToCenter = xRadius - binXArea;
        
        jumpX = 110;
        jumpY = 60;
        floorYAfterJump = 0f;
        binYBottomAfterJump = 35;
        collisionXJump = 40;
        xOffset = 210;

        boardTopLeft = new Point3D(1200f, 1700f, -9f);
        boardBottomRight = new Point3D(100f, 800f, -9f);

        Point topLeftScore = new Point();
        Point bottomRightScore = new Point();
        
        StatUtils.project3DPointToScreen(boardTopLeft, topLeftScore);
        StatUtils.project3DPointToScreen(boardBottomRight, bottomRightScore);

        Point topLeftBestScore = new Point();
        Point bottomRightBestScore = new Point();

        StatUtils.project3DPointToScreen(new Point3D(-800f, 1800f, -10f), topLeftBestScore);
        StatUtils.project3DPointToScreen(new Point3D(-1500f, 900f, -10f), bottomRightBestScore);
        
        background = new Background(R.drawable.lvl3_bg_hdpi);
    }
    
    /**
     * Removes the level's entries from the manager's bitmap and frame arrays by resource id; any
     * exception is caught and ignored, so later deletions are skipped.
     */
    public void recycleBitmaps() {
        if (bitmapManager == null) return;

        SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
        SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();

        if (bitmaps == null || bitmapFrames == null) return;
        int ref;
        
        try {
            bitmaps.delete(R.drawable.lvl3_bg_hdpi);
            bitmaps.delete(R.drawable.lvl3_bin_bottom_hdpi);
            
            bitmaps.delete(R.drawable.lvl3_ball_shadow_pos1_hdpi);
            bitmaps.delete(R.drawable.lvl3_ball_shadow_pos2_hdpi);
            bitmaps.delete(R.drawable.lvl3_ball_shadow_pos3_hdpi);
            bitmaps.delete(R.drawable.lvl3_ball_shadow_pos4_hdpi);

            ref = R.drawable.lvl3_fan_hdpi;
            bitmaps.delete(ref);
            bitmapFrames.delete(ref);

            ref = R.drawable.lvl3_fan_blades_hdpi;
            bitmaps.delete(ref);
            bitmapFrames.delete(ref);
            
            ref = R.drawable.lvl3_score_digits_black_hdpi;
            bitmaps.delete(ref);
            bitmapFrames.delete(ref);
            
            ref = R.drawable.lvl3_wind_arrows_red_hdpi;
            bitmaps.delete(ref);
            bitmapFrames.delete(ref);
            
        } catch (Exception e) {
        }
        
    }
    
    /**
     * Loads scaled bitmaps into the manager; sprite sheets also get a BitmapFrames entry whose
     * last two arguments split the sheet (2 and 1 for the fan, 11 and 1 for the digits, 2 and 10
     * for the wind arrows). Any exception ends loading with no error reported.
     */
    public void initLevelBitmaps () {
        if (bitmapManager == null) return;

        try {
            SparseArray<Bitmap> bitmaps = bitmapManager.getBitmaps();
            Resources resources = Settings.gameResources;
            SparseArray<BitmapFrames> bitmapFrames = bitmapManager.getBitmapFrames();
            int ref;
            Bitmap b;
            
            if (bitmaps == null || resources == null || bitmapFrames == null) return;
        
            bitmaps.put(R.drawable.lvl3_bg_hdpi, bitmapManager.getScaledBitmap(resources, R.drawable.lvl3_bg_hdpi));
            bitmaps.put(R.drawable.lvl3_bin_bottom_hdpi, bitmapManager.getScaledBitmap(resources, R.drawable.lvl3_bin_bottom_hdpi));
            
            bitmaps.put(R.drawable.lvl3_ball_shadow_pos1_hdpi, bitmapManager.getScaledBitmap(resources, R.drawable.lvl3_ball_shadow_pos1_hdpi));
            bitmaps.put(R.drawable.lvl3_ball_shadow_pos2_hdpi, bitmapManager.getScaledBitmap(resources, R.drawable.lvl3_ball_shadow_pos2_hdpi));
            bitmaps.put(R.drawable.lvl3_ball_shadow_pos3_hdpi, bitmapManager.getScaledBitmap(resources, R.drawable.lvl3_ball_shadow_pos3_hdpi));
            bitmaps.put(R.drawable.lvl3_ball_shadow_pos4_hdpi, bitmapManager.getScaledBitmap(resources, R.drawable.lvl3_ball_shadow_pos4_hdpi));

            ref = R.drawable.lvl3_fan_hdpi;
            b = bitmapManager.getScaledBitmap(resources, ref);
            bitmaps.put(ref, b);
            bitmapFrames.put(ref, new BitmapFrames(ref, b.getWidth(), b.getHeight(), 2, 1));
            
            ref = R.drawable.lvl3_fan_blades_hdpi;
            b = bitmapManager.getScaledBitmap(resources, ref);
            bitmaps.put(ref, b);
            bitmapFrames.put(ref, new BitmapFrames(ref, b.getWidth(), b.getHeight(), 2, 1));
            
            ref = R.drawable.lvl3_score_digits_black_hdpi;
            b = bitmapManager.getScaledBitmap(resources, ref);
            bitmaps.put(ref, b);
            bitmapFrames.put(ref, new BitmapFrames(ref, b.getWidth(), b.getHeight(), 11, 1));
            
            ref = R.drawable.lvl3_wind_arrows_red_hdpi;
            b = bitmapManager.getScaledBitmap(resources, ref);
            bitmaps.put(ref, b);
            bitmapFrames.put(ref, new BitmapFrames(ref, b.getWidth(), b.getHeight(), 2, 10));
            
        } catch (Exception e) {
        }
    }
    
}
