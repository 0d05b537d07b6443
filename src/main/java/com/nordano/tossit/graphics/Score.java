/*
 * Keeps the player's current and best streak counts and paints them on a Canvas as sprite digits
 * taken from per-level digit bitmaps. Callers build a Score, call init with a level to pick that
 * level's bitmaps and digit slots and to fetch the shared BitmapManager, then change the counts
 * through the streak methods and call draw each frame. Every change goes through calculateDigits,
 * which caches the hundreds, tens and ones digits of both the new value and the value before it,
 * so draw does no arithmetic on the counts. incrementStreak starts a 36-frame transition that draw
 * advances one step per call, painting part of the new digits and the remaining part of the old
 * ones; once it ends, draw goes back to static digits.
 */
package com.nordano.tossit.graphics;

import android.graphics.Canvas;
import android.graphics.Point;

import com.nordano.tossit.wqq.R;

public class Score {
	private BitmapManager bitmapManager;
	/**
	 * Counts shown on screen. highestStreak changes only in incrementStreak, when curStreak passes
	 * it, and in setHighestStreak.
	 */
	private int curStreak = 0, highestStreak = 0;
	/**
	 * Cached decimal digits of curStreak and highestStreak, refreshed by calculateDigits; draw
	 * reads only these. Only three places are kept, so 1234 is stored as 2, 3, 4.
	 */
	private int curStreak_HundredsDigit = 0, curStreak_TensDigit = 0, curStreak_OnesDigit = 0;
	private int highStreak_HundredsDigit = 0, highStreak_TensDigit = 0, highStreak_OnesDigit = 0;
	/**
	 * Values held just before the latest change, with their digits below; draw paints them as the
	 * outgoing part of a transition. incrementStreak and resetStreak update prevStreak, only
	 * incrementStreak updates prevHighestStreak, and setStreak and setHighestStreak update
	 * neither.
	 */
	private int prevStreak = 0, prevHighestStreak = 0;
	private int prevStreak_HundredsDigit = 0, prevStreak_TensDigit = 0, prevStreak_OnesDigit = 0;
	private int prevHighStreak_HundredsDigit = 0, prevHighStreak_TensDigit = 0, prevHighStreak_OnesDigit = 0;
	/**
	 * Length of a transition in draw calls. It is also passed to BitmapManager as the total
	 * against which the incoming and outgoing part counts are measured, so those two counts always
	 * add up to it.
	 */
	private final int scoreAnimationTotalPartsCount = 36;
	/**
	 * Frames drawn so far in the running transition. draw raises it before painting, so the first
	 * animated frame uses 1 and the last uses 36, and draw resets it to 0 when the transition
	 * ends. incrementStreak never resets it.
	 */
	private int curScoreAnimationFrameCount = 0;
	private int level;
	/**
	 * Selectors for calculateDigits; any other value makes that method do nothing.
	 */
	private static final int STREAK = 0, STREAK_HIGHEST = 1;
	
	
	
	/**
	 * Set by incrementStreak and cleared together by draw. The best-score flag is only raised
	 * alongside the streak flag, and both transitions share one frame counter, so they finish on
	 * the same call.
	 */
	private boolean streakAnimationIsInProgress = false, bestStreakAnimationIsInProgress = false;
	
	
	//============================  LEVEL 1  ============================//
	private final int lvl1_streakBestBitmapRef = -1;
	/**
	 * A caption ref of -1 together with this null point means no caption for the level, because
	 * draw paints the caption only when the ref is above zero.
	 */
	private final Point lvl1_streakBestTopLeftDip = null;
	/**
	 * Level 1 is the only level with separate bitmaps for the score and the best score, and init
	 * also uses it for any level number it has no case for. Its score slots sit 32 apart (71/103,
	 * 51/83/115), while the best score slots use a step of 28 (240/268, 226/254/282).
	 */
	private final int lvl1_scoreBitmapRef = R.drawable.lvl1_score_digits_hdpi;
	private final Point lvl1_scoreDigitPos_1stOf1 = new Point(87, 108);
	private final Point lvl1_scoreDigitPos_1stOf2 = new Point(71, 108), lvl1_scoreDigitPos_2ndOf2 = new Point(103, 108);
	private final Point lvl1_scoreDigitPos_1stOf3 = new Point(51, 108), lvl1_scoreDigitPos_2ndOf3 = new Point(83, 108), lvl1_scoreDigitPos_3rdOf3 = new Point(115, 108);
	private final int lvl1_bestScoreBitmapRef = R.drawable.lvl1_best_score_digits_hdpi;
	private final Point lvl1_bestScoreDigitPos_1stOf1 = new Point(250, 126);
	private final Point lvl1_bestScoreDigitPos_1stOf2 = new Point(240, 126), lvl1_bestScoreDigitPos_2ndOf2 = new Point(268, 126);
	private final Point lvl1_bestScoreDigitPos_1stOf3 = new Point(226, 126), lvl1_bestScoreDigitPos_2ndOf3 = new Point(254, 126), lvl1_bestScoreDigitPos_3rdOf3 = new Point(282, 126);
	
