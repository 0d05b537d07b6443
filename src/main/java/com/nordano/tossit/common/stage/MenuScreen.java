/*
 * Draws and drives the game's start menu, which has three screens: the main icon grid, a settings
 * page with three on/off switches, and a level picker spread over up to three pages. The owner
 * calls init once to read bitmap sizes and build pixel touch rectangles. It then calls draw every
 * frame and tap and tapUp on finger down and up. tap records the touch point and highlights the
 * icon under it, and tapUp acts only when the release lands in the same rectangle as the press.
 * Choosing a level writes Settings.level and hides the menu through setVisible, which also
 * switches sound, ad network and the game entry animation; other actions pause the game thread and
 * post a message ID to its main thread handler.
 */
package com.nordano.tossit.common.stage;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.nordano.tossit.common.utils.SoundManager;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.graphics.BitmapManager;
import com.nordano.tossit.wqq.GameSurfaceView;
import com.nordano.tossit.wqq.MainGameLoopThread;
import com.nordano.tossit.wqq.PlayGameActivity;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;
import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;

/**
 * The Class MenuScreen.
 *
 * Starts from MENU STATE (main menu)
 *
 * States description:
 *
 * MENU - main menu with all the icons
 * SETTINGS - sound, vibrate and wind speed digits switches
 * LEVELS - entering this state means we want to choose a level before we start the game
 */

public class MenuScreen {

    /*
     * STATES
     */

    /** The Constant STATE_MAIN_MENU. */
    public static final int STATE_MAIN_MENU = 0;
    /**
     * State codes kept in curMenuState; draw, tap and tapUp each switch on them, and any other
     * value makes all three do nothing.
     */
    public static final int STATE_SETTINGS = 1;
    public static final int STATE_LEVELS = 2;

    /** The Sound manager. */
    private SoundManager soundManager;

    /** The Bitmap manager. */
    private BitmapManager bitmapManager;

    /** The game view. */
    private WeakReference<GameSurfaceView> gameView;

    /** The game thread. */
    private WeakReference<MainGameLoopThread> gameThread;


    /** Main menu icon rectangles. */
    private Rect playButtonRectInPix;
    /**
     * Like playButtonRectInPix, these main menu touch rectangles are built in pixels only by init
     * and stay null until it has run.
     */
    private Rect fullVersionButtonRectInPix;
    private Rect challengeButtonRectInPix;
    private Rect topScoresButtonRectInPix;
    private Rect profileButtonRectInPix;
    private Rect helpButtonRectInPix;
    private Rect settingsButtonRectInPix;
    private Rect smileyadsRectInPix;

    /** Settings rectangles. */
    private Rect soundButtonRectInPix;
    /**
     * Settings page touch rectangles in pixels, also filled only by init; the back arrow one is
     * separate from levelsBackArrowRectInPix even though both sit at the same dip position.
     */
    private Rect vibrateButtonRectInPix;
    private Rect windSpeedButtonRectInPix;
    private Rect backArrowRectInPix;

    /** Settings data. */
    private boolean soundOn = Settings.soundOn;
    /**
     * Copies of the global flags taken once when the menu is constructed; draw shows these copies,
     * and settingsCheck flips each copy and writes it back to Settings so the two stay equal for
     * changes made here.
     */
    private boolean vibrateOn = Settings.vibrateOn;
    /**
     * A change to Settings.windSpeedDigitsOn made elsewhere after construction is not seen by the
     * settings page, which draws from this copy.
     */
    private boolean windSpeedDigitsOn = Settings.windSpeedDigitsOn;

    /** Menu background. */
    private int bgRef = R.drawable.menu_bg_hdpi;


    /** The visible. */
    private boolean visible = true;

    /** Current menu state. */
    private int curMenuState = STATE_MAIN_MENU;

    /** The last touch down. */
    private Point lastTouchDown = new Point();


    // MAIN MENU ICONS

    // PLAY ICON
    private final int playButtonRefUnpressed = R.drawable.btn_play1_hdpi;
    /**
     * Each icon has an unpressed and a pressed bitmap; mainIconsCheck swaps the matching
     * RefCurrent to pressed on touch down, tapUp puts all of them back, and draw always paints
     * RefCurrent.
     */
    private final int playButtonRefPressed = R.drawable.btn_play2_hdpi;
    /**
     * init also reads the play button size from this field, so the pressed bitmap's size would be
     * used if init ran while play is held down.
     */
    private int playButtonRefCurrent = playButtonRefUnpressed;
    /**
     * Drawing passes this dip point to drawBitmap, while touch tests use the pixel point on the
     * next line; moving an icon means changing the dip value, and the pixel copy follows only
     * because it is derived from it.
     */
    private final Point playButtonTopLeftDip = new Point(48, 95);
    /**
     * Converted in a field initializer, so the StatUtils conversion runs when MenuScreen is
     * constructed and uses whatever screen values StatUtils holds at that moment; later changes
     * there are not picked up.
     */
    private final Point playButtonTopLeftPix = new Point(StatUtils.dipToArdp_X(playButtonTopLeftDip.x), StatUtils.dipToArdp_Y(playButtonTopLeftDip.y));
    // Play icon text
    private final int playTextRef = R.drawable.menu_text_play_hdpi;
    /**
     * Labels have only a dip position and no touch rectangle, so tapping a label does nothing
     * unless it overlaps its icon's rectangle.
     */
    private final Point playTextTopLeftDip = new Point(78, 82);

    // FULL VERSION ICON
    private final int fullVersionButtonRefUnpressed = R.drawable.btn_upgrade1_hdpi;
    private final int fullVersionButtonRefPressed = R.drawable.btn_upgrade2_hdpi;
    private int fullVersionButtonRefCurrent = fullVersionButtonRefUnpressed;
    /**
     * Same row as play (y 95 dip); together with play these two form the top row of the main menu.
     */
    private final Point fullVersionButtonTopLeftDip = new Point(171,95);
    private final Point fullVersionButtonTopLeftPix = new Point(StatUtils.dipToArdp_X(fullVersionButtonTopLeftDip.x), StatUtils.dipToArdp_Y(fullVersionButtonTopLeftDip.y));
    // Full version icon text
    private final int fullVersionTextRef = R.drawable.menu_text_go_pro_hdpi;
    private final Point fullVersionTextTopLeftDip = new Point(188, 80);

    // CHALLENGE ICON
    private final int challengeButtonRefUnpressed = R.drawable.btn_challenge1_hdpi;
    private final int challengeButtonRefPressed = R.drawable.btn_challenge2_hdpi;
    private int challengeButtonRefCurrent = challengeButtonRefUnpressed;
    /**
     * Middle row at y 230 dip with three columns at x 0, 110 and 220 dip; profile and top scores
     * below share this row.
     */
    private final Point challengeButtonTopLeftDip = new Point(0, 230);
    private final Point challengeButtonTopLeftPix = new Point(StatUtils.dipToArdp_X(challengeButtonTopLeftDip.x), StatUtils.dipToArdp_Y(challengeButtonTopLeftDip.y));
    // Challenge icon text
    private final int challengeTextRef = R.drawable.menu_text_challenge_hdpi;
    private final Point challengeTextTopLeftDip = new Point(10, 216);

    // TOP SCORES ICON
    private final int topScoresButtonRefUnpressed = R.drawable.btn_high_scores1_hdpi;
    private final int topScoresButtonRefPressed = R.drawable.btn_high_scores2_hdpi;
    private int topScoresButtonRefCurrent = topScoresButtonRefUnpressed;
    private final Point topScoresButtonTopLeftDip = new Point(110, 230);
    private final Point topScoresButtonTopLeftPix = new Point(StatUtils.dipToArdp_X(topScoresButtonTopLeftDip.x), StatUtils.dipToArdp_Y(topScoresButtonTopLeftDip.y));
    // Top scores icon text
    private final int topScoresTextRef = R.drawable.menu_text_top_scores_hdpi;
    private final Point topScoresTextTopLeftDip = new Point(113, 216);

