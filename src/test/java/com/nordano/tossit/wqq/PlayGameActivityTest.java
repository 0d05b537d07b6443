/*
 * Drives the game's activity through GameHost under Robolectric, using taps in dip, swipes in
 * screen pixels and steps of game time, then checks the view's state, the static Settings fields
 * and the intents the activity starts. Settings are static and read when a host starts, so setUp
 * resets them before GameHost.start() and tearDown runs the controller through pause, stop and
 * destroy. The private helpers share one flow: playLevel finds a level's page and slot in
 * LEVELS_PAGES; throwStraight and missWithTheWind wait for the trash to rest before swiping;
 * waitUntil polls game time.
 */
package com.nordano.tossit.wqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.nordano.tossit.common.stage.MenuScreen;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.host.GameHost;
import com.nordano.tossit.host.ShadowCanvasSurfaceView;
import com.nordano.tossit.scoreloop.ChallengesActivity;
import com.nordano.tossit.scoreloop.HighScoresActivity;
import com.nordano.tossit.scoreloop.ProfileActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game as the manifest starts it: menu, settings, levels, throws, scores, the trial limit,
 * level 9's round, the screens it opens, the back key and challenges.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi", shadows = ShadowCanvasSurfaceView.class)
public class PlayGameActivityTest {

	/**
	 * Market URI that both the full-version notice and the menu icon beside play are expected to
	 * open.
	 */
	private static final String FULL_VERSION = "market://details?id=com.nordano.tossit.full";
	/** The levels pages in order: page 1 = 1, 9, 3, 4; page 2 = 5, 6, 7, 8; page 3 = 2. */
	private static final int[] LEVELS_PAGES = { 1, 9, 3, 4, 5, 6, 7, 8, 2 };

	/**
	 * Replaced by a fresh start in the challenge test, so tearDown always shuts down the current
	 * host.
	 */
	private GameHost host;

	@Before
	public void setUp() {
		// These fields are static and outlive each test, so every test starts from the same
		// settings.
		Settings.soundOn = Settings.vibrateOn = Settings.windSpeedDigitsOn = true;
		Settings.CHALLENGE_MODE = Settings.CHALLENGE_ACCEPTED = false;
		Settings.level = 1;
		Settings.NUMBER_OF_TRIES = 0;
		// still air for the first throw
		Settings.windMagnitude = 0.5f;
		host = GameHost.start();
	}

	@After
	public void tearDown() {
		host.controller.pause().stop().destroy();
	}

	@Test
	public void theMenuShowsAndTheSettingsTogglesSwitch() {
		// The play button's bitmap must show at dip (98, 135): its centre pixel is compared with
		// the screen pixel there, converted by StatUtils.
		assertTrue(host.view.isMenuShown());
		Bitmap play = BitmapFactory.decodeResource(host.activity.getResources(), R.drawable.btn_play1_hdpi);
		assertEquals(play.getPixel(play.getWidth() / 2, play.getHeight() / 2),
				host.screen().getPixel(StatUtils.dipToArdp_X(98), StatUtils.dipToArdp_Y(135)));

		host.tapDip(270, 382);
		assertEquals(MenuScreen.STATE_SETTINGS, host.view.getMenuState());
		host.tapDip(50, 241);
		host.tapDip(160, 241);
		host.tapDip(270, 241);
		assertFalse(Settings.soundOn || Settings.vibrateOn || Settings.windSpeedDigitsOn);
		// A second tap on the sound toggle turns it back on, so each tap flips the setting rather
		// than setting it.
		host.tapDip(50, 241);
		assertTrue(Settings.soundOn);
	}

