/*
 * Holds game-wide mutable state as public static fields shared by the rest of the app: sound and
 * wind options, ad and dialog flags, current level, per-level throw caps and challenge scores.
 * isForbidden checks a level id against FORBIDDEN_LEVELS.
 */
package com.nordano.tossit.wqq;

import android.content.res.Resources;

public class Settings {

    public static boolean soundOn    = true;
    public static boolean vibrateOn  = true;
    
    public static boolean windSpeedDigitsOn  = true;
    public static float   windMagnitude = 0.1f;
    
    public static boolean rateMeDialogHasBeenShown = false;
    public static boolean profileCreated = false;
    
    public static boolean ADS_ENABLED = true;
 

    public static int level = 1;
    public static boolean changeLevel = true;

    /**
     * Nine entries; the two 12s sit at indices 5 and 7, matching levels 6 and 8 of
     * FORBIDDEN_LEVELS if indexed from level 1.
     */
    public static final int[] MAX_THROWS = { 
    	Integer.MAX_VALUE,
    	Integer.MAX_VALUE,
    	Integer.MAX_VALUE,
    	Integer.MAX_VALUE,
    	Integer.MAX_VALUE,
    	12,
    	Integer.MAX_VALUE,
    	12,
    	Integer.MAX_VALUE,
    };
    
    public static boolean limitExcedeed = false;
    
	public static Resources gameResources;
	
	public static int trashBigLengthDip = 320;

	public static boolean CHALLENGE_MODE = false;
	
	public static boolean CHALLENGE_ACCEPTED = false;
	
	public static int CHALLENGE_SCORE = 0;
	
	public static boolean LEVEL3_FIRST_TIME = true;
	public static int LEVEL3_POSITION = 0;
	
	public static int LEVEL9_TIME = 0;
	public static boolean level9restoredFromPause = true;
	 
	 
	public static int NUMBER_OF_TRIES = 0;
	
	public static final int[] FORBIDDEN_LEVELS = { 6, 8 };
	 
	 public static int BEFORE_CHALLENGE_SCORE = 0;

	public static boolean SHOW_SMILEYADS = true;
	public static boolean smileyPopsBannerHasBeenClicked = false;
	

	
	/**
	 * Linear scan that stops at the first match, so isForbidden(6) returns true and isForbidden(7)
	 * returns false.
	 */
	public static boolean isForbidden(int levelId) {
		boolean result = false;
		
		for (int i=0;i<FORBIDDEN_LEVELS.length;i++) {
			if (FORBIDDEN_LEVELS[i] == levelId) { result = true; break; }
		}
		
		return result;
	}
	
	 
	
}