	//============================  LEVEL 2  ============================//
	private final int lvl2_streakBestBitmapRef = -1;
	private final Point lvl2_streakBestTopLeftDip = null;
	/**
	 * Levels 2, 4, 5 and 8 draw both rows with the same white digit bitmap, and levels 3, 6, 7 and
	 * 9 with the black one. From here on the slots sit 8 apart: the two-digit pair straddles the
	 * one-digit x by 4 on each side, and the three-digit group is centred on it, so 78 becomes
	 * 74/82 and 70/78/86.
	 */
	private final int lvl2_scoreBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	private final Point lvl2_scoreDigitPos_1stOf1 = new Point(78, 390);
	private final Point lvl2_scoreDigitPos_1stOf2 = new Point(74, 390), lvl2_scoreDigitPos_2ndOf2 = new Point(82, 390);
	private final Point lvl2_scoreDigitPos_1stOf3 = new Point(70, 390), lvl2_scoreDigitPos_2ndOf3 = new Point(78, 390), lvl2_scoreDigitPos_3rdOf3 = new Point(86, 390);
	private final int lvl2_bestScoreBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	/**
	 * The best score row sits 16 below the score row here (390 to 406), as it does for most
	 * levels; level 5 uses 25 and level 9 uses 20.
	 */
	private final Point lvl2_bestScoreDigitPos_1stOf1 = new Point(78, 406);
	private final Point lvl2_bestScoreDigitPos_1stOf2 = new Point(74, 406), lvl2_bestScoreDigitPos_2ndOf2 = new Point(82, 406);
	private final Point lvl2_bestScoreDigitPos_1stOf3 = new Point(70, 406), lvl2_bestScoreDigitPos_2ndOf3 = new Point(78, 406), lvl2_bestScoreDigitPos_3rdOf3 = new Point(86, 406);
	
	//============================  LEVEL 3  ============================//
	private final int lvl3_streakBestBitmapRef = -1;
	private final Point lvl3_streakBestTopLeftDip = null;
	private final int lvl3_scoreBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	private final Point lvl3_scoreDigitPos_1stOf1 = new Point(259, 159);
	private final Point lvl3_scoreDigitPos_1stOf2 = new Point(255, 159), lvl3_scoreDigitPos_2ndOf2 = new Point(263, 159);
	private final Point lvl3_scoreDigitPos_1stOf3 = new Point(251, 159), lvl3_scoreDigitPos_2ndOf3 = new Point(259, 159), lvl3_scoreDigitPos_3rdOf3 = new Point(267, 159);
	private final int lvl3_bestScoreBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	private final Point lvl3_bestScoreDigitPos_1stOf1 = new Point(259, 175);
	private final Point lvl3_bestScoreDigitPos_1stOf2 = new Point(255, 175), lvl3_bestScoreDigitPos_2ndOf2 = new Point(263, 175);
	private final Point lvl3_bestScoreDigitPos_1stOf3 = new Point(251, 175), lvl3_bestScoreDigitPos_2ndOf3 = new Point(259, 175), lvl3_bestScoreDigitPos_3rdOf3 = new Point(267, 175);
	
	//============================  LEVEL 4  ============================//
	private final int lvl4_streakBestBitmapRef = -1;
	private final Point lvl4_streakBestTopLeftDip = null;
	private final int lvl4_scoreBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	private final Point lvl4_scoreDigitPos_1stOf1 = new Point(233, 95);
	private final Point lvl4_scoreDigitPos_1stOf2 = new Point(229, 95), lvl4_scoreDigitPos_2ndOf2 = new Point(237, 95);
	private final Point lvl4_scoreDigitPos_1stOf3 = new Point(225, 95), lvl4_scoreDigitPos_2ndOf3 = new Point(233, 95), lvl4_scoreDigitPos_3rdOf3 = new Point(241, 95);
	private final int lvl4_bestScoreBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	private final Point lvl4_bestScoreDigitPos_1stOf1 = new Point(233, 111);
	private final Point lvl4_bestScoreDigitPos_1stOf2 = new Point(229, 111), lvl4_bestScoreDigitPos_2ndOf2 = new Point(237, 111);
	private final Point lvl4_bestScoreDigitPos_1stOf3 = new Point(225, 111), lvl4_bestScoreDigitPos_2ndOf3 = new Point(233, 111), lvl4_bestScoreDigitPos_3rdOf3 = new Point(241, 111);
	
	//============================  LEVEL 5  ============================//
	private final int lvl5_streakBestBitmapRef = -1;
	private final Point lvl5_streakBestTopLeftDip = null;
	private final int lvl5_scoreBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	private final Point lvl5_scoreDigitPos_1stOf1 = new Point(267, 170);
	private final Point lvl5_scoreDigitPos_1stOf2 = new Point(263, 170), lvl5_scoreDigitPos_2ndOf2 = new Point(271, 170);
	private final Point lvl5_scoreDigitPos_1stOf3 = new Point(259, 170), lvl5_scoreDigitPos_2ndOf3 = new Point(267, 170), lvl5_scoreDigitPos_3rdOf3 = new Point(275, 170);
	private final int lvl5_bestScoreBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	private final Point lvl5_bestScoreDigitPos_1stOf1 = new Point(267, 195);
	private final Point lvl5_bestScoreDigitPos_1stOf2 = new Point(263, 195), lvl5_bestScoreDigitPos_2ndOf2 = new Point(271, 195);
	private final Point lvl5_bestScoreDigitPos_1stOf3 = new Point(259, 195), lvl5_bestScoreDigitPos_2ndOf3 = new Point(267, 195), lvl5_bestScoreDigitPos_3rdOf3 = new Point(275, 195);
	
	//============================  LEVEL 6  ============================//
	private final int lvl6_streakBestBitmapRef = -1;
	private final Point lvl6_streakBestTopLeftDip = null;
	private final int lvl6_scoreBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	/**
	 * Same positions as level 2, but painted with the black digit bitmap.
	 */
	private final Point lvl6_scoreDigitPos_1stOf1 = new Point(78, 390);
	private final Point lvl6_scoreDigitPos_1stOf2 = new Point(74, 390), lvl6_scoreDigitPos_2ndOf2 = new Point(82, 390);
	private final Point lvl6_scoreDigitPos_1stOf3 = new Point(70, 390), lvl6_scoreDigitPos_2ndOf3 = new Point(78, 390), lvl6_scoreDigitPos_3rdOf3 = new Point(86, 390);
	private final int lvl6_bestScoreBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	private final Point lvl6_bestScoreDigitPos_1stOf1 = new Point(78, 406);
	private final Point lvl6_bestScoreDigitPos_1stOf2 = new Point(74, 406), lvl6_bestScoreDigitPos_2ndOf2 = new Point(82, 406);
	private final Point lvl6_bestScoreDigitPos_1stOf3 = new Point(70, 406), lvl6_bestScoreDigitPos_2ndOf3 = new Point(78, 406), lvl6_bestScoreDigitPos_3rdOf3 = new Point(86, 406);
	