	@Test
	public void theLevelsPagesPickEachLevelAndBackLeadsHome() {
		for (int i = 0; i < LEVELS_PAGES.length; i++) {
			int level = LEVELS_PAGES[i];
			host.tapDip(98, 135);
			// The levels screen is expected to reopen on the page it last showed. Only one
			// triangle tap is needed at index 4 (page 1 to 2) and at index 8 (page 2 to 3);
			// indexes 5 to 7 stay on page 2.
			if (i == 4 || i == 8)
				host.tapDip(305, 230);
			tapSlot(i);
			assertEquals(level, Settings.level);
			assertFalse(host.view.isMenuShown());
			assertEquals(level, host.view.getCurrentLevel().levelId);
			host.activity.onBackPressed();
			assertTrue(host.view.isMenuShown());
			assertEquals(MenuScreen.STATE_MAIN_MENU, host.view.getMenuState());
		}
		host.tapDip(98, 135);
		host.activity.onBackPressed();
		assertEquals(MenuScreen.STATE_MAIN_MENU, host.view.getMenuState());
		host.tapDip(270, 382);
		host.activity.onBackPressed();
		assertEquals(MenuScreen.STATE_MAIN_MENU, host.view.getMenuState());

		// Back on the main menu raises the rate-me dialog; its positive button opens this game's
		// market page and finishes the activity.
		host.activity.onBackPressed();
		AlertDialog rateMe = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.activity.getString(R.string.rateme_text), shadowOf(rateMe).getMessage().toString());
		rateMe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, so the started intent is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.nordano.tossit.wqq",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void throwsScoreTheScoresSurviveARestartAndAChallengeHandsItsScoreOver() {
		playLevel(1);
		throwStraight();
		// With the still air set in setUp, a straight throw scores one and sets the level's best
		// to one.
		waitUntil(() -> host.view.getScore(1) == 1);
		assertEquals(1, host.view.getHighestScore(1));

		// OpenChallengeActivity sets the flags and the level, then starts the game
		host.controller.pause().stop().destroy();
		Settings.CHALLENGE_MODE = true;
		Settings.level = 1;
		host = GameHost.start();
		// In challenge mode the game skips the menu; the streak starts at 0 while the best of 1 is
		// kept.
		assertFalse(host.view.isMenuShown());
		assertEquals(0, host.view.getScore(1));
		assertEquals(1, host.view.getHighestScore(1));

		throwStraight();
		waitUntil(() -> host.view.getScore(1) == 1);
		missWithTheWind();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
		// on the next line.
		waitUntil(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
		Intent submit = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(ChallengesActivity.class.getName(), submit.getComponent().getClassName());
		assertTrue(submit.getBooleanExtra("SUBMITCHALLENGE", false));
		assertEquals(1, ((Map<?, ?>) submit.getSerializableExtra("EXTRA_RESULT_CONTEXT_NAME")).get("TI_GAME_RESULT"));
		// the player's own streak, saved before the restart, comes back
		assertEquals(1, host.view.getScore(1));
		assertTrue(host.view.isMenuShown());

		// Outside a challenge, a miss resets the streak to 0 but leaves the best at 1.
		playLevel(1);
		missWithTheWind();
		waitUntil(() -> host.view.getScore(1) == 0);
		assertEquals(0, host.view.getScore(1));
		assertEquals(1, host.view.getHighestScore(1));
	}

	@Test
	public void theThirteenthThrowOnLevel6BringsTheFullVersionNotice() {
		// the throw count starts from the level's streak: twelve throws are made
		host.view.setScore(12, 6);
		// The level's streak is 12, so this throw is number 13, the one that raises the notice.
		playLevel(6);
		throwStraight();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.activity.getString(R.string.fullversion_notice), shadowOf(notice).getMessage().toString());
		assertEquals(host.activity.getString(R.string.cancel), notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(FULL_VERSION, market.getDataString());
		assertTrue(host.view.isMenuShown());
		// After the notice, the level's streak is expected back at 0 and the menu shown.
		assertEquals(0, host.view.getScore(6));
	}

	@Test
	public void level9sRoundEndsWithItsDialog() {
		playLevel(9);
		throwStraight();
		waitUntil(() -> host.view.getScore(9) == 1);
		// Moves the main looper's clock 121 seconds ahead so the round can end; waitUntil then
		// gives the game thread time to show the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog roundOver = ShadowAlertDialog.getLatestAlertDialog();
		// One throw, one hit: the dialog shows a score of 1 and 1 of 1 = 100 percent.
		assertEquals(host.activity.getString(R.string.game_over_score, 1),
				((TextView) roundOver.findViewById(R.id.game_over_score)).getText().toString());
		assertEquals(host.activity.getString(R.string.game_over_score_percent, 100),
				((TextView) roundOver.findViewById(R.id.game_over_score_percent)).getText().toString());
	}

