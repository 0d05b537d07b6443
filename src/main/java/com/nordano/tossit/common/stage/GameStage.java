/*
 * Holds one level's 3D layout for a throw and serves as the base that each stage subclass fills
 * in: start and peak points, bin rim and bottom centers, rim ellipse radii, jump values and time
 * parameters along the path. It also owns the shared game objects: wind, trash, fan and score. A
 * subclass constructor sets the geometry and background, then initGameObjects projects the start
 * point, initializes and wires the objects, and builds the clip path through the subclass's
 * initAreaToDraw. Each frame, updateGameObjectsState advances the trash and, on levels with a fan,
 * the fan, while the subclass's draw paints everything.
 */
package com.nordano.tossit.common.stage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.nordano.tossit.common.geometry.Ellipse;
import com.nordano.tossit.common.geometry.Parabola;
import com.nordano.tossit.common.geometry.Point3D;
import com.nordano.tossit.common.trash.Trash;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.graphics.Background;
import com.nordano.tossit.graphics.BitmapManager;
import com.nordano.tossit.graphics.Fan;
import com.nordano.tossit.graphics.Score;
import com.nordano.tossit.graphics.Wind;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;

public abstract class GameStage {
	protected Point3D startPosition;
    
    protected Background background;
    protected Wind wind;
    public Trash trash;
    protected Fan fan;
    public Score score;
    protected BitmapManager bitmapManager;
    /**
     * Updated in place by project3DPointToScreen, so anything holding this Point sees the new
     * screen position without fetching it again.
     */
    public Point startPointOnScreen = new Point(0, 0);
    protected final int ballShadowRef = R.drawable.ball_shadow_hdpi;
    
    protected final int directionRef = R.drawable.dir_arrow_hdpi;

    /**
     * Fixed position used by subclasses when drawing the shadow bitmap, independent of the 3D
     * geometry below.
     */
    protected Point ballShadowPosDip = new Point(128, 435);
    
	public float bitmapLengthMultZero;
    public float bitmapLengthMultFirst;
    public float bitmapLengthMultSecond;
    
    protected Path areaToDraw;
	
	protected int xOffset;
	protected int xMaxOffset;
	
	protected Point3D boardTopLeft;
	protected Point3D boardBottomRight;
	
    public Point3D highestPosition;
    protected Point3D endPoint;
    
	protected float tMiddle;
	protected float tBounce;
	protected float tDown;
	protected float tBinTop;
	/**
	 * Read and written through gettFinal and settFinal rather than through accessors carrying its
	 * own name.
	 */
	protected float tColInside;
	
	protected Point3D planeLeft1;
	protected Point3D planeLeft2;
	protected Point3D planeRight1;
	protected Point3D planeRight2;
	
	public float binXArea;
	public float binXDistanceToCenter;
	
	public float smallestInitialZ;

	/**
	 * drawLevel marks the peak height at plus and minus this x, a band centered on x = 0.
	 */
	public float highestOffsetX;

	public float jumpX;
	public float jumpY;
	public float floorYAfterJump;
	public float binYBottomAfterJump;
	
	protected float collisionXJump;
 
 	/**
 	 * Height as a function of the throw's time parameter; each subclass sets its coefficients in
 	 * its constructor.
 	 */
 	protected Parabola parYT;
	protected Point3D jumpBy;
	
	public float viewingDistance;
	
	protected Point3D binTopCenter;
	protected Point3D binBottomCenter;
	protected Ellipse binEllipse;
	protected Point3D binTotalBottom;
	
	protected float xRadius;
	protected float zRadius;
	
	protected float binBottomXRadius;
	protected float binBottomZRadius;
	
	public int levelId;
	public int currentThrowNumber = 0; 
	public int MAX_THROWS;
	/**
	 * A drawable id, not a flag: subclasses draw this badge when a challenge setting is on.
	 */
	public static final int challengeMode = R.drawable.challenge_mode_hdpi;
	
