package com.nordano.tossit.graphics;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;

import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;

import java.util.Random;

/**
 * Holds the current wind and draws it as an arrow plus an optional speed readout. Screen positions
 * are picked per level in init and then per direction in updateWindState. init must run before
 * draw, because draw does nothing while bitmapManager is null.
 */
public class Wind {
	
	public static final int DIR_TO_RIGHT = 0;
	public static final int DIR_TO_LEFT = 1;
	
	private final float maxWindSpeed = 5.0f;
	private BitmapManager bitmapManager;
	private int level;
	// direction and speed indices of the current wind situation
	private int currentDirection = DIR_TO_RIGHT;
	private int windSpeedIndex = 0;
	// this is used to calculate random wind values
	private Random randomWindGenerator = new Random();
	// Wind magnitude is calculated randomly in the range [0.0 , 1.0] where at 0.5 
	// we get windspeed = 0.0.
	private float windMagnitude = 0.1f;
	// curDigIndex[0] stores the first digit of the wind value. [1] stores the first
	// decimal and [2] stores the second decimal
	private int[] curDigIndex = new int[3];
	
	// current top-left coordinates of the currently used wind digits
	private int cur_windDigitsBitmapRef;
	private Point[] cur_leftDigitsTopLeftDip;
	private Point[] cur_rightDigitsTopLeftDip;
	
	// current top-left coordinates of the currently used arrows bitmap
	private int cur_arrowsBitmapRef;
	private Point cur_leftArrowTopLeftDip;
	private Point cur_rightArrowTopLeftDip;

	// current used coordinates
	private Point curArrowTopLeftDip;
	private Point[] curDigitsTopLeftDip;
	
	// ************************
	// Level 1 settings
	private final int lvl1_arrowsBitmapRef = R.drawable.lvl1_wind_arrows_black_hdpi;
	private final Point lvl1_leftArrowTopLeftDip = new Point(54, 214);
	private final Point lvl1_rightArrowTopLeftDip = new Point(138, 214);
	
	private final int lvl1_windDigitsBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	private final Point[] lvl1_leftDigitsTopLeftDip = {new Point(56, 236), new Point(62, 236), 
			new Point (68,236), new Point(76, 236)}; 
	private final Point[] lvl1_rightDigitsTopLeftDip = {new Point(236, 236), new Point(242, 236), 
			new Point (248,236), new Point(256, 236)};
	
	
	// ************************
	// Level 2 settings
	private final int lvl2_arrowsBitmapRef = R.drawable.lvl1_wind_arrows_black_hdpi;
	private final Point lvl2_leftArrowTopLeftDip = new Point(46, 177);
	private final Point lvl2_rightArrowTopLeftDip = new Point(146, 177);
	
	private final int lvl2_windDigitsBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	private final Point[] lvl2_leftDigitsTopLeftDip = {new Point(48, 199), new Point(54, 199), 
			new Point (60,199), new Point(68, 199)}; 
	private final Point[] lvl2_rightDigitsTopLeftDip = {new Point(244, 199), new Point(250, 199), 
			new Point (256,199), new Point(264, 199)};
	
	// ************************
	// Level 3 settings
	private final int lvl3_arrowsBitmapRef = R.drawable.lvl3_wind_arrows_red_hdpi;
	private final Point lvl3_leftArrowTopLeftDip = new Point(29, 196);
	private final Point lvl3_rightArrowTopLeftDip = new Point(179, 196);
	
	private final int lvl3_windDigitsBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	private final Point[] lvl3_leftDigitsTopLeftDip = {new Point(32, 214), new Point(38, 214), 
			new Point (44,214), new Point(52, 214)}; 
	private final Point[] lvl3_rightDigitsTopLeftDip = {new Point(262, 214), new Point(268, 214), 
			new Point (274,214), new Point(282, 214)};
	
	// ************************
	// Level 4 settings
	private final int lvl4_arrowsBitmapRef = R.drawable.lvl1_wind_arrows_black_hdpi;
	private final Point lvl4_leftArrowTopLeftDip = new Point(55, 222);
	private final Point lvl4_rightArrowTopLeftDip = new Point(137, 222);
	
	private final int lvl4_windDigitsBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	private final Point[] lvl4_leftDigitsTopLeftDip = {new Point(57, 244), new Point(63, 244), 
			new Point (69,244), new Point(77, 244)}; 
	private final Point[] lvl4_rightDigitsTopLeftDip = {new Point(235, 244), new Point(241, 244), 
			new Point (247,244), new Point(255, 244)};
	
