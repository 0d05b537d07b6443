/*
 * Builds and runs one throw's flight as curves of time: a Y(t) parabola and a Z(t) line, with
 * waypoints, times and bin geometry copied from GameStage into the F table and the curve terms
 * into coeffs. Subclasses create the geometry objects and supply X(t) through createTrajectory and
 * calculateCurrentPoint. The score, wind and activity handler are set first; resetTrajectory fills
 * the tables and parks the item at its start; setVector turns the swipe into a path or into
 * NOMOTION; startTimer runs a thread that steps the point until mode turns idle. Hit callbacks
 * play sounds, vibrate, update the streak and challenge fields in Settings, and post message codes
 * 4, 5 and 6 to the handler.
 */
package com.nordano.tossit.common.trash;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;

import com.nordano.tossit.common.geometry.Line;
import com.nordano.tossit.common.geometry.Parabola;
import com.nordano.tossit.common.geometry.Point3D;
import com.nordano.tossit.common.stage.GameStage;
import com.nordano.tossit.common.utils.SoundManager;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.common.utils.VibratorManager;
import com.nordano.tossit.graphics.Score;
import com.nordano.tossit.graphics.Wind;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;

import java.util.Random;

/**
 * Trajectory builder abstract class.
 * 
 * Trajectory is parabola chain. Each trash have static waypoints
 * - origin, middle, bin position and falling point.
 * Also all parameters of the fly are configurable by GameStage and Wind
 */

public abstract class TrajectoryAbstract {

	//F[0][0,1,2] - start point
	//F[1][0,1,2] - highest point
	//F[2][0,1,2] - bin bottom center
	//F[3][0,1,2] - bin top center
	//F[4][0,1,2] - jump offset
	//F[6][0] - bin x radius, F[7][0] - bin z radius
	//F[8][0..4] - times: middle, final, bounce, down, bin top
	//F[10][0,1,2] - end point
	//F[14][2] - collision X during jump
	//F[15][0,1,2] - bin X area, floor Y after jump, bin bottom Y after jump
	//coeffs[0][3,4,5] - Y(t) parabola, coeffs[0][6,7,8] - Z(t) line

	protected float[][] coeffs = new float[10][9];
	
	/**
	 * Side length as a linear function of depth Z: row 0 runs from start to highest point, row 1
	 * from end point to highest point, and slot [1][0] is held at zero.
	 */
	protected float[][] bitmapCoeffs = new float[2][3];
	
	/**
	 * Base side length in dip; resetTrajectory scales it by the level's bitmapLengthMult factors.
	 */
	protected float bitmapActualSideLengthDip;

	public float bitmapCurrentSideLenghtDip;
	
	protected float prevTime = 0;

	protected Thread calcThread;

	/**
	 * modes NOMOTION, INITIALPOSITION and HASBOUNCED mean the trajectory is not running
	*/
	protected int mode = Mode.INITIALPOSITION;

	/**
	 * Uptime in ms when startTimer ran; the calc thread turns the elapsed time into seconds.
	 */
	protected long startTime = 0;

	/**
	 * Receives message 4 when the throw limit is passed, 5 when a challenge ends and 6 when an
	 * accepted challenge ends.
	 */
	protected Handler playActivityHandler;

	protected Wind wind = null;

	public boolean stopMode;

	/**
	 * Waypoint and parameter table indexed as listed above; rows not listed are not written in
	 * this class.
	 */
	protected float[][] F = new float[100][7];

	protected Point3D startPos, endPoint, highestPoint, currentPoint;

	protected Parabola parXX, parYT, parYT2;

	protected Line lineXT,
			lineZT,
			bitmapLength,
			bitmapLength2,
			onScreenLine;

	protected boolean rotating;

	protected boolean destinedToBeInsideBin = false, drawTrashLast = true,
			pureInsideBin = false;

	/**
	 * Private copies of the swipe points, made in setVector.
	 */
	protected PointF vectorStart, vectorEnd;

	/**
	 * timeOnBin is the later time the Y parabola reaches bin-top height; the other two start at
	 * twice the middle time, when Y is back at the start height.
	 */
	protected float timeColllisionInside,
						timeOnBin,
						timeOnFloor, timeOnFloorAfterJump;

