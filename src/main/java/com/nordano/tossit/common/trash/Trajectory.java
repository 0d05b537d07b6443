/*
 * Computes the flight of a thrown object toward a bin and its screen rectangle at a given time.
 * createTrajectory fills coefficient rows coeffs[0..3], parXX and the flags insideBin, onBin,
 * outsideBin and destinedToBeInsideBin. calculateCurrentPoint(t) then uses t and those flags to
 * pick a phase and evaluates its polynomials. It updates currentPoint, mode, prevTime and
 * rectToDrawInPix. A collision found while stepping rebuilds coeffs[2] on the spot, so later calls
 * follow the new path. init allocates the geometry objects before resetTrajectory runs.
 */
package com.nordano.tossit.common.trash;

import com.nordano.tossit.common.geometry.Line;
import com.nordano.tossit.common.geometry.Parabola;
import com.nordano.tossit.common.geometry.Point3D;
import com.nordano.tossit.common.stage.GameStage;
import com.nordano.tossit.common.stage.StageLevel9;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.wqq.Settings;

import java.util.Random;

public class Trajectory extends TrajectoryAbstract{

	public Trajectory(GameStage lvl) {
		super(lvl);
	}

	/***
	 * Разные алгоритмы расчета точки в зависимости от промежутка времени. 
	 * 
	 */
	@Override
	public void calculateCurrentPoint(float t) {
		// The previous point is the default result, so for t <= 0 no branch runs and the old point
		// is projected again. The collision tests below also read this previous position, not the
		// new one.
		float currentX = currentPoint.x;
		float currentY = currentPoint.y;
		float currentZ = currentPoint.z;
		float zValue = currentZ, 
				xValue = currentX, 
				yValue = currentY;
		// First phase, up to F[8][0]: x and z are linear in t, y is the quadratic coeffs[0][3..5],
		// and sprite size is linear in z.
		if((t>0) && (t <= F[8][0])){
			mode = Mode.FIRSTHALF;
			//Значения до повторной отдачи стены.
			xValue = coeffs[0][1]*t + coeffs[0][2];
			
			zValue = coeffs[0][7]*t + coeffs[0][8];
			yValue  = coeffs[0][3]*t*t + coeffs[0][4]*t + coeffs[0][5];
			
			bitmapCurrentSideLenghtDip = bitmapCoeffs[0][0]*zValue
						 + bitmapCoeffs[0][1];
		}
//		Значения после отдачи стены.
		else if (t > F[8][0] && t <= timeOnBin) {
			drawTrashLast = false;
			mode = Mode.SECONDHALF;
//			Финальные значения
			xValue = coeffs[1][0]*t*t + coeffs[1][1]*t + coeffs[1][2];
			zValue = coeffs[0][7]*t + coeffs[0][8];
			yValue  = coeffs[0][3]*t*t + coeffs[0][4]*t + coeffs[0][5];
			bitmapCurrentSideLenghtDip = bitmapCoeffs[1][0]*zValue*zValue
										+ bitmapCoeffs[1][1]*zValue
										+ bitmapCoeffs[1][2];
		}
		/**
		 * Логика после попадания в цель.
		 */
		else if(t > timeOnBin) {
			// Rim hit: coeffs[2] holds the jump that createTrajectory built from timeOnBin to
			// timeOnFloorAfterJump.
			if (onBin) {
				//logic depending on if in was inside, or it bounced on a bin rim.
				if(t <= timeOnFloorAfterJump){
					// playOnBin is cleared after the first call, so the rim callback fires once
					// per throw.
					if(playOnBin){
						onHitBinRim_Jump();
						playOnBin = false;
					}
					// Drawn last only in the first half of the jump; with timeOnBin 1.0 and
					// timeOnFloorAfterJump 2.0 this holds while t < 1.5.
					drawTrashLast = t < (timeOnFloorAfterJump + timeOnBin) / 2;
					
					mode = Mode.JUMP;
					//			Финальные значения
					xValue = coeffs[2][1]*t + coeffs[2][2];
					zValue = coeffs[2][8];
					yValue  = coeffs[2][3]*t*t + coeffs[2][4]*t + coeffs[2][5];
				}
				else if(t > timeOnFloorAfterJump){
					if(destinedToBeInsideBin)
						onHitBinBottomAfterJump();
					else
						onHitFloor();
					mode = Mode.HASBOUNCED;
					return;
				}
			} else if (insideBin) {
//				Логика попадания внутрь сетки.
// Если не случилось коллизии о стенку ведра при попадании в корзину.
				if (collisionNotHappaned) {
					drawTrashLast = false;
					pureInsideBin = true;
					mode = Mode.SECONDHALF;
					// Может быть такое что мусор не попадет полностью в сетку а коснется граней ведра.
						if (currentY < F[3][1] 
						   	 && (
						   		(currentZ < F[3][2] - F[7][0]) 
						   		|| 
						   		(Math.abs(currentX - (F[3][0] - F[6][0])) < F[15][0] + 15f)		   		
						   		||
						   		(Math.abs(currentX - (F[3][0] + F[6][0])) < F[15][0] + 15f)
						   	 )
						   	) {
						onHitBinRim_FallInside();				
						mode = Mode.COLLISION;
						collisionNotHappaned = false;
						// collisionNotHappaned is now false, so later calls take the branch that
						// follows the rebuilt coeffs[2].
						timeColllisionInside = prevTime;
						
						// A small hop is built from prevTime and currentY, peaking lvl.jumpY/4
						// higher F[8][1]/2 later; timeOnFloor is its getMaxRoot at level F[15][2],
						// and x moves to the bin centre F[3][0] by then.
						parYT.set(prevTime, currentY, prevTime + F[8][1]/2, lvl.jumpY/4 + currentY, 0 );
						timeOnFloor = parYT.getMaxRoot(F[15][2]); /** Маленький прыжок на дне*/
						lineXT.set(prevTime, currentX, timeOnFloor, F[3][0]);
						
						// Same coeffs[2] layout as the jump: [1],[2] the x line, [3..5] the y
						// parabola, [8] a fixed z.
						coeffs[2][0] = 0f;
						coeffs[2][1] = lineXT.getA();
						coeffs[2][2] = lineXT.getB();
						coeffs[2][3] = parYT.getA();
						coeffs[2][4] = parYT.getB();
						coeffs[2][5] = parYT.getC();
						coeffs[2][6] = 0f;
						coeffs[2][7] = 0f;
						coeffs[2][8] = currentZ;
						
					} else {
						// Without a collision the fall ends after 2*F[8][0], or earlier once t is
						// past F[8][0] and y is at or below F[15][2].
						if( t > 2*F[8][0] ||  (t > F[8][0] && currentY <= F[15][2])){
							onHitBinRim_FallInside();				
							mode = Mode.HASBOUNCED;
							return;
						}
					}
					//Падение внутри ведра без отдачи о стенку.
					xValue = coeffs[0][1]*t + coeffs[0][2];
					// parXX applied to the linear x gives the same value as the expanded coeffs[1]
					// used in the other phases, so both must be derived from the same parXX.
					xValue = parXX.value(xValue);
					zValue = coeffs[0][7]*t + coeffs[0][8];
					yValue  = coeffs[0][3]*t*t + coeffs[0][4]*t + coeffs[0][5];
					bitmapCurrentSideLenghtDip = bitmapCoeffs[1][0]*zValue*zValue
												+ bitmapCoeffs[1][1]*zValue  
												+ bitmapCoeffs[1][2]; 
				}
				/**
				 * Логика достижения дна уже после отскока в стену.
				 */
				else if( (!collisionNotHappaned) && t < timeOnFloor) {
					drawTrashLast = false;
					pureInsideBin = true;
					xValue = coeffs[2][1]*t + coeffs[2][2];
					zValue = coeffs[2][8];
					yValue  = coeffs[2][3]*t*t + coeffs[2][4]*t + coeffs[2][5];
				}
				else if (t > timeOnFloor || (t > timeOnBin && currentY <= F[15][2])) {
					drawTrashLast = false;
					pureInsideBin = true;
					mode = Mode.HASBOUNCED;
					return;
				}
			} else {
				
//				Для показа анимации мусора последним из ведра.
				drawTrashLast = true;
				/**
				 * Логика последующей отдачи от местности после вылета из дна корзины.
				 */
				if(outsideCollisionHappaned){
					if(currentY <= F[15][1]){
						if(playHitFloor) {
							onHitFloor();
							playHitFloor = false;
						}
						mode = Mode.HASBOUNCED;
						return;
					}
					xValue = coeffs[2][1]*t + coeffs[2][2];
					zValue = coeffs[2][8];
					yValue  = coeffs[2][3]*t*t + coeffs[2][4]*t + coeffs[2][5];
				} else {
					if(t <= 2*F[8][0]){
						mode = Mode.SECONDHALF;
						//Финальные значения
						xValue = coeffs[1][0]*t*t + coeffs[1][1]*t + coeffs[1][2];
						zValue = coeffs[0][7]*t + coeffs[0][8];

						yValue  = coeffs[0][3]*t*t 
								  + coeffs[0][4]*t 
								  + coeffs[0][5];
						bitmapCurrentSideLenghtDip = bitmapCoeffs[1][0]*zValue*zValue
							+ bitmapCoeffs[1][1]*zValue
							+ bitmapCoeffs[1][2];

						// Collision with the outer sides of the bin
						boolean leftPlane = false,
							rightPlane = false;
						// collJumpX is how far x is pushed back after a hit; dist is half of
						// F[15][0].
						float lastX = 0,
									 collJumpX = F[14][2],
									 dist = F[15][0] * 0.5f;
						
						// Example: F[3][0]=100, F[6][0]=20, F[15][0]=10 give dist 5; currentX=118
						// is 2 from the edge at 120, so leftPlane is set and lastX = 118 +
						// collJumpX.
						if (Math.abs(currentX - (F[3][0] + F[6][0]) ) < dist 
							&& currentY < F[3][1]) {
							leftPlane = true;
							lastX = currentX + collJumpX;
						} else if(Math.abs(currentX - (F[3][0] - F[6][0])) < dist 
								&& currentY < F[3][1]) {
							rightPlane = true;
							lastX = currentX - collJumpX;
						}
						
						if(leftPlane || rightPlane) {
							outsideCollisionHappaned = true;
							
							if(playOnBin){
								onHitBinRim_Jump();
								playOnBin = false;
							}
							
							mode = Mode.COLLISION;
							
							// The rebound parabola uses (prevTime, currentY) and level F[15][1] at
							// 1.5·F[8][1] later. x reaches lastX after F[8][1].
							parYT.set(prevTime + F[8][1] * 1.5f, F[15][1], prevTime, currentY, 0);
							lineXT.set(prevTime, currentX, prevTime + F[8][1], lastX);
							
							coeffs[2][0] = 0f;
							coeffs[2][1] = lineXT.getA();
							coeffs[2][2] = lineXT.getB();
							coeffs[2][3] = parYT.getA();
							coeffs[2][4] = parYT.getB();
							coeffs[2][5] = parYT.getC();
							coeffs[2][6] = 0f;
							coeffs[2][7] = 0f;
							coeffs[2][8] = currentZ;
						}
					}
		/**
		 * Отдача о местность по горизонтали.
		 */
					if( (t > 2*F[8][0] ) 
						&& (t <= 2*F[8][0] + 2*F[8][2])
					  ){
						
						// playHitFloor makes the sound and floor callback fire once, on the first
						// step of the bounce.
						if(playHitFloor) {
							funnySound(currentPoint);
							onHitFloor();
							
							drawTrashLast = false;
							playHitFloor = false;
						}
						
						mode = Mode.BOUNCING;
						
						xValue = coeffs[3][1]*t + coeffs[3][2];
						yValue  = coeffs[3][3]*t*t + coeffs[3][4]*t + coeffs[3][5];
					} else if(t > 2*F[8][0] + 2*F[8][2]){
						mode = Mode.HASBOUNCED;
						return;
					}
				}
			}
		}

		// Only phases still moving reach here; every HASBOUNCED branch returns without touching
		// the point or the rectangle.
		currentPoint.z = zValue;
		currentPoint.x = xValue;
		currentPoint.y = yValue;
		
		// prevTime is read by the collision branches on the next call to start the rebuilt paths.
		prevTime = t;
		
		// The sprite is a square centred on the projected point; a flyX of 200 and a side of 40 px
		// give left 180 and right 220.
		StatUtils.project3DPointToScreen(currentPoint, flyPoint);
		int flyX = flyPoint.x,
			flyY = flyPoint.y;
		float bitmapCurrentSideLenghtPx = StatUtils.dipToArdp_X(bitmapCurrentSideLenghtDip);
		int xToDrawAtPix  = (int) (flyX - bitmapCurrentSideLenghtPx / 2f),
			yToDrawAtPix  = (int) (flyY - bitmapCurrentSideLenghtPx / 2f),
			rectSizePix   = (int) bitmapCurrentSideLenghtPx;
		rectToDrawInPix.set(xToDrawAtPix, yToDrawAtPix, xToDrawAtPix + rectSizePix, yToDrawAtPix + rectSizePix);
	}

