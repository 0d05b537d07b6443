/*
 * Drives the game's challenge screens end to end under Robolectric. Each test seeds challenges and
 * scores through the SDK controllers while acting as one of two users, then builds each screen
 * from the intent the previous screen started and reads its text, lists and dialogs. The session
 * user, the Settings flags and the current challenge are static and shared, so fresh resets them
 * before each test. Screens are chained by next, which takes the last started intent, and screen,
 * which checks that intent's target and builds it. idle runs the main looper so that posted
 * replies land before any assertion.
 */
package com.nordano.tossit.scoreloop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordano.tossit.common.stage.GameLevels;
import com.nordano.tossit.common.stage.GameStage;
import com.nordano.tossit.host.GameHost;
import com.nordano.tossit.host.ShadowCanvasSurfaceView;
import com.nordano.tossit.wqq.PlayGameActivity;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;
import com.scoreloop.client.android.core.controller.ChallengeController;
import com.scoreloop.client.android.core.controller.ChallengeControllerObserver;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Service;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.math.BigDecimal;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The challenge screens as the game joins them, against the SDK stand-in; a second player acts
 * through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi", shadows = ShadowCanvasSurfaceView.class)
public class ChallengesTest {

	/**
	 * me is the session's own user, shown in lists as player_1; rival is a second registered user
	 * that the tests switch to with Service.actAs.
	 */
	private User me, rival;

	@Before
	public void fresh() {
		// Settings and ScoreloopManager hold static state that outlives a test, so every flag and
		// challenge reference is cleared here; otherwise an earlier test's challenge mode or
		// current challenge would leak into the next.
		Service.reset();
		Settings.level = 1;
		Settings.CHALLENGE_MODE = false;
		Settings.CHALLENGE_ACCEPTED = false;
		ScoreloopManager.setCurrentChallenge(null);
		ScoreloopManager.setPossibleOpponent(null);
		me = Session.getCurrentSession().getUser();
		rival = Service.registerUser("rival");
	}