    // PROFILE ICON
    private final int profileButtonRefUnpressed = R.drawable.btn_profile1_hdpi;
    private final int profileButtonRefPressed = R.drawable.btn_profile2_hdpi;
    private int profileButtonRefCurrent = profileButtonRefUnpressed;
    private final Point profileButtonTopLeftDip = new Point(220, 230);
    private final Point profileButtonTopLeftPix = new Point(StatUtils.dipToArdp_X(profileButtonTopLeftDip.x), StatUtils.dipToArdp_Y(profileButtonTopLeftDip.y));
    // Profile icon text
    private final int profileTextRef = R.drawable.menu_text_profile_hdpi;
    private final Point profileTextTopLeftDip = new Point(238,216);

    // HELP ICON
    private final int helpButtonRefUnpressed = R.drawable.btn_help1_hdpi;
    private final int helpButtonRefPressed = R.drawable.btn_help2_hdpi;
    private int helpButtonRefCurrent = helpButtonRefUnpressed;
    /**
     * Bottom row at y 352 dip uses the left and right columns; the middle column at x 110 is where
     * the settings and levels back arrows are drawn.
     */
    private final Point helpButtonTopLeftDip = new Point(0,352);
    private final Point helpButtonTopLeftPix = new Point(StatUtils.dipToArdp_X(helpButtonTopLeftDip.x), StatUtils.dipToArdp_Y(helpButtonTopLeftDip.y));
    // Help icon text
    private final int helpTextRef = R.drawable.menu_text_help_hdpi;
    private final Point helpTextTopLeftDip = new Point(33,339);

    // SETTINGS ICON
    private final int settingsButtonRefUnpressed = R.drawable.btn_settings1_hdpi;
    private final int settingsButtonRefPressed = R.drawable.btn_settings2_hdpi;
    private int settingsButtonRefCurrent = settingsButtonRefUnpressed;
    private final Point settingsButtonTopLeftDip = new Point(220, 352);
    private final Point settingsButtonTopLeftPix = new Point(StatUtils.dipToArdp_X(settingsButtonTopLeftDip.x), StatUtils.dipToArdp_Y(settingsButtonTopLeftDip.y));
    // Settings icon text
    private final int settingsTextRef = R.drawable.menu_text_settings_hdpi;
    private final Point settingsTextTopLeftDip = new Point(231,339);


    // SETTINGS SCREEN

    // SETTINGS SCREEN CAPTION
    private final int settingsScreenCaptionTextRef = R.drawable.settings_menu_text_settings_hdpi;
    /**
     * Caption for the settings page, drawn at the top and never hit-tested.
     */
    private final Point settingsScreenCaptionTextTopLeftDip = new Point(69, 99);

    // SOUND
    private final int onButtonRef = R.drawable.btn_on_hdpi;
    /**
     * Each switch is drawn with the on or off bitmap according to its flag, but init sizes all
     * three switch rectangles from the on bitmap whichever one is showing.
     */
    private final int offButtonRef = R.drawable.btn_off_hdpi;
    /**
     * Switch row at y 211 dip in the same three columns (0, 110, 220) as the main menu; labels sit
     * above it at y 192.
     */
    private final Point soundButtonTopLeftDip = new Point(0, 211);
    private final Point soundButtonTopLeftPix = new Point(StatUtils.dipToArdp_X(soundButtonTopLeftDip.x), StatUtils.dipToArdp_Y(soundButtonTopLeftDip.y));
    private final int soundTextRef = R.drawable.settings_menu_text_sound_hdpi;
    private final Point soundTextTopLeftDip = new Point(28, 192);

    // VIBRATE
    private final Point vibrateButtonTopLeftDip = new Point(110, 211);
    private final Point vibrateButtonTopLeftPix = new Point(StatUtils.dipToArdp_X(vibrateButtonTopLeftDip.x), StatUtils.dipToArdp_Y(vibrateButtonTopLeftDip.y));
    private final int vibrateTextRef = R.drawable.settings_menu_text_vibrate_hdpi;
    private final Point vibrateTextTopLeftDip = new Point(132, 192);

    // WIND SPEED DIGITS
    private final Point windSpeedButtonTopLeftDip = new Point(220,211);
    private final Point windSpeedButtonTopLeftPix = new Point(StatUtils.dipToArdp_X(windSpeedButtonTopLeftDip.x), StatUtils.dipToArdp_Y(windSpeedButtonTopLeftDip.y));
    private final int windSpeedTextRef = R.drawable.settings_menu_text_wind_speed_hdpi;
    private final Point windSpeedTextTopLeftDip = new Point(226, 192);

    // BACK ARROW
    private final int backArrowRefUnpressed = R.drawable.btn_back1_hdpi;
    private final int backArrowRefPressed = R.drawable.btn_back2_hdpi;
    /**
     * Shared by the settings back arrow and the levels back arrow, so pressing one highlights the
     * image used by both; settingsCheck, levelsCheck and tapUp reset it.
     */
    private int backArrowRefCurrent = backArrowRefUnpressed;
    /**
     * Same dip position as levelsBackArrowTopLeftDip, so the two back arrow rectangles cover the
     * same area.
     */
    private final Point backArrowTopLeftDip = new Point(110,352);
    private final Point backArrowTopLeftPix = new Point(StatUtils.dipToArdp_X(backArrowTopLeftDip.x), StatUtils.dipToArdp_Y(backArrowTopLeftDip.y));


    // LEVELS

    // LEVELS SCREEN CAPTION
    private final int levelsScreenCaptionTextRef = R.drawable.menu_levels_hdpi;
    /**
     * Caption for the level picker, drawn on every levels page.
     */
    private final Point levelsScreenCaptionTextTopLeftDip = new Point(100, 99);

    // LVL1, LVL2, LVL3 AND LVL4 ICONS
    private final int lvl1ButtonRefUnpressed = R.drawable.menu_lvl1_unpressed_hdpi;
    /**
     * Levels 1 to 4 give their dip positions to four fixed slots in a 2x2 grid at (50,150),
     * (170,150), (50,260) and (170,260); every page draws into these slots and the slot rectangles
     * are hit-tested, not the level numbers.
     */
    private final int lvl1ButtonRefPressed =   R.drawable.menu_lvl1_pressed_hdpi;
    private int lvl1ButtonRefCurrent =         lvl1ButtonRefUnpressed;
    private final Point lvl1ButtonTopLeftDip =            new Point(50, 150);
    /**
     * Pixel copy of slot 1 that init uses to build lvl1ButtonRectInPix; slots 2 to 4 follow the
     * same pattern below.
     */
    private final Point lvl1ButtonTopLeftPix =  new Point(StatUtils.dipToArdp_X(lvl1ButtonTopLeftDip.x), StatUtils.dipToArdp_Y(lvl1ButtonTopLeftDip.y));

    private final int lvl2ButtonRefUnpressed = R.drawable.menu_lvl2_unpressed_hdpi;
    private final int lvl2ButtonRefPressed =   R.drawable.menu_lvl2_pressed_hdpi;
    private int lvl2ButtonRefCurrent =         lvl2ButtonRefUnpressed;
    /**
     * Slot 2 position; on page 1 this slot shows level 9, not level 2, and tapUp maps it to
     * Settings.level 9.
     */
    private final Point lvl2ButtonTopLeftDip =            new Point(170, 150);
    private final Point lvl2ButtonTopLeftPix =  new Point(StatUtils.dipToArdp_X(lvl2ButtonTopLeftDip.x), StatUtils.dipToArdp_Y(lvl2ButtonTopLeftDip.y));