	/**
	 * Создание коэффициентов. Эта функция каждый раз по своему
	 * в зависимости от начальной точки просчитывает траекторию и
	 * заполняет коэффициенты
	 * 
	 * 
	 */
	@Override
	public void createTrajectory() {
		//x in 3D
		F[14][3] = wind.getWindMagnitude();
		// F[14][3] takes the wind magnitude before any x values are derived.
		F[1][0] = getHighestX(F[1][0]);

		// X value on the screen
		inv.set(F[10][0], F[10][1], F[10][2]);

		// The end point's screen y is kept, its x is replaced by onScreenLine's value at that y,
		// and the projection is inverted at depth F[10][2]; only the resulting x is stored back.
		StatUtils.project3DPointToScreen(inv, project2D);
		float y0 = project2D.y; 
		float x0 = onScreenLine.getValue(y0); 
		// The end x is moved onto onScreenLine at the same screen y and depth F[10][2].
		StatUtils.invertProjection(x0, y0, F[10][2], inv);

		F[10][0] = inv.x;

		//calculate x(t) movement along axis X up to the highest point
		lineXT.set(0, F[0][0], F[8][0], F[1][0]);	
		// Phase-one x line, built from the pair (0, F[0][0]) and (F[8][0], F[1][0]).
		coeffs[0][0] = 0;
		coeffs[0][1] = lineXT.getA();
		coeffs[0][2] = lineXT.getB();

		float finalXwithWind = getFinalPointX();

		// parXX takes 2·F[1][0] − F[0][0] (F[0][0] reflected about F[1][0]) with finalXwithWind,
		// and F[1][0] twice.
		parXX.set(2*(F[1][0] - F[0][0]) + F[0][0], finalXwithWind, F[1][0], F[1][0], 1);
		// parXX(k·t + b) is expanded with k = coeffs[0][1] and b = coeffs[0][2]: a(kt+b)² +
		// B(kt+b) + C = a·k²·t² + (2a·k·b + B·k)·t + (a·b² + B·b + C).
		coeffs[1][0] = parXX.getA()*coeffs[0][1]*coeffs[0][1];
		coeffs[1][1] = parXX.getA()*2*coeffs[0][1]*coeffs[0][2] + parXX.getB()*coeffs[0][1];
		coeffs[1][2] = parXX.getA()*coeffs[0][2]*coeffs[0][2]  + parXX.getB()*coeffs[0][2] + parXX.getC();		

		/*
		 * Calculate third part for bouncing on the floor.
		 */
		parYT2.set(2*F[8][0], 0, 2*F[8][0] + F[8][2], F[4][1], 0);
		// Floor-bounce y parabola, built from the times 2*F[8][0] and 2*F[8][0] + F[8][2] with
		// heights 0 and F[4][1].
		coeffs[3][3] = parYT2.getA();
		coeffs[3][4] = parYT2.getB();
		coeffs[3][5] = parYT2.getC();

		// The sign of the x curvature sets which way the floor bounce carries the object.
		float sign = Math.signum(coeffs[1][0]);

		float finalX = finalXwithWind + sign*F[4][0];

		// A bounce that would end within F[6][0] of the bin centre is moved to an edge; with
		// F[3][0]=100, F[6][0]=20 and finalXwithWind + F[4][0] = 110, finalX becomes 80.
		if(sign > 0 && Math.abs(F[4][0] + finalXwithWind- F[3][0]) < F[6][0] ) {
			finalX = F[3][0] - F[6][0];
		} else if(sign < 0 && Math.abs(finalXwithWind - F[4][0] - F[3][0]) < F[6][0]) {
			finalX = F[3][0] + F[6][0];
		} 						

		lineXT.set(2*F[8][0], finalXwithWind, 2*F[8][0] + 2*F[8][2], finalX);
		coeffs[3][0] = 0;
		coeffs[3][1] = lineXT.getA();
		coeffs[3][2] = lineXT.getB(); 

		/**
		 * Расчет параметров для t > timeOnBin
		 */
		float binY = F[3][1];
		float binZ = F[3][2];

		// This is the phase-two x at timeOnBin, found through the line and then parXX.
		float binX = coeffs[0][1]*timeOnBin + coeffs[0][2];
		binX = parXX.value(binX);
		// Within lvl.binXDistanceToCenter of the centre counts as inside; otherwise within
		// F[15][0] of either edge counts as a rim hit; anything else is outside.
		if (Math.abs(binX - F[3][0]) < lvl.binXDistanceToCenter) {
			destinedToBeInsideBin = true;
			insideBin = true;
		} else
		if( Math.abs( binX - (F[3][0] - F[6][0])) < F[15][0]
				|| Math.abs(binX - (F[3][0] + F[6][0])) < F[15][0] ){

			onBin = true;
			// A rim hit ends inside the bin with probability 0.7.
			destinedToBeInsideBin =  new Random().nextFloat() < 0.7;

			/**
			 * Calculate motion of object if the object bounces
			 * of rim of bin or does not come inside
			 */

			float jumpX = F[3][0];

			if(!destinedToBeInsideBin) { //Implementation of jump

				if(binX < F[3][0]) {//left end of bin
					jumpX = F[3][0] - lvl.jumpX;
				} else {//its right end
					jumpX = F[3][0] + lvl.jumpX;
				}				

				// The two branches build the same parabola and differ only in the landing level
				// given to getMaxRoot.
				parYT.set(timeOnBin, binY, timeOnBin + F[8][3]/2, binY + lvl.jumpY, 2);

				timeOnFloorAfterJump = parYT.getMaxRoot(lvl.floorYAfterJump);
			} else
			{
				parYT.set(timeOnBin, binY, timeOnBin + F[8][3]/2, binY + lvl.jumpY, 2);

				timeOnFloorAfterJump = parYT.getMaxRoot(lvl.binYBottomAfterJump);
			}

			// x moves linearly from binX at timeOnBin to jumpX at landing; jumpX stays at the
			// centre when the object is destined to fall inside.
			Line xJumpLine = new Line(timeOnBin, binX, timeOnFloorAfterJump, jumpX);

			coeffs[2][0] = 0f;
			coeffs[2][1] = xJumpLine.getA();
			coeffs[2][2] = xJumpLine.getB();
			coeffs[2][3] = parYT.getA();
			coeffs[2][4] = parYT.getB();
			coeffs[2][5] = parYT.getC();
			coeffs[2][6] = 0f;
			coeffs[2][7] = 0f;
			coeffs[2][8] = binZ;

		}  else {
			outsideBin = true;
			drawTrashLast = true;
		}

		// The cast relies on lvl being a StageLevel9 whenever Settings.level is 9.
		if( (Settings.level == 9) && ((StageLevel9) lvl).paused) ((StageLevel9) lvl).restart();
	}

	/**
	 * Assign matrix and parabola objects.
	 */
	@Override
	protected void initObjects() {
		numberOfTries = Settings.NUMBER_OF_TRIES;

		parYT = new Parabola(1, 2, 3);
		parYT2 = new Parabola(1, 2, 3);
		lineZT = new Line(2 , 2);
		lineXT = new Line(2, 2);

		currentPoint = new Point3D();
		highestPoint = new Point3D();
		endPoint     = new Point3D();
		// parXX starts with zero arguments; createTrajectory sets it before any phase uses it.
		parXX        = new Parabola(0, 0, 0);
		bitmapLength = new Line(1 , 1);
		bitmapLength2 = new Line(0 , 0);  


		startPos = new Point3D();
	}
	
	@Override
	public void init() {
		initObjects();
		
		resetTrajectory();
	}
}