	@Test
	public void openChallengeIsPlayedAndSubmitted() {
		GameHost host = GameHost.start();
		// Tapping this dip point of the menu opens the challenges screen, which is taken from the
		// main activity's next started intent.
		host.tapDip(0, 230);
		ChallengesActivity challenges = screen(ChallengesActivity.class, next(host.activity));
		assertEquals("Balance: 25 coins", text(challenges, R.id.new_challenge_balance));
		tab(challenges, "NEW").findViewById(R.id.anyone_challenge).performClick();
		OpenChallengeActivity open = screen(OpenChallengeActivity.class, next(challenges));
		// Gallery order 3 and slider step 2; the display line then reads 5 coins, and that stake
		// is what leaves the balance at 20 after the submission.
		pick(open, 3, 2);
		assertEquals("5 coins", text(open, R.id.new_challenge_stake_display));
		open.findViewById(R.id.new_challenge_play_button).performClick();
		assertEquals(PlayGameActivity.class.getName(), next(open).getComponent().getClassName());
		assertTrue(Settings.CHALLENGE_MODE);
		// The first game activity is torn down so that the game started next sees challenge mode
		// and the chosen level 3.
		host.controller.pause().stop().destroy();

		GameHost game = GameHost.start();
		assertEquals("StageLevel3", game.view.getCurrentLevel().getClass().getSimpleName());
		// wide throws with the wind miss; the first miss after more than one throw ends the challenge
		Intent ended = null;
		// Post-increment: the first pass turns 0 into 1 and finds no end intent, and the second
		// turns 1 into 2 and finds one. So a challenge ending on the second throw leaves 2.
		int throwsMade = 0;
		while (ended == null && throwsMade++ < 3) {
			GameStage stage = game.view.getCurrentLevel();
			// The swipe goes to the side the wind pushes toward (wind below 0.5 blows right), so
			// the wind only widens the miss.
			int wide = Settings.windMagnitude < 0.5f ? 250 : -250;
			game.swipe(stage.startPointOnScreen.x, stage.startPointOnScreen.y, stage.startPointOnScreen.x + wide,
					stage.startPointOnScreen.y - 200);
			// Game time is advanced in 100 ms steps until the trash lands, for at most 4 s, then
			// one more step lets the end of the throw be handled before the next intent is
			// checked.
			for (int ms = 0; ms < 4000 && stage.trash.isBeingThrown(); ms += 100)
				game.advance(100);
			game.advance(100);
			ended = next(game.activity);
		}
		assertEquals(2, throwsMade);
		challenges = screen(ChallengesActivity.class, ended);
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.challenge_submitted_text).endsWith("Score: 0"));
		// 25 minus the 5-coin stake of the open challenge.
		assertEquals("Balance: 20 coins", text(challenges, R.id.new_challenge_balance));
		Challenge made = ScoreloopManager.getCurrentChallenge();
		assertTrue(made.isOpen());
		// The game's score mode for level 3, as the SDK stores it.
		assertEquals(Integer.valueOf(2), made.getMode());
		game.controller.pause().stop().destroy();
	}

	@Test
	public void openTabListsOthersAndSentChallengesAndHistoryTheirStates() {
		// Arguments: author, addressee (null means open to anyone), level, stake in cents,
		// author's score. Lists show the newest challenge first, which is why the expected rows
		// run in reverse order of creation.
		Challenge won = make(rival, null, 1, 100, 0);
		Challenge lost = make(rival, null, 2, 200, 9);
		Challenge playing = make(rival, null, 4, 100, 0);
		Challenge rejected = make(me, rival, 5, 500, 1);
		make(me, null, 7, 100, 1);
		answer(me, won, "accept", 3);
		answer(me, lost, "accept", 3);
		answer(me, playing, "accept", null);
		answer(rival, rejected, "reject", null);
		make(rival, null, 3, 1000, 2);
		make(rival, me, 9, 200, 2);
		// The 21.5 below matches the money rules of the other tests: 25 + 0.5 for the 1-coin win −
		// 2 for the loss − 1 held by the accepted but unplayed one − 1 for the player's own open
		// one, with the rejected 5 returned.
		Service.actAs(me);

		ChallengesActivity challenges = screen(ChallengesActivity.class, intent(ChallengesActivity.class));
		assertEquals("Balance: 21.5 coins", text(challenges, R.id.new_challenge_balance));
		// The open tab holds challenges the player may still take, including the player's own open
		// one. The rival's rejected direct challenge and the accepted ones are absent.
		assertEquals("rival 9 2 coins|rival 3 10 coins|player_1 7 1 coin", rows(tab(challenges, "OPEN"), false));
		// History keeps only challenges the player made or answered, so the rival's level 3
		// challenge to anyone is left out; an accepted challenge with no contestant score shows as
		// Other.
		assertEquals("rival 9 2 coins Pending|Anyone 7 1 coin Pending|rival 5 5 coins Rejected|rival 4 1 coin Other"
				+ "|rival 2 2 coins Lost|rival 1 1 coin Won", rows(tab(challenges, "HISTORY"), true));
	}

	@Test
	public void directChallengeGoesToASearchedPlayerWhoRejectsIt() {
		ChallengesActivity challenges = screen(ChallengesActivity.class, intent(ChallengesActivity.class));
		View newTab = tab(challenges, "NEW");
		((EditText) newTab.findViewById(R.id.edit_search)).setText(" riv ");
		newTab.findViewById(R.id.search_friend).performClick();
		idle();
		ListView found = newTab.findViewById(R.id.list_view);
		// The search text is padded and partial, yet the single result row names the rival.
		assertEquals("rival", text(found.getAdapter().getView(0, null, found), R.id.player_name));
		found.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.challenge_button).performClick();
		DirectChallengeActivity direct = screen(DirectChallengeActivity.class, next(challenges));
		assertEquals("Challenge rival: pick a level and a stake.", text(direct, R.id.challenge_info));
		assertEquals("0", text(direct, R.id.profile_challenges_won));
		pick(direct, 4, 1);
		direct.findViewById(R.id.direct_action_button).performClick();
		assertEquals(PlayGameActivity.class.getName(), next(direct).getComponent().getClassName());
		assertTrue(Settings.CHALLENGE_MODE);
		assertEquals(4, Settings.level);
		// The game's return intent with score 3 makes the challenges screen submit the current
		// challenge. 25 minus the 2-coin stake gives 23.
		challenges = screen(ChallengesActivity.class, result(ChallengesActivity.class, 3));
		assertEquals("Balance: 23 coins", text(challenges, R.id.new_challenge_balance));
		assertTrue(ScoreloopManager.getCurrentChallenge().isAssigned());

		// sent to the rival, who rejects it: the stake goes back to the player
		Service.actAs(rival);
		ChallengesActivity theirs = screen(ChallengesActivity.class, intent(ChallengesActivity.class));
		View open = tab(theirs, "OPEN");
		// The direct challenge reaches the rival as an open-tab row from player_1 at level 4 with
		// a 2-coin stake.
		assertEquals("player_1 4 2 coins", rows(open, false));
		((ListView) open.findViewById(R.id.challenges_list)).performItemClick(null, 0, 0);
		ChallengeAcceptanceActivity accept = screen(ChallengeAcceptanceActivity.class, next(theirs));
		accept.findViewById(R.id.reject_button).performClick();
		idle();
		assertTrue(accept.isFinishing());
		// Rejecting finishes the acceptance screen without starting the game.
		assertNull(next(accept));
		Service.actAs(me);
		// The rejection hands the 2 coins back, so the balance is 25 again.
		assertEquals("Balance: 25 coins", text(screen(ChallengesActivity.class, intent(ChallengesActivity.class)),
				R.id.new_challenge_balance));
	}

	@Test
	public void directChallengeOpponentComesFromTopScores() {
		// The rival's score of 5 in mode 0 is the only score submitted, so it fills the high-score
		// list's first row.
		Score best = new Score(Double.valueOf(5), null);
		best.setMode(Integer.valueOf(0));
		Service.actAs(rival);
		new ScoreController(new Strict()).submitScore(best);
		Service.actAs(me);
		idle();

		ChallengesActivity challenges = screen(ChallengesActivity.class, intent(ChallengesActivity.class));
		tab(challenges, "NEW").findViewById(R.id.direct_challenge).performClick();
		DirectChallengeActivity direct = screen(DirectChallengeActivity.class, next(challenges));
		// With no opponent chosen yet, the action button leads to the high-score list rather than
		// into a game.
		direct.findViewById(R.id.direct_action_button).performClick();
		HighScoresActivity scores = screen(HighScoresActivity.class, next(direct));
		((ListView) scores.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
		direct = screen(DirectChallengeActivity.class, next(scores));
		assertEquals("Challenge rival: pick a level and a stake.", text(direct, R.id.challenge_info));
	}

	@Test
	public void acceptedChallengeIsPlayedAndWonWithStakeAndHalf() {
		make(rival, null, 3, 500, 2);
		Service.actAs(me);
		ChallengesActivity challenges = screen(ChallengesActivity.class, intent(ChallengesActivity.class));
		((ListView) tab(challenges, "OPEN").findViewById(R.id.challenges_list)).performItemClick(null, 0, 0);
		ChallengeAcceptanceActivity accept = screen(ChallengeAcceptanceActivity.class, next(challenges));
		assertEquals("rival challenges you for 5 coins. Accept to play and beat their score.",
				text(accept, R.id.challenge_info));
		assertEquals(GameLevels.getIconbyId(3), icon(accept.findViewById(R.id.level_info_image)));
		// An open challenge gives no way to reject it; only the direct one in the rejection test
		// does.
		assertEquals(View.GONE, accept.findViewById(R.id.reject_button).getVisibility());
		accept.findViewById(R.id.accept_button).performClick();
		idle();
		assertEquals(PlayGameActivity.class.getName(), next(accept).getComponent().getClassName());
		assertTrue(Settings.CHALLENGE_ACCEPTED);
		assertEquals(3, Settings.level);

		ChallengeAcceptanceActivity result = screen(ChallengeAcceptanceActivity.class,
				result(ChallengeAcceptanceActivity.class, 4));
		// Scores 4 against 2 win half the 5-coin stake on top, so the balance goes from 25 to 27.5
		// and the rival's from 25 to 20.
		assertEquals("You won 2.5 coins!", text(result, R.id.won_lost_info));
		assertEquals("Your score: 4\nScore of rival: 2", text(result, R.id.score_info));
		assertEquals("Balance: 27.5 coins", text(result, R.id.new_challenge_balance));
		assertEquals(Integer.valueOf(1), me().getDetail().getChallengesWon());
		Service.actAs(rival);
		ChallengesActivity theirs = screen(ChallengesActivity.class, intent(ChallengesActivity.class));
		assertEquals("Balance: 20 coins", text(theirs, R.id.new_challenge_balance));
		assertEquals("player_1 3 5 coins Lost", rows(tab(theirs, "HISTORY"), true));
	}

	@Test
	public void refusalsTakeNoMoney() {
		// Created in this order, the player's own 10-coin challenge is row 0 and the rival's
		// 20-coin one is row 1 of the open list.
		make(rival, null, 2, 2000, 1);
		make(me, null, 1, 1000, 1);
		Service.actAs(me);
		ChallengesActivity challenges = screen(ChallengesActivity.class, intent(ChallengesActivity.class));
		ListView open = tab(challenges, "OPEN").findViewById(R.id.challenges_list);
		open.performItemClick(null, 0, 0);
		assertEquals(message(R.string.error_message_self_challenge), alert());
		assertNull(next(challenges));
		open.performItemClick(null, 1, 0);
		ChallengeAcceptanceActivity accept = screen(ChallengeAcceptanceActivity.class, next(challenges));
		accept.findViewById(R.id.accept_button).performClick();
		idle();
		// The rival's stake of 20 coins is above the player's 15 left after the 10-coin challenge,
		// so accepting is refused.
		assertEquals(message(R.string.error_message_insufficient_balance), alert());
		assertNull(next(accept));

		// the trial's levels 6 and 8 are refused; stakes above the balance show the buy-coins way
		OpenChallengeActivity create = screen(OpenChallengeActivity.class, intent(OpenChallengeActivity.class));
		for (int level : new int[] { 6, 8 }) {
			pick(create, level, 0);
			create.findViewById(R.id.new_challenge_play_button).performClick();
			assertEquals(message(R.string.fullversion_notice_challenge), alert());
			assertNull(next(create));
			assertFalse(Settings.CHALLENGE_MODE);
		}
		// With 15 coins left, slider step 3 is still playable and step 4 is above the balance,
		// which disables play and shows the buy-coins way.
		pick(create, 1, 3);
		assertTrue(create.findViewById(R.id.new_challenge_play_button).isEnabled());
		assertEquals(View.GONE, create.findViewById(R.id.buy_coins_button).getVisibility());
		pick(create, 1, 4);
		assertFalse(create.findViewById(R.id.new_challenge_play_button).isEnabled());
		assertEquals(View.VISIBLE, create.findViewById(R.id.new_challenge_balance_too_low).getVisibility());
		create.findViewById(R.id.buy_coins_button).performClick();
		// The buy-coins button opens the session's payment URL.
		assertEquals(Session.getCurrentSession().getPaymentUrl(), next(create).getDataString());
		assertEquals("Balance: 15 coins", text(screen(ChallengesActivity.class, intent(ChallengesActivity.class)),
				R.id.new_challenge_balance));
	}

	@Test
	public void stakeDraggedWhileThePlayerLoadsWaitsForTheStakes() {
		// The slider is moved after create and start but before postCreate and resume, while the
		// stakes have not loaded.
		ActivityController<OpenChallengeActivity> create = Robolectric.buildActivity(OpenChallengeActivity.class,
				intent(OpenChallengeActivity.class)).create().start();
		((SeekBar) create.get().findViewById(R.id.new_challenge_stake_slider)).setProgress(2);
		create.postCreate(null).resume().visible();
		idle();
		// Once the stakes load, the display shows 1 coin, not the 5 coins that step 2 shows in the
		// first test, so the early drag is not kept.
		assertEquals("1 coin", text(create.get(), R.id.new_challenge_stake_display));
	}

	@Test
	public void failedSubmitShowsNetworkMessage() {
		// A 1-coin challenge by the player is made current, as if a game had just ended for it.
		Challenge made = new Challenge(new Money("SLD", new BigDecimal(100)));
		made.setContender(me);
		ScoreloopManager.setCurrentChallenge(made);
		ActivityController<ChallengesActivity> challenges = Robolectric.buildActivity(ChallengesActivity.class,
				result(ChallengesActivity.class, 3)).create();
		// the balance answers, then the submission fails
		shadowOf(Looper.getMainLooper()).runOneTask();
		// failNextRequest hits only the next request, so the balance request is let through first
		// and the failure falls on the submission.
		Service.failNextRequest();
		challenges.start().postCreate(null).resume().visible();
		idle();
		assertEquals(message(R.string.error_message_network), alert());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity activity) {
		// Returns and removes the latest started intent, or null when none was started, which the
		// tests use to assert that nothing started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static <T extends Activity> T screen(Class<T> type, Intent intent) {
		// The intent must target the expected screen before it is built; setup takes it through
		// create, start, resume and visible.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The tab's content; the test TabHost makes every tab's content at once. */
	private static View tab(ChallengesActivity challenges, String tag) {
		TabHost host = challenges.findViewById(R.id.tabhost);
		// The looper is idled so that whatever switching the tab posts has run before its content
		// is read.
		host.setCurrentTabByTag(tag);
		idle();
		return host.getCurrentView();
	}

	/** Picks a level in the gallery and a stake with the slider. */
	private static void pick(Activity screen, int level, int stake) {
		((Gallery) screen.findViewById(R.id.levels_gallery)).setSelection(GameLevels.getOrderByLevel(level));
		// The looper runs between the two steps so that anything the gallery selection posts is
		// handled before the stake is set.
		idle();
		((SeekBar) screen.findViewById(R.id.new_challenge_stake_slider)).setProgress(stake);
	}

	private static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** The intent the game sends when a challenge ends (messages 5 and 6). */
	private static Intent result(Class<?> type, int score) {
		// The game's result map carries the score under TI_GAME_RESULT, and the SUBMITCHALLENGE
		// flag makes the receiving screen submit it.
		HashMap<String, Object> context = new HashMap<String, Object>();
		context.put("TI_GAME_RESULT", Integer.valueOf(score));
		return intent(type).putExtra("SUBMITCHALLENGE", true).putExtra("EXTRA_RESULT_CONTEXT_NAME", context);
	}

	private static User me() {
		return Session.getCurrentSession().getUser();
	}

	private static int icon(View image) {
		// The drawable's resource id, compared against GameLevels.getIconbyId to tell levels
		// apart.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static String message(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Each row of a challenge list: name, level of the icon, stake (and status). */
	private static String rows(View tab, boolean status) {
		ListView list = tab.findViewById(R.id.challenges_list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			int icon = icon(row.findViewById(R.id.challengelvlicon));
			// The level is recovered by counting up from 1 to the first level whose icon id
			// matches the row's icon.
			int level = 1;
			while (GameLevels.getIconbyId(level) != icon)
				level++;
			rows.append(i > 0 ? "|" : "").append(text(row, R.id.name)).append(" ").append(level).append(" ")
					.append(text(row, R.id.stake)).append(status ? " " + text(row, R.id.status) : "");
		}
		return rows.toString();
	}

	/** The player makes a challenge through the stand-in: contender score, stake in cents. */
	private static Challenge make(User by, User to, int level, int cents, int score) {
		// Switching the session user first makes the author the contender; the contender score is
		// set before submitting, so the challenge goes out already played.
		Service.actAs(by);
		Challenge challenge = new Challenge(new Money("SLD", new BigDecimal(cents)));
		challenge.setContender(Session.getCurrentSession().getUser());
		challenge.setContestant(to);
		challenge.setMode(GameLevels.getScoreloopModeByLevel(level));
		challenge.setContenderScore(new Score(Double.valueOf(score), null));
		request(challenge).submitChallenge();
		idle();
		return challenge;
	}

	/** The player accepts (and plays, with a score) or rejects a challenge through the stand-in. */
	private static void answer(User by, Challenge challenge, String how, Integer score) {
		Service.actAs(by);
		// Any value other than "reject" accepts. A null score leaves the challenge accepted and
		// unplayed, which history then shows as Other.
		if (how.equals("reject")) {
			request(challenge).rejectChallenge();
		} else {
			request(challenge).acceptChallenge();
		}
		idle();
		if (score != null) {
			challenge.setContestantScore(new Score(Double.valueOf(score), null));
			request(challenge).submitChallenge();
			idle();
		}
	}

	private static ChallengeController request(Challenge challenge) {
		// Each request gets its own controller with a Strict observer, so a failed seeding step
		// surfaces as an AssertionError rather than a silent miss.
		ChallengeController controller = new ChallengeController(new Strict());
		controller.setChallenge(challenge);
		return controller;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Fails the test on any failed stand-in request made for the second player. */
	private static class Strict implements ChallengeControllerObserver {
		/**
		 * Success needs no action; the seeded state is read back through the screens.
		 */
		public void requestControllerDidReceiveResponse(RequestController controller) {
		}

		public void requestControllerDidFail(RequestController controller, Exception e) {
			throw new AssertionError(e);
		}

		public void challengeControllerDidFailOnInsufficientBalance(ChallengeController controller) {
			throw new AssertionError("balance");
		}

		public void challengeControllerDidFailToAcceptChallenge(ChallengeController controller) {
			throw new AssertionError("accept");
		}

		public void challengeControllerDidFailToRejectChallenge(ChallengeController controller) {
			throw new AssertionError("reject");
		}
	}
}
