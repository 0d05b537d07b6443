/*
 * Moves a thrown piece of trash through time and turns each frame's position into a square screen
 * rectangle. createTrajectory runs once per throw: it fills the coefficient rows and clears the
 * one-time bin decision. calculateCurrentPoint then runs each frame with a growing t. The flight
 * has a linear-x arc and then a bent-x arc, and after timeOnBin the trash's x decides, once,
 * whether it drops inside the bin, bounces off the rim or misses. The later frames follow the
 * branch chosen then, using flags and coefficients shared with TrajectoryAbstract.
 */
package com.nordano.tossit.common.trash;

import android.util.Log;

import com.nordano.tossit.common.geometry.Line;
import com.nordano.tossit.common.geometry.Parabola;
import com.nordano.tossit.common.geometry.Point3D;
import com.nordano.tossit.common.stage.GameStage;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.wqq.Settings;

import java.util.Random;

public class TrajectoryLevel5 extends TrajectoryAbstract {

	/**
	 * Set once the inside, rim or outside choice has been made for the current throw, so it is
	 * computed on a single frame only.
	 */
	private boolean thirdPartDefined;

	public TrajectoryLevel5(GameStage lvl) {
		super(lvl);
	}
	
	@Override
	public void init() {
		// The geometry objects must exist before resetTrajectory is called.
		initObjects();
		resetTrajectory();
	}
	
	
	@Override
	public void calculateCurrentPoint(float t) {
		// Each coordinate starts from the last frame's value, so a phase that does not assign one
		// keeps it; the floor bounce changes only y.
		float currentX = currentPoint.x;
		float currentY = currentPoint.y;
		float currentZ = currentPoint.z;
		
		float zValue = currentZ;
		float xValue = currentX;
		float yValue = currentY;
		
		//AIR PHASE #1
		if (t > 0.0f && t <= F[8][0]) {
			mode = Mode.FIRSTHALF;
			xValue = coeffs[0][1] * t + coeffs[0][2]; 
			zValue = coeffs[0][7] * t + coeffs[0][8];
			yValue = coeffs[0][3] * t * t + coeffs[0][4] * t + coeffs[0][5];
			bitmapCurrentSideLenghtDip = bitmapCoeffs[0][0] * zValue + bitmapCoeffs[0][1];	
		} 
		
		//AIR PHASE #2
		else if (t > F[8][0] && t <= timeOnBin) {
			drawTrashLast = false;
			mode = Mode.SECONDHALF;
			xValue = coeffs[1][0] * t * t + coeffs[1][1] * t + coeffs[1][2];
			zValue = coeffs[0][7] * t + coeffs[0][8];
			yValue = coeffs[0][3] * t * t + coeffs[0][4] * t + coeffs[0][5];
			bitmapCurrentSideLenghtDip = bitmapCoeffs[1][0] * zValue * zValue + bitmapCoeffs[1][1] * zValue + bitmapCoeffs[1][2];	
		} 
		
		//ON/IN BIN PHASE
		else if (t > timeOnBin) {
			if (! thirdPartDefined) {
				final float binY =F[3][1];
				final float binZ =F[3][2];
				
				// The choice uses x from the previous frame, the last point computed before
				// timeOnBin was passed.
				final float binX =currentX;
				F[3][0] =lvl.getBinTopCenter().x;
				//inside
				if (Math.abs(binX - F[3][0]) < lvl.binXDistanceToCenter  ) {
					destinedToBeInsideBin = true;
					insideBin = true;
				}
				//on
				else if (Math.abs(binX - (F[3][0] - F[6][0])) <F[15][0] ||
						Math.abs(binX - (F[3][0] + F[6][0])) < F[15][0]) {
					onBin = true;
					
					//check if trash should fall inside after hitting the rim (70% chance)
					// nextFloat is uniform in [0, 1), so about 70% of rim hits end inside the bin.
					destinedToBeInsideBin = new Random().nextFloat() < 0.7;
					
					// A rim hit that falls inside lands at the bin centre, and one that falls out
					// lands jumpX to the side it hit.
					float jumpX = F[3][0];
					
					//destined to go out from rim
					if (! destinedToBeInsideBin) {
						if (binX < F[3][0]) {
							jumpX = F[3][0] - lvl.jumpX;		
						}else {
							jumpX = F[3][0] + lvl.jumpX;
						}		
				
					parYT.set(timeOnBin, binY, timeOnBin + F[8][3] / 2.0f, binY + lvl.jumpY, 2);
					timeOnFloorAfterJump =parYT.getMaxRoot(lvl.floorYAfterJump);
					
					//destined to fall in	
					} else {
						parYT.set(timeOnBin, binY, timeOnBin + F[8][3] / 2.0f, binY + lvl.jumpY, 2);
						timeOnFloorAfterJump =parYT.getMaxRoot(lvl.binYBottomAfterJump);
					}
					
					
					

					
					// x moves linearly from the rim point at timeOnBin to jumpX at the jump's end
					// time. Row 2 holds this line, the jump parabola for y and a constant z.
					Line xJumpLine = new Line(timeOnBin, binX, timeOnFloorAfterJump, jumpX);
					
					coeffs[2][0] =0;
					coeffs[2][1] =xJumpLine.getA();
					coeffs[2][2] =xJumpLine.getB();
					
					coeffs[2][3] =parYT.getA();
					coeffs[2][4] =parYT.getB();
					coeffs[2][5] =parYT.getC();
					
					//z
					coeffs[2][6] = 0;
					coeffs[2][7] = 0;
					coeffs[2][8] =binZ;
					
				}
				//outside
				else {
					outsideBin = true;
					drawTrashLast = true;
				}
				
				thirdPartDefined = true;

			} 
			//CONTINUE ONBIN PHASE
			else if (onBin) {
				// Row 2 drives the jump; the sound plays on the first jump frame only.
				if (t <= timeOnFloorAfterJump) {
					
					if (playOnBin) {
						
						onHitBinRim_Jump();
						
						
						playOnBin = false;
					}
									
					// The trash is drawn last for the first half of the jump: with timeOnBin 4 and
					// an end time of 6, that lasts until t 5.
					drawTrashLast = t < (timeOnFloorAfterJump + timeOnBin) / 2.0f;
				
					mode = Mode.JUMP;
					xValue = coeffs[2][1] * t + coeffs[2][2];
					zValue = coeffs[2][8];
					yValue = coeffs[2][3] * t * t + coeffs[2][4] * t + coeffs[2][5];
				} else 
				if (t > timeOnFloorAfterJump) {
					
					// The function returns before currentPoint and the rectangle are updated, so
					// the trash stays where the jump's last frame left it.
					if (destinedToBeInsideBin) {
						onHitBinBottomAfterJump();
						
						stopMode = true;
					} else {
						onHitFloor();
					}
								
					mode = Mode.HASBOUNCED;
								
					return;
				}
			} 
			
			else if (insideBin) {		
				// if we are falling inside rim - do parabolic fall
				if (collisionNotHappaned) {
					
					drawTrashLast = false;
					pureInsideBin = true;
				
					mode = Mode.SECONDHALF;
					
					// A collision is detected once the trash is below the bin top and either its z
					// is past F[3][2] - F[7][0] or its x is within F[15][0] + 15 of a rim.
					if (currentY < F[3][1] && 
							(currentZ < F[3][2] - F[7][0]  || 
							 Math.abs(currentX - (F[3][0] - F[6][0])) < F[15][0] + 15 || 
							 Math.abs(currentX - (F[3][0] + F[6][0])) < F[15][0] + 15  
							)
					) {
						
						onHitBinRim_FallInside();
						
						mode = Mode.COLLISION;
						collisionNotHappaned = false;
						timeColllisionInside = prevTime;
						

						// A short fall is rebuilt from the previous frame's point: y follows a
						// small hop of a quarter jumpY and ends when y reaches F[15][2], while x
						// moves linearly to the bin centre.
						parYT.set(prevTime, currentY, prevTime + F[8][1] / 2.0f, currentY + lvl.jumpY / 4.0f, 0);
						timeOnFloor =parYT.getMaxRoot(F[15][2]);
						lineXT.set(prevTime, currentX, timeOnFloor, F[3][0]);
						
						coeffs[2][0] = 0;
						coeffs[2][1] =lineXT.getA();
						coeffs[2][2] =lineXT.getB();
						
						coeffs[2][3] = parYT.getA();
						coeffs[2][4] =parYT.getB();
						coeffs[2][5] =parYT.getC();
						
						coeffs[2][6] = 0;
						coeffs[2][7] = 0;
						coeffs[2][8] = currentZ;
					} else 
					// hit out of rim and didn't fall inside
					if (t > 2 * F[8][0] ||  (t > F[8][0] && currentY <= F[15][2])) {
						onHitBinRim_FallInside();
						mode = Mode.HASBOUNCED;
						return;
					}
					
					xValue = coeffs[0][1] * t + coeffs[0][2];
					// The straight-line x passed through parXX gives the same curve as row 1.
					xValue = parXX.value(xValue);
					zValue = coeffs[0][7] * t + coeffs[0][8];
					yValue = coeffs[0][3] * t * t + coeffs[0][4] * t + coeffs[0][5];
					bitmapCurrentSideLenghtDip = bitmapCoeffs[1][0] * zValue * zValue 
					+ bitmapCoeffs[1][1] * zValue + bitmapCoeffs[1][2]; 
					
					
				} else  
				// if we are falling inside after rim collision
				if (! collisionNotHappaned && (t < timeOnFloor) ) {
					drawTrashLast = false;
					pureInsideBin = true;
					xValue = coeffs[2][1] * t + coeffs[2][2];
					zValue = coeffs[2][8];
					yValue = coeffs[2][3] * t * t + coeffs[2][4] * t + coeffs[2][5];
				}
				// if we reached the bottom
				else if (t > timeOnFloor || (t > timeOnBin && currentY <= F[15][2])){
					drawTrashLast = false;
					pureInsideBin = true;
					
					mode = Mode.HASBOUNCED;
					return;
				} 
				
			} 
			//FALL TO FLOOR PHASE
			else {
					drawTrashLast = false;
				// if fell out from rim after hitting it and fell to the floor
				if (outsideCollisionHappaned) {
					if (currentY <= F[15][1]) {
						if (playHitFloor) {
							onHitFloor();
							
							playHitFloor = false;
						}
						
						mode = Mode.HASBOUNCED;
						return;
					} else  {
						xValue = coeffs[2][1] * t + coeffs[2][2];
						zValue = coeffs[2][8];
						yValue = coeffs[2][3] * t * t + coeffs[2][4] * t + coeffs[2][5];
					}
				} else{
					// A miss keeps the second-half curve until 2 * F[8][0]. It then bounces in y
					// alone for 2 * F[8][2], and after that stops.
					if (t <= 2 * F[8][0] ) {
						mode = Mode.SECONDHALF;
						xValue = coeffs[1][0] * t * t + coeffs[1][1] * t + coeffs[1][2];
						zValue = coeffs[0][7] * t + coeffs[0][8];
						yValue = coeffs[0][3] * t * t + coeffs[0][4] * t + coeffs[0][5];
						bitmapCurrentSideLenghtDip = bitmapCoeffs[1][0] * zValue * zValue + 
						bitmapCoeffs[1][1] * zValue + bitmapCoeffs[1][2];
						
					}
					
					if (t > 2 * F[8][0] && t <= 2 * F[8][0] + 2 * F[8][2] ) {
						if (playHitFloor) {
							
							funnySound(currentPoint);
							onHitFloor();
							
							playHitFloor = false;
						}
						
						mode = Mode.BOUNCING;
						
						
						yValue = coeffs[3][3] * t * t + coeffs[3][4] * t + coeffs[3][5];
					} else if (t > 2 * F[8][0] + 2 * F[8][2]) {
						mode = Mode.HASBOUNCED;
						return;
					}
				}
			}
		}
		
		// The point is projected and the sprite square is centred on it. For example, a 40 px side
		// at (200, 300) gives the rectangle (180, 280, 220, 320).
		currentPoint.z = zValue;
		currentPoint.x = xValue;
		currentPoint.y = yValue;

		prevTime = t;
		
		StatUtils.project3DPointToScreen(currentPoint, flyPoint);
		
		int flyX = flyPoint.x;
		int flyY = flyPoint.y;
		float bitmapCurrentSideLenghtPx = StatUtils.dipToArdp_X(bitmapCurrentSideLenghtDip);
		
		int xToDrawAtPix = (int) (flyX - bitmapCurrentSideLenghtPx / 2.0f);
		int yToDrawAtPix = (int) (flyY - bitmapCurrentSideLenghtPx / 2.0f);
		
		int rectSizePix = (int) bitmapCurrentSideLenghtPx;
		
		rectToDrawInPix.set(xToDrawAtPix, yToDrawAtPix,
				xToDrawAtPix + rectSizePix, yToDrawAtPix + rectSizePix);
	}

