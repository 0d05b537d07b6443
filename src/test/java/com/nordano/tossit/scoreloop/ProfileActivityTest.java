/*
 * Checks the profile screen's tabs and buttons under Robolectric. Before each test, Service is
 * reset and profileCreated is cleared. Players, friends and challenges are set up directly through
 * Service, and then the screen is opened with open(), which idles so its first refresh is
 * answered. update(), search() and tap() drive the screen's dialogs and return the latest alert
 * dialog or its message. tab() switches the TabHost, where index 1 is the stats tab and 2 the
 * friends tab.
 */
package com.nordano.tossit.scoreloop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordano.tossit.host.GameHost;
import com.nordano.tossit.host.ShadowCanvasSurfaceView;
import com.nordano.tossit.host.ShadowDeviceTabHost;
import com.nordano.tossit.wqq.PlayGameActivity;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;
import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Service;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The profile screen's jobs, as the game starts it, against the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi", shadows = { ShadowCanvasSurfaceView.class, ShadowDeviceTabHost.class,
		ShadowDeviceTabHost.Spec.class })
public class ProfileActivityTest {

	// This device's player after the reset; tests act as it again before reading the session back.
	private User me;

	@Before
	public void setUp() {
		// Service data and the static profileCreated flag outlive a test, so both are put back
		// here.
		Service.reset();
		Settings.profileCreated = false;
		me = Session.getCurrentSession().getUser();
	}

	@Test
	public void profileTabShowsThePlayerAndStoresAnUpdate() {
		GameHost host = GameHost.start();
		// The tap at (220, 230) dip on the game starts the profile screen; the game is destroyed
		// before that screen is built.
		host.tapDip(220, 230);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		host.controller.pause().stop().destroy();
		assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
		ProfileActivity a = open(intent);
		assertEquals("player_1", text(a, R.id.name));
		assertEquals("", text(a, R.id.email));
		// A fresh player has no email and the balance reads 25 coins.
		assertEquals("Balance: 25 coins", text(a, R.id.new_challenge_balance));

		// The name is stored trimmed: " Ann " becomes "Ann", both on screen and in the session.
		assertEquals(a.getString(R.string.upload_was_successfull), update(a, " Ann ", "ann@example.org"));
		assertEquals("Ann", text(a, R.id.name));
		Service.actAs(me);
		assertEquals("Ann", Session.getCurrentSession().getUser().getLogin());
		assertEquals("ann@example.org", Session.getCurrentSession().getUser().getEmailAddress());
	}

	@Test
	public void updateRefusalsShowTheirMessagesAndKeepTheOldProfile() throws Exception {
		User bob = Service.registerUser("bob");
		bob.setEmailAddress("bob@example.org");
		Service.submitUser(bob);
		ProfileActivity a = open(profileIntent());
		assertEquals(a.getString(R.string.error_message_invalid_email_format), update(a, "Ann", "ann@"));
		assertEquals(a.getString(R.string.error_message_email_already_taken), update(a, "Ann", "BOB@example.org"));
		assertEquals(a.getString(R.string.error_message_name_already_taken), update(a, "Bob", "ann@example.org"));
		assertEquals("player_1", text(a, R.id.name));
		assertEquals("", text(a, R.id.email));
	}