	//============================  LEVEL 7  ============================//
	private final int lvl7_streakBestBitmapRef = -1;
	private final Point lvl7_streakBestTopLeftDip = null;
	private final int lvl7_scoreBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	private final Point lvl7_scoreDigitPos_1stOf1 = new Point(279, 115);
	private final Point lvl7_scoreDigitPos_1stOf2 = new Point(275, 115), lvl7_scoreDigitPos_2ndOf2 = new Point(283, 115);
	private final Point lvl7_scoreDigitPos_1stOf3 = new Point(271, 115), lvl7_scoreDigitPos_2ndOf3 = new Point(279, 115), lvl7_scoreDigitPos_3rdOf3 = new Point(287, 115);
	private final int lvl7_bestScoreBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	private final Point lvl7_bestScoreDigitPos_1stOf1 = new Point(279, 131);
	private final Point lvl7_bestScoreDigitPos_1stOf2 = new Point(275, 131), lvl7_bestScoreDigitPos_2ndOf2 = new Point(283, 131);
	private final Point lvl7_bestScoreDigitPos_1stOf3 = new Point(271, 131), lvl7_bestScoreDigitPos_2ndOf3 = new Point(279, 131), lvl7_bestScoreDigitPos_3rdOf3 = new Point(287, 131);
	
	//============================  LEVEL 8  ============================//
	private final int lvl8_streakBestBitmapRef = -1;
	private final Point lvl8_streakBestTopLeftDip = null;
	private final int lvl8_scoreBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	private final Point lvl8_scoreDigitPos_1stOf1 = new Point(80, 387);
	private final Point lvl8_scoreDigitPos_1stOf2 = new Point(76, 387), lvl8_scoreDigitPos_2ndOf2 = new Point(84, 387);
	private final Point lvl8_scoreDigitPos_1stOf3 = new Point(72, 387), lvl8_scoreDigitPos_2ndOf3 = new Point(80, 387), lvl8_scoreDigitPos_3rdOf3 = new Point(88, 387);
	private final int lvl8_bestScoreBitmapRef = R.drawable.lvl1_wind_digits_white_hdpi;
	private final Point lvl8_bestScoreDigitPos_1stOf1 = new Point(80, 403);
	private final Point lvl8_bestScoreDigitPos_1stOf2 = new Point(76, 403), lvl8_bestScoreDigitPos_2ndOf2 = new Point(84, 403);
	private final Point lvl8_bestScoreDigitPos_1stOf3 = new Point(72, 403), lvl8_bestScoreDigitPos_2ndOf3 = new Point(80, 403), lvl8_bestScoreDigitPos_3rdOf3 = new Point(88, 403);
	
	//============================  LEVEL 9  ============================//
	private final int lvl9_streakBestBitmapRef = -1;
	private final Point lvl9_streakBestTopLeftDip = null;
	private final int lvl9_scoreBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	/**
	 * lvl9_left is both the one-digit x and the middle x of the three-digit group. The two tops
	 * are the score row and the best score row.
	 */
	private final int lvl9_left = 283, lvl9_top_1 = 56, lvl9_top_2 = 76;
	private final Point lvl9_scoreDigitPos_1stOf1 = new Point(lvl9_left, lvl9_top_1);
	private final Point lvl9_scoreDigitPos_1stOf2 = new Point(279, lvl9_top_1), lvl9_scoreDigitPos_2ndOf2 = new Point(287, lvl9_top_1);
	private final Point lvl9_scoreDigitPos_1stOf3 = new Point(275, lvl9_top_1), lvl9_scoreDigitPos_2ndOf3 = new Point(283, lvl9_top_1), lvl9_scoreDigitPos_3rdOf3 = new Point(291, lvl9_top_1);
	private final int lvl9_bestScoreBitmapRef = R.drawable.lvl3_score_digits_black_hdpi;
	private final Point lvl9_bestScoreDigitPos_1stOf1 = new Point(lvl9_left, lvl9_top_2);
	private final Point lvl9_bestScoreDigitPos_1stOf2 = new Point(279, lvl9_top_2), lvl9_bestScoreDigitPos_2ndOf2 = new Point(287, lvl9_top_2);
	private final Point lvl9_bestScoreDigitPos_1stOf3 = new Point(275, lvl9_top_2), lvl9_bestScoreDigitPos_2ndOf3 = new Point(283, lvl9_top_2), lvl9_bestScoreDigitPos_3rdOf3 = new Point(291, lvl9_top_2);
	
	
	
	// Values for the level selected in init()
	private int cur_streakBestCaptionBitmapRef;
	/**
	 * Caption bitmap and its top-left point for the chosen level. draw reads the point only when
	 * the ref is above zero.
	 */
	private Point cur_streakBestTopLeftDip;
	
	/**
	 * Digit bitmaps for the two rows, set only by init. Until init runs they hold 0, which does no
	 * harm only because draw returns early while bitmapManager is null.
	 */
	private int cur_scoreDigitsBitmapRef; 
	private int cur_bestScoreDigitsBitmapRef;
	
	/**
	 * Slot sets for one, two or three digit values. draw picks a set from the size of the value it
	 * paints. These are the same Point objects as the level fields, not copies, so mutating one
	 * moves that level's digit.
	 */
	private Point cur_scoreDigitPos_1stOf1;
	private Point cur_scoreDigitPos_1stOf2, cur_scoreDigitPos_2ndOf2;
	private Point cur_scoreDigitPos_1stOf3, cur_scoreDigitPos_2ndOf3, cur_scoreDigitPos_3rdOf3;
	