	/**
	 * Set on each reset and cleared by funnySound or by a challenge past its limit; it gates the
	 * disappointment sound in onHitFloor.
	 */
	private boolean crowdSound;

	// is in bin interior
	protected boolean insideBin,
				 onBin, //rest on bin
				 outsideBin,
				 collisionNotHappaned,
				 outsideCollisionHappaned;
				protected boolean playHitFloor, playOnBin;

	/**
	 * Defaults for every level; loadSounds replaces the floor sound for level 5 and the three bin
	 * sounds for level 6.
	 */
	protected int paperFloorSoundRef = R.raw.paper_floor,
						binRimSoundRef = R.raw.bin_rim,
						binBottomSoundRef = R.raw.bin_bottom,
						binRimBottomSoundRef = R.raw.bin_rim_bottom;

	protected final int crowdJoy1Ref = R.raw.crowd_joy1,
								crowdJoy2Ref = R.raw.crowd_joy2,
								crowdDisappointment1 = R.raw.crowd_disappointment1;

	protected double shiftAngle;

	protected GameStage lvl;

	protected SoundManager soundManager;
	
	protected VibratorManager vibratorManager;

	protected Point flyPoint = new Point();

	public Rect rectToDrawInPix = new Rect();

	protected Score score;

	private Random randSound;

	/**
	 * Consecutive misses; onHitFloor restarts it at 1 when it breaks a scoring streak.
	 */
	protected int missesStreak;

	protected boolean recordWasBrokenDuringCurrentStreak;

	// challenge ends once the number of tries exceeds this
	protected static int limitOfTries = 1;

	/**
	 * Counts startTimer calls and goes back to 0 only when a challenge ends.
	 */
	protected int numberOfTries;

	/**
	 * Scratch point for projections, reused by getFinalPointX and getHighestX.
	 */
	protected Point3D inv;

	protected Point project2D;

	/**
	 * Trajectory coefficients calculator
	 * @param lvl - reference to level model
	 */
	public TrajectoryAbstract(GameStage lvl) {
		numberOfTries = 0;
		missesStreak = 0;
		recordWasBrokenDuringCurrentStreak = false;
		inv = new Point3D();
		project2D = new Point();
		onScreenLine = new Line(1f, 1f);
		this.lvl = lvl;
		// loadSounds reads lvl.levelId, so lvl must be assigned first.
		loadSounds();
	}

	public abstract void init();
	
	public void setBitmapActualSideLength(float bitmapActualSideLengthDip) {
		this.bitmapActualSideLengthDip = bitmapActualSideLengthDip;
	}

	/**
	 * single functional method - calculates X,Y from time t and coeffs
	 * makes sound when collision on floor or bin
	 * Is also responsible for rect-collision point detection
	 * 
	 * @param t
	 *            - time
	 */
	public abstract void calculateCurrentPoint(float t);

	public PointF getVectorEnd() {
		return vectorEnd;
	}

	public PointF getVectorStart() {
		return vectorStart;
	}

	/**
	 * Sets start and end points of vector of throw known from finger on screen
	 * motion on previous step.
	 * 
	 * @param vectorStart
	 *            - first point
	 * @param vectorEnd
	 *            - end point
	 */
	public void setVector(PointF vectorStart, PointF vectorEnd) {
		// Copies, so later edits to the caller's PointF objects do not move the stored swipe.
		this.vectorStart = new PointF(vectorStart.x, vectorStart.y);
		this.vectorEnd = new PointF(vectorEnd.x, vectorEnd.y);
		// Radians from getDirectionAngle; the band test below uses it.
		shiftAngle = getDirectionAngle();
		// When the swipe angle falls in this band, no trajectory is built, and NOMOTION leaves the
		// throw not running.
		if (StatUtils.angleInside(shiftAngle, Math.PI - 0.1, 2 * Math.PI + 0.1)) {
			mode = Mode.NOMOTION;
		} else
			createTrajectory();
	}

	/**
	 * builds trajectory on direction of vector
	 */
	public abstract void createTrajectory();