	/**
	 * Applied to the direction arrow drawn at startPointOnScreen while the trash is being thrown.
	 */
	public Matrix rotationMatrix = new Matrix();

	
	/**
	 * The base constructor runs before any subclass assignment, so Trash receives this stage while
	 * its geometry fields are still null. Fan is handed the same Wind instance that the stage
	 * keeps.
	 */
	public GameStage() {
		wind = new Wind();
    	trash = new Trash(this);
        fan = new Fan(wind);
        score = new Score();
	}
	
	public void initGameObjects() {
		// Stored in the static StatUtils field before the projection below, and shared by every
		// later StatUtils caller until another stage sets it.
		StatUtils.viewingDistance = viewingDistance;
		StatUtils.project3DPointToScreen(startPosition, startPointOnScreen);
		bitmapManager = BitmapManager.getInstance();
		background.init();
		wind.init(levelId);
		// Levels 5, 6, 8 and 9 skip the fan; updateGameObjectsState repeats the same list, so the
		// two checks must change together.
		if (levelId != 5 && levelId != 6 && levelId != 8 && levelId != 9)
			fan.init(levelId);
		
		// Level 6 loads a different sprite sheet and frame arguments for the trash; every other
		// level uses the ball sheet.
		if (levelId == 6) {
			trash.init(this, R.drawable.iphone_frames_hdpi, 23, 25, 
					R.drawable.iphone_high_res_hdpi);
		} else {
			trash.init(this, R.drawable.balls_hdpi, 6, 24, 
					R.drawable.ball_high_res_hdpi);
		}
		// Wind and score are handed to the trash only after trash.init, and score.init runs before
		// setScore.
		trash.setWind(this.wind);

		score.init(levelId);
        trash.setScore(score);
        
        // Built here rather than in the constructor, once the projection distance and the
        // subclass's bin geometry are both in place.
        initAreaToDraw();
        
        // Indexed by the level's play order from GameLevels, not by levelId directly.
        MAX_THROWS = Settings.MAX_THROWS[GameLevels.getOrderByLevel(levelId)];
        // The throw counter resumes from the score's streak instead of starting at zero.
        currentThrowNumber = score.getStreak();
        
        // Cleared on every level start.
        Settings.limitExcedeed = false;

	}
	
	public abstract void initLevelBitmaps();
	public abstract void initAreaToDraw();
	public abstract void recalculateData();
	
	public void updateGameObjectsState(long globalTime) {
    	trash.updateState(globalTime);
    	if (levelId != 5 && levelId != 6 && levelId != 8 && levelId != 9)
    		fan.updateState(globalTime);
	}

	/**
	 * Empty in the base; each playable stage overrides it.
	 */
	public void draw(Canvas canvas) {
		
    }
	
	/**
	 * Marks the key geometry in red: the start, both bin centers, the peak, the four axis ends of
	 * the rim ellipse at bin-top height, and the peak height shifted to plus and minus
	 * highestOffsetX. A new Paint is allocated on each call.
	 */
	public void drawLevel(Canvas c) {
		Paint p = new Paint();
		p.setColor(Color.RED);
		startPosition.draw(c, p);
		binBottomCenter.draw(c, p);
		binTopCenter.draw(c, p);
		highestPosition.draw(c, p);
		Point3D tmp;
		tmp = new Point3D(binTopCenter.x - this.xRadius, binTopCenter.y,
															binTopCenter.z);
		tmp.draw(c, p);
		
		tmp = new Point3D(binTopCenter.x + this.xRadius, binTopCenter.y, 
														  binTopCenter.z);
		tmp.draw(c, p);
		
		tmp = new Point3D(binTopCenter.x, binTopCenter.y, 
															binTopCenter.z - this.zRadius);
		tmp.draw(c, p);
		
		tmp = new Point3D(binTopCenter.x, binTopCenter.y,
															binTopCenter.z + this.zRadius);
		tmp.draw(c, p);
		
		tmp = new Point3D(this.highestOffsetX, this.highestPosition.y,
															this.highestPosition.z);
		tmp.draw(c, p);
		
		tmp = new Point3D(-this.highestOffsetX, this.highestPosition.y,
															this.highestPosition.z);
		tmp.draw(c, p);
	}
	
	public abstract Point3D getStartPosition();
	
	public abstract void drawPoints(Canvas c);
	