    private final int lvl3ButtonRefUnpressed = R.drawable.menu_lvl3_unpressed_hdpi;
    private final int lvl3ButtonRefPressed =   R.drawable.menu_lvl3_pressed_hdpi;
    private int lvl3ButtonRefCurrent =         lvl3ButtonRefUnpressed;
    private final Point lvl3ButtonTopLeftDip =            new Point(50, 260);
    private final Point lvl3ButtonTopLeftPix =  new Point(StatUtils.dipToArdp_X(lvl3ButtonTopLeftDip.x), StatUtils.dipToArdp_Y(lvl3ButtonTopLeftDip.y));

    private final int lvl4ButtonRefUnpressed = R.drawable.menu_lvl4_unpressed_hdpi;
    private final int lvl4ButtonRefPressed =   R.drawable.menu_lvl4_pressed_hdpi;
    private int lvl4ButtonRefCurrent =         lvl4ButtonRefUnpressed;
    private final Point lvl4ButtonTopLeftDip =            new Point(170, 260);
    private final Point lvl4ButtonTopLeftPix =  new Point(StatUtils.dipToArdp_X(lvl4ButtonTopLeftDip.x), StatUtils.dipToArdp_Y(lvl4ButtonTopLeftDip.y));

    // Levels 5-8
    private final int lvl5ButtonRefUnpressed = R.drawable.menu_lvl5_unpressed_hdpi;
    /**
     * Levels 5 to 8 have no positions of their own; page 2 draws them in slots 1 to 4 in order.
     */
    private final int lvl5ButtonRefPressed =   R.drawable.menu_lvl5_pressed_hdpi;
    private int lvl5ButtonRefCurrent =         lvl5ButtonRefUnpressed;

    private final int lvl6ButtonRefUnpressed = R.drawable.menu_lvl6_unpressed_wqq_hdpi;
    /**
     * Level 6 and level 8 use their own drawable pair but otherwise follow the same
     * pressed/unpressed swap as the others.
     */
    private final int lvl6ButtonRefPressed =   R.drawable.menu_lvl6_pressed_wqq_hdpi;
    private int lvl6ButtonRefCurrent =         lvl6ButtonRefUnpressed;

    private final int lvl7ButtonRefUnpressed = R.drawable.menu_lvl7_unpressed_hdpi;
    private final int lvl7ButtonRefPressed =   R.drawable.menu_lvl7_pressed_hdpi;
    private int lvl7ButtonRefCurrent =         lvl7ButtonRefUnpressed;

    private final int lvl8ButtonRefUnpressed = R.drawable.menu_lvl8_unpressed_wqq_hdpi;
    private final int lvl8ButtonRefPressed =   R.drawable.menu_lvl8_pressed_wqq_hdpi;
    private int lvl8ButtonRefCurrent =         lvl8ButtonRefUnpressed;

    // Lastly level 9
    private final int lvl9ButtonRefUnpressed = R.drawable.menu_lvl9_unpressed_hdpi;
    /**
     * Level 9 is drawn in slot 2 on page 1, and levelsCheck highlights it when that slot is
     * pressed on page 1.
     */
    private final int lvl9ButtonRefPressed =   R.drawable.menu_lvl9_pressed_hdpi;
    private int lvl9ButtonRefCurrent =         lvl9ButtonRefUnpressed;

    // BACK ARROW
    private final Point levelsBackArrowTopLeftDip = new Point(110,352);
    /**
     * Pixel copy used by init for levelsBackArrowRectInPix, sized from the same back arrow bitmap
     * as the settings page arrow.
     */
    private final Point levelsBackArrowTopLeftPix = new Point(StatUtils.dipToArdp_X(levelsBackArrowTopLeftDip.x), StatUtils.dipToArdp_Y(levelsBackArrowTopLeftDip.y));

    // GAME ENTRY ANIMATION helping stuff
    private boolean gameEntryAnimationIsInProgress = false;
    /**
     * Set to true by setVisible(false, ...) and counted up by incrementGameEntryAnimationOffset in
     * 32 dip steps; the offset is only read through the getter.
     */
    private int curGameEntryAnimationOffsetDip = 0;
    /**
     * With a step of 32 and a limit test of greater than 320, the offset goes 32, 64, ... 320 over
     * ten calls and the eleventh call reaches 352, resets to 0 and ends the animation.
     */
    private final int GAME_ENTRY_ANIMATION_OFFSET_STEP_DIP = 32;

    // For swiping between menu pages
    // when state is STATE_LEVELS
    // CAN BE 1, 2 or 3
    private int levelsPage = 1;

    // triangle user uses to swipe between LevelScreen's pages
    private final int lvlTriangleLeft = R.drawable.menu_triangle_left_hdpi;
    /**
     * Left triangle, drawn on pages 2 and 3 to step back one page.
     */
    private final Point lvlTriangleLeftTopLeftDip = new Point(15, 210);
    private final Point lvlTriangleLeftTopLeftPix = new Point(StatUtils.dipToArdp_X(lvlTriangleLeftTopLeftDip.x), StatUtils.dipToArdp_Y(lvlTriangleLeftTopLeftDip.y));

    private final int lvlTriangleRight = R.drawable.menu_triangle_right_hdpi;
    /**
     * Right triangle, drawn on pages 1 and 2 to step forward one page.
     */
    private final Point lvlTriangleRightTopLeftDip = new Point(295, 210);
    private final Point lvlTriangleRightTopLeftPix = new Point(StatUtils.dipToArdp_X(lvlTriangleRightTopLeftDip.x), StatUtils.dipToArdp_Y(lvlTriangleRightTopLeftDip.y));

    /**
     * Triangle touch rectangles are larger than the images; both stay active on every page, but
     * levelsCheck only changes the page where a move is possible.
     */
    private Rect lvlTriangleLeftRectInPix;
    private Rect lvlTriangleRightRectInPix;
    /**
     * Slot rectangles shared by all levels pages; which level a hit means depends on levelsPage at
     * the moment of the touch.
     */
    private Rect lvl1ButtonRectInPix, lvl2ButtonRectInPix, lvl3ButtonRectInPix, lvl4ButtonRectInPix;

    private Rect levelsBackArrowRectInPix;

    // BANNER for internal advertising (Smileypops)
    private final int smileyadsRef = R.drawable.banner_smiley_pops_hdpi;
    /**
     * The banner position is set in init from the screen height in pixels, and draw uses
     * smileyadsTopLeftPix with drawBitmapPix, so this banner is placed in pixels, not dip.
     */
    private Point smileyadsTopLeftDip;
    private Point smileyadsTopLeftPix;




    /**
     * Instantiates a new menu screen.
     *
     * @param gameThread the game thread
     * @param gameView the game view
     */
    public MenuScreen(MainGameLoopThread gameThread, WeakReference<GameSurfaceView> gameView) {
        // The thread is wrapped here while the view arrives already wrapped; a WeakReference does
        // not keep its target reachable, so every use has to call get() and may receive null.
        this.gameThread = new WeakReference<MainGameLoopThread>(gameThread);

        this.gameView = gameView;
    }