	/**
	 * Takes acos of dx over the swipe length, giving 0..π, and makes it negative when the end lies
	 * below the start on screen (y grows downward). A straight-up swipe from (0,100) to (0,0)
	 * gives acos(0) = π/2 with sign +1; equal start and end points make the ratio 0/0, so the
	 * result is NaN.
	 */
	public double getDirectionAngle() {
		int sign = 1;
		if (vectorEnd.y > vectorStart.y)
			sign = -1;
		return sign
				* Math.acos((vectorEnd.x - vectorStart.x) / StatUtils.
						vectorLength(vectorStart, vectorEnd));
	}

	protected float getFinalPointX() {
		// Needs setWind to have run before this is called.
		float w = wind.getWindMagnitude();
		// Maps wind magnitude to a factor: w = 0 gives +1, w = 0.5 gives 0, w = 1 gives −1.
		double sign = -(2 * w - 1);
		float screenOffsetX = (float) (StatUtils.dipToArdp_X(lvl.getxOffset()) * sign);
		inv.set((F[1][0]), F[1][1], F[1][2]);
		// Projects the highest point to screen, shifts it sideways by the wind-scaled offset, then
		// maps it back to 3D at the end point's depth and keeps X.
		StatUtils.project3DPointToScreen(inv, project2D);
		StatUtils.invertProjection(project2D.x + screenOffsetX, project2D.y,
				F[10][2], inv);
		return inv.x;
	}

	public int getMode() {
		return mode;
	}
	
	public boolean isRotating(){
		return rotating;
	}

	public void setWind(Wind wind) {
		this.wind = wind;
	}

	public boolean isDrawTrashLast() {
		return drawTrashLast;
	}

