/*
 * Drives the top-scores screens under Robolectric. Before each test, Service is reset and then
 * filled through score() and challenge(), which act as another user and switch back to this
 * device's player. Each test builds a screen with open() or build() and works it through clicks,
 * gallery picks and the options menu via menu(). It reads the list back as "rank name result"
 * strings from rows(). Tests call idle() after each action so queued main-looper work is done
 * before they assert. A few run a single task instead, to catch a screen while a range load is
 * still open.
 */
package com.nordano.tossit.scoreloop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.tossit.common.stage.MenuScreen;
import com.nordano.tossit.host.GameHost;
import com.nordano.tossit.host.ShadowCanvasSurfaceView;
import com.nordano.tossit.wqq.PlayGameActivity;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;
import com.scoreloop.client.android.core.controller.ChallengeController;
import com.scoreloop.client.android.core.controller.ChallengeControllerObserver;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Service;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The top-scores screens against the SDK stand-in, as the game starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi", shadows = ShadowCanvasSurfaceView.class)
public class HighScoresTest {

	/**
	 * This device's player, read from the current session after the reset; score() and challenge()
	 * return Service to acting as it.
	 */
	private User me;

	@Before
	public void setUp() {
		// Service data, the static Settings and the possible opponent all outlive a test, so each
		// is put back here: level 3, both challenge flags off, no opponent.
		Service.reset();
		me = Session.getCurrentSession().getUser();
		Settings.level = 3;
		Settings.CHALLENGE_MODE = Settings.CHALLENGE_ACCEPTED = false;
		ScoreloopManager.setPossibleOpponent(null);
	}

	@Test
	public void gameOpensLevelListThatSwitchesLevelAndListAndReturnsToMenu() {
		// ann on level 3 and bob on level 4, so each level's list has one row and a level switch
		// shows in the list.
		score("ann", 3, 9);
		score("bob", 4, 5);
		GameHost host = GameHost.start();
		// The tap at (160, 270) dip on the game's menu starts the top scores; the game is stopped
		// before that screen is built.
		host.tapDip(160, 270);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(HighScoresActivity.class.getName(), intent.getComponent().getClassName());
		host.controller.pause().stop();
		HighScoresActivity screen = open(intent);
		// The screen opens on Settings.level 3, so only ann is listed.
		assertEquals(Collections.singletonList("1 ann 9"), rows(screen));
		// a fling of the levels gallery that stops on level 4
		((Gallery) screen.findViewById(R.id.levels_gallery)).setSelection(3);
		idle();
		// Gallery position 3 is level 4, so after idling the list is bob's.
		assertEquals(Collections.singletonList("1 bob 5"), rows(screen));
		// Each list item is picked in turn; only Friends is empty, since no one has been added as
		// a friend, and the other three each show bob.
		int[] items = { R.string.menu_h24, R.string.menu_country, R.string.menu_friends, R.string.menu_global };
		String[] shown = { "24 Hours", "Country", "Friends", "Global" };
		for (int i = 0; i < items.length; i++) {
			menu(screen, items[i]);
			assertEquals(shown[i], text(screen, R.id.score_mode_text));
			assertEquals(items[i] == R.string.menu_friends ? 0 : 1, rows(screen).size());
		}

		// as a challenge screen leaves the game: on the levels page, with a challenge flag set
		host.view.setMenuState(MenuScreen.STATE_LEVELS);
		Settings.CHALLENGE_MODE = true;
		// Main menu starts PlayGameActivity and finishes this screen; the restarted game must show
		// its main menu, not the levels page it was left on, even with CHALLENGE_MODE set.
		menu(screen, R.string.menu_mainmenu);
		intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayGameActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		host.controller.newIntent(intent).restart().resume();
		assertTrue(host.view.isMenuShown());
		assertEquals(MenuScreen.STATE_MAIN_MENU, host.view.getMenuState());
		host.controller.pause().stop().destroy();
	}