	private Point cur_bestScoreDigitPos_1stOf1;
	private Point cur_bestScoreDigitPos_1stOf2, cur_bestScoreDigitPos_2ndOf2;
	private Point cur_bestScoreDigitPos_1stOf3, cur_bestScoreDigitPos_2ndOf3, cur_bestScoreDigitPos_3rdOf3;
	
	
	
	

	
	
	/**
	 * Fills the digit caches from the starting values of zero, so a new Score has consistent
	 * digits before any count changes. init must still be called before draw paints anything.
	 */
	public Score() {
		calculateDigits(STREAK);
		calculateDigits(STREAK_HIGHEST);
	}
	
	/**
	 * Selects the layout for a level and fetches the BitmapManager singleton; calling it again
	 * switches level. Values 2 to 9 each have their own case, while 1 or any other number,
	 * including 0 and negatives, gets the level 1 layout. Counts and running transitions are kept
	 * across the switch, except for the level 9 reset below.
	 */
	public void init(int level) {
		// draw checks this field for null, so nothing is painted until this line has run.
		bitmapManager = BitmapManager.getInstance();
		this.level = level;
		switch (level) {
			case 2:
				cur_streakBestCaptionBitmapRef = lvl2_streakBestBitmapRef;
				cur_streakBestTopLeftDip = lvl2_streakBestTopLeftDip;
				
				cur_scoreDigitsBitmapRef = lvl2_scoreBitmapRef;
				cur_scoreDigitPos_1stOf1 = lvl2_scoreDigitPos_1stOf1;
				cur_scoreDigitPos_1stOf2 = lvl2_scoreDigitPos_1stOf2;
				cur_scoreDigitPos_2ndOf2 = lvl2_scoreDigitPos_2ndOf2;
				cur_scoreDigitPos_1stOf3 = lvl2_scoreDigitPos_1stOf3;
				cur_scoreDigitPos_2ndOf3 = lvl2_scoreDigitPos_2ndOf3;
				cur_scoreDigitPos_3rdOf3 = lvl2_scoreDigitPos_3rdOf3;
				
				cur_bestScoreDigitsBitmapRef = lvl2_bestScoreBitmapRef;
				cur_bestScoreDigitPos_1stOf1 = lvl2_bestScoreDigitPos_1stOf1;
				cur_bestScoreDigitPos_1stOf2 = lvl2_bestScoreDigitPos_1stOf2;
				cur_bestScoreDigitPos_2ndOf2 = lvl2_bestScoreDigitPos_2ndOf2;
				cur_bestScoreDigitPos_1stOf3 = lvl2_bestScoreDigitPos_1stOf3;
				cur_bestScoreDigitPos_2ndOf3 = lvl2_bestScoreDigitPos_2ndOf3;
				cur_bestScoreDigitPos_3rdOf3 = lvl2_bestScoreDigitPos_3rdOf3;
		        break;
		                 
			case 3:
				cur_streakBestCaptionBitmapRef = lvl3_streakBestBitmapRef;
				cur_streakBestTopLeftDip = lvl3_streakBestTopLeftDip;
				
				cur_scoreDigitsBitmapRef = lvl3_scoreBitmapRef;
				cur_scoreDigitPos_1stOf1 = lvl3_scoreDigitPos_1stOf1;
				cur_scoreDigitPos_1stOf2 = lvl3_scoreDigitPos_1stOf2;
				cur_scoreDigitPos_2ndOf2 = lvl3_scoreDigitPos_2ndOf2;
				cur_scoreDigitPos_1stOf3 = lvl3_scoreDigitPos_1stOf3;
				cur_scoreDigitPos_2ndOf3 = lvl3_scoreDigitPos_2ndOf3;
				cur_scoreDigitPos_3rdOf3 = lvl3_scoreDigitPos_3rdOf3;
				
				cur_bestScoreDigitsBitmapRef = lvl3_bestScoreBitmapRef;
				cur_bestScoreDigitPos_1stOf1 = lvl3_bestScoreDigitPos_1stOf1;
				cur_bestScoreDigitPos_1stOf2 = lvl3_bestScoreDigitPos_1stOf2;
				cur_bestScoreDigitPos_2ndOf2 = lvl3_bestScoreDigitPos_2ndOf2;
				cur_bestScoreDigitPos_1stOf3 = lvl3_bestScoreDigitPos_1stOf3;
				cur_bestScoreDigitPos_2ndOf3 = lvl3_bestScoreDigitPos_2ndOf3;
				cur_bestScoreDigitPos_3rdOf3 = lvl3_bestScoreDigitPos_3rdOf3;
		        break;
		        
			case 4:
				cur_streakBestCaptionBitmapRef = lvl4_streakBestBitmapRef;
				cur_streakBestTopLeftDip = lvl4_streakBestTopLeftDip;
				
				cur_scoreDigitsBitmapRef = lvl4_scoreBitmapRef;
				cur_scoreDigitPos_1stOf1 = lvl4_scoreDigitPos_1stOf1;
				cur_scoreDigitPos_1stOf2 = lvl4_scoreDigitPos_1stOf2;
				cur_scoreDigitPos_2ndOf2 = lvl4_scoreDigitPos_2ndOf2;
				cur_scoreDigitPos_1stOf3 = lvl4_scoreDigitPos_1stOf3;
				cur_scoreDigitPos_2ndOf3 = lvl4_scoreDigitPos_2ndOf3;
				cur_scoreDigitPos_3rdOf3 = lvl4_scoreDigitPos_3rdOf3;

				cur_bestScoreDigitsBitmapRef = lvl4_bestScoreBitmapRef;
				cur_bestScoreDigitPos_1stOf1 = lvl4_bestScoreDigitPos_1stOf1;
				cur_bestScoreDigitPos_1stOf2 = lvl4_bestScoreDigitPos_1stOf2;
				cur_bestScoreDigitPos_2ndOf2 = lvl4_bestScoreDigitPos_2ndOf2;
				cur_bestScoreDigitPos_1stOf3 = lvl4_bestScoreDigitPos_1stOf3;
				cur_bestScoreDigitPos_2ndOf3 = lvl4_bestScoreDigitPos_2ndOf3;
				cur_bestScoreDigitPos_3rdOf3 = lvl4_bestScoreDigitPos_3rdOf3;
	            break;
	                 
			case 5:
				cur_streakBestCaptionBitmapRef = lvl5_streakBestBitmapRef;
				cur_streakBestTopLeftDip = lvl5_streakBestTopLeftDip;
				
				cur_scoreDigitsBitmapRef = lvl5_scoreBitmapRef;
				cur_scoreDigitPos_1stOf1 = lvl5_scoreDigitPos_1stOf1;
				cur_scoreDigitPos_1stOf2 = lvl5_scoreDigitPos_1stOf2;
				cur_scoreDigitPos_2ndOf2 = lvl5_scoreDigitPos_2ndOf2;
				cur_scoreDigitPos_1stOf3 = lvl5_scoreDigitPos_1stOf3;
				cur_scoreDigitPos_2ndOf3 = lvl5_scoreDigitPos_2ndOf3;
				cur_scoreDigitPos_3rdOf3 = lvl5_scoreDigitPos_3rdOf3;
				
				cur_bestScoreDigitsBitmapRef = lvl5_bestScoreBitmapRef;
				cur_bestScoreDigitPos_1stOf1 = lvl5_bestScoreDigitPos_1stOf1;
				cur_bestScoreDigitPos_1stOf2 = lvl5_bestScoreDigitPos_1stOf2;
				cur_bestScoreDigitPos_2ndOf2 = lvl5_bestScoreDigitPos_2ndOf2;
				cur_bestScoreDigitPos_1stOf3 = lvl5_bestScoreDigitPos_1stOf3;
				cur_bestScoreDigitPos_2ndOf3 = lvl5_bestScoreDigitPos_2ndOf3;
				cur_bestScoreDigitPos_3rdOf3 = lvl5_bestScoreDigitPos_3rdOf3;
		        break;
		        
			case 6:
				cur_streakBestCaptionBitmapRef = lvl6_streakBestBitmapRef;
				cur_streakBestTopLeftDip = lvl6_streakBestTopLeftDip;
				
				cur_scoreDigitsBitmapRef = lvl6_scoreBitmapRef;
				cur_scoreDigitPos_1stOf1 = lvl6_scoreDigitPos_1stOf1;
				cur_scoreDigitPos_1stOf2 = lvl6_scoreDigitPos_1stOf2;
				cur_scoreDigitPos_2ndOf2 = lvl6_scoreDigitPos_2ndOf2;
				cur_scoreDigitPos_1stOf3 = lvl6_scoreDigitPos_1stOf3;
				cur_scoreDigitPos_2ndOf3 = lvl6_scoreDigitPos_2ndOf3;
				cur_scoreDigitPos_3rdOf3 = lvl6_scoreDigitPos_3rdOf3;
				
				cur_bestScoreDigitsBitmapRef = lvl6_bestScoreBitmapRef;
				cur_bestScoreDigitPos_1stOf1 = lvl6_bestScoreDigitPos_1stOf1;
				cur_bestScoreDigitPos_1stOf2 = lvl6_bestScoreDigitPos_1stOf2;
				cur_bestScoreDigitPos_2ndOf2 = lvl6_bestScoreDigitPos_2ndOf2;
				cur_bestScoreDigitPos_1stOf3 = lvl6_bestScoreDigitPos_1stOf3;
				cur_bestScoreDigitPos_2ndOf3 = lvl6_bestScoreDigitPos_2ndOf3;
				cur_bestScoreDigitPos_3rdOf3 = lvl6_bestScoreDigitPos_3rdOf3;
		        break;
		        
			case 7:
				cur_streakBestCaptionBitmapRef = lvl7_streakBestBitmapRef;
				cur_streakBestTopLeftDip = lvl7_streakBestTopLeftDip;
				
				cur_scoreDigitsBitmapRef = lvl7_scoreBitmapRef;
				cur_scoreDigitPos_1stOf1 = lvl7_scoreDigitPos_1stOf1;
				cur_scoreDigitPos_1stOf2 = lvl7_scoreDigitPos_1stOf2;
				cur_scoreDigitPos_2ndOf2 = lvl7_scoreDigitPos_2ndOf2;
				cur_scoreDigitPos_1stOf3 = lvl7_scoreDigitPos_1stOf3;
				cur_scoreDigitPos_2ndOf3 = lvl7_scoreDigitPos_2ndOf3;
				cur_scoreDigitPos_3rdOf3 = lvl7_scoreDigitPos_3rdOf3;

				cur_bestScoreDigitsBitmapRef = lvl7_bestScoreBitmapRef;
				cur_bestScoreDigitPos_1stOf1 = lvl7_bestScoreDigitPos_1stOf1;
				cur_bestScoreDigitPos_1stOf2 = lvl7_bestScoreDigitPos_1stOf2;
				cur_bestScoreDigitPos_2ndOf2 = lvl7_bestScoreDigitPos_2ndOf2;
				cur_bestScoreDigitPos_1stOf3 = lvl7_bestScoreDigitPos_1stOf3;
				cur_bestScoreDigitPos_2ndOf3 = lvl7_bestScoreDigitPos_2ndOf3;
				cur_bestScoreDigitPos_3rdOf3 = lvl7_bestScoreDigitPos_3rdOf3;
		        break;
		        
			case 8:
				cur_streakBestCaptionBitmapRef = lvl8_streakBestBitmapRef;
				cur_streakBestTopLeftDip = lvl8_streakBestTopLeftDip;
				
				cur_scoreDigitsBitmapRef = lvl8_scoreBitmapRef;
				cur_scoreDigitPos_1stOf1 = lvl8_scoreDigitPos_1stOf1;
				cur_scoreDigitPos_1stOf2 = lvl8_scoreDigitPos_1stOf2;
				cur_scoreDigitPos_2ndOf2 = lvl8_scoreDigitPos_2ndOf2;
				cur_scoreDigitPos_1stOf3 = lvl8_scoreDigitPos_1stOf3;
				cur_scoreDigitPos_2ndOf3 = lvl8_scoreDigitPos_2ndOf3;
				cur_scoreDigitPos_3rdOf3 = lvl8_scoreDigitPos_3rdOf3;
				
				cur_bestScoreDigitsBitmapRef = lvl8_bestScoreBitmapRef;
				cur_bestScoreDigitPos_1stOf1 = lvl8_bestScoreDigitPos_1stOf1;
				cur_bestScoreDigitPos_1stOf2 = lvl8_bestScoreDigitPos_1stOf2;
				cur_bestScoreDigitPos_2ndOf2 = lvl8_bestScoreDigitPos_2ndOf2;
				cur_bestScoreDigitPos_1stOf3 = lvl8_bestScoreDigitPos_1stOf3;
				cur_bestScoreDigitPos_2ndOf3 = lvl8_bestScoreDigitPos_2ndOf3;
				cur_bestScoreDigitPos_3rdOf3 = lvl8_bestScoreDigitPos_3rdOf3;
		        break;
		        
			case 9:
				cur_streakBestCaptionBitmapRef = lvl9_streakBestBitmapRef;
				cur_streakBestTopLeftDip = lvl9_streakBestTopLeftDip;
				
				cur_scoreDigitsBitmapRef = lvl9_scoreBitmapRef;
				cur_scoreDigitPos_1stOf1 = lvl9_scoreDigitPos_1stOf1;
				cur_scoreDigitPos_1stOf2 = lvl9_scoreDigitPos_1stOf2;
				cur_scoreDigitPos_2ndOf2 = lvl9_scoreDigitPos_2ndOf2;
				cur_scoreDigitPos_1stOf3 = lvl9_scoreDigitPos_1stOf3;
				cur_scoreDigitPos_2ndOf3 = lvl9_scoreDigitPos_2ndOf3;
				cur_scoreDigitPos_3rdOf3 = lvl9_scoreDigitPos_3rdOf3;
				
				cur_bestScoreDigitsBitmapRef = lvl9_bestScoreBitmapRef;
				cur_bestScoreDigitPos_1stOf1 = lvl9_bestScoreDigitPos_1stOf1;
				cur_bestScoreDigitPos_1stOf2 = lvl9_bestScoreDigitPos_1stOf2;
				cur_bestScoreDigitPos_2ndOf2 = lvl9_bestScoreDigitPos_2ndOf2;
				cur_bestScoreDigitPos_1stOf3 = lvl9_bestScoreDigitPos_1stOf3;
				cur_bestScoreDigitPos_2ndOf3 = lvl9_bestScoreDigitPos_2ndOf3;
				cur_bestScoreDigitPos_3rdOf3 = lvl9_bestScoreDigitPos_3rdOf3;
				
				// Only level 9 clears the current streak on entry and recomputes its digits.
				// prevStreak and the best score keep their values, and no transition starts.
				curStreak = 0;
				calculateDigits(STREAK);
		        break;
		        
		        
			// Level 1 and every level number without its own case end up here.
			default:
				cur_streakBestCaptionBitmapRef = lvl1_streakBestBitmapRef;
				cur_streakBestTopLeftDip = lvl1_streakBestTopLeftDip;
				
				cur_scoreDigitsBitmapRef = lvl1_scoreBitmapRef;
				cur_scoreDigitPos_1stOf1 = lvl1_scoreDigitPos_1stOf1;
				cur_scoreDigitPos_1stOf2 = lvl1_scoreDigitPos_1stOf2;
				cur_scoreDigitPos_2ndOf2 = lvl1_scoreDigitPos_2ndOf2;
				cur_scoreDigitPos_1stOf3 = lvl1_scoreDigitPos_1stOf3;
				cur_scoreDigitPos_2ndOf3 = lvl1_scoreDigitPos_2ndOf3;
				cur_scoreDigitPos_3rdOf3 = lvl1_scoreDigitPos_3rdOf3;
				
				cur_bestScoreDigitsBitmapRef = lvl1_bestScoreBitmapRef;
				cur_bestScoreDigitPos_1stOf1 = lvl1_bestScoreDigitPos_1stOf1;
				cur_bestScoreDigitPos_1stOf2 = lvl1_bestScoreDigitPos_1stOf2;
				cur_bestScoreDigitPos_2ndOf2 = lvl1_bestScoreDigitPos_2ndOf2;
				cur_bestScoreDigitPos_1stOf3 = lvl1_bestScoreDigitPos_1stOf3;
				cur_bestScoreDigitPos_2ndOf3 = lvl1_bestScoreDigitPos_2ndOf3;
				cur_bestScoreDigitPos_3rdOf3 = lvl1_bestScoreDigitPos_3rdOf3;
		        break;
                 
		}
		
	}