	public boolean isPureInsideBin() {
		return pureInsideBin;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public float[][] getF() {
		return F;
	}

	public GameStage getLvl() {
		return lvl;
	}

	public void setLvl(GameStage lvl) {
		this.lvl = lvl;
	}

	public Point3D getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(Point3D cPoint) {
		currentPoint.set(cPoint);
	}

	public PointF[] getInitialVector() {
		return new PointF[] { vectorStart, vectorEnd };
	}

	public boolean isRunning() {
		// NOMOTION, INITIALPOSITION and HASBOUNCED are the idle states; any other mode keeps the
		// calc thread looping.
		return mode != Mode.NOMOTION && mode != Mode.INITIALPOSITION && mode != Mode.HASBOUNCED;
	}

	public void startTimer() {
		startTime = SystemClock.uptimeMillis();
		// Steps the flight about every 5 ms using seconds since startTime; 1500 ms elapsed gives t
		// = 1.5. The loop checks only isRunning, so it ends once calculateCurrentPoint or setMode
		// puts mode in an idle state.
		calcThread = new Thread() {
			@Override
			public void run() {
				while (isRunning()) {
					float currentTime = (SystemClock.uptimeMillis() - startTime) / 1000f;
					calculateCurrentPoint(currentTime);
					try {
						sleep(5);
					} catch (InterruptedException e) {

					}
				}
			}
		};
		calcThread.start();
		// These counters change on the calling thread right after the calc thread starts;
		// checkForThrowsLimit and the challenge logic in onHitFloor read them.
		lvl.currentThrowNumber++;
		numberOfTries++;
		Settings.NUMBER_OF_TRIES = numberOfTries;
	}

	public void stopTimer() {
		try {
			// Interrupting only ends the current sleep early; the empty catch lets the loop go on
			// while mode is still running.
			calcThread.interrupt();
		} catch (Exception e) {

		}
	}

	/**
	 * public collision detector
	 * 
	 * @return
	 */
	public float[] getCollisionRect() {
		// Returns right X (center plus x radius), top Y, left X (center minus radius) and bottom
		// Y; a center at x = 100 with radius 20 gives 120 and 80.
		return new float[] { F[3][0] + F[6][0], F[3][1], // px py
				F[3][0] - F[6][0], F[2][1] }; // qx qy
	}

	/**
	 * Callback - called when ball fails in binrim
	 */
	protected void onHitBinRim_FallInside() {
		if (soundManager != null)
			soundManager.playShortSound(binRimBottomSoundRef);
		vibratorManager.vibrate(50, 25);
		// A rim bounce that ends inside still scores, through the same path as a clean basket.
		onHitBinBottom();
	}

	// Depending on the side the trash left the screen it may produce a random sound
	protected void funnySound(Point3D lastPoint) {
		if (soundManager != null) try {
			// Cleared before the sound check, so the onHitFloor that follows stays silent about
			// the crowd whether or not a sound plays.
			crowdSound = false;
			StatUtils.project3DPointToScreen(lastPoint, lastPoint2D);
			int soundIndex = -1;
			// Compares in dip: left of −10 or right of 330 picks a random clip from that side's
			// array; anything between plays nothing.
			int x = StatUtils.pixelToDip_X(lastPoint2D.x);
			if (x < -10 ) {
				soundIndex = randSound.nextInt(funnySoundsLeft.length);
				soundManager.playShortSound(funnySoundsLeft[soundIndex]);

			} else if (x > 330 ) {
				soundIndex = randSound.nextInt(funnySoundsRight.length);
				soundManager.playShortSound(funnySoundsRight[soundIndex]);
			}
		} catch (Exception e) {

		}
	}
	
	protected Point lastPoint2D = new Point();
	protected int[] funnySoundsLeft, funnySoundsRight;
	
	protected void onHitFloor() {
		if (soundManager != null)
			soundManager.playShortSound(paperFloorSoundRef);
		// In either challenge state, a try past limitOfTries also drops the crowd reaction.
		if (Settings.CHALLENGE_MODE || Settings.CHALLENGE_ACCEPTED) {
			if (numberOfTries > limitOfTries) {
				crowdSound = false;
			}
		}
		
		// Disappointment plays when the streak is above 5, on every fourth consecutive miss
		// (misses 3 → 4th), after a record in this streak, or when the streak equals the best.
		if (crowdSound && (score.getStreak() > 5 || (missesStreak + 1) % 4 == 0
							|| recordWasBrokenDuringCurrentStreak
							|| score.getStreak() == score.getHighestStreak())) {
			if (soundManager != null)
				soundManager.playShortSound(R.raw.crowd_disappointment1);
		}

		// A miss that breaks a streak counts as the first miss; with no streak, misses 2 becomes
		// 3.
		if (score.getStreak() > 0)
			missesStreak = 1;
		else
			missesStreak++;
		recordWasBrokenDuringCurrentStreak = false;
		boolean allowRestartStreak = true;
		// Level 9 keeps the streak state through resetStreak(false) and skips challenge handling.
		if (Settings.level == 9)
			allowRestartStreak = false;
		if (Settings.CHALLENGE_MODE && !(Settings.level == 9)) {
			// Saved before resetStreak so the challenge score keeps the streak this miss ended.
			Settings.CHALLENGE_SCORE = score.getStreak();
			// With limitOfTries at 1, the second try's miss ends the challenge; the 200 ms sleep
			// blocks the calling thread before the handler is told.
			if (numberOfTries > limitOfTries) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				Settings.CHALLENGE_MODE = false;
				numberOfTries = 0;
				playActivityHandler.sendEmptyMessage(5); // call challange
															// finished
			}
		} else if (Settings.CHALLENGE_ACCEPTED && !(Settings.level == 9)) {

			Settings.CHALLENGE_SCORE = score.getStreak();
			if (numberOfTries > limitOfTries) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				Settings.CHALLENGE_ACCEPTED = false;
				numberOfTries = 0;
				playActivityHandler.sendEmptyMessage(6);
			}
		}
		score.resetStreak(allowRestartStreak);
	}

	/**
	 * Callback - called when ball hits bin rim and jumps over it
	 */
	protected void onHitBinRim_Jump() {
	
		// Only feedback here; scoring waits for where the item lands after the jump.
		if (soundManager != null)
			soundManager.playShortSound(binRimSoundRef);
		if (vibratorManager != null)
			vibratorManager.vibrate(50, 25);
	}

	protected void onHitBinBottomAfterJump() {
		if (soundManager != null)
		soundManager.playShortSound(binBottomSoundRef);
		onHitBinBottom();
	}
	
	protected void onHitBinBottom() {
		// && binds tighter than ||, so the cheer plays when (streak equals the best and no record
		// yet in this streak) or when the incremented streak is a multiple of 5 (4 → 5), and only
		// with a sound manager.
		if ((score.getStreak() == score.getHighestStreak()
								&& !recordWasBrokenDuringCurrentStreak || (score.getStreak() + 1) % 5 == 0)
					&& soundManager != null) {
			if (Math.random()<0.5){
				soundManager.playShortSound(crowdJoy2Ref);
			}else{			
				soundManager.playShortSound(crowdJoy1Ref);
			}
		}
		// Flagged before the increment, so later hits in the same streak get no repeat record
		// cheer.
		if (score.getStreak() == score.getHighestStreak())
			recordWasBrokenDuringCurrentStreak = true;
		score.incrementStreak();

		// Stored after the increment, so the challenge score includes this hit.
		if (Settings.CHALLENGE_ACCEPTED || Settings.CHALLENGE_MODE)
			Settings.CHALLENGE_SCORE = score.getStreak();
	}
	
	/**
	 * @param score the score to set
	 */
	public void setScore(Score score) {
		this.score = score;
	}

	protected abstract void initObjects();

	/**
	 * Needs parYT, lineZT, bitmapLength, bitmapLength2 and currentPoint already created, and the
	 * score set, since the calculateCurrentPoint(0) call at the end may touch them.
	 */
	public void resetTrajectory() {

		soundManager = SoundManager.getInstance();
		vibratorManager = VibratorManager.getInstance();
		crowdSound = true;
		outsideBin = false;
		insideBin = false;
		onBin = false;
		collisionNotHappaned = true;
		outsideCollisionHappaned = false;
		playHitFloor = true;
		playOnBin = true;
		drawTrashLast = true;
		pureInsideBin = false;
		startPos = lvl.getStartPosition();
		F[0][0] = startPos.x;
		F[0][1] = startPos.y;
		F[0][2] = startPos.z;
		F[1][0] = lvl.highestPosition.x;
		F[1][1] = lvl.highestPosition.y;
		//F[1][2] is taken from the Z(t) line below
		F[10][0] = lvl.getEndPoint().x;
		F[10][1] = lvl.getEndPoint().y;
		F[10][2] = lvl.getEndPoint().z;
		F[8][0] = lvl.gettMiddle();
		F[8][1] = lvl.gettFinal();
		F[8][2] = lvl.gettBounce();
		F[8][3] = lvl.gettDown();
		F[8][4] = lvl.gettBinTop();
		float tMiddleSquared = F[8][0]*F[8][0];
		// Picks y(t) = a t² + b t + c with y(0) = start Y and its vertex at t = tMiddle reaching
		// highest Y. For start 0, top 10 and tMiddle 1: a = −10, b = 20, c = 0, so y(1) = 10 and
		// y(2) = 0 again.
		parYT.set( (F[0][1]-F[1][1])/ tMiddleSquared, -2*(F[0][1]-F[1][1])/ F[8][0],F[0][1]);
		coeffs[0][3] = parYT.getA();
		coeffs[0][4] = parYT.getB();
		coeffs[0][5] = parYT.getC();
		F[2][0] = lvl.getBinBottomCenter().x;
		F[2][1] = lvl.getBinBottomCenter().y;
		F[2][2] = lvl.getBinBottomCenter().z;
		F[3][0] = lvl.getBinTopCenter().x;
		F[3][1] = lvl.getBinTopCenter().y;
		F[3][2] = lvl.getBinTopCenter().z;
		timeOnBin = parYT.getMaxRoot(F[3][1]);
		timeColllisionInside = 2 * F[8][0];
		timeOnFloor = 2 * F[8][0];
		// Z moves linearly from start depth at t = 0 to bin-top depth at timeOnBin.
		lineZT.set(0, // t1
				F[0][2], // c1
				timeOnBin, // t2
				F[3][2] );
		// Z has no t² term, so that slot is zero.
		coeffs[0][6] = 0;
		coeffs[0][7] = lineZT.getA();
		coeffs[0][8] = lineZT.getB();
		// Overrides the level's end Z with the line's value at 2·tMiddle.
		F[10][2] = lineZT.getValue(2*F[8][0]);
		// Must be set before the bitmapLength lines below, which read F[1][2].
		F[1][2]=lineZT.getValue(F[8][0]) ;
		currentPoint.set(F[0][0], F[0][1], F[0][2]);
		F[4][0] = lvl.getJumpBy().x;
		F[4][1] = lvl.getJumpBy().y;
		F[4][2] = lvl.getJumpBy().z;
		
		
		// bin half-width
		F[6][0] = lvl.getxRadius();
		F[7][0] = lvl.getzRadius();

		F[14][2] = lvl.getCollisionXJump();

		// edges of bin on rim after jump
		F[15][0] = lvl.binXArea;
		F[15][1] = lvl.floorYAfterJump;
		F[15][2] = lvl.binYBottomAfterJump;

		bitmapCurrentSideLenghtDip = bitmapActualSideLengthDip * lvl.bitmapLengthMultZero;
		// Size grows or shrinks linearly with depth, from the start size up to the first
		// multiplier's size at the highest point.
		bitmapLength.set(F[0][2],
				bitmapCurrentSideLenghtDip,
				F[1][2],
				 bitmapActualSideLengthDip * lvl.bitmapLengthMultFirst); // dip

		bitmapLength2.set(F[10][2],
				bitmapActualSideLengthDip * lvl.bitmapLengthMultSecond, // dip
				F[1][2],
				bitmapActualSideLengthDip * lvl.bitmapLengthMultFirst); // dip

		bitmapCoeffs[0][0] = bitmapLength.getA();
		bitmapCoeffs[0][1] = bitmapLength.getB();

		bitmapCoeffs[1][0] = 0;
		bitmapCoeffs[1][1] = bitmapLength2.getA();
		bitmapCoeffs[1][2] = bitmapLength2.getB();

		// Places the item at its start position before the throw-limit check.
		calculateCurrentPoint(0f);
		checkForThrowsLimit();
	}

	// X of the highest point, taken from the throw line drawn on screen
	protected float getHighestX(float initialX) {
		// Swapped axes make the line give screen X for a screen Y on the swipe.
		onScreenLine.set(vectorStart.y, vectorStart.x,
				vectorEnd.y, vectorEnd.x);
		float partDeviation = 0.57f;
		// A point 57% toward the highest point and 43% toward the end supplies the screen Y at
		// which the swipe line is read.
		float x = F[1][0] * partDeviation + (1 - partDeviation) * F[10][0];
		float y = F[1][1] * partDeviation + (1 - partDeviation) * F[10][1];
		float z = F[1][2] * partDeviation + (1 - partDeviation) * F[10][2];
		inv.set(x, y, z);
		StatUtils.project3DPointToScreen(inv, project2D);
		float yCoord = project2D.y;
		float res = onScreenLine.getValue(yCoord);
		float px = lvl.startPointOnScreen.x;
		float py = lvl.startPointOnScreen.y;
		float angle = (float) (-getDirectionAngle() * 180 / Math.PI);
		// Also sets the level's rotation matrix to the swipe angle in degrees around the start
		// point on screen.
		lvl.rotationMatrix.setRotate(angle, px, py);
		// keep the point within the screen width plus a side margin
		int maxOnWidthDip = 30;
		int actualMaxDeviationX3Dip = 320;
		int xOffset = StatUtils
				.dipToArdp_X(maxOnWidthDip);
		actualMaxDeviationX3Dip = StatUtils.dipToArdp_X(actualMaxDeviationX3Dip);

		// Clamps X to the 320 dip width plus a 30 dip margin each side, in converted units.
		if (res < -xOffset) {
			res = -xOffset;
		} else if (res > actualMaxDeviationX3Dip + xOffset) {
			res = actualMaxDeviationX3Dip + xOffset;
		}

		StatUtils.invertProjection(res, yCoord, F[1][2], inv); // project back to 3D
		return inv.x;
	}

	protected void checkForThrowsLimit() {
		if (Settings.CHALLENGE_MODE == false && Settings.CHALLENGE_ACCEPTED == false) {
			// Only outside challenges; startTimer raises currentThrowNumber, and passing
			// MAX_THROWS resets it and the streak before sending message 4.
			if (lvl.currentThrowNumber > lvl.MAX_THROWS) {
				// block level
				Settings.limitExcedeed = true;
				lvl.currentThrowNumber = 0;
				lvl.score.setStreak(0);
				try {
					playActivityHandler.sendEmptyMessage(4);
				} catch (Exception e) {

				}
			}
		}
	}
	
	public Thread getCalcThread(){
		return calcThread;
	}
	
	public void setPlayActivityHandler(Handler playActivityHandler) {
		this.playActivityHandler = playActivityHandler;
	}
	
	
	public void loadSounds() {
		randSound = new Random();
		// Levels 1–4 and 7–9 share the same clip arrays; 5 and 6 also swap hit sounds. Any other
		// id leaves both arrays unset.
		switch (lvl.levelId) {	
		case 1:			
			funnySoundsLeft = new int[] {R.raw.lvl4_miss_right, R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3 };
			funnySoundsRight = new int[] { R.raw.lvl6_miss_left1,
						R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3, R.raw.lvl6_miss_left4 };
			break;
		case 2:
			funnySoundsLeft = new int[] { R.raw.lvl4_miss_right, R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3 };
			funnySoundsRight = new int[] { R.raw.lvl6_miss_left1,
						R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3, R.raw.lvl6_miss_left4 };
			break;
		case 3:
			funnySoundsLeft = new int[] { R.raw.lvl4_miss_right, R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3 };
			funnySoundsRight = new int[] { R.raw.lvl6_miss_left1,
						R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3, R.raw.lvl6_miss_left4 };
			break;
		case 4:
			funnySoundsLeft = new int[] { R.raw.lvl4_miss_right, R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3 };
			funnySoundsRight = new int[] { R.raw.lvl6_miss_left1,
						R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3, R.raw.lvl6_miss_left4 };
			break;
		case 5:
			paperFloorSoundRef = R.raw.lvl5_hit_ground;
			funnySoundsLeft = new int[] { R.raw.lvl5_miss_lion_roar,
										R.raw.lvl6_miss_right3,
										R.raw.lvl6_miss_right4,
										R.raw.lvl5_miss_lion_roar };
			funnySoundsRight = new int[] { R.raw.lvl5_miss_lion_roar,
										R.raw.lvl6_miss_right3,
										R.raw.lvl6_miss_right4,
										R.raw.lvl5_miss_lion_roar };
			break;
		case 6:
			funnySoundsLeft = new int[] { R.raw.lvl6_miss_right3, R.raw.lvl6_miss_left1, R.raw.lvl6_miss_right4 };
			funnySoundsRight = new int[] { R.raw.lvl6_miss_right1,
						R.raw.lvl6_miss_right2, R.raw.lvl6_miss_right4 };
			binRimSoundRef = R.raw.lvl6_bin_rim;
			binBottomSoundRef = R.raw.lvl6_bin_bottom;
			binRimBottomSoundRef = R.raw.lvl6_bin_rim_bottom;
			break;
		case 7:
			funnySoundsLeft = new int[] { R.raw.lvl4_miss_right, R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3 };
			funnySoundsRight = new int[] { R.raw.lvl6_miss_left1,
						R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3, R.raw.lvl6_miss_left4 };
			break;
		case 8:
			funnySoundsLeft = new int[] { R.raw.lvl4_miss_right, R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3 };
			funnySoundsRight = new int[] { R.raw.lvl6_miss_left1,
						R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3, R.raw.lvl6_miss_left4 };
			break;
		case 9:
			funnySoundsLeft = new int[] { R.raw.lvl4_miss_right, R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3 };
			funnySoundsRight = new int[] { R.raw.lvl6_miss_left1,
						R.raw.lvl6_miss_left2, R.raw.lvl6_miss_left3, R.raw.lvl6_miss_left4 };
			break;
		}

	}

	public Handler getPlayActivityHandler() {
		return playActivityHandler;
	}

}