	// ************************
	// Level 5 settings
	private final int lvl5_arrowsBitmapRef = R.drawable.lvl6_wind_arrows_white_hdpi;
	private final Point lvl5_leftArrowTopLeftDip = new Point(11, 108);
	private final Point lvl5_rightArrowTopLeftDip = new Point(181, 108);
	
	private final int lvl5_windDigitsBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	private final Point[] lvl5_leftDigitsTopLeftDip = {new Point(18, 130), new Point(24, 130), 
			new Point (30,130), new Point(38, 130)}; 
	private final Point[] lvl5_rightDigitsTopLeftDip = {new Point(274, 130), new Point(280, 130), 
			new Point (286,130), new Point(294, 130)};
	
	// ************************
	// Level 6 settings
	private final int lvl6_arrowsBitmapRef = R.drawable.lvl6_wind_arrows_white_hdpi;
	private final Point lvl6_leftArrowTopLeftDip = new Point(11, 108);
	private final Point lvl6_rightArrowTopLeftDip = new Point(181, 108);
	
	private final int lvl6_windDigitsBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	private final Point[] lvl6_leftDigitsTopLeftDip = {new Point(18, 130), new Point(24, 130), 
			new Point (30,130), new Point(38, 130)}; 
	private final Point[] lvl6_rightDigitsTopLeftDip = {new Point(274, 130), new Point(280, 130), 
			new Point (286,130), new Point(294, 130)};
	
	// ************************
	// Level 7 settings
	private final int lvl7_arrowsBitmapRef = R.drawable.lvl6_wind_arrows_white_hdpi;
	private final Point lvl7_leftArrowTopLeftDip = new Point(52, 214);
	private final Point lvl7_rightArrowTopLeftDip = new Point(138, 214);
	
	private final int lvl7_windDigitsBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	private final Point[] lvl7_leftDigitsTopLeftDip = {new Point(54, 236), new Point(60, 236), 
			new Point (66,236), new Point(74, 236)}; 
	private final Point[] lvl7_rightDigitsTopLeftDip = {new Point(236, 236), new Point(242, 236), 
			new Point (248,236), new Point(256, 236)};
	
	/**
	 * Starts from the last stored Settings.windMagnitude, so the wind carries over into a new Wind
	 * instance until generateNextWind draws a new one.
	 */
	public Wind() {
		windMagnitude = Settings.windMagnitude;
	}
	