	@Test
	public void theMenuIconsAndOptionsOpenTheirScreens() {
		assertEquals(FULL_VERSION, openFromMenu(221, 135).getDataString());
		assertScreen(ChallengesActivity.class, openFromMenu(50, 270));
		assertScreen(HighScoresActivity.class, openFromMenu(160, 270));
		assertScreen(ProfileActivity.class, openFromMenu(270, 270));
		Intent help = openFromMenu(50, 392);
		assertScreen(HelpActivity.class, help);
		ArrayList<View> caption = new ArrayList<View>();
		// Builds HelpActivity from the very intent the menu sent, then expects exactly one view
		// with section 1's caption.
		Robolectric.buildActivity(HelpActivity.class, help).setup().get().getWindow().getDecorView()
				.findViewsWithText(caption, host.activity.getString(R.string.help_section1_caption), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, caption.size());
		// the Smiley Pops banner along the bottom
		int bottom = (int) StatUtils.screenHeightPix - 20;
		host.swipe(240, bottom, 240, bottom);
		assertTrue(shadowOf(host.activity).getNextStartedActivity().getDataString().startsWith("market://"));
		assertFalse(Settings.SHOW_SMILEYADS);

		Menu menu = new RoboMenu(host.activity);
		host.activity.onCreateOptionsMenu(menu);
		// Item 0 is expected to open the profile for a first submit the first time and high scores
		// the second time, each with a highest streak of 0.
		Intent submit = option(menu, 0);
		assertScreen(ProfileActivity.class, submit);
		assertTrue(submit.getBooleanExtra("SUBMITFORSTTIME", false));
		assertEquals(0, submit.getIntExtra("HIGHESTSTREAK", -1));
		submit = option(menu, 0);
		assertScreen(HighScoresActivity.class, submit);
		assertTrue(submit.getBooleanExtra("SUBMIT", false));
		assertEquals(0, submit.getIntExtra("HIGHESTSTREAK", -1));
		assertScreen(HighScoresActivity.class, option(menu, 1));
		assertScreen(ChallengesActivity.class, option(menu, 2));
		assertScreen(HelpActivity.class, option(menu, 3));
		assertScreen(ProfileActivity.class, option(menu, 4));
		// Items 5 and 6 start no screen; they switch the menu to settings and back to the main
		// menu.
		option(menu, 5);
		assertEquals(MenuScreen.STATE_SETTINGS, host.view.getMenuState());
		option(menu, 6);
		assertTrue(host.view.isMenuShown());
		assertEquals(MenuScreen.STATE_MAIN_MENU, host.view.getMenuState());
	}

	/** From the main page of a fresh menu: play, the triangle to the level's page, its slot. */
	private void playLevel(int level) {
		// Index of the level in LEVELS_PAGES; for example level 6 is index 5, giving 5 / 4 = 1
		// triangle tap and slot 1. A level missing from the table runs past the end and throws.
		int i = 0;
		while (LEVELS_PAGES[i] != level)
			i++;
		host.tapDip(98, 135);
		for (int page = 0; page < i / 4; page++)
			host.tapDip(305, 230);
		tapSlot(i);
	}

	private void tapSlot(int i) {
		// Even indexes take the left column (x 100), odd ones the right (x 220); i % 4 below 2 is
		// the top row (y 194), else the bottom row (y 304). For example, index 2 (level 3) gives
		// (100, 304).
		host.tapDip(i % 2 == 0 ? 100 : 220, i % 4 < 2 ? 194 : 304);
	}

	/** Where the trash rests, at the stage's start point, once it is back from a throw. */
	private Point restingTrash() {
		waitUntil(() -> !host.view.getCurrentLevel().trash.isBeingThrown());
		return host.view.getCurrentLevel().startPointOnScreen;
	}

	private void throwStraight() {
		Point trash = restingTrash();
		// Same x, 200 pixels up: a throw with no sideways part.
		host.swipe(trash.x, trash.y, trash.x, trash.y - 200);
	}

	/** A wide throw to the side the wind blows to. */
	private void missWithTheWind() {
		Point trash = restingTrash();
		// With setUp's wind of exactly 0.5 the test takes -300, a swipe 300 pixels left and 100
		// up.
		host.swipe(trash.x, trash.y, trash.x + (Settings.windMagnitude < 0.5f ? 300 : -300), trash.y - 100);
	}

	private void waitUntil(BooleanSupplier done) {
		// At most 40 steps of 100 ms, 4 seconds of game time. It returns quietly if the condition
		// never holds, so the caller's next assertion reports the failure.
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++)
			host.advance(100);
	}

	/** A menu icon's screen; the player then comes back to the game. */
	private Intent openFromMenu(float x, float y) {
		host.tapDip(x, y);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		// Pausing and resuming stands in for the player leaving for that screen and coming back,
		// so the game runs again for the next tap.
		host.controller.pause().resume();
		return intent;
	}

	private Intent option(Menu menu, int index) {
		host.activity.onOptionsItemSelected(menu.getItem(index));
		// No started screen leaves this null, as for the settings and main-menu items.
		return shadowOf(host.activity).getNextStartedActivity();
	}

	private static void assertScreen(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}
}