	@Test
	public void firstSubmitSetsTheNameThenGoesOnToTheTopScores() {
		GameHost host = GameHost.start();
		// Menu item 0 of the game starts the profile with SUBMITFORSTTIME and the streak to
		// submit.
		shadowOf(host.activity).clickMenuItem(0);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		host.controller.pause().stop().destroy();
		assertTrue(intent.getBooleanExtra("SUBMITFORSTTIME", false));
		// The defaults -1 here and -2 below differ, so the check fails if either intent lacks the
		// streak.
		int streak = intent.getIntExtra("HIGHESTSTREAK", -1);
		ProfileActivity a = open(intent);
		assertEquals(a.getString(R.string.submit_score), text(a, R.id.update_profile_button));

		// On a first submit the update button saves the name, then passes the streak on to the top
		// scores with SUBMIT and finishes the profile.
		update(a, "Ann", "");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HighScoresActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("SUBMIT", false));
		assertEquals(streak, next.getIntExtra("HIGHESTSTREAK", -2));
		assertTrue(a.isFinishing());
		Service.actAs(me);
		assertEquals("Ann", Session.getCurrentSession().getUser().getLogin());
	}

	@Test
	public void statsTabCountsChallengesWonAndLost() throws Exception {
		User bob = Service.registerUser("bob");
		// With the higher result winning, this device's player loses the first challenge (3 to 5)
		// and the third (1 to 6) and wins the second (4 to 2): one won, two lost.
		challenge(me, bob, 3, 5);
		challenge(bob, me, 2, 4);
		challenge(bob, me, 6, 1);
		// challenge() leaves Service acting as the last contestant.
		Service.actAs(me);
		ProfileActivity a = open(profileIntent());
		tab(a, 1);
		// The stats tab shows the player's own name in opponent_name.
		assertEquals("player_1", text(a, R.id.opponent_name));
		assertEquals("1", text(a, R.id.profile_challenges_won));
		assertEquals("2", text(a, R.id.profile_challenges_lost));
	}

	@Test
	public void friendsTabSearchesByNameOrEmailAndAddsAFriend() throws Exception {
		Service.registerUser("plato");
		Service.registerUser("bob");
		User carl = Service.registerUser("carl");
		carl.setEmailAddress("carl@example.org");
		Service.submitUser(carl);
		ProfileActivity a = open(profileIntent());
		View friends = tab(a, 2);
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// With no friends yet, the friends tab shows the empty-list text.
		assertEquals(a.getString(R.string.friends_list_empty), text(friends, R.id.loading_text));

		// A search for "pl" leaves the button on its add-friend label; one for "B" lists bob alone
		// and relabels it back to friends.
		search(a, "pl", R.id.search_name_button);
		assertEquals(a.getString(R.string.profile_add_friend), text(a, R.id.btn_add_friend));
		search(a, "B", R.id.search_name_button);
		assertEquals("bob", names(list));
		assertEquals(a.getString(R.string.back_to_friends), text(a, R.id.btn_add_friend));
		// In search results, the row dialog's remove_button adds bob: the list returns to friends,
		// now holding bob, and the button reads add friend again.
		tap(list, 0).findViewById(R.id.remove_button).performClick();
		idle();
		assertEquals("bob", names(list));
		assertEquals(a.getString(R.string.profile_add_friend), text(a, R.id.btn_add_friend));

		// An email search finds carl by the address submitted for him.
		search(a, "carl@example.org", R.id.search_email_button);
		assertEquals("carl", names(list));
	}

	@Test
	public void tappedFriendIsChallengedOrRemoved() throws Exception {
		User bob = Service.registerUser("bob");
		Service.addBuddy(bob);
		Service.addBuddy(Service.registerUser("carl"));
		ProfileActivity a = open(profileIntent());
		tab(a, 2);
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// Friends are listed as bob, then carl.
		assertEquals("bob carl", names(list));

		AlertDialog dialog = tap(list, 0);
		// The row dialog shows challenge_or_remove in its search_player_name view.
		assertEquals(a.getString(R.string.challenge_or_remove), text(dialog.getWindow().getDecorView(), R.id.search_player_name));
		// Challenge starts the direct-challenge screen and leaves bob as the possible opponent.
		dialog.findViewById(R.id.challenge_button).performClick();
		assertEquals(DirectChallengeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent()
				.getClassName());
		assertEquals(bob, ScoreloopManager.getPossibleOpponent());

		// Remove on bob's row leaves only carl.
		tap(list, 0).findViewById(R.id.remove_button).performClick();
		idle();
		assertEquals("carl", names(list));
	}

	@Test
	public void buyCoinsSupportAndMainMenuOpenTheirIntents() {
		ProfileActivity a = open(profileIntent());
		// Buy coins views the session's payment URL; a new screen still shows 25 coins, so viewing
		// that page does not change the balance.
		a.findViewById(R.id.buy_coins_button).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(Session.getCurrentSession().getPaymentUrl(), buy.getDataString());
		assertEquals("Balance: 25 coins", text(open(profileIntent()), R.id.new_challenge_balance));

		// Support opens a chooser that wraps a send to SCORELOOP_EMAIL.
		a.findViewById(R.id.support_profile_button).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(ProfileActivity.SCORELOOP_EMAIL, send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Menu item 0 goes back to the game and finishes the profile.
		shadowOf(a).clickMenuItem(0);
		assertEquals(PlayGameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent()
				.getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedRefreshKeepsTheShownProfile() {
		// The refresh on opening fails: the network alert shows, and the name stays player_1 on
		// screen and in the session.
		Service.failNextRequest();
		ProfileActivity a = open(profileIntent());
		assertEquals(a.getString(R.string.error_message_network),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("player_1", text(a, R.id.name));
		assertEquals("player_1", Session.getCurrentSession().getUser().getLogin());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent profileIntent() {
		// An explicit intent for the profile screen, without the extras the game adds.
		return new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
	}

	private static ProfileActivity open(Intent intent) {
		// Builds the screen, runs it through setup and idles so its refresh is answered.
		ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		idle();
		return a;
	}

	private static String text(Activity a, int id) {
		// Reads through the decor view of the activity's window.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Enters a name and email, taps update and returns the message of the dialog that answers. */
	private static String update(ProfileActivity a, String name, String email) {
		((TextView) a.findViewById(R.id.name)).setText(name);
		((TextView) a.findViewById(R.id.email)).setText(email);
		a.findViewById(R.id.update_profile_button).performClick();
		idle();
		// String.valueOf turns a missing message into "null"; if the click raises no new dialog,
		// the previous dialog's message is returned.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Taps a tab and returns its content. */
	private static View tab(ProfileActivity a, int index) {
		TabHost tabs = (TabHost) a.findViewById(R.id.tabhost);
		// The tab view is clicked as a user tap would be, then the looper is idled so the tab's
		// content has loaded.
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		idle();
		return tabs.getCurrentView();
	}

	private static void search(ProfileActivity a, String text, int button) {
		// Add friend opens a dialog holding the search field and the name and email buttons.
		a.findViewById(R.id.btn_add_friend).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.search_player_name)).setText(text);
		dialog.findViewById(button).performClick();
		idle();
	}

	/** Taps a row of the list and returns the dialog it opens. */
	private static AlertDialog tap(ListView list, int position) {
		// The row is built afresh and passed with its position as both the position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The names the list's rows show. */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		// Names are joined by single spaces; a missing or empty adapter gives an empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.player_name);
			names.append(i > 0 ? " " : "").append(row.getText());
		}
		return names.toString();
	}

	/** A challenge between two players, through the stand-in, finished with the two results. */
	private static void challenge(User contender, User contestant, double first, double second) throws Exception {
		// Service is called directly rather than through controllers, and it is left acting as the
		// contestant.
		Challenge challenge = new Challenge(new Money("SLD", new BigDecimal(100)));
		challenge.setContenderScore(new Score(first, null));
		Service.actAs(contender);
		Service.submitChallenge(challenge);
		Service.actAs(contestant);
		Service.acceptChallenge(challenge);
		challenge.setContestantScore(new Score(second, null));
		Service.submitChallenge(challenge);
	}
}