	@Override
	public void createTrajectory() {
		// Clearing this lets the bin decision run again on the new throw.
		thirdPartDefined = false;
		stopMode = false;
		
		//PREPARE VALUES TO USE
		F[14][3] = wind.getWindMagnitude();
		// The end x is moved so the end point lies on the on-screen line at its projected
		// screen y, keeping its y and z.
		F[1][0] = getHighestX(F[1][0]);
		
		// move the end point onto the on-screen line, keeping its y and z
		inv.set(
				F[10][0],
				F[10][1],
				F[10][2]);
		
		StatUtils.project3DPointToScreen(inv, project2D);
		float y0 = project2D.y;
		
		// x is read off onScreenLine at the projected screen y, and then unprojected at the same
		// z.
		float x0 = onScreenLine.getValue(y0);
		
		StatUtils.invertProjection(x0, y0, F[10][2], inv);
		
		F[10][0] =inv.x;
		
		//DEFINE COEICIENTS
		//calculate a and b for lineXT
		lineXT.set(0, F[0][0], F[8][0], F[1][0]);

		coeffs[0][0] = 0.0f; 
		
		//xt
		coeffs[0][1] =lineXT.getA(); //a
		coeffs[0][2] = lineXT.getB(); //b
		
		// calculate final X with wind
		final float finalXwithWind = getFinalPointX();
		 
		// lineXT gives x = F[0][0] + 2(F[1][0] - F[0][0]) at t = 2 * F[8][0]. parXX maps that x to
		// finalXwithWind and keeps F[1][0] fixed, so the second arc joins the first at F[8][0] and
		// ends at the wind-shifted x.
		parXX.set(2.0f * (F[1][0] - F[0][0]) + F[0][0], finalXwithWind, F[1][0], F[1][0], 1.0f);

		// compose parXX with lineXT to get x(t) for the second part
		coeffs[1][0] = parXX.getA() * coeffs[0][1] * coeffs[0][1]; 
		coeffs[1][1] = parXX.getA() * 2 * coeffs[0][1] * coeffs[0][2] + parXX.getB() * coeffs[0][1]; 
		coeffs[1][2] = parXX.getA() * coeffs[0][2] * coeffs[0][2] + parXX.getB() * coeffs[0][2] + parXX.getC();
		
		//calculate a, b, c for yt - bounce on the floor.
		parYT2.set(2 * F[8][0], 0.0f, 2 * F[8][0] + F[8][2], F[4][1], 0.0f);
				
		coeffs[3][3] = parYT2.getA();
		coeffs[3][4] = parYT2.getB();
		coeffs[3][5] = parYT2.getC();
		coeffs[3][0] = 0;
		coeffs[3][1] = 0;
		coeffs[3][2] = finalXwithWind;
	}

	@Override
	protected void initObjects() {
		numberOfTries = Settings.NUMBER_OF_TRIES;
		
		// Placeholder values; later set calls refill these objects for each throw or collision.
		parYT = new Parabola(1.0f, 2.0f, 3.0f);
		parYT2 = new Parabola(1.0f, 2.0f, 3.0f);
		lineZT = new Line(2.0f, 2.0f);
		lineXT = new Line(2.0f, 2.0f);	
		currentPoint = new Point3D();
		highestPoint =  new Point3D();
		endPoint = new Point3D();
		parXX = new Parabola(0.0f,0.0f,0.0f);
		bitmapLength = new Line(1.0f, 1.0f); 
		bitmapLength2 = new Line(0.0f, 0.0f); 
		startPos = new Point3D();
	}

	private void calculateCurrentBinPosition() {
		Log.i("BIN", "MOVING");
	}
	
}