    /**
     * Inits the managers and computes the touch rectangles.
     */
    public void init() {
        // Every init starts the level picker on page 1.
        levelsPage = 1;

        // Both managers come from getInstance, and their presence is what draw and setVisible
        // check before using them, so neither does that work before init.
        bitmapManager = BitmapManager.getInstance();
        soundManager = SoundManager.getInstance();


        // Compute rectangles and icon locations

        try {

            // MAIN MENU
            // play icon rect
            int mainMenuButtonWidthPix = bitmapManager.getBitmapWidth(playButtonRefCurrent);
            // All seven main menu rectangles take this one play button size, so the icons share a
            // single touch size no matter what their bitmaps measure.
            int mainMenuButtonHeightPix = bitmapManager.getBitmapHeight(playButtonRefCurrent);
            // A rectangle runs from the pixel top-left to top-left plus bitmap size; Rect.contains
            // treats the right and bottom edges as outside, so with left 100 and width 80 a tap at
            // x 180 misses.
            playButtonRectInPix = new Rect(playButtonTopLeftPix.x,
                                           playButtonTopLeftPix.y,
                                           playButtonTopLeftPix.x + mainMenuButtonWidthPix,
                                           playButtonTopLeftPix.y + mainMenuButtonHeightPix);

            // full version icon rect
            fullVersionButtonRectInPix = new Rect(fullVersionButtonTopLeftPix.x,
                                                  fullVersionButtonTopLeftPix.y,
                                                  fullVersionButtonTopLeftPix.x + mainMenuButtonWidthPix,
                                                  fullVersionButtonTopLeftPix.y + mainMenuButtonHeightPix);

            // challenge icon rect
            challengeButtonRectInPix = new Rect(challengeButtonTopLeftPix.x,
                                                challengeButtonTopLeftPix.y,
                                                challengeButtonTopLeftPix.x + mainMenuButtonWidthPix,
                                                challengeButtonTopLeftPix.y + mainMenuButtonHeightPix);

            // top scores icon rect
            topScoresButtonRectInPix = new Rect(topScoresButtonTopLeftPix.x,
                                                topScoresButtonTopLeftPix.y,
                                                topScoresButtonTopLeftPix.x + mainMenuButtonWidthPix,
                                                topScoresButtonTopLeftPix.y + mainMenuButtonHeightPix);

            // profile icon rect
            profileButtonRectInPix = new Rect(profileButtonTopLeftPix.x,
                                              profileButtonTopLeftPix.y,
                                              profileButtonTopLeftPix.x + mainMenuButtonWidthPix,
                                              profileButtonTopLeftPix.y + mainMenuButtonHeightPix);

            // help icon rect
            helpButtonRectInPix = new Rect(helpButtonTopLeftPix.x,
                                           helpButtonTopLeftPix.y,
                                           helpButtonTopLeftPix.x + mainMenuButtonWidthPix,
                                           helpButtonTopLeftPix.y + mainMenuButtonHeightPix);

            // settings icon rect
            settingsButtonRectInPix = new Rect(settingsButtonTopLeftPix.x,
                                               settingsButtonTopLeftPix.y,
                                               settingsButtonTopLeftPix.x + mainMenuButtonWidthPix,
                                               settingsButtonTopLeftPix.y + mainMenuButtonHeightPix);


            // SETTINGS SCREEN
            int onButtonWidthPix = bitmapManager.getBitmapWidth(R.drawable.btn_on_hdpi);
            // One size for all three switches, read from the on bitmap, so an off bitmap of
            // another size would draw differently from its touch area.
            int onButtonHeightPix = bitmapManager.getBitmapHeight(R.drawable.btn_on_hdpi);

            // sound button
            soundButtonRectInPix = new Rect(soundButtonTopLeftPix.x,
                                            soundButtonTopLeftPix.y,
                                            soundButtonTopLeftPix.x + onButtonWidthPix,
                                            soundButtonTopLeftPix.y + onButtonHeightPix);
            // vibrate button
            vibrateButtonRectInPix = new Rect(vibrateButtonTopLeftPix.x,
                                              vibrateButtonTopLeftPix.y,
                                              vibrateButtonTopLeftPix.x + onButtonWidthPix,
                                              vibrateButtonTopLeftPix.y + onButtonHeightPix);
            // wind speed button
            windSpeedButtonRectInPix = new Rect(windSpeedButtonTopLeftPix.x,
                                                windSpeedButtonTopLeftPix.y,
                                                windSpeedButtonTopLeftPix.x + onButtonWidthPix,
                                                windSpeedButtonTopLeftPix.y + onButtonHeightPix);
            // back arrow
            int backButtonWidthPix = bitmapManager.getBitmapWidth(backArrowRefCurrent);
            // Back arrow size is read once here and reused for the levels back arrow rectangle
            // further down.
            int backButtonHeightPix = bitmapManager.getBitmapHeight(backArrowRefCurrent);
            backArrowRectInPix = new Rect(backArrowTopLeftPix.x,
                                          backArrowTopLeftPix.y,
                                          backArrowTopLeftPix.x + backButtonWidthPix,
                                          backArrowTopLeftPix.y + backButtonHeightPix);

            // LEVELS SCREEN
            int lvlXButtonWidthPix = bitmapManager.getBitmapWidth(lvl1ButtonRefCurrent);
            // All four level slots take the level 1 bitmap size, and slots are reused for levels 5
            // to 9, so those bitmaps share this touch area.
            int lvlXButtonHeightPix = bitmapManager.getBitmapHeight(lvl1ButtonRefCurrent);
            
            // level 1 slot (top left of the 2x2 grid)
            lvl1ButtonRectInPix = new Rect(lvl1ButtonTopLeftPix.x,
                                           lvl1ButtonTopLeftPix.y,
                                           lvl1ButtonTopLeftPix.x + lvlXButtonWidthPix,
                                           lvl1ButtonTopLeftPix.y + lvlXButtonHeightPix);
            // level2
            lvl2ButtonRectInPix = new Rect(lvl2ButtonTopLeftPix.x,
                                           lvl2ButtonTopLeftPix.y,
                                           lvl2ButtonTopLeftPix.x + lvlXButtonWidthPix,
                                           lvl2ButtonTopLeftPix.y + lvlXButtonHeightPix);
            // level3
            lvl3ButtonRectInPix = new Rect(lvl3ButtonTopLeftPix.x,
                                           lvl3ButtonTopLeftPix.y,
                                           lvl3ButtonTopLeftPix.x + lvlXButtonWidthPix,
                                           lvl3ButtonTopLeftPix.y + lvlXButtonHeightPix);
            // level4
            lvl4ButtonRectInPix = new Rect(lvl4ButtonTopLeftPix.x,
                                           lvl4ButtonTopLeftPix.y,
                                           lvl4ButtonTopLeftPix.x + lvlXButtonWidthPix,
                                           lvl4ButtonTopLeftPix.y + lvlXButtonHeightPix);

            // LEVELS BACK ARROW
            levelsBackArrowRectInPix = new Rect(levelsBackArrowTopLeftPix.x,
                                                levelsBackArrowTopLeftPix.y,
                                                levelsBackArrowTopLeftPix.x + backButtonWidthPix,
                                                levelsBackArrowTopLeftPix.y + backButtonHeightPix);


            // TRIANGLE RECTs (enlarged around the images for easier tapping)
            // LEFT TRIANGLE
            int lvlTriangleWidthPix = bitmapManager.getBitmapWidth(R.drawable.menu_triangle_left_hdpi) + 20;
            // Width gets 20 extra pixels; the right triangle is sized from the left triangle
            // bitmap and gets the same padding.
            int lvlTriangleHeightPix = bitmapManager.getBitmapHeight(R.drawable.menu_triangle_left_hdpi);

            // Vertical padding is converted from 15 dip, while the horizontal padding of 10 and 20
            // below is in raw pixels and does not scale with the screen.
            int offset = StatUtils.dipToArdp_Y(15.0f);

            // Left rect grows 10 px left, w + 20 px right and offset up and down; with top-left
            // (20,300), a 30x50 bitmap and offset 20, it spans (10,280) to (70,370).
            lvlTriangleLeftRectInPix = new Rect(lvlTriangleLeftTopLeftPix.x - 10,
                                                lvlTriangleLeftTopLeftPix.y - offset,
                                                lvlTriangleLeftTopLeftPix.x + lvlTriangleWidthPix,
                                                lvlTriangleLeftTopLeftPix.y + lvlTriangleHeightPix + offset);
            // RIGHT TRIANGLE
            lvlTriangleRightRectInPix = new Rect(lvlTriangleRightTopLeftPix.x - 10,
                    lvlTriangleRightTopLeftPix.y - offset,
                    lvlTriangleRightTopLeftPix.x + lvlTriangleWidthPix + 20,
                    lvlTriangleRightTopLeftPix.y + lvlTriangleHeightPix + offset);

            // BANNER IMAGE smileyads, placed at the bottom of the screen
            int bannerTopPix = (int)StatUtils.screenHeightPix - bitmapManager.getBitmapHeight(R.drawable.banner_smiley_pops_hdpi);
            // Places the banner flush with the bottom of the screen: with a screen 800 px high and
            // a banner 100 px high, its top is at 700.
            smileyadsTopLeftPix = new Point(0, bannerTopPix);

            // The tap area spans the full screen width from the banner top to the screen bottom,
            // even where the banner bitmap is narrower; with the numbers above it is (0,700) to
            // (width,800).
            smileyadsRectInPix = new Rect(0, smileyadsTopLeftPix.y, (int)StatUtils.screenWidthPix, (int) StatUtils.screenHeightPix);

        } catch (Exception e) {
            // TODO use better way to indicate the problem
            PlayGameActivity.restart((PlayGameActivity)gameView.get().getContext());
        }

    }