	/**
	 * Levels 2 to 7 and 9 have their own positions. Every other value, including 1 and 8, falls to
	 * the default layout. The arrow and digit bitmaps are chosen per case and do not always match
	 * the level number, so check both the bitmap and the positions when changing a case.
	 */
	public void init(int level) {
		bitmapManager = BitmapManager.getInstance();
		
		this.level = level;
		
		switch (level) {
		case 2:
			cur_arrowsBitmapRef = lvl1_arrowsBitmapRef;
			cur_leftArrowTopLeftDip = lvl2_leftArrowTopLeftDip;
			cur_rightArrowTopLeftDip = lvl2_rightArrowTopLeftDip;
			
			cur_windDigitsBitmapRef = lvl1_windDigitsBitmapRef;
			cur_leftDigitsTopLeftDip = lvl2_leftDigitsTopLeftDip;
			cur_rightDigitsTopLeftDip = lvl2_rightDigitsTopLeftDip;
			break;
		case 3:
			cur_arrowsBitmapRef = lvl3_arrowsBitmapRef;
			cur_leftArrowTopLeftDip = lvl3_leftArrowTopLeftDip;
			cur_rightArrowTopLeftDip = lvl3_rightArrowTopLeftDip;
			
			cur_windDigitsBitmapRef = lvl3_windDigitsBitmapRef;
			cur_leftDigitsTopLeftDip = lvl3_leftDigitsTopLeftDip;
			cur_rightDigitsTopLeftDip = lvl3_rightDigitsTopLeftDip;
			break;
		case 4:
			cur_arrowsBitmapRef = lvl4_arrowsBitmapRef;
			cur_leftArrowTopLeftDip = lvl4_leftArrowTopLeftDip;
			cur_rightArrowTopLeftDip = lvl4_rightArrowTopLeftDip;
			
			cur_windDigitsBitmapRef = lvl4_windDigitsBitmapRef;
			cur_leftDigitsTopLeftDip = lvl4_leftDigitsTopLeftDip;
			cur_rightDigitsTopLeftDip = lvl4_rightDigitsTopLeftDip;
			break;
		case 5:
			cur_arrowsBitmapRef = lvl5_arrowsBitmapRef;
			cur_leftArrowTopLeftDip = lvl5_leftArrowTopLeftDip;
			cur_rightArrowTopLeftDip = lvl5_rightArrowTopLeftDip;
			
			cur_windDigitsBitmapRef = lvl5_windDigitsBitmapRef;
			cur_leftDigitsTopLeftDip = lvl5_leftDigitsTopLeftDip;
			cur_rightDigitsTopLeftDip = lvl5_rightDigitsTopLeftDip;
			break;
		case 6:
			cur_arrowsBitmapRef = lvl6_arrowsBitmapRef;
			cur_leftArrowTopLeftDip = lvl6_leftArrowTopLeftDip;
			cur_rightArrowTopLeftDip = lvl6_rightArrowTopLeftDip;
			
			cur_windDigitsBitmapRef = lvl6_windDigitsBitmapRef;
			cur_leftDigitsTopLeftDip = lvl6_leftDigitsTopLeftDip;
			cur_rightDigitsTopLeftDip = lvl6_rightDigitsTopLeftDip;
			break;
		case 7:
			cur_arrowsBitmapRef = lvl6_arrowsBitmapRef;
			cur_leftArrowTopLeftDip = lvl7_leftArrowTopLeftDip;
			cur_rightArrowTopLeftDip = lvl7_rightArrowTopLeftDip;
			
			cur_windDigitsBitmapRef = lvl3_windDigitsBitmapRef;
			cur_leftDigitsTopLeftDip = lvl7_leftDigitsTopLeftDip;
			cur_rightDigitsTopLeftDip = lvl7_rightDigitsTopLeftDip;
			break;
		case 9:
			cur_arrowsBitmapRef = lvl1_arrowsBitmapRef;
			cur_leftArrowTopLeftDip = lvl7_leftArrowTopLeftDip;
			cur_rightArrowTopLeftDip = lvl7_rightArrowTopLeftDip;
			
			cur_windDigitsBitmapRef = lvl3_windDigitsBitmapRef;
			cur_leftDigitsTopLeftDip = lvl7_leftDigitsTopLeftDip;
			cur_rightDigitsTopLeftDip = lvl7_rightDigitsTopLeftDip;
			break;
		default:
			// default to level_1
			cur_arrowsBitmapRef = lvl1_arrowsBitmapRef;
			cur_leftArrowTopLeftDip = lvl1_leftArrowTopLeftDip;
			cur_rightArrowTopLeftDip = lvl1_rightArrowTopLeftDip;
			
			cur_windDigitsBitmapRef = lvl1_windDigitsBitmapRef;
			cur_leftDigitsTopLeftDip = lvl1_leftDigitsTopLeftDip;
			cur_rightDigitsTopLeftDip = lvl1_rightDigitsTopLeftDip;
			break;
		}
		
		// The cur_* positions must be assigned before this call, since updateWindState copies them
		// into the fields that draw uses.
		updateWindState();
	}
	
	/**
	 * The arrow frame index is currentDirection + windSpeedIndex * 2. Because windSpeedIndex is
	 * 0..9, this is 0..19, so the arrows bitmap needs 20 frames. For example, direction 1 at speed
	 * index 5 gives frame 11.
	 */
	public void draw(Canvas canvas) {
		if (bitmapManager != null ) {
			// arrows bitmap frames come in pairs: 
			//   - the first frame is the left pointing wind arrow
			//   - the second frame is the right pointing wind arrow
			// the current bitmap frame into the bitmap depends on the wind direction:
			//     direction = 0 => left pointing wind arrow 
			//     direction = 1 => right pointing wind arrow			
			// windSpeedIndex changes the selected arrow to higher arrows according to wind speed
			bitmapManager.drawBitmapFrame(canvas, cur_arrowsBitmapRef, 
					currentDirection + windSpeedIndex * 2, 
					curArrowTopLeftDip);
			
			// The digit positions come in groups of four: integer digit, dot (frame 10), first
			// decimal, second decimal. curDigIndex supplies three of them and the dot is fixed.
			if (Settings.windSpeedDigitsOn && curDigitsTopLeftDip != null) {
				// windDigitsBitmapRef contains 10 frames 0-9, + 1 (for the dot)
				// we get the first wind digit at curDigIndex[0]
				bitmapManager.drawBitmapFrame(canvas, cur_windDigitsBitmapRef, curDigIndex[0], curDigitsTopLeftDip[0]);
				// next draw the dot
				bitmapManager.drawBitmapFrame(canvas, cur_windDigitsBitmapRef, 10, curDigitsTopLeftDip[1]);
				// next the first decimal
				bitmapManager.drawBitmapFrame(canvas, cur_windDigitsBitmapRef, curDigIndex[1], curDigitsTopLeftDip[2]);
				// and then the second decimal
				bitmapManager.drawBitmapFrame(canvas, cur_windDigitsBitmapRef, curDigIndex[2], curDigitsTopLeftDip[3]);
			}
		}
	}
	