	@Test
	public void pagesShowMeAndNotOnList() {
		HighScoresActivity screen = open(new Intent());
		// With no scores at all, show-me answers with the not-on-list alert.
		screen.findViewById(R.id.btn_show_me).performClick();
		idle();
		assertEquals(screen.getString(R.string.error_message_not_on_highscore_list),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// p1 to p30 score 101 to 130, so p30 ranks 1 and p5, at 105, ranks 26.
		for (int i = 1; i <= 30; i++)
			score("p" + i, 3, 100 + i);
		// this device's player, 31st of 31
		score(null, 3, 50);
		View prev = screen.findViewById(R.id.btn_load_prev), next = screen.findViewById(R.id.btn_load_next);
		// Show-me loads the page holding rank 31: ranks 26 to 31, six rows, with this device's row
		// last and highlighted; next is off because nothing follows rank 31.
		screen.findViewById(R.id.btn_show_me).performClick();
		idle();
		List<String> rows = rows(screen);
		assertEquals("26 p5 105", rows.get(0));
		assertEquals("31 player_1 50 *", rows.get(5));
		assertEquals(2, ((ListView) screen.findViewById(R.id.list_view)).getSelectedItemPosition());
		assertTrue(prev.isEnabled());
		assertFalse(next.isEnabled());
		// The previous page holds ranks 1 to 25, a full page of 25 rows, and being the first page
		// it turns prev off.
		prev.performClick();
		idle();
		assertEquals(25, rows(screen).size());
		assertEquals("1 p30 130", rows(screen).get(0));
		assertFalse(prev.isEnabled());
		assertTrue(next.isEnabled());
		// Next returns to the page starting at rank 26.
		next.performClick();
		idle();
		assertEquals("26 p5 105", rows(screen).get(0));
	}

	@Test
	public void submitStoresHighestStreakAtItsRank() {
		score("ann", 3, 9);
		score("bob", 3, 5);
		// With ann at 9 and bob at 5, a submitted streak of 7 ranks this device's player second,
		// highlighted, for three rows in all.
		Intent intent = new Intent().putExtra("SUBMIT", true).putExtra("HIGHESTSTREAK", 7);
		HighScoresActivity screen = open(intent);
		assertEquals("2 player_1 7 *", rows(screen).get(1));
		assertEquals(3, rows(screen).size());
	}

	@Test
	public void rowOpensPlayerWhoCanBeAddedAndChallenged() {
		User bob = score("bob", 3, 5);
		// bob's challenge result of 8 beats this device's 3, so his profile shows one won and none
		// lost.
		challenge(bob, 8, 3);
		HighScoresActivity screen = open(new Intent());
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		// Tapping the first row, bob's, starts the action screen for him.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(HighScoresActionActivity.class.getName(), intent.getComponent().getClassName());
		HighScoresActionActivity action = Robolectric.buildActivity(HighScoresActionActivity.class, intent).setup().get();
		idle();
		assertEquals("bob", text(action, R.id.opponent_name));
		assertEquals("1", text(action, R.id.profile_challenges_won));
		assertEquals("0", text(action, R.id.profile_challenges_lost));
		// Adding bob shows a confirmation and puts him on the first screen's Friends list.
		action.findViewById(R.id.addbuddy_button).performClick();
		idle();
		assertEquals("bob " + action.getString(R.string.has_been_added_as_friend), text(action, R.id.friend_added_text));
		menu(screen, R.string.menu_friends);
		assertEquals("1 bob 5", rows(screen).get(0));
		// Challenge starts the direct-challenge screen and leaves bob as the possible opponent.
		action.findViewById(R.id.challenge_button).performClick();
		intent = shadowOf(action).getNextStartedActivity();
		assertEquals(DirectChallengeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(bob, ScoreloopManager.getPossibleOpponent());
	}

	@Test
	public void failedRequestShowsNetworkMessage() {
		// the screen's first request, the refresh of the player, fails
		Service.failNextRequest();
		// open() idles, so the failed answer has already raised the network alert.
		HighScoresActivity screen = open(new Intent());
		assertEquals(screen.getString(R.string.error_message_network),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void failedRefreshLowersTheProgressCountOnce() {
		// the player's refresh fails while the screen shows its progress once
		Service.failNextRequest();
		ActivityController<HighScoresActivity> controller = build(new Intent()).create();
		// The progress indicator is shown once before the screen's first request, which fails;
		// after idling it must be hidden.
		controller.get().showProgressIndicator();
		Dialog progress = ShadowDialog.getLatestDialog();
		controller.start().postCreate(null).resume().visible();
		idle();
		assertFalse(progress.isShowing());
		// the next show is hidden by the next failed range load
		controller.get().showProgressIndicator();
		Service.failNextRequest();
		// menu() idles, so the failed 24 Hours load has been answered by the time of the check and
		// must have hidden the second show too.
		menu(controller.get(), R.string.menu_h24);
		assertFalse(progress.isShowing());
	}

	@Test
	public void levelOrListPickedWhileARangeLoadsIsDropped() {
		score("ann", 3, 9);
		score("bob", 4, 5);
		HighScoresActivity screen = open(new Intent());
		Gallery gallery = (Gallery) screen.findViewById(R.id.levels_gallery);
		// a fling stops on level 4; the gallery reports it while the player's range loads
		gallery.setSelection(3);
		// Running one main-looper task instead of idle() handles the gallery's report without
		// settling everything queued, so the pick and the show-me load overlap.
		shadowOf(Looper.getMainLooper()).runOneTask();
		screen.findViewById(R.id.btn_show_me).performClick();
		idle();
		// The level-4 pick was dropped: the list stays on level 3 and the gallery is put back on
		// position 2.
		assertEquals(Collections.singletonList("1 ann 9"), rows(screen));
		assertEquals(2, gallery.getSelectedItemPosition());
		// Without idling, show-me leaves a range load open, so the Friends pick is dropped too and
		// the mode stays Global.
		screen.findViewById(R.id.btn_show_me).performClick();
		menu(screen, R.string.menu_friends);
		assertEquals("Global", text(screen, R.id.score_mode_text));
		assertEquals(Collections.singletonList("1 ann 9"), rows(screen));
	}

	@Test
	public void rangeAnsweredWhilePausedLetsLaterLoadsRun() {
		score("ann", 3, 9);
		ActivityController<HighScoresActivity> controller = build(new Intent()).setup();
		// the screen is turned off while the player's range loads
		controller.get().findViewById(R.id.btn_show_me).performClick();
		controller.pause();
		// The range is answered while the screen is paused.
		idle();
		controller.resume();
		// A pick after resume must still load; the 24 Hours list shows ann.
		menu(controller.get(), R.string.menu_h24);
		assertEquals(Collections.singletonList("1 ann 9"), rows(controller.get()));
	}

	/**
	 * Builds the screen and runs it through setup, then idles so its start-up requests are
	 * answered before a test looks at it.
	 */
	private static HighScoresActivity open(Intent intent) {
		HighScoresActivity screen = build(intent).setup().get();
		idle();
		return screen;
	}

	private static ActivityController<HighScoresActivity> build(Intent intent) {
		// Intents made with new Intent() have no component, so one naming HighScoresActivity is
		// added; intents from the game already name a class and are left as they are.
		if (intent.getComponent() == null)
			intent.setClassName("com.nordano.tossit.wqq", HighScoresActivity.class.getName());
		return Robolectric.buildActivity(HighScoresActivity.class, intent);
	}

	/** The player (a new one with the login, or else this device's) submits a result on the level. */
	private User score(String login, int level, int result) {
		// A null login means this device's player; any other login is registered as a new user.
		User user = login == null ? me : Service.registerUser(login);
		Service.actAs(user);
		Map<String, Object> context = new HashMap<String, Object>();
		// The mode is zero-based: level 3 is stored as 2.
		context.put("SLContextKeyMode", level - 1);
		new ScoreController(observer(RequestControllerObserver.class)).submitScore(new Score((double) result, context));
		idle();
		// Acting as this device's player again keeps later screens and requests on it.
		Service.actAs(me);
		return user;
	}

	/** A challenge of the contender's result against this device's player, completed. */
	private void challenge(User contender, int contenderResult, int result) {
		Service.actAs(contender);
		Challenge challenge = new Challenge(new Money("SLD", new BigDecimal(100)));
		challenge.setContender(contender);
		challenge.setContestant(me);
		challenge.setContenderScore(new Score((double) contenderResult, null));
		// The contender submits first; this device's player then accepts with a new controller and
		// submits its own result on the same challenge, which completes it.
		ChallengeController controller = new ChallengeController(observer(ChallengeControllerObserver.class));
		controller.setChallenge(challenge);
		controller.submitChallenge();
		idle();
		Service.actAs(me);
		controller = new ChallengeController(observer(ChallengeControllerObserver.class));
		controller.setChallenge(challenge);
		controller.acceptChallenge();
		idle();
		challenge.setContestantScore(new Score((double) result, null));
		controller.submitChallenge();
		idle();
	}

	/**
	 * A proxy of the observer interface that answers every call with null, so the controllers'
	 * callbacks have no effect and the helpers wait with idle() instead.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T observer(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> null);
	}

	/** Opens the options menu and picks the item with the label. */
	private static void menu(Activity screen, int title) {
		// RoboMenu collects what the screen adds in onCreateOptionsMenu; each item whose title
		// matches the label is selected, and a label that matches none selects nothing.
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		String label = screen.getString(title);
		for (int i = 0; i < menu.size(); i++)
			if (label.equals(menu.getItem(i).getTitle().toString()))
				screen.onOptionsItemSelected(menu.getItem(i));
		idle();
	}

	/** Each row as "rank name result", with " *" when it is highlighted. */
	private static List<String> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		List<String> rows = new ArrayList<String>();
		// A missing adapter gives an empty list; getView with no row to reuse builds each row
		// afresh.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The highlight is read from the background, which must be a ColorDrawable; " *" is
			// added only when its colour equals default_highlight_background.
			int color = ((ColorDrawable) row.getBackground()).getColor();
			rows.add(text(row, R.id.score_rank) + " " + text(row, R.id.player_name) + " " + text(row, R.id.score_info)
					+ (color == screen.getResources().getColor(R.color.default_highlight_background) ? " *" : ""));
		}
		return rows;
	}

	private static String text(Object parent, int id) {
		// Looks the id up in an activity's window or under a row view.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static void idle() {
		// Runs every task queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