    /**
     * Gets the menu state.
     *
     * @return the menu state
     */
    public int getMenuState() {
        // Returns the screen that draw and the tap handlers are working on.
        return curMenuState;
    }

    /**
     * Checks if menu is visible.
     *
     * @return true, if menu is visible (to user)
     */
    public boolean getVisible() {
        // Read by the owner; this class never checks it when drawing or handling taps.
        return visible;
    }


    /**
     * Sets the visible.
     *
     * @param visibility the new visible
     * @param menuState the new menu state
     */
    public void setVisible(boolean visibility, int menuState) {

        // State is applied before the side effects below, so hiding always leaves the menu on the
        // given state for the next time it is shown.
        this.visible = visibility;
        this.curMenuState = menuState;


        // soundManager is null until init, so a call made before init changes only the fields and
        // the ad network.
        if (soundManager != null)
            if (visibility) {
                soundManager.pauseAllPlayingSounds();
            } else {
                if (Settings.soundOn)
                    soundManager.startBackgroundSoundForCurrentLevel();
            }

        // Hiding the menu is the game start, so it starts the entry animation that
        // incrementGameEntryAnimationOffset later ends.
        if (visibility==false) {
            this.setGameEntryAnimationIsInProgress(true);
        }

        // The thread may already be gone, in which case the ad network is left as it is.
        MainGameLoopThread gameThread = this.gameThread.get();
        if (gameThread != null) {
                // Showing the menu passes 0; hiding passes 1, or -1 when Settings.level is 8, so
                // the level must already be written before setVisible(false, ...) is called, as
                // tapUp does.
                if (visibility)
                    {gameThread.changeAdNetwork(0);}
                else
                        {if (Settings.level==8) {gameThread.changeAdNetwork(-1);}
                        else                    {gameThread.changeAdNetwork(1);}
                        }
        }


    }

    /**
     * Checks whether the game entry animation is in progress.
     *
     * @return true, if the game entry animation is in progress
     */
    public boolean getGameEntryAnimationIsInProgress() {
        return gameEntryAnimationIsInProgress;
    }


    /**
     * Sets the game entry animation is in progress.
     *
     * @param value the new game entry animation is in progress
     */
    public void setGameEntryAnimationIsInProgress(boolean value) {
        // Also set directly by setVisible when the menu is hidden, and cleared by
        // incrementGameEntryAnimationOffset once the offset runs past 320.
        this.gameEntryAnimationIsInProgress = value;
    }


    /**
     * Gets the game entry animation offset.
     *
     * @return the game entry animation offset
     */
    public int getGameEntryAnimationOffset() {
        // Value in dip between 0 and 320; it reads 0 both before the animation starts and after it
        // ends.
        return curGameEntryAnimationOffsetDip;
    }


    /**
     * Advances the game entry animation; ends it once the offset passes 320 dip.
     */
    public void incrementGameEntryAnimationOffset() {
        // Each call adds 32 dip; the caller decides how often this runs, and that sets the
        // animation's speed.
        this.curGameEntryAnimationOffsetDip += GAME_ENTRY_ANIMATION_OFFSET_STEP_DIP;

        // The test is strictly greater, so 320 itself is still a valid frame and the reset happens
        // on the following call.
        if (this.curGameEntryAnimationOffsetDip > 320) {
            this.curGameEntryAnimationOffsetDip = 0;

            setGameEntryAnimationIsInProgress(false);
        }
    }