	/**
	 * Copies the old value into prevStreak and, when shouldReset is true, drops the streak to 0;
	 * with false the streak keeps its value. No transition flag is set, so the digits switch at
	 * once. If a transition from incrementStreak is still running, its outgoing half now shows the
	 * value from before this call.
	 */
	public void resetStreak(boolean shouldReset) {
		prevStreak = curStreak;
		if(shouldReset) {
			curStreak = 0;
		}
		calculateDigits(STREAK);
	}
	
	/**
	 * Adds one to the streak and starts a transition from the old value to the new one. When the
	 * new value beats the best, the best moves with it and gets its own transition from the old
	 * best. The frame counter is not reset, so a call during a running transition continues from
	 * the current frame instead of restarting. Example: streak 9 and best 9 become streak 10 and
	 * best 10, with prevStreak 9 and prevHighestStreak 9, and draw moves from the one-digit slot
	 * to the two-digit pair.
	 */
	public void incrementStreak() {
		prevStreak = curStreak;
		curStreak++;
		streakAnimationIsInProgress = true;
		// The test is strictly greater, so equalling the best does not change it or animate it.
		if(curStreak > highestStreak) {
			prevHighestStreak = highestStreak;
			highestStreak = curStreak;
			bestStreakAnimationIsInProgress = true;
			calculateDigits(STREAK_HIGHEST);
		}
		calculateDigits(STREAK);
	}

