/*
 * Android screen with tabs for the signed-in Scoreloop user's profile, challenge statistics and
 * buddy list. TabHost asks a TabContentFactory for each tab's view, and the views found there are
 * kept in fields. onStart shows the stored session user, saves its name and email with
 * storeOldData and reloads it from the server; RefreshUserObserver and UpdateUserObserver then
 * re-enable the buttons and, on failure, put the saved values back. The update button either
 * submits the edited profile or, when the launching intent asks for it, submits and hands over to
 * HighScoresActivity. The friends tab switches between the buddy list and login or email search
 * results, tracked by friendsOnScreen, and tapping a user opens a dialog to challenge, add or
 * remove them.
 */
package com.nordano.tossit.scoreloop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.scoreloop.utils.MoneyFormatter;
import com.nordano.tossit.wqq.PlayGameActivity;
import com.nordano.tossit.wqq.R;
import com.scoreloop.client.android.core.controller.MessageController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.SocialProviderController;
import com.scoreloop.client.android.core.controller.SocialProviderControllerObserver;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UserControllerObserver;
import com.scoreloop.client.android.core.controller.UsersController;
import com.scoreloop.client.android.core.controller.UsersController.LoginSearchOperator;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.SocialProvider;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Most view fields are set only inside the tab factories, so many updates check them for null
 * first; every server call goes through a Scoreloop controller whose observer changes the views
 * when the call answers.
 */
public class ProfileActivity extends BaseActivity {

	/**
	 * Recipient that the support button puts into the send intent, next to an empty second entry.
	 */
	public static String SCORELOOP_EMAIL = "support@game-support.example";