	public abstract void recycleBitmaps();

	public Point3D getBinBottomCenter() {
		return binBottomCenter;
	}

	public int getxMaxOffset() {
		return xMaxOffset;
	}

	public float getHighestOffsetX() {
		return highestOffsetX;
	}

	public void setxMaxOffset(int xMaxOffset) {
		this.xMaxOffset = xMaxOffset;
	}

	public int getxOffset() {
		return xOffset;
	}

	public void setxOffset(int xOffset) {
		this.xOffset = xOffset;
	}

	public Point3D getBoardBottomRight() {
		return boardBottomRight;
	}

	public void setBoardBottomRight(Point3D boardBottomRight) {
		this.boardBottomRight = boardBottomRight;
	}

	public Point3D getBoardTopLeft() {
		return boardTopLeft;
	}

	public void setBoardTopLeft(Point3D boardTopLeft) {
		this.boardTopLeft = boardTopLeft;
	}
	
	public float getCollisionXJump() {
		return collisionXJump;
	}

	public Point3D getPlaneLeft1() {
		return planeLeft1;
	}

	public Path getAreaToDraw() {
		return areaToDraw;
	}

	public float gettBinTop() {
		return tBinTop;
	}

	public void setPlaneLeft1(Point3D planeLeft1) {
		this.planeLeft1 = planeLeft1;
	}

	public Point3D getPlaneLeft2() {
		return planeLeft2;
	}

	public void setPlaneLeft2(Point3D planeLeft2) {
		this.planeLeft2 = planeLeft2;
	}

	public Point3D getPlaneRight1() {
		return planeRight1;
	}

	public void setPlaneRight1(Point3D planeRight1) {
		this.planeRight1 = planeRight1;
	}

	public Point3D getPlaneRight2() {
		return planeRight2;
	}

	public void setPlaneRight2(Point3D planeRight2) {
		this.planeRight2 = planeRight2;
	}
	
	public float gettBounce() {
		return tBounce;
	}

	public void settBounce(float tBounce) {
		this.tBounce = tBounce;
	}

	public float gettDown() {
		return tDown;
	}

	public float getBinBottomXRadius() {
		return binBottomXRadius;
	}

	public void setBinBottomXRadius(float binBottomXRadius) {
		this.binBottomXRadius = binBottomXRadius;
	}

	public float getBinBottomZRadius() {
		return binBottomZRadius;
	}

	public void setBinBottomZRadius(float binBottomZRadius) {
		this.binBottomZRadius = binBottomZRadius;
	}

	public Point3D getBinTotalBottom() {
		return binTotalBottom;
	}

	public void setBinTotalBottom(Point3D binTotalBottom) {
		this.binTotalBottom = binTotalBottom;
	}

	public void settDown(float tDown) {
		this.tDown = tDown;
	}

	public float gettFinal() {
		return tColInside;
	}

	public Point3D getEndPoint() {
		return endPoint;
	}
	
	public void settFinal(float tFinal) {
		this.tColInside = tFinal;
	}

	public float gettMiddle() {
		return tMiddle;
	}

	public void settMiddle(float tMiddle) {
		this.tMiddle = tMiddle;
	}

	public void setBinBottomCenter(Point3D binBottomCenter) {
		this.binBottomCenter = binBottomCenter;
	}

	public Ellipse getBinEllipse() {
		return binEllipse;
	}

	public void setBinEllipse(Ellipse binEllipse) {
		this.binEllipse = binEllipse;
	}

	public Point3D getBinTopCenter() {
		return binTopCenter;
	}
	public void setBinTopCenter(Point3D binTopCenter) {
		this.binTopCenter = binTopCenter;
	}

	public Point3D getJumpBy() {
		return jumpBy;
	}

	public void setJumpBy(Point3D jumpBy) {
		this.jumpBy = jumpBy;
	}

	public float getxRadius() {
		return xRadius;
	}

	public void setxRadius(float xRadius) {
		this.xRadius = xRadius;
	}

	public float getzRadius() {
		return zRadius;
	}

	public void setzRadius(float zRadius) {
		this.zRadius = zRadius;
	}

}