	public int getStreak() {
		return curStreak;
	}
	
	/**
	 * Sets the streak without touching prevStreak, highestStreak or any transition. A value above
	 * the best does not raise the best.
	 */
	public void setStreak(int newStreak) {
		curStreak = newStreak;
		calculateDigits(STREAK);
	}
	
	public int getHighestStreak() {
		return highestStreak;
	}
	
	/**
	 * Replaces the best without animation and without updating prevHighestStreak. It can also
	 * lower the best, and later incrementStreak calls compare against the new value.
	 */
	public void setHighestStreak(int highestStreak) {
		this.highestStreak = highestStreak;
		calculateDigits(STREAK_HIGHEST);
	}
	
	/**
	 * Splits a count into its last three decimal digits by modulo and division. For 257: ones 257
	 * % 10 = 7, tens (257 % 100) / 10 = 5, hundreds (257 % 1000) / 100 = 2. Digits above the
	 * hundreds are dropped, so 1257 draws as 257. Each call recomputes both the current and the
	 * previous value of the chosen score.
	 */
	private void calculateDigits(int whichScore) {
		if(whichScore == STREAK) {
			curStreak_OnesDigit = curStreak % 10;
			curStreak_TensDigit = (curStreak % 100) / 10;
			curStreak_HundredsDigit = (curStreak % 1000) / 100;
			
			prevStreak_OnesDigit = prevStreak % 10;
			prevStreak_TensDigit = (prevStreak % 100) / 10;
			prevStreak_HundredsDigit = (prevStreak % 1000) / 100;
		} else if(whichScore == STREAK_HIGHEST) {
			highStreak_OnesDigit = highestStreak % 10;
			highStreak_TensDigit = (highestStreak % 100) / 10;
			highStreak_HundredsDigit = (highestStreak % 1000) / 100;
			
			prevHighStreak_OnesDigit = prevHighestStreak % 10;
			prevHighStreak_TensDigit = (prevHighestStreak % 100) / 10;
			prevHighStreak_HundredsDigit = (prevHighestStreak % 1000) / 100;
		}
	}
	
	
	