	/*
	 *  curDigIndex[0] stores the first digit of the wind value. [1] stores the first
	 *  decimal and [2] stores the second decimal
	 */
	private void calculateCurDigIndex(float newSpeed) {
		// add 0.0001f so that values such as 1.5999 are not shown one digit too low
		String speedText = Float.toString(newSpeed + 0.0001f);
		// Parsing by character position only works while the value is below 10, so there is one
		// integer digit and the dot sits at index 1. The caller passes 0..5, and 5.0 becomes
		// "5.0001". If parsing throws, curDigIndex keeps its previous digits and the readout does
		// not change.
		try {
			// format is:
			//   - Position 0: first digit
			//   - Position 1: the dot
			//   - Position 2: first decimal
			//   - Position 3: second decimal
			//   - This format is returned by Float.toString()
			//   - curDigIndex[0] = first digit
			//   - curDigIndex[1] = first decimal
			//   - curDigIndex[2] = second decimal
			curDigIndex[0] = Character.getNumericValue(speedText.charAt(0));
			// The value at index 1 is the dot and is skipped. For 3.4 the string is "3.4001",
			// giving digits 3, 4 and 0.
			curDigIndex[1] = Character.getNumericValue(speedText.charAt(2));
			curDigIndex[2] = Character.getNumericValue(speedText.charAt(3));
		} catch (Exception e) {
			Log.i("calculateCurDigIndex EXCEPTION", e.toString());
		}
	}
	
	public int getWindDirection() {
		return currentDirection;
	}
	
	public float getWindMagnitude() {
		return windMagnitude;
	}
	
	/**
	 * nextFloat is in [0, 1). Values within 0.05 of 0.5 are moved up by 0.2, into about
	 * 0.65..0.75. This keeps the result below 1. Outside that band, the distance from 0.5 is at
	 * least 0.05, so the displayed speed is at least 0.5. For example, 0.47 becomes 0.67 and shows
	 * 1.7.
	 */
	public void generateNextWind() {
		windMagnitude = randomWindGenerator.nextFloat();
		// keep the wind speed away from 0.0: values in the range
		// (0.45 - 0.55) are shifted up by 0.2
		if (Math.abs(windMagnitude - 0.5) < 0.05) windMagnitude = (float) (windMagnitude + 0.2);
		// The value is stored back into Settings so that the next Wind constructor starts from it.
		Settings.windMagnitude = windMagnitude;
		updateWindState();
	}
	
	/**
	 * A magnitude of 0.5 or less selects direction 0 and the left-side positions; above 0.5
	 * selects direction 1 and the right side. The speed shown is |10 * m - 5|, in the range 0..5.
	 * The arrow index is that speed scaled to 0..9 and rounded. For example, m = 0.8 gives speed
	 * 3.0 and 3.0 / 5 * 9 = 5.4, so index 5. m = 0.1 gives speed 4.0 and 7.2, so index 7.
	 */
	private void updateWindState() {
		// update wind direction
		if (windMagnitude <= 0.5f) {
			// wind to left
			currentDirection = DIR_TO_RIGHT;
			// These are aliases to the per-level arrays, not copies, so the level tables must not
			// be modified through them.
			curArrowTopLeftDip = cur_leftArrowTopLeftDip;
			curDigitsTopLeftDip = cur_leftDigitsTopLeftDip;
		} else {
			// wind to right
			currentDirection = DIR_TO_LEFT;
			curArrowTopLeftDip = cur_rightArrowTopLeftDip;
			curDigitsTopLeftDip = cur_rightDigitsTopLeftDip;
		}
		
		// update wind speed
		// first we check if the speeds are such that if windMagnitude = 0.5 => windspeed = 0
		// the speed increases at windMagnitude > 0.5 AND at windMagnitude < 0.5 (symmetrically)
		// So we take the absolute value of wind speed. 
		// windspeedRelativeTo10 = [0.0 => 5.0]
		float windspeedRelativeTo10 = Math.abs(10 * windMagnitude - maxWindSpeed);
		// convert from relative-to-10 to our speed range. Result is a float 0.0 => 9.0
		float newSpeedMag = windspeedRelativeTo10/maxWindSpeed * 9;
		// round to nearest integer to get the speed index
		windSpeedIndex = Math.round(newSpeedMag);
		// update speed digits
		calculateCurDigIndex(windspeedRelativeTo10);
	}

	/**
	 * This does not recompute direction, speed index or digits. The change becomes visible only
	 * after init or generateNextWind runs updateWindState, and generateNextWind overwrites it.
	 */
	public void setWindMagnitude(float windMagnitude) {
		this.windMagnitude = windMagnitude;
	}
}