    /**
     * Draw.
     *
     * @param c the canvas
     */
    public void draw(Canvas c) {
        // Any exception while drawing is caught and dropped, so the rest of that frame's menu is
        // not painted and nothing reaches the caller.
        try {
            // Nothing is drawn before init has set bitmapManager, or when no canvas is given.
            if ((null != this.bitmapManager) && (null != c))
            {
                // MENU BACKGROUND
                bitmapManager.drawBitmap(c, bgRef, 0, -45);
                switch (curMenuState) {
                    case STATE_MAIN_MENU:   // DRAW EVERYTHING ON MAIN MENU

                        // MAIN MENU IMAGES
                        // PLAY
                        bitmapManager.drawBitmap(c, playButtonRefCurrent, playButtonTopLeftDip.x,        playButtonTopLeftDip.y);
                        // GO FULL VERSION
                        bitmapManager.drawBitmap(c, fullVersionButtonRefCurrent, fullVersionButtonTopLeftDip.x, fullVersionButtonTopLeftDip.y);
                        // CHALLENGE FRIEND
                        bitmapManager.drawBitmap(c, challengeButtonRefCurrent, challengeButtonTopLeftDip.x, challengeButtonTopLeftDip.y);
                        // TOP SCORES
                        bitmapManager.drawBitmap(c, topScoresButtonRefCurrent, topScoresButtonTopLeftDip.x, topScoresButtonTopLeftDip.y);
                        // PROFILE
                        bitmapManager.drawBitmap(c, profileButtonRefCurrent, profileButtonTopLeftDip.x, profileButtonTopLeftDip.y);
                        // HELP
                        bitmapManager.drawBitmap(c, helpButtonRefCurrent, helpButtonTopLeftDip.x, helpButtonTopLeftDip.y);
                        // SETTINGS
                        bitmapManager.drawBitmap(c, settingsButtonRefCurrent, settingsButtonTopLeftDip.x, settingsButtonTopLeftDip.y);



                        // SMILEY POPS BANNER
                        if (Settings.SHOW_SMILEYADS) bitmapManager.drawBitmapPix(c, R.drawable.banner_smiley_pops_hdpi, smileyadsTopLeftPix.x, smileyadsTopLeftPix.y);

                        // ------------------------------------
                        // TEXT
                        // "PLAY"
                        bitmapManager.drawBitmap(c, R.drawable.menu_text_play_hdpi, playTextTopLeftDip.x, playTextTopLeftDip.y);
                        // "GO FULL VERSION"
                        bitmapManager.drawBitmap(c, R.drawable.menu_text_go_pro_hdpi, fullVersionTextTopLeftDip.x, fullVersionTextTopLeftDip.y);
                        // "CHALLENGE FRIEND"
                        bitmapManager.drawBitmap(c, R.drawable.menu_text_challenge_hdpi, challengeTextTopLeftDip.x, challengeTextTopLeftDip.y);
                        // "TOP SCORES"
                        bitmapManager.drawBitmap(c, R.drawable.menu_text_top_scores_hdpi, topScoresTextTopLeftDip.x, topScoresTextTopLeftDip.y);
                        // "PROFILE"
                        bitmapManager.drawBitmap(c, R.drawable.menu_text_profile_hdpi, profileTextTopLeftDip.x, profileTextTopLeftDip.y);
                        // "HELP"
                        bitmapManager.drawBitmap(c, R.drawable.menu_text_help_hdpi, helpTextTopLeftDip.x, helpTextTopLeftDip.y);
                        // "SETTINGS"
                        bitmapManager.drawBitmap(c, R.drawable.menu_text_settings_hdpi, settingsTextTopLeftDip.x, settingsTextTopLeftDip.y);

                        break;

                    // Settings page: caption, three labels, three switches chosen by the local
                    // flags, then the back arrow.
                    case STATE_SETTINGS: // DRAW settings menu (sound/vibrate/wind speed switches)

                        // CAPTION (top)
                        bitmapManager.drawBitmap(c, R.drawable.settings_menu_text_settings_hdpi, settingsScreenCaptionTextTopLeftDip.x, settingsScreenCaptionTextTopLeftDip.y);

                        // TEXT
                        // "SOUND"
                        bitmapManager.drawBitmap(c, R.drawable.settings_menu_text_sound_hdpi, soundTextTopLeftDip.x, soundTextTopLeftDip.y);
                        // "VIBRATE"
                        bitmapManager.drawBitmap(c, R.drawable.settings_menu_text_vibrate_hdpi, vibrateTextTopLeftDip.x, vibrateTextTopLeftDip.y);
                        // "WIND SPEED DIGITS"
                        bitmapManager.drawBitmap(c, R.drawable.settings_menu_text_wind_speed_hdpi, windSpeedTextTopLeftDip.x, windSpeedTextTopLeftDip.y);

                        // SOUND BUTTON ON/OFF
                        if (soundOn) {
                            bitmapManager.drawBitmap(c, R.drawable.btn_on_hdpi, soundButtonTopLeftDip.x, soundButtonTopLeftDip.y);
                        }
                        else {
                            bitmapManager.drawBitmap(c, R.drawable.btn_off_hdpi, soundButtonTopLeftDip.x, soundButtonTopLeftDip.y);
                        }
                        // VIBRATE BUTTON ON/OFF
                        if (vibrateOn) {
                            bitmapManager.drawBitmap(c, R.drawable.btn_on_hdpi, vibrateButtonTopLeftDip.x, vibrateButtonTopLeftDip.y);
                        }
                        else {
                            bitmapManager.drawBitmap(c, R.drawable.btn_off_hdpi, vibrateButtonTopLeftDip.x, vibrateButtonTopLeftDip.y);
                        }
                        // WIND SPEED BUTTON ON/OFF
                        if (windSpeedDigitsOn) {
                            bitmapManager.drawBitmap(c, R.drawable.btn_on_hdpi, windSpeedButtonTopLeftDip.x, windSpeedButtonTopLeftDip.y);
                        }
                        else {
                            bitmapManager.drawBitmap(c, R.drawable.btn_off_hdpi, windSpeedButtonTopLeftDip.x, windSpeedButtonTopLeftDip.y);
                        }
                        // BACK ARROW
                        bitmapManager.drawBitmap(c, backArrowRefCurrent, backArrowTopLeftDip.x, backArrowTopLeftDip.y);


                        break;
                        
                    // Level picker: page 1 shows levels 1, 9, 3 and 4 in slots 1 to 4, page 2
                    // shows levels 5 to 8, and page 3 shows only level 2 in slot 1; tapUp uses the
                    // same slot-to-level mapping.
                    case STATE_LEVELS: // LEVELS Screen menu (level choice buttons)
                        // CAPTION
                        bitmapManager.drawBitmap(c, R.drawable.menu_levels_hdpi, levelsScreenCaptionTextTopLeftDip.x, levelsScreenCaptionTextTopLeftDip.y);                       

                        // LEVELS ICONS
                        if (levelsPage == 1) {
                            // first page
                            // LEVEL 1
                            bitmapManager.drawBitmap(c, lvl1ButtonRefCurrent, lvl1ButtonTopLeftDip.x, lvl1ButtonTopLeftDip.y);
                            // LEVEL 9
                            bitmapManager.drawBitmap(c, lvl9ButtonRefCurrent, lvl2ButtonTopLeftDip.x, lvl2ButtonTopLeftDip.y);
                            // LEVEL 3
                            bitmapManager.drawBitmap(c, lvl3ButtonRefCurrent, lvl3ButtonTopLeftDip.x, lvl3ButtonTopLeftDip.y);
                            // LEVEL 4
                            bitmapManager.drawBitmap(c, lvl4ButtonRefCurrent, lvl4ButtonTopLeftDip.x, lvl4ButtonTopLeftDip.y);
                            // RIGHT ARROW
                            bitmapManager.drawBitmap(c, R.drawable.menu_triangle_right_hdpi, lvlTriangleRightTopLeftDip.x, lvlTriangleRightTopLeftDip.y);
                        }
                        else if (levelsPage == 2) {
                            // LEVEL 5
                            bitmapManager.drawBitmap(c, lvl5ButtonRefCurrent, lvl1ButtonTopLeftDip.x, lvl1ButtonTopLeftDip.y);
                            // LEVEL 6
                            bitmapManager.drawBitmap(c, lvl6ButtonRefCurrent, lvl2ButtonTopLeftDip.x, lvl2ButtonTopLeftDip.y);
                            // LEVEL 7
                            bitmapManager.drawBitmap(c, lvl7ButtonRefCurrent, lvl3ButtonTopLeftDip.x, lvl3ButtonTopLeftDip.y);
                            // LEVEL 8
                            bitmapManager.drawBitmap(c, lvl8ButtonRefCurrent, lvl4ButtonTopLeftDip.x, lvl4ButtonTopLeftDip.y);

                            // LEFT ARROW
                            bitmapManager.drawBitmap(c, R.drawable.menu_triangle_left_hdpi, lvlTriangleLeftTopLeftDip.x, lvlTriangleLeftTopLeftDip.y);
                            // RIGHT ARROW
                            bitmapManager.drawBitmap(c, R.drawable.menu_triangle_right_hdpi, lvlTriangleRightTopLeftDip.x, lvlTriangleRightTopLeftDip.y);
                        }
                        else if (levelsPage == 3) {
                            // LEVEL 2
                            bitmapManager.drawBitmap(c, lvl2ButtonRefCurrent, lvl1ButtonTopLeftDip.x, lvl1ButtonTopLeftDip.y);

                            // LEFT ARROW
                            bitmapManager.drawBitmap(c, R.drawable.menu_triangle_left_hdpi, lvlTriangleLeftTopLeftDip.x, lvlTriangleLeftTopLeftDip.y);
                        }


                        // LEVELS BACK ARROW
                        bitmapManager.drawBitmap(c, backArrowRefCurrent, levelsBackArrowTopLeftDip.x, levelsBackArrowTopLeftDip.y);

                        // The back arrow is drawn after every page, using the shared back arrow
                        // image.
                        break;

                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * On tap down.
     *
     * @param tx the tx
     * @param ty the ty
     */
    public void tap(float tx, float ty) {
        // Coordinates are truncated to whole pixels before hit testing, so 99.9 becomes 99.
        int x = (int)tx;
        int y = (int)ty;

        // Stored for tapUp, which accepts a click only if this down point and the up point fall
        // inside the same rectangle.
        this.lastTouchDown.set(x, y);

        // Touch down only highlights icons, toggles switches and turns levels pages; menu changes
        // wait for tapUp.
        switch (curMenuState) {
            case STATE_MAIN_MENU:
                mainIconsCheck(x,y);
                break;
            case STATE_SETTINGS:
                settingsCheck(x,y);
                break;
            case STATE_LEVELS:
                levelsCheck(x,y);
                break;
        }

    }




    /**
     * On tap up.
     *
     * A click is valid only if the finger went down and was released
     * inside the same rect.
     *
     * @param tx the tx
     * @param ty the ty
     */
    public void tapUp(float tx, float ty){
        // Truncated the same way as in tap, so the down and up points are compared in the same
        // whole-pixel terms.
        int x = (int)tx;
        int y = (int)ty;

        // tapUp first clears the highlights for the current screen, then looks for a click; a
        // release outside every rectangle just removes the highlight.
        switch (curMenuState) {
            case STATE_MAIN_MENU:
                // Reset Icons
                playButtonRefCurrent = playButtonRefUnpressed;
                fullVersionButtonRefCurrent = fullVersionButtonRefUnpressed;
                challengeButtonRefCurrent = challengeButtonRefUnpressed;
                topScoresButtonRefCurrent = topScoresButtonRefUnpressed;
                profileButtonRefCurrent = profileButtonRefUnpressed;
                helpButtonRefCurrent = helpButtonRefUnpressed;
                settingsButtonRefCurrent = settingsButtonRefUnpressed;

                // Checked in order and the first match wins; for example, down at (60,100) inside
                // play and up at (300,100) outside it is no click, and play just returns to its
                // unpressed image.
                if (playButtonRectInPix.contains(x,y)
                        && playButtonRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // Switch menu state to "LEVELS" (Choose level)
                    curMenuState = STATE_LEVELS;
                }
                else if (fullVersionButtonRectInPix.contains(x,y)
                        && fullVersionButtonRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // full version
                    this.sendMessageToPlayGameActivity(1);
                } else if (challengeButtonRectInPix.contains(x,y)
                        && challengeButtonRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // challenge a friend
                    this.sendMessageToPlayGameActivity(2);
                } else if (topScoresButtonRectInPix.contains(x,y)
                        && topScoresButtonRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // top scores
                    this.sendMessageToPlayGameActivity(8);
                } else if (profileButtonRectInPix.contains(x,y)
                        && profileButtonRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // profile
                    this.sendMessageToPlayGameActivity(3);
                } else if (helpButtonRectInPix.contains(x,y)
                        && helpButtonRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // help
                    this.sendMessageToPlayGameActivity(9);
                } else if (settingsButtonRectInPix.contains(x,y)
                        && settingsButtonRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // Settings opens the switch page inside this class, with no message sent.
                    this.curMenuState = STATE_SETTINGS;
                } else if (Settings.SHOW_SMILEYADS && smileyadsRectInPix.contains(x,y)
                        && smileyadsRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {

                    // A banner click sets the clicked flag, hides the banner for the rest of the
                    // run by clearing SHOW_SMILEYADS, posts message 11 and then reports a named
                    // event through FlurryAgent.
                    Settings.smileyPopsBannerHasBeenClicked = true;

                    // remove Smiley Pops banner
                    Settings.SHOW_SMILEYADS = false;

                    // Smiley Pops banner clicked
                    this.sendMessageToPlayGameActivity(11);

                    // The event is reported after the message has been posted, so it is sent
                    // whether or not posting the message succeeded.
                    FlurryAgent.onEvent("BANNER_SMILEY_POPS_CLICKED");
                }

                break;

            case STATE_SETTINGS:

                // The arrow highlight is cleared before the test, so it goes back to unpressed
                // even when the release misses the arrow.
                backArrowRefCurrent = backArrowRefUnpressed;
                if (backArrowRectInPix.contains(x, y)) {
                    // if we've released finger in the lastTouchDown rect too
                    // the click was a valid click
                    if (backArrowRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                        // Only the back arrow acts on release in settings; the switches have
                        // already flipped on touch down in settingsCheck.
                        this.curMenuState = STATE_MAIN_MENU;
                                }
                }



                break;

            case STATE_LEVELS:
                // Clear back to clean state (reset gui)
                lvl1ButtonRefCurrent = lvl1ButtonRefUnpressed;
                lvl2ButtonRefCurrent = lvl2ButtonRefUnpressed;
                lvl3ButtonRefCurrent = lvl3ButtonRefUnpressed;
                lvl4ButtonRefCurrent = lvl4ButtonRefUnpressed;
                lvl5ButtonRefCurrent = lvl5ButtonRefUnpressed;
                lvl6ButtonRefCurrent = lvl6ButtonRefUnpressed;
                lvl7ButtonRefCurrent = lvl7ButtonRefUnpressed;
                lvl8ButtonRefCurrent = lvl8ButtonRefUnpressed;
                lvl9ButtonRefCurrent = lvl9ButtonRefUnpressed;
                backArrowRefCurrent = backArrowRefUnpressed;

                // Check for touches for each of the LEVEL buttons
                // Level1
                if (lvl1ButtonRectInPix.contains(x,y)
                        && lvl1ButtonRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // Slot 1 means level 1 on page 1, level 5 on page 2 and level 2 on page 3;
                    // Settings.level is written before setVisible(false, ...) so the ad network
                    // choice there sees the new level.
                    if (levelsPage == 1) {
                        Settings.level = 1;
                        // Hiding also sets the state to the main menu, so the next time the menu
                        // is shown with that state it opens on the icon grid, not the picker.
                        this.setVisible(false, STATE_MAIN_MENU);
                    } else if (levelsPage == 2) {
                        Settings.level = 5;
                        this.setVisible(false, STATE_MAIN_MENU);
                    } else if (levelsPage == 3) {
                        Settings.level = 2;
                        this.setVisible(false, STATE_MAIN_MENU);
                    }
                }
                // Level2
                else if (lvl2ButtonRectInPix.contains(x,y)
                        && lvl2ButtonRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // Slot 2 means level 9 on page 1 and level 6 on page 2; on page 3 it is empty,
                    // so a tap there only clears the highlights.
                    if (levelsPage == 1) {
                        Settings.level = 9;
                        this.setVisible(false, STATE_MAIN_MENU);
                    } else if (levelsPage == 2) {
                        Settings.level = 6;
                        this.setVisible(false, STATE_MAIN_MENU);
                    }
                }
                // Level3
                else if (lvl3ButtonRectInPix.contains(x,y)
                        && lvl3ButtonRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // Slot 3 means level 3 on page 1 and level 7 on page 2; page 3 has no level
                    // here.
                    if (levelsPage == 1) {
                        Settings.level = 3;
                        this.setVisible(false, STATE_MAIN_MENU);
                    } else if (levelsPage == 2) {
                        Settings.level = 7;
                        this.setVisible(false, STATE_MAIN_MENU);
                    }
                }
                // Level4
                else if (lvl4ButtonRectInPix.contains(x,y)
                        && lvl4ButtonRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // Slot 4 means level 4 on page 1 and level 8 on page 2; choosing level 8 makes
                    // setVisible pass -1 to changeAdNetwork.
                    if (levelsPage == 1) {
                        Settings.level = 4;
                        this.setVisible(false, STATE_MAIN_MENU);
                    } else if (levelsPage == 2) {
                        Settings.level = 8;
                        this.setVisible(false, STATE_MAIN_MENU);
                    }
                }
                // Back arrow
                else if (levelsBackArrowRectInPix.contains(x,y)
                        && levelsBackArrowRectInPix.contains(this.lastTouchDown.x, this.lastTouchDown.y)) {
                    // Back returns to the main grid without resetting levelsPage, so reopening the
                    // picker shows the same page.
                    this.curMenuState = STATE_MAIN_MENU;
                }                
                break;
        }

        // Requests a garbage collection after every tap up, whatever screen is showing.
        System.gc();
    }


    /**
     * Touch-down highlight for the main grid: it resets all seven icons and then marks at most one
     * as pressed, so a touch outside every icon leaves none highlighted.
     */
    public void mainIconsCheck(int x, int y) {
        // Reset Icons
        playButtonRefCurrent = playButtonRefUnpressed;
        fullVersionButtonRefCurrent = fullVersionButtonRefUnpressed;
        challengeButtonRefCurrent = challengeButtonRefUnpressed;
        topScoresButtonRefCurrent = topScoresButtonRefUnpressed;
        profileButtonRefCurrent = profileButtonRefUnpressed;
        helpButtonRefCurrent = helpButtonRefUnpressed;
        settingsButtonRefCurrent = settingsButtonRefUnpressed;

        // The first rectangle that contains the point wins, so where rectangles overlap, the icon
        // tested earlier is the one highlighted.
        if (playButtonRectInPix.contains(x,y)) {
            playButtonRefCurrent = playButtonRefPressed;
        }
        else if (fullVersionButtonRectInPix.contains(x,y)) {
            fullVersionButtonRefCurrent = fullVersionButtonRefPressed;
        }
        else if (challengeButtonRectInPix.contains(x,y)) {
            challengeButtonRefCurrent = challengeButtonRefPressed;
        }
        else if (topScoresButtonRectInPix.contains(x,y)) {
            topScoresButtonRefCurrent = topScoresButtonRefPressed;
        }
        else if (profileButtonRectInPix.contains(x,y)) {
            profileButtonRefCurrent = profileButtonRefPressed;
        }
        else if (helpButtonRectInPix.contains(x,y)) {
            helpButtonRefCurrent = helpButtonRefPressed;
        }
        else if (settingsButtonRectInPix.contains(x,y)) {
            settingsButtonRefCurrent = settingsButtonRefPressed;
        }
    }


    /**
     * Touch-down handling for the level picker: it highlights the level shown in the touched slot
     * for the current page, highlights the back arrow, or turns the page through a triangle.
     */
    public void levelsCheck(int x, int y) {
        // Reset Icons
        lvl1ButtonRefCurrent = lvl1ButtonRefUnpressed;
        lvl2ButtonRefCurrent = lvl2ButtonRefUnpressed;
        lvl3ButtonRefCurrent = lvl3ButtonRefUnpressed;
        lvl4ButtonRefCurrent = lvl4ButtonRefUnpressed;
        lvl5ButtonRefCurrent = lvl5ButtonRefUnpressed;
        lvl6ButtonRefCurrent = lvl6ButtonRefUnpressed;
        lvl7ButtonRefCurrent = lvl7ButtonRefUnpressed;
        lvl8ButtonRefCurrent = lvl8ButtonRefUnpressed;
        lvl9ButtonRefCurrent = lvl9ButtonRefUnpressed;
        backArrowRefCurrent = backArrowRefUnpressed;

        // check for pressed icons
        // LVL1
        if (lvl1ButtonRectInPix.contains(x,y)) {
            // Slot 1 highlights level 1, 5 or 2 for pages 1, 2 and 3, matching what draw paints in
            // that slot.
            if (levelsPage == 1) {
                lvl1ButtonRefCurrent = lvl1ButtonRefPressed;
            }
            else if (levelsPage == 2) {
                lvl5ButtonRefCurrent = lvl5ButtonRefPressed;
            }
            else if (levelsPage == 3) {
                lvl2ButtonRefCurrent = lvl2ButtonRefPressed;
            }
        } // LVL2
        else if (lvl2ButtonRectInPix.contains(x,y)) {
            // Slot 2 highlights level 9 on page 1 and level 6 on page 2; page 3 draws nothing
            // here, so nothing is highlighted.
            if (levelsPage == 1) {
                lvl9ButtonRefCurrent = lvl9ButtonRefPressed;
            }
            else if (levelsPage == 2) {
                lvl6ButtonRefCurrent = lvl6ButtonRefPressed;
            }
            
        } // LVL3
        else if (lvl3ButtonRectInPix.contains(x,y)) {
            if (levelsPage == 1) {
                lvl3ButtonRefCurrent = lvl3ButtonRefPressed;
            }
            else if (levelsPage == 2) {
                lvl7ButtonRefCurrent = lvl7ButtonRefPressed;
            }
        } // LVL4
        else if (lvl4ButtonRectInPix.contains(x,y)) {
            if (levelsPage == 1) {
                lvl4ButtonRefCurrent = lvl4ButtonRefPressed;
            }
            else if (levelsPage == 2) {
                lvl8ButtonRefCurrent = lvl8ButtonRefPressed;
            }
        } // BACK
        else if (levelsBackArrowRectInPix.contains(x,y)) {
            backArrowRefCurrent = backArrowRefPressed;
        }
        // Triangle left check
        else if (lvlTriangleLeftRectInPix.contains(x,y)) {

            // Page turns happen on touch down with no tapUp check; left steps 3 to 2 and 2 to 1,
            // and on page 1 it does nothing.
            if (levelsPage == 2) {
                levelsPage = 1;
            }
            else if (levelsPage == 3) {
                levelsPage = 2;
            }
        } // Triangle right check

        else if (lvlTriangleRightRectInPix.contains(x,y)) {
            // Right steps 1 to 2 and 2 to 3, and on page 3 it does nothing, so levelsPage stays
            // within 1 to 3.
            if (levelsPage == 1) {
                levelsPage = 2;
            }
            else if (levelsPage == 2) {
                levelsPage = 3;
            }
        }
    }


    /**
     * Switches flip on touch down with no tapUp check, once per finger down; a touch inside a
     * switch always flips it, even if the finger then slides off.
     */
    public void settingsCheck(int x, int y) {
        backArrowRefCurrent = backArrowRefUnpressed;

        if (soundButtonRectInPix.contains(x,y)) {

            // The local copy drives draw and the global flag is what the rest of the game reads;
            // both are written together.
            soundOn = (!soundOn);
            Settings.soundOn = soundOn;

        } else if (vibrateButtonRectInPix.contains(x,y)) {
            vibrateOn = (!vibrateOn);
            Settings.vibrateOn = vibrateOn;

        } else if (windSpeedButtonRectInPix.contains(x,y)) {
            windSpeedDigitsOn = (!windSpeedDigitsOn);
            Settings.windSpeedDigitsOn = windSpeedDigitsOn;
            
        } else if (backArrowRectInPix.contains(x,y)) {
            // Only the arrow is highlighted here; leaving the page waits for tapUp.
            backArrowRefCurrent = backArrowRefPressed;
        }

    }

    /**
     * Pauses the game thread and sends the message to its main thread handler.
     *
     * @param messageID the message id
     */
    private void sendMessageToPlayGameActivity(int messageID) {
        // This tests the WeakReference object, not its target; if the thread has been collected,
        // get() returns null and the resulting exception is absorbed by the empty catch, so no
        // message is sent.
        if (this.gameThread != null) {
            try {

                // Pause the game thread
                gameThread.get().pauseGame();

                // Only the message ID is posted, with no extra data; the activity's handler
                // decides what each ID does.
                gameThread.get().getMainThreadHandler().sendEmptyMessage(messageID);

            } catch (Exception e) {

            }
        }
    }

    /**
     * Changes the screen directly, without the sound, animation and ad network side effects that
     * setVisible applies.
     */
    public void setCurMenuState(int state)
    {
        curMenuState = state;
    }
}