	/**
	 * Paints the caption (if the level has one), then the streak row, then the best row. Each row
	 * is either a transition frame or static digits. Every call advances a running transition by
	 * one frame, so how long the transition lasts on screen depends on how often draw is called.
	 */
	public void draw(Canvas canvas) {
		if(bitmapManager != null) {
			
			// The ref is checked before the point is read, so the null caption points of the
			// levels are never dereferenced.
			if(cur_streakBestCaptionBitmapRef > 0) {
				bitmapManager.drawBitmap(
						canvas, 
						cur_streakBestCaptionBitmapRef, 
						cur_streakBestTopLeftDip.x, 
						cur_streakBestTopLeftDip.y
				);
			}
			
			// The counter goes up before anything is painted, so the first transition frame uses 1
			// and the 36th is the last. On the call where the counter reaches 37, both flags drop
			// and that same call paints static digits.
			if(streakAnimationIsInProgress) {
				curScoreAnimationFrameCount++;
				if(curScoreAnimationFrameCount > scoreAnimationTotalPartsCount) {
					streakAnimationIsInProgress = false;
					bestStreakAnimationIsInProgress = false;
					curScoreAnimationFrameCount = 0;
				}
			}
			
			// The slot set for the new value and the slot set for the old value are chosen
			// separately. Going from 9 to 10, the outgoing 9 uses the one-digit slot while the
			// incoming 1 and 0 use the two-digit pair.
			if(streakAnimationIsInProgress) {
				// New digits roll in from the bottom while the previous ones roll out at the top
				if(curStreak > 99) {
					// Each incoming digit is passed with its slot point, the number of elapsed
					// frames as its part count, and the 36 total.
					bitmapManager.drawBitmapFrameBottomPart(
								canvas, 
								cur_scoreDigitsBitmapRef, 
								curStreak_HundredsDigit, 
								cur_scoreDigitPos_1stOf3, 
								curScoreAnimationFrameCount,
								scoreAnimationTotalPartsCount 
							);
					bitmapManager.drawBitmapFrameBottomPart(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							curStreak_TensDigit, 
							cur_scoreDigitPos_2ndOf3, 
							curScoreAnimationFrameCount,
							scoreAnimationTotalPartsCount 
						);
					bitmapManager.drawBitmapFrameBottomPart(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							curStreak_OnesDigit, 
							cur_scoreDigitPos_3rdOf3, 
							curScoreAnimationFrameCount,
							scoreAnimationTotalPartsCount 
						);
				} else if(curStreak > 9) {
					bitmapManager.drawBitmapFrameBottomPart(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							curStreak_TensDigit, 
							cur_scoreDigitPos_1stOf2, 
							curScoreAnimationFrameCount,
							scoreAnimationTotalPartsCount 
						);
					bitmapManager.drawBitmapFrameBottomPart(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							curStreak_OnesDigit, 
							cur_scoreDigitPos_2ndOf2, 
							curScoreAnimationFrameCount,
							scoreAnimationTotalPartsCount 
						);
				} else {
					bitmapManager.drawBitmapFrameBottomPart(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							curStreak_OnesDigit, 
							cur_scoreDigitPos_1stOf1, 
							curScoreAnimationFrameCount,
							scoreAnimationTotalPartsCount 
						);
				}
				
				// The outgoing digits get the frames the incoming ones have not used yet. At frame
				// 10 the new digits use 10 of 36 and the old ones 26, ending at 36 and 0.
				int topPartsCount = scoreAnimationTotalPartsCount - curScoreAnimationFrameCount;
				
				if(prevStreak > 99) {
					// Outgoing digits are painted after the incoming ones, in the same bitmap and
					// slot points, using the remaining part count.
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							prevStreak_HundredsDigit, 
							cur_scoreDigitPos_1stOf3, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							prevStreak_TensDigit, 
							cur_scoreDigitPos_2ndOf3, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							prevStreak_OnesDigit, 
							cur_scoreDigitPos_3rdOf3, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
				} else if(prevStreak > 9) {
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							prevStreak_TensDigit, 
							cur_scoreDigitPos_1stOf2, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							prevStreak_OnesDigit, 
							cur_scoreDigitPos_2ndOf2, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
				} else {
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							prevStreak_OnesDigit, 
							cur_scoreDigitPos_1stOf1, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
				}
			} else {
				// Static digits: values over 99 use all three slots, 10 to 99 use the pair, and
				// anything below 10 uses the single slot.
				if(curStreak > 99) {
					// Plain variant without part counts, used when no transition is running.
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							curStreak_HundredsDigit, 
							cur_scoreDigitPos_1stOf3);
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							curStreak_TensDigit, 
							cur_scoreDigitPos_2ndOf3);
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							curStreak_OnesDigit, 
							cur_scoreDigitPos_3rdOf3);
				} else if(curStreak > 9) {
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							curStreak_TensDigit, 
							cur_scoreDigitPos_1stOf2);
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							curStreak_OnesDigit, 
							cur_scoreDigitPos_2ndOf2);
				} else {
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_scoreDigitsBitmapRef, 
							curStreak_OnesDigit, 
							cur_scoreDigitPos_1stOf1);
				}
			}
			
			// The best row reads the same counter as the streak row, so it only advances while the
			// streak transition runs. Both flags are cleared on the same call, so the best row's
			// transition never outlasts the streak row's.
			if(bestStreakAnimationIsInProgress) {
				// The incoming layout comes from highestStreak; a new best of 100 uses the three
				// slots.
				if(highestStreak > 99) {
					bitmapManager.drawBitmapFrameBottomPart(
								canvas, 
								cur_bestScoreDigitsBitmapRef, 
								highStreak_HundredsDigit, 
								cur_bestScoreDigitPos_1stOf3, 
								curScoreAnimationFrameCount,
								scoreAnimationTotalPartsCount 
							);
					bitmapManager.drawBitmapFrameBottomPart(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							highStreak_TensDigit, 
							cur_bestScoreDigitPos_2ndOf3, 
							curScoreAnimationFrameCount,
							scoreAnimationTotalPartsCount 
						);
					bitmapManager.drawBitmapFrameBottomPart(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							highStreak_OnesDigit, 
							cur_bestScoreDigitPos_3rdOf3, 
							curScoreAnimationFrameCount,
							scoreAnimationTotalPartsCount 
						);
				} else if(highestStreak > 9) {
					bitmapManager.drawBitmapFrameBottomPart(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							highStreak_TensDigit, 
							cur_bestScoreDigitPos_1stOf2, 
							curScoreAnimationFrameCount,
							scoreAnimationTotalPartsCount 
						);
					bitmapManager.drawBitmapFrameBottomPart(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							highStreak_OnesDigit, 
							cur_bestScoreDigitPos_2ndOf2, 
							curScoreAnimationFrameCount,
							scoreAnimationTotalPartsCount 
						);
				} else {
					bitmapManager.drawBitmapFrameBottomPart(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							highStreak_OnesDigit, 
							cur_bestScoreDigitPos_1stOf1, 
							curScoreAnimationFrameCount,
							scoreAnimationTotalPartsCount 
						);
				}
				
				// Same split as for the streak: the outgoing best gets 36 minus the current frame.
				int topPartsCount = scoreAnimationTotalPartsCount - curScoreAnimationFrameCount;
				
				// The outgoing layout comes from prevHighestStreak itself. A best going from 99 to
				// 100 paints the old 99 in the pair and the new 100 in the three slots.
				if(prevHighestStreak > 99) {
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							prevHighStreak_HundredsDigit, 
							cur_bestScoreDigitPos_1stOf3, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							prevHighStreak_TensDigit, 
							cur_bestScoreDigitPos_2ndOf3, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							prevHighStreak_OnesDigit, 
							cur_bestScoreDigitPos_3rdOf3, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
				} else if(prevHighestStreak > 9) {
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							prevHighStreak_TensDigit, 
							cur_bestScoreDigitPos_1stOf2, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							prevHighStreak_OnesDigit, 
							cur_bestScoreDigitPos_2ndOf2, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
				} else {
					bitmapManager.drawBitmapFrameTopPart(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							prevHighStreak_OnesDigit, 
							cur_bestScoreDigitPos_1stOf1, 
							topPartsCount,
							scoreAnimationTotalPartsCount 
						);
				}
			} else {
				// Static best digits, laid out by the same size rule as the streak row but with
				// the best score bitmap and slots.
				if(highestStreak > 99) {
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							highStreak_HundredsDigit, 
							cur_bestScoreDigitPos_1stOf3);
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							highStreak_TensDigit, 
							cur_bestScoreDigitPos_2ndOf3);
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							highStreak_OnesDigit, 
							cur_bestScoreDigitPos_3rdOf3);
				} else if(highestStreak > 9) {
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							highStreak_TensDigit, 
							cur_bestScoreDigitPos_1stOf2);
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							highStreak_OnesDigit, 
							cur_bestScoreDigitPos_2ndOf2);
				} else {
					bitmapManager.drawBitmapFrame(
							canvas, 
							cur_bestScoreDigitsBitmapRef, 
							highStreak_OnesDigit, 
							cur_bestScoreDigitPos_1stOf1);
				}
			}
		}
	}

}