	/**
	 * Handles taps on rows of the friends list, which shows either buddies or search results.
	 */
	private final class UserOnClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// The user is stored before the dialog opens because the dialog buttons read
			// tappedUser when clicked, not when the dialog is built, so a dialog shown again still
			// acts on the latest tapped user.
			tappedUser = (User) adapter.getItemAtPosition(position);
			try {
				// A buddy row offers challenge or remove, and a search result row offers challenge
				// or add.
				if (friendsOnScreen) {
					showDialog(DIALOG_CHALLENGE_OR_REMOVE);
				} else {
					showDialog(DIALOG_CHALLENGE_OR_ADD);
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Answers the loadUserDetail call that onTabStats makes each time the stats tab is selected.
	 */
	private class UserDetailObserver implements UserControllerObserver {

		public UserDetailObserver() {
			super();
		}

		@Override
		public void requestControllerDidFail(RequestController requestController, Exception exception) {
			// A failure shows the network error only when isActivityRunning is true and the
			// failure is not a cancellation.
			if (isActivityRunning() && (!isRequestCancellation(exception))) {
				showDialog(DIALOG_ERROR_NETWORK);
			}
		}

		@Override
		public void requestControllerDidReceiveResponse(RequestController requestController) {
			// show the number of challenges won and lost
			changeStats(false);
			// The won and lost counts come from the controller's user detail and are turned into
			// plain text, so 5 challenges won shows as "5".
			String winNumber = Integer.toString(((UserController) requestController).getUser().getDetail()
					.getChallengesWon());
			String lostNumber = Integer.toString(((UserController) requestController).getUser().getDetail()
					.getChallengesLost());

			// The shown name is read from the session user, which onTabStats also set as the
			// controller's user, so both refer to the same account.
			if (userNameStats != null) {
				userNameStats.setText(Session.getCurrentSession().getUser().getLogin());
			}

			if (challengesWon != null) {
				challengesWon.setText(winNumber);
			}
			if (challengesLost != null) {
				challengesLost.setText(lostNumber);
			}

		}

		@Override
		public void userControllerDidFailOnEmailAlreadyTaken(UserController controller) {
		}

		@Override
		public void userControllerDidFailOnInvalidEmailFormat(UserController controller) {
		}

		@Override
		public void userControllerDidFailOnUsernameAlreadyTaken(UserController controller) {
		}

	}

	/**
	 * Answers every loadBuddies call on userFriendsController: from the friends tab factory, the
	 * add button's way back from search results, the add dialog and RemoveObserver.
	 */
	private class UserFriendsObserver implements UserControllerObserver {

		public UserFriendsObserver() {
			super();
		}

		@Override
		public void requestControllerDidFail(RequestController requestController, Exception exception) {
			// A cancellation shows nothing; another failure hides the loading text, turns the add
			// button back on and shows the network error.
			if (isRequestCancellation(exception))
				return;
			loadingFriendsText.setVisibility(View.GONE);
			addFriendButton.setEnabled(true);
			if (isActivityRunning())
				showDialog(DIALOG_ERROR_NETWORK);
		}

		@Override
		public void requestControllerDidReceiveResponse(RequestController requestController) {
			if (isActivityRunning()) {
				if (loadingFriendsText != null) {
					loadingFriendsText.setVisibility(View.GONE);
				}
				// The add button is disabled while a load runs, so the answer turns it back on.
				addFriendButton.setEnabled(true);
				// We got the list of friends - now create the adapter
				List<User> users = ((UserController) requestController).getUser().getBuddyUsers();
				// The adapter wraps the buddy list the controller returned and replaces whatever
				// the list showed before.
				UsersViewAdapter adapter = new UsersViewAdapter(ProfileActivity.this,
						R.layout.sl_profile_friends, users);
				friendsList.setAdapter(adapter);
				// A non-empty list gets its first row checked; an empty one reuses the loading
				// text view to show friends_list_empty instead of leaving it hidden.
				if (!adapter.isEmpty()) {
					friendsList.setItemChecked(0, true);
				} else {
					loadingFriendsText.setText(getActivity().getResources().getString(R.string.friends_list_empty));
					loadingFriendsText.setVisibility(View.VISIBLE);
				}

			}
		}

		@Override
		public void userControllerDidFailOnEmailAlreadyTaken(UserController controller) {

		}

		@Override
		public void userControllerDidFailOnInvalidEmailFormat(UserController controller) {
		}

		@Override
		public void userControllerDidFailOnUsernameAlreadyTaken(UserController controller) {
		}

	}

	/**
	 * Shows each user as a row holding only the login name.
	 */
	private class UsersViewAdapter extends ArrayAdapter<User> {

		public UsersViewAdapter(Context context, int resource, List<User> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A recycled row is reused and a new one is inflated only when the list passes
				// none; the item layout is inflated here, not the resource handed to the
				// constructor.
				view = getLayoutInflater().inflate(R.layout.sl_profile_friends_item, null);
			}
			User user = getItem(position);

			TextView playerName = (TextView) view.findViewById(R.id.player_name);
			playerName.setText(user.getLogin(), null);

			return view;
		}

	}

	/**
	 * Each name is also the tag of its tab, and tabChanged turns the current tag back into a
	 * constant with valueOf, so a tag that matches no name throws IllegalArgumentException.
	 */
	enum Tabs {
		PROFILE, STATS, FRIENDS, SOCIAL

	}

	private class UserSearchObserver implements UserControllerObserver {

		@Override
		public void requestControllerDidFail(RequestController requestController, Exception exception) {
			if (isRequestCancellation(exception))
				return;
		}

		@Override
		public void requestControllerDidReceiveResponse(RequestController requestController) {

		}

		@Override
		public void userControllerDidFailOnEmailAlreadyTaken(UserController controller) {
		}

		@Override
		public void userControllerDidFailOnInvalidEmailFormat(UserController controller) {
		}

		@Override
		public void userControllerDidFailOnUsernameAlreadyTaken(UserController controller) {
		}

	}

	/**
	 * Answers the searchByLogin and searchByEmail calls made from the search dialog.
	 */
	private class UserSearchResultObserver implements RequestControllerObserver {

		@Override
		public void requestControllerDidFail(RequestController requestController, Exception exception) {
			// Cancellations show nothing; other failures make the status text visible and, when
			// the search went over the limit, ask for a narrower search.
			if (!isRequestCancellation(exception)) {
				loadingFriendsText.setVisibility(View.VISIBLE);
				// usersController holds the controller of the latest search, since each search
				// replaces it; for example a count of 23 gives "Found 23 users. Try to refine the
				// search", while a maximum count gives the text without a number.
				if (usersController.isOverLimit()) {
					if (usersController.isMaxUserCount()) {
						loadingFriendsText.setText("Found a lot of users. Try to refine the search");
					} else {
						loadingFriendsText.setText("Found " + usersController.getCountOfUsers()
								+ " users. Try to refine the search");
					}
				}
			}
		}

		@Override
		public void requestControllerDidReceiveResponse(RequestController requestController) {
			// Success is handled like a buddy load, but with the search results and results_empty
			// as the empty text.
			if (isActivityRunning()) {
				if (loadingFriendsText != null) {
					loadingFriendsText.setVisibility(View.GONE);
				}
				// Re-enabling the add button here lets the user go back to the buddy list, since
				// in search mode it reads back_to_friends.
				addFriendButton.setEnabled(true);
				// We got the search results - now create the adapter
				UsersController uc = (UsersController) requestController;
				List<User> users = uc.getUsers();

				UsersViewAdapter adapter = new UsersViewAdapter(ProfileActivity.this,
						R.layout.sl_profile_friends, users);
				friendsList.setAdapter(adapter);
				if (!adapter.isEmpty()) {
					friendsList.setItemChecked(0, true);
				} else {
					loadingFriendsText.setText(getActivity().getResources().getString(R.string.results_empty));
					loadingFriendsText.setVisibility(View.VISIBLE);
				}

			}

		}
	}

	private TabHost tabHost;

	private Button updateButton;
	private Button buyButton;
	private Button supportButton;

	private boolean initialized;

	private EditText emailView;
	private EditText nameView;
	/**
	 * Name and email saved by storeOldData before an update or refresh; restoreOldData writes them
	 * back to the session user when the call fails.
	 */
	private String oldEmail;
	private String oldName;

	/**
	 * These four views are found in the profile and stats tab factories and stay null until those
	 * tabs are built.
	 */
	private TextView loadingTextProfile;
	private TextView loadingStats;
	private TextView profileDescription;
	private LinearLayout layoutStats;

	private ListView friendsList;
	private TextView loadingFriendsText;

	private Button addFriendButton;
	/**
	 * True while the list shows buddies and false while it shows search results; it decides what
	 * the add button does and which dialog a tap opens.
	 */
	private boolean friendsOnScreen;

	/**
	 * User of the last tapped row, read by the challenge, add and remove buttons of the tap
	 * dialogs.
	 */
	private User tappedUser;

	private UserSearchObserver userSearchObserver;
	/**
	 * Controller of the most recent search, read again by UserSearchResultObserver when that
	 * search fails.
	 */
	private UsersController usersController;

	/** Social **/
	private SocialProviderController facebookController;
	private SocialProviderController myspaceController;
	private CheckBox facebookConnectionCheckBox;
	private CheckBox facebookReceiverCheckBox;
	private CheckBox myspaceConnectionCheckBox;
	private CheckBox myspaceReceiverCheckBox;
	private MessageController messageController;
	private TextView postingStatusText;
	private Button postButton;
	private TextView facebookStatusText;
	private TextView myspaceStatusText;
	private SocialProvider facebookProvider;
	private SocialProvider myspaceProvider;

	/**
	 * One instance of each is shared by every controller that getUserRefreshController and
	 * getUserUpdateController create.
	 */
	private RefreshUserObserver refreshUserObserver;
	private UpdateUserObserver updateUserObserver;

	/**
	 * The UserController that loads the buddy list. It is null until the friends tab content has
	 * been built, which is why callers check it first.
	 */
	private UserController userFriendsController;

	private TextView userNameStats;
	private TextView challengesWon;
	private TextView challengesLost;

	/**
	 * Exact search terms that the search dialog refuses to send, filled by loadForbidden in
	 * onCreate.
	 */
	private ArrayList<String> forbiddenSearch;

	/** Last selected tab */
	private Tabs lastTab;

	/**
	 * Set from the launching intent; when true the update button submits the profile and goes on
	 * to score submission.
	 */
	private boolean submitScore = false;

	/**
	 * Streak from the launching intent, handed on to HighScoresActivity when a score is submitted.
	 */
	private int highestStreak = 0;

	/**
	 * Returns this activity so code inside the inner observers can reach its resources.
	 */
	private Activity getActivity() {
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initTabs, which looks up the TabHost in it.
		setContentView(R.layout.sl_profile_host);
		// Create our list of forbidden searches
		forbiddenSearch = new ArrayList<String>();
		loadForbidden(forbiddenSearch);

		initTabs();

		// The observers are created here, so they exist before onStart asks for refresh and update
		// controllers.
		this.refreshUserObserver = new RefreshUserObserver();
		this.updateUserObserver = new UpdateUserObserver();

		// Without extras the defaults stay in place: no score submission and a streak of 0.
		Bundle b = getIntent().getExtras();
		

		if (b != null) {
			this.submitScore = b.getBoolean("SUBMITFORSTTIME", false);
			this.highestStreak = b.getInt("HIGHESTSTREAK", 0);
		}

		// The ad setup depends on the screen height in pixels: a 480 pixel screen calls
		// setupAdsense, a 320 pixel one calls hideAdsense.
		if (StatUtils.screenHeightPix > 400.0F)
			setupAdsense();
		else
			hideAdsense();

	}

	private void initEmailView() {
		this.emailView = (EditText) findViewById(R.id.email);
	}

	private void initNameView() {
		this.nameView = (EditText) findViewById(R.id.name);
	}

	private Intent createHighScoreIntent() {
		return new Intent(this, HighScoresActivity.class);
	}

	@SuppressWarnings("unused")
	private Intent createPlayIntent() {
		return new Intent(this, PlayGameActivity.class);
	}

	/**
	 * Installs one of two click handlers, chosen by submitScore; both copy the trimmed name and
	 * email into the session user and submit it.
	 */
	private void initUpdateButton() {

		updateButton = (Button) findViewById(R.id.update_profile_button);

		if (submitScore) {
			updateButton.setText(this.getResources().getString(R.string.submit_score));

			updateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current values are saved before the session user is changed, so a failed
					// submit can put them back through restoreOldData.
					storeOldData();

					String username = ProfileActivity.this.nameView.getText().toString().trim();
					// trim surrounding spaces in username and email

					String email = ProfileActivity.this.emailView.getText().toString().trim();

					// The trimmed text is written back into the fields, so an entry of "  bob "
					// shows and is sent as "bob".
					ProfileActivity.this.nameView.setText(username);
					ProfileActivity.this.emailView.setText(email);

					// The session user is changed in place before submitUser, which is why
					// failures must call restoreOldData to undo it.
					User user = Session.getCurrentSession().getUser();
					user.setLogin(username);
					user.setEmailAddress(email);

					getUserUpdateController().submitUser();
					showProgressIndicator();

					// HighScoresActivity is started with SUBMIT set to true and the streak, and
					// this screen finishes right after starting the submit, without waiting for
					// the answer.
					Intent i = createHighScoreIntent();

					// ask for score submission
					i.putExtra("SUBMIT", true);

					// pass along highest streak
					i.putExtra("HIGHESTSTREAK", highestStreak);
					startActivity(i);
					finish();
				}
			});
		}

		else {

			updateButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					storeOldData();

					String username = ProfileActivity.this.nameView.getText().toString().trim();
					// trim surrounding spaces in username and email
					String email = ProfileActivity.this.emailView.getText().toString().trim();

					ProfileActivity.this.nameView.setText(username);
					ProfileActivity.this.emailView.setText(email);

					User user = Session.getCurrentSession().getUser();
					user.setLogin(username);
					user.setEmailAddress(email);

					getUserUpdateController().submitUser();

					// In plain update mode the buttons stay disabled and the loading text shows
					// until UpdateUserObserver answers.
					setAllButtonsEnabled(false);
					changeText(true);

				}
			});
		}
	}

	/**
	 * Fills the fields from the session user; they can be edited only when the session is
	 * authenticated.
	 */
	private void resetEditTexts() {
		User user = Session.getCurrentSession().getUser();
		boolean enabled = Session.getCurrentSession().isAuthenticated();
		this.nameView.setText(user.getLogin());
		this.nameView.setEnabled(enabled);
		this.emailView.setText(user.getEmailAddress());
		this.emailView.setEnabled(enabled);

		// update coins
		String balance = MoneyFormatter.format(Session.getCurrentSession().getBalance(), this);
		TextView newChallengeBalance = (TextView) findViewById(R.id.new_challenge_balance);
		newChallengeBalance.setText(String.format(getString(R.string.new_challenge_balance), balance));

	}

	/**
	 * Writes back the name and email saved by the last storeOldData call and shows them again.
	 */
	private void restoreOldData() {
		User user = Session.getCurrentSession().getUser();
		user.setLogin(this.oldName);
		user.setEmailAddress(this.oldEmail);
		resetEditTexts();
	}

	private void storeOldData() {
		User user = Session.getCurrentSession().getUser();
		this.oldEmail = user.getEmailAddress();
		this.oldName = user.getLogin();
	}

	/**
	 * A new controller is made for each request, but all of them report to the one
	 * refreshUserObserver.
	 */
	protected UserController getUserRefreshController() {
		return new UserController(this.refreshUserObserver);
	}

	/**
	 * A new controller is made for each submit, all reporting to the one updateUserObserver.
	 */
	protected UserController getUserUpdateController() {
		return new UserController(this.updateUserObserver);
	}

	@Override
	protected void onStart() {
		// The name and email views and the update button listener are looked up again on each
		// start.
		super.onStart();

		initNameView();
		initEmailView();
		initUpdateButton();

		// show the stored data and check for update
		resetEditTexts();
		// The stored profile is shown first, then the server copy is fetched. The buttons stay
		// disabled until RefreshUserObserver answers, so an edit cannot be submitted against stale
		// data. The shown profile is saved so that a failed refresh puts it back.
		storeOldData();
		getUserRefreshController().loadUser();
		setAllButtonsEnabled(false);
	}

	/**
	 * Each view is checked for null because the profile views exist only once the profile tab has
	 * been built.
	 */
	private void setAllButtonsEnabled(boolean enable) {
		if (this.updateButton != null) {
			this.updateButton.setEnabled(enable);
		}
		if (this.buyButton != null) {
			this.buyButton.setEnabled(enable);
		}
		if (this.supportButton != null) {
			this.supportButton.setEnabled(enable);
		}

		// Name and email stay read only for a session that is not authenticated, as in
		// resetEditTexts.
		boolean editable = enable && Session.getCurrentSession().isAuthenticated();
		if (this.nameView != null) {
			this.nameView.setEnabled(editable);
		}
		if (this.emailView != null) {
			this.emailView.setEnabled(editable);
		}
	}

	/**
	 * Handles the answer to submitUser; RefreshUserObserver reuses its failure handling for
	 * loadUser.
	 */
	protected class UpdateUserObserver implements UserControllerObserver {

		@Override
		public void requestControllerDidFail(RequestController aRequestController, Exception anException) {
			// Every failure hides the progress indicator and the loading text; a cancellation is
			// only logged, while another failure restores the saved data, shows the network error
			// and turns the buttons back on.
			hideProgressIndicator();
			changeText(false);
			if (isRequestCancellation(anException)) {
				anException.printStackTrace();
			} else {
				onError(DIALOG_ERROR_NETWORK);
				setAllButtonsEnabled(true);
			}
		}

		@Override
		public void requestControllerDidReceiveResponse(RequestController aRequestController) {
			// On success the server copy is shown, the buttons return and the success dialog
			// opens, but only while the activity is running.
			if (isActivityRunning()) {
				resetEditTexts();
				changeText(false);
				setAllButtonsEnabled(true);
				showDialog(DIALOG_UPDATEPROFILE_SUCCESSFULL);
			}
		}

		/**
		 * Restores the saved name and email and shows the given dialog, both only when
		 * isActivityRunning is true.
		 */
		private void onError(int dialogID) {
			try {
				if (isActivityRunning()) {
					// restoreOldData puts back what storeOldData saved last, in onStart before the
					// refresh or in the update click handler.
					restoreOldData();
					showDialog(dialogID);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void userControllerDidFailOnEmailAlreadyTaken(UserController controller) {
			// Each validation failure runs the same steps as a network failure, but with its own
			// dialog, here the one for an email that is already taken.
			hideProgressIndicator();
			onError(DIALOG_ERROR_EMAIL_ALREADY_TAKEN);
			changeText(false);
			setAllButtonsEnabled(true);
		}

		@Override
		public void userControllerDidFailOnInvalidEmailFormat(UserController controller) {
			hideProgressIndicator();
			onError(DIALOG_ERROR_INVALID_EMAIL_FORMAT);
			changeText(false);
			setAllButtonsEnabled(true);
		}

		@Override
		public void userControllerDidFailOnUsernameAlreadyTaken(UserController controller) {
			hideProgressIndicator();
			onError(DIALOG_ERROR_NAME_ALREADY_TAKEN);
			changeText(false);
			setAllButtonsEnabled(true);
		}
	}

	/**
	 * Keeps the failure handling of UpdateUserObserver, which restores the data saved in onStart;
	 * a successful refresh only shows the fresh data and re-enables the buttons, with no running
	 * check and no success dialog.
	 */
	private class RefreshUserObserver extends UpdateUserObserver {

		@Override
		public void requestControllerDidReceiveResponse(RequestController aRequestController) {
			resetEditTexts();
			changeText(false);
			setAllButtonsEnabled(true);
		}

	}

	/**
	 * Shows either the loading text or the profile description, never both: true shows loading and
	 * hides the description, false does the reverse.
	 */
	private void changeText(boolean showLoading) {
		int loadingVisibility;
		int descrVisibility;
		if (showLoading) {
			loadingVisibility = View.VISIBLE;
			descrVisibility = View.GONE;
		} else {
			loadingVisibility = View.GONE;
			descrVisibility = View.VISIBLE;
		}

		if (this.profileDescription != null) {
			this.profileDescription.setVisibility(descrVisibility);
		}

		if (this.loadingTextProfile != null) {
			this.loadingTextProfile.setVisibility(loadingVisibility);
		}

	}

	/**
	 * Same switch for the stats tab: true shows its loading text and hides the stats block, false
	 * does the reverse.
	 */
	private void changeStats(boolean showLoading) {
		int loadingVisibility;
		int statsVisibility;
		if (showLoading) {
			loadingVisibility = View.VISIBLE;
			statsVisibility = View.GONE;
		} else {
			loadingVisibility = View.GONE;
			statsVisibility = View.VISIBLE;
		}

		if (this.layoutStats != null) {
			this.layoutStats.setVisibility(statsVisibility);
		}

		if (this.loadingStats != null) {
			this.loadingStats.setVisibility(loadingVisibility);
		}
	}

	private void initTabs() {
		this.tabHost = (TabHost) findViewById(R.id.tabhost);

		// setup must run before tabs are added when the TabHost is found by id rather than hosted
		// by a TabActivity.
		this.tabHost.setup();

		// Every tab switch goes through tabChanged, which starts whatever loading that tab needs.
		this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				tabChanged();
			}
		});

		// init profile tab
		initTab(this.tabHost, Tabs.PROFILE.name(), new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return initProfileLayout();
			}
		}, R.string.profile_tab_profile);

		// init stats tab
		initTab(this.tabHost, Tabs.STATS.name(), new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return initStatsLayout();
			}
		}, R.string.profile_tab_stats);

		// init friends tab
		initTab(this.tabHost, Tabs.FRIENDS.name(), new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return initFriendsLayout();
			}
		}, R.string.profile_tab_friends);

	}

	/**
	 * Builds the profile tab; its loading text shows until RefreshUserObserver or
	 * UpdateUserObserver calls changeText(false).
	 */
	private View initProfileLayout() {
		final View layout = getLayoutInflater().inflate(R.layout.sl_profile, null);

		this.loadingTextProfile = (TextView) layout.findViewById(R.id.loading_text);
		this.profileDescription = (TextView) layout.findViewById(R.id.profile_description);
		changeText(true);

		this.buyButton = (Button) layout.findViewById(R.id.buy_coins_button);
		this.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The payment page from the session is opened with ACTION_VIEW in a new task.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Session.getCurrentSession().getPaymentUrl()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		this.supportButton = (Button) layout.findViewById(R.id.support_profile_button);
		this.supportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A plain text send intent goes through a chooser so the user picks the mail app;
				// subject and body are fixed texts.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				String aEmailList[] = { SCORELOOP_EMAIL, "" };
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Toss It");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "This is email's message");
				emailIntent.setType("text/plain");
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
		return layout;
	}

	/**
	 * Builds the stats tab and keeps its views; UserDetailObserver fills them once a detail load
	 * answers.
	 */
	private View initStatsLayout() {
		View layout = getLayoutInflater().inflate(R.layout.sl_profile_stats, null);
		this.layoutStats = (LinearLayout) layout.findViewById(R.id.challenge_stats);
		this.loadingStats = (TextView) layout.findViewById(R.id.loading_text);
		this.userNameStats = (TextView) layout.findViewById(R.id.opponent_name);
		this.challengesWon = (TextView) layout.findViewById(R.id.profile_challenges_won);
		this.challengesLost = (TextView) layout.findViewById(R.id.profile_challenges_lost);
		return layout;
	}

	/**
	 * Builds the friends tab, starts in buddy mode and requests the buddy list at once.
	 */
	private View initFriendsLayout() {

		View layout = getLayoutInflater().inflate(R.layout.sl_profile_friends, null);
		this.addFriendButton = (Button) layout.findViewById(R.id.btn_add_friend);
		this.loadingFriendsText = (TextView) layout.findViewById(R.id.loading_text);

		this.userSearchObserver = new UserSearchObserver();

		this.friendsOnScreen = true;

		// The one button has two jobs: in buddy mode it opens the search dialog, in search mode it
		// returns to the buddy list.
		this.addFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// if in friend list view
				if (friendsOnScreen) {
					showDialog(DIALOG_SEARCH_USER);
				}
				// or in search results view
				else {
					// Going back clears the results, shows the loading text, relabels the button
					// for adding and reloads buddies; the button stays disabled until
					// UserFriendsObserver answers.
					friendsOnScreen = true;
					if (friendsList != null) {
						friendsList.setAdapter(null);
					}
					if (userFriendsController != null) {
						loadingFriendsText.setVisibility(View.VISIBLE);
						loadingFriendsText.setText(R.string.progress_message_default);
						addFriendButton.setText(R.string.profile_add_friend);
						userFriendsController.loadBuddies();
						addFriendButton.setEnabled(false);
					}
				}
			}
		});
		// Disabled until the first buddy load answers in UserFriendsObserver.
		this.addFriendButton.setEnabled(false);

		this.friendsList = (ListView) layout.findViewById(R.id.list_view);
		friendsList.setOnItemClickListener(new UserOnClickListener());

		// The controller is kept in a field so the add button, the add dialog and RemoveObserver
		// can reload the same list.
		this.userFriendsController = new UserController(new UserFriendsObserver());
		this.userFriendsController.loadBuddies();

		return layout;
	}

	@Override
	protected Dialog createChallengeOrRemoveFriendDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.sl_dialog_remove, null);
		AlertDialog.Builder miniAdb = new AlertDialog.Builder(this);
		miniAdb.setCancelable(true).setView(textEntryView);
		final AlertDialog dialog = miniAdb.create();

		((TextView) textEntryView.findViewById(R.id.search_player_name)).setText(R.string.challenge_or_remove);

		final Button fullscoreChallengeButton = (Button) textEntryView.findViewById(R.id.challenge_button);
		fullscoreChallengeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The tapped user is handed to ScoreloopManager before DirectChallengeActivity
				// starts, so it is in place when that screen opens.
				ScoreloopManager.setPossibleOpponent(tappedUser);

				dialog.cancel();
				startActivity(new Intent(ProfileActivity.this, DirectChallengeActivity.class));
			}
		});

		final Button removeFriendButton = (Button) textEntryView.findViewById(R.id.remove_button);
		removeFriendButton.setText(R.string.remove_friend_pr);
		removeFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// clear the list
				friendsList.setAdapter(null);
				if (loadingFriendsText != null) {
					loadingFriendsText.setVisibility(View.VISIBLE);
				}
				addFriendButton.setEnabled(false);

				UserController removeUserController = new UserController(new RemoveObserver());
				removeUserController.setUser(tappedUser);
				removeUserController.removeAsBuddy();

				dialog.cancel();
			}
		});

		Button cancelButton = (Button) textEntryView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		// The title feature is requested here because a window feature has to be requested before
		// the dialog is first shown.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;

	}

	@Override
	protected Dialog createChallengeOrAddFriendDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.sl_dialog_remove, null);
		AlertDialog.Builder miniAdb = new AlertDialog.Builder(this);
		miniAdb.setCancelable(true).setView(textEntryView);
		final AlertDialog dialog = miniAdb.create();

		((TextView) textEntryView.findViewById(R.id.search_player_name)).setText(R.string.challenge_or_add);

		final Button fullScoreChallengeButton = (Button) textEntryView.findViewById(R.id.challenge_button);
		fullScoreChallengeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ScoreloopManager.setPossibleOpponent(tappedUser);

				dialog.cancel();
				startActivity(new Intent(ProfileActivity.this, DirectChallengeActivity.class));
			}
		});

		final Button addButton = (Button) textEntryView.findViewById(R.id.remove_button);
		addButton.setText(R.string.profile_add_friend);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (loadingFriendsText != null) {
					loadingFriendsText.setVisibility(View.VISIBLE);
					loadingFriendsText.setText(R.string.progress_message_default);
				}
				addFriendButton.setEnabled(false);

				// The add is reported to RemoveObserver, which reloads buddies when it answers;
				// this handler also switches back to buddy mode and asks for the buddy list right
				// away.
				UserController addUserController = new UserController(new RemoveObserver());
				addUserController.setUser(tappedUser);
				addUserController.addAsBuddy();

				friendsOnScreen = true;
				if (friendsList != null) {
					friendsList.setAdapter(null);
				}
				if (userFriendsController != null) {
					addFriendButton.setText(R.string.profile_add_friend);
					userFriendsController.loadBuddies();
					addFriendButton.setEnabled(false);
				}

				dialog.cancel();

			}
		});

		final Button cancelButton = (Button) textEntryView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;

	}

	@Override
	protected Dialog createSearchFriendDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.sl_dialog_search, null);
		AlertDialog.Builder miniAdb = new AlertDialog.Builder(this);
		miniAdb.setCancelable(true).setView(textEntryView);
		final AlertDialog dialog = miniAdb.create();

		Button searchNameButton = (Button) textEntryView.findViewById(R.id.search_name_button);
		searchNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText searchField = (EditText) textEntryView.findViewById(R.id.search_player_name);
				// The text is used untrimmed and compared exactly, so "play" is refused while
				// "players" or "Play" are searched.
				String userInfo = searchField.getText().toString();

				// skip forbidden search terms
				if (forbiddenSearch.contains(userInfo)) {
					dialog.cancel();
				} else {

					// in friend search mode now
					friendsOnScreen = false;
					if (friendsList != null) {
						friendsList.setAdapter(null);
					}
					// change button
					addFriendButton.setText(R.string.back_to_friends);
					// now search results
					loadingFriendsText.setVisibility(View.VISIBLE);
					loadingFriendsText.setText(R.string.progress_message_searching);

					// Each search uses a new controller that returns at most 8 users, matches by
					// prefix and does not search globally.
					usersController = new UsersController(new UserSearchResultObserver());
					usersController.setSearchLimit(8);
					usersController.setSearchOperator(LoginSearchOperator.PREFIX);
					usersController.setSearchesGlobal(false);
					usersController.searchByLogin(userInfo);

					dialog.cancel();
				}
			}
		});

		Button searchEmailButton = (Button) textEntryView.findViewById(R.id.search_email_button);
		searchEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText searchField = (EditText) textEntryView.findViewById(R.id.search_player_name);
				String emailInfo = searchField.getText().toString();

				// skip forbidden search terms
				if (forbiddenSearch.contains(emailInfo)) {
					dialog.cancel();
				} else {

					// in friend search mode now
					friendsOnScreen = false;
					if (friendsList != null) {
						friendsList.setAdapter(null);
					}
					// change button
					addFriendButton.setText(R.string.back_to_friends);
					// now search results
					loadingFriendsText.setVisibility(View.VISIBLE);
					loadingFriendsText.setText(R.string.progress_message_searching);

					// The email search uses the same settings as the login search, including the
					// prefix operator.
					usersController = new UsersController(new UserSearchResultObserver());
					usersController.setSearchLimit(8);
					usersController.setSearchOperator(LoginSearchOperator.PREFIX);
					usersController.setSearchesGlobal(false);
					usersController.searchByEmail(emailInfo);

					dialog.cancel();
				}

			}
		});
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	// SOCIAL
	private View initSocialLayout() {
		// Builds a view that connects to two social providers and posts a message to the ones
		// chosen as receivers.
		final View layout = getLayoutInflater().inflate(R.layout.sl_profile_social, null);

		facebookProvider = SocialProvider.getSocialProviderForIdentifier("com.facebook.v1");
		myspaceProvider = SocialProvider.getSocialProviderForIdentifier("com.myspace.v1");

		facebookController = SocialProviderController.getSocialProviderController(Session.getCurrentSession(),
				new FacebookObserver(), facebookProvider);

		myspaceController = SocialProviderController.getSocialProviderController(Session.getCurrentSession(),
				new MyspaceObserver(), myspaceProvider);

		messageController = new MessageController(new MessageControllerObserver());

		myspaceStatusText = (TextView) layout.findViewById(R.id.myspace_status);
		facebookStatusText = (TextView) layout.findViewById(R.id.facebook_status);
		postingStatusText = (TextView) layout.findViewById(R.id.post_status);

		this.postButton = (Button) layout.findViewById(R.id.post_message_button);
		// Posting stays disabled until at least one receiver checkbox is checked.
		this.postButton.setEnabled(false);
		this.postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileActivity.this.messageController.setTarget(Session.getCurrentSession().getGame());
				EditText textEdit = (EditText) layout.findViewById(R.id.message_text);
				ProfileActivity.this.messageController.setText(textEdit.getText().toString());
				ProfileActivity.this.messageController.submitMessage();
				ProfileActivity.this.postingStatusText.setText(v.getContext().getResources()
						.getString(R.string.posting_message));
			}
		});

		// MySpace
		this.myspaceConnectionCheckBox = (CheckBox) layout.findViewById(R.id.myspace_connection_checkbox);
		// Checking the box disables it and starts the connection; the provider's observer enables
		// it again if the connection does not go through.
		this.myspaceConnectionCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ProfileActivity.this.myspaceConnectionCheckBox.isChecked()) {
					ProfileActivity.this.myspaceConnectionCheckBox.setEnabled(false);

					ProfileActivity.this.myspaceController.connect(ProfileActivity.this);
				}
			}
		});

		this.myspaceReceiverCheckBox = (CheckBox) layout.findViewById(R.id.myspace_receiver_checkbox);
		// The receiver checkbox can be used only while the connection checkbox is checked.
		this.myspaceReceiverCheckBox.setEnabled(this.myspaceConnectionCheckBox.isChecked());
		this.myspaceReceiverCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ProfileActivity.this.myspaceReceiverCheckBox.isChecked()) {
					// Checking a receiver adds that provider to the message receivers; unchecking
					// removes nothing and only updates the post button.
					ProfileActivity.this.messageController.addReceiverWithUsers(ProfileActivity.this.myspaceProvider,
							null);
				}
				// Disable the post button if both checkboxes are not selected
				ProfileActivity.this.postButton
						.setEnabled(ProfileActivity.this.myspaceReceiverCheckBox.isChecked()
								|| ProfileActivity.this.facebookReceiverCheckBox.isChecked());
			}
		});

		// Facebook
		this.facebookConnectionCheckBox = (CheckBox) layout.findViewById(R.id.facebook_connection_checkbox);
		// The checkbox starts checked when the session user is already connected to the provider
		// and is then disabled so it cannot be clicked again.
		this.facebookConnectionCheckBox.setChecked(Session.getCurrentSession().getUser()
				.isConnectedToSocialProviderWithIdentifier("com.facebook.v1"));
		this.facebookConnectionCheckBox.setEnabled(!Session.getCurrentSession().getUser()
				.isConnectedToSocialProviderWithIdentifier("com.facebook.v1"));

		this.facebookConnectionCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ProfileActivity.this.facebookConnectionCheckBox.isChecked()) {
					ProfileActivity.this.facebookConnectionCheckBox.setEnabled(false);

					ProfileActivity.this.facebookController.connect(ProfileActivity.this);
				}
			}
		});

		this.facebookReceiverCheckBox = (CheckBox) layout.findViewById(R.id.facebook_receiver_checkbox);
		this.facebookReceiverCheckBox.setEnabled(this.facebookConnectionCheckBox.isChecked());
		this.facebookReceiverCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ProfileActivity.this.facebookReceiverCheckBox.isChecked()) {
					ProfileActivity.this.messageController.addReceiverWithUsers(ProfileActivity.this.facebookProvider,
							null);
				}
				// Disable the post button if both checkboxes are not selected
				ProfileActivity.this.postButton
						.setEnabled(ProfileActivity.this.myspaceReceiverCheckBox.isChecked()
								|| ProfileActivity.this.facebookReceiverCheckBox.isChecked());
			}
		});

		return layout;
	}

	/**
	 * didFail, userDidCancel and didEnterInvalidCredentials each leave the connection checkbox
	 * unchecked and clickable and disable the receiver checkbox; didSucceed enables the receiver
	 * checkbox.
	 */
	private class MyspaceObserver implements SocialProviderControllerObserver {
		public void didFail(Throwable error) {
			ProfileActivity.this.myspaceConnectionCheckBox.setEnabled(true);
			ProfileActivity.this.myspaceConnectionCheckBox.setChecked(false);
			ProfileActivity.this.myspaceReceiverCheckBox.setEnabled(false);
			error.printStackTrace();
		}

		public void didSucceed() {
			ProfileActivity.this.myspaceReceiverCheckBox.setEnabled(true);
		}

		public void userDidCancel() {
			ProfileActivity.this.myspaceConnectionCheckBox.setEnabled(true);
			ProfileActivity.this.myspaceConnectionCheckBox.setChecked(false);
			ProfileActivity.this.myspaceReceiverCheckBox.setEnabled(false);
		}

		public void didEnterInvalidCredentials() {
			ProfileActivity.this.myspaceConnectionCheckBox.setEnabled(true);
			ProfileActivity.this.myspaceConnectionCheckBox.setChecked(false);
			ProfileActivity.this.myspaceReceiverCheckBox.setEnabled(false);
		}

		@Override
		public void socialProviderControllerDidCancel(SocialProviderController aSocialProviderController) {
			// not implemented
		}

		@Override
		public void socialProviderControllerDidEnterInvalidCredentials(
				SocialProviderController aSocialProviderController) {
			// not implemented
		}

		@Override
		public void socialProviderControllerDidFail(SocialProviderController aSocialProviderController,
				Throwable error) {
			// not implemented
		}

		@Override
		public void socialProviderControllerDidSucceed(SocialProviderController aSocialProviderController) {
			// not implemented
		}

	}

	/**
	 * Same checkbox handling as MyspaceObserver, and each outcome also writes its own status text.
	 */
	private class FacebookObserver implements SocialProviderControllerObserver {

		public void didFail(Throwable error) {
			ProfileActivity.this.facebookConnectionCheckBox.setEnabled(true);
			ProfileActivity.this.facebookConnectionCheckBox.setChecked(false);
			ProfileActivity.this.facebookReceiverCheckBox.setEnabled(false);
			// The status text shows the facebook_comm_failed text followed by the error message.
			ProfileActivity.this.facebookStatusText.setText(getString(R.string.facebook_comm_failed)
					+ error.getMessage());
			error.printStackTrace();
		}

		public void didSucceed() {
			ProfileActivity.this.facebookReceiverCheckBox.setEnabled(true);
			ProfileActivity.this.facebookStatusText.setText(getString(R.string.facebook_comm_ok));
		}

		public void userDidCancel() {
			ProfileActivity.this.facebookConnectionCheckBox.setEnabled(true);
			ProfileActivity.this.facebookConnectionCheckBox.setChecked(false);
			ProfileActivity.this.facebookReceiverCheckBox.setEnabled(false);
			ProfileActivity.this.facebookStatusText.setText(getString(R.string.facebook_comm_cancelled));
		}

		public void didEnterInvalidCredentials() {
			ProfileActivity.this.facebookConnectionCheckBox.setEnabled(true);
			ProfileActivity.this.facebookConnectionCheckBox.setChecked(false);
			ProfileActivity.this.facebookReceiverCheckBox.setEnabled(false);
			ProfileActivity.this.facebookStatusText.setText(getString(R.string.facebook_invalid_credentials));
		}

		@Override
		public void socialProviderControllerDidCancel(SocialProviderController aSocialProviderController) {
			// not implemented
		}

		@Override
		public void socialProviderControllerDidEnterInvalidCredentials(
				SocialProviderController aSocialProviderController) {
			// not implemented
		}

		@Override
		public void socialProviderControllerDidFail(SocialProviderController aSocialProviderController,
				Throwable error) {
			// not implemented
		}

		@Override
		public void socialProviderControllerDidSucceed(SocialProviderController aSocialProviderController) {
			// not implemented
		}
	}

	/**
	 * Writes the outcome of submitMessage to the posting status, adding the error message on
	 * failure.
	 */
	private final class MessageControllerObserver implements RequestControllerObserver {
		@Override
		public void requestControllerDidReceiveResponse(RequestController aRequestController) {
			ProfileActivity.this.postingStatusText.setText(getString(R.string.message_post_ok));
		}

		@Override
		public void requestControllerDidFail(RequestController aRequestController, Exception error) {
			ProfileActivity.this.postingStatusText.setText(getString(R.string.message_post_failed)
					+ error.getMessage());
		}
	}

	private class RemoveObserver implements UserControllerObserver {

		@Override
		public void requestControllerDidFail(RequestController requestController, Exception exception) {
			if (isRequestCancellation(exception))
				return;
			// The list was cleared for the change, so it is loaded again to show what the server
			// kept.
			if (userFriendsController != null) {
				userFriendsController.loadBuddies();
			}
		}

		/**
		 * This observer is shared by both add and remove. Either result, apart from a cancellation,
		 * reloads the buddy list.
		 */
		@Override
		public void requestControllerDidReceiveResponse(RequestController requestController) {
			if (userFriendsController != null) {
				userFriendsController.loadBuddies();
			}
		}

		@Override
		public void userControllerDidFailOnEmailAlreadyTaken(UserController controller) {
		}

		@Override
		public void userControllerDidFailOnInvalidEmailFormat(UserController controller) {
		}

		@Override
		public void userControllerDidFailOnUsernameAlreadyTaken(UserController controller) {
		}

	}

	// TAB MANAGEMENT =============

	private void restoreTab() {
		if (this.initialized) {

			// set tab and update
			this.tabHost.setCurrentTabByTag(this.lastTab.name());
			// must update manually
			tabChanged();
		}
	}

	private void tabChanged() {

		// The tag always comes from a Tabs name set in initTabs, so valueOf finds a constant; the
		// friends tab needs no step here because its content loads itself when built.
		Tabs tabToLoad = Tabs.valueOf(this.tabHost.getCurrentTabTag());
		switch (tabToLoad) {
		case PROFILE:
			onTabProfile();

			break;
		case STATS:
			// Each visit to the stats tab starts a fresh detail load, so switching to it twice
			// makes two requests.
			onTabStats();

			break;

		case SOCIAL:
			onTabSocial();
			break;

		default:
			break;
		}
		// The tab just handled is remembered as lastTab.
		this.lastTab = tabToLoad;
	}

	private boolean isCurrentTabProfile() {
		return this.tabHost.getCurrentTabTag().equals(Tabs.PROFILE.name());
	}

	private boolean isCurrentTabStats() {
		return this.tabHost.getCurrentTabTag().equals(Tabs.STATS.name());
	}

	@SuppressWarnings("unused")
	private boolean isCurrentTabFriends() {
		return this.tabHost.getCurrentTabTag().equals(Tabs.FRIENDS.name());
	}

	private boolean isCurrentTabSocial() {
		return this.tabHost.getCurrentTabTag().equals(Tabs.SOCIAL.name());
	}

	private void onTabProfile() {

	}

	private void onTabStats() {
		// The loading text shows first, and UserDetailObserver swaps it for the stats once the
		// detail arrives.
		changeStats(true);
		UserController userDetailController = new UserController(new UserDetailObserver());
		userDetailController.setUser(Session.getCurrentSession().getUser());
		userDetailController.loadUserDetail();
	}

	private void onTabSocial() {

	}

	private void loadForbidden(ArrayList<String> forbidden) {
		// Only exact matches are refused, so these entries cover the typed prefixes of "player"
		// plus "score".
		forbidden.add("pl");
		forbidden.add("pla");
		forbidden.add("play");
		forbidden.add("playe");
		forbidden.add("player");
		forbidden.add("player_");
		forbidden.add("score");
	}

}
