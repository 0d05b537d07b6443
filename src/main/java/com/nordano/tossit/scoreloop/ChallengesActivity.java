/*
 * Shows a tabbed challenge screen for the Scoreloop service: a new-challenge tab with open and
 * direct buttons and a friend search, lists of open and past challenges, and a help tab. Selecting
 * a tab runs tabChanged, which asks the shared ChallengesController for open or past challenges.
 * ChallengesObserver then fills the list that belongs to the tab current at response time. When
 * started with the SUBMITCHALLENGE extra, onCreate submits the finished game's score into the
 * challenge held by ScoreloopManager, and ChallengeSubmitObserver turns the outcome into dialogs.
 * Balance refreshes go through updateBalance and RefreshUserObserver, and callbacks that show
 * dialogs first check isActivityRunning.
 */
package com.nordano.tossit.scoreloop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordano.tossit.common.stage.GameLevels;
import com.nordano.tossit.scoreloop.utils.MoneyFormatter;
import com.nordano.tossit.wqq.PlayGameActivity;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;
import com.scoreloop.client.android.core.controller.ChallengeController;
import com.scoreloop.client.android.core.controller.ChallengeControllerObserver;
import com.scoreloop.client.android.core.controller.ChallengesController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UserControllerObserver;
import com.scoreloop.client.android.core.controller.UsersController;
import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChallengesActivity extends BaseActivity {

	static final String EXSTRA_HIGH_SCORES_SELECTION_MODE = "HIGH_SCORES_SELECTION_MODE";

	static final int DEFAULT_SCORE_VALUE = 0;

	private ChallengesController challengesController;

	private ChallengesObserver observer;

	private RefreshUserObserver refreshUserObserver;

	private TabHost tabHost;

	private EditText searchLoginText;

	private ListView friendsList;

	private Button addFriendButton;

	private ListView historyListView;

	private ListView openListView;

	/**
	 * Tab recorded by the last tabChanged call; restoreTab selects it again on resume, so it must
	 * already be set by the time a resume runs with initialized true.
	 */
	private Tabs lastTab;

	private TextView loadingOpen;

	private TextView loadingHistory;

	private TextView loadingFriendsText;

	/**
	 * Game result taken from the submitted context and kept as an int; the Score sent to the
	 * server carries the same value as a double.
	 */
	protected int scoreResult;

	/**
	 * Name and score line built in onCreate before the submission starts, so it is ready when the
	 * success dialog is created from the response.
	 */
	private String dialogMessage;

	private TextView helpView;

	/**
	 * False until the first onResume finishes, so restoreTab skips the first resume and only
	 * re-selects a tab, reloading its list, on later resumes such as returning from the acceptance
	 * screen.
	 */
	private boolean initialized;

	/**
	 * Replaced on each search click; UserSearchResultObserver reads its over-limit counts on
	 * failure, so it always refers to the latest search.
	 */
	private UsersController usersController;

	/**
	 * Set by UserOnClickListener just before the challenge-or-cancel dialog opens; the dialog's
	 * challenge button reads it at click time, so a reused dialog still acts on the latest tap.
	 */
	private User tappedUser;

	/**
	 * Detaches both adapters so rows from a previous load do not stay visible while a new load is
	 * pending; either list may still be null when its tab content has not been built yet.
	 */
	private void clearListViews() {
		if (openListView != null) {
			openListView.setAdapter(null);
		}
		if (historyListView != null) {
			historyListView.setAdapter(null);
		}
	}

	/**
	 * Called from the history tab's content factory; the list and loading label it stores are
	 * filled later by ChallengesObserver and the history adapter.
	 */
	private View initHistoryChallengesLayout() {
		final View layout = getLayoutInflater().inflate(R.layout.sl_challenges_history_list, null);
		historyListView = (ListView) layout.findViewById(R.id.challenges_list);
		loadingHistory = (TextView) layout.findViewById(R.id.loading_text);
		return layout;
	}

	/**
	 * Both challenge buttons finish this activity after starting their screen, while the friend
	 * search stays here and fills friendsList through UserSearchResultObserver.
	 */
	private View initNewChallengeLayout() {
		final View layout = getLayoutInflater().inflate(R.layout.sl_new_challenge, null);

		final Button anyone = (Button) layout.findViewById(R.id.anyone_challenge);
		anyone.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final Intent i = new Intent(v.getContext(), OpenChallengeActivity.class);
				startActivity(i);
				finish();
			}
		});

		final Button direct = (Button) layout.findViewById(R.id.direct_challenge);
		direct.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// We clear any pending challenge here so when starting a direct challenge, the ScoreloopManager doesn't
				// have
				// already the contender, so he has to choose.
				final Challenge currentChallenge = ScoreloopManager.getCurrentChallenge();
				if (currentChallenge != null) {
					currentChallenge.setContender(null);
				}
				ScoreloopManager.setPossibleOpponent(null);

				// Open the direct challenge screen
				final Intent i = new Intent(v.getContext(), DirectChallengeActivity.class);
				startActivity(i);
				finish();
			}
		});

		// inits the new friends stuff
		addFriendButton = (Button) layout.findViewById(R.id.search_friend);
		loadingFriendsText = (TextView) layout.findViewById(R.id.loading_text);
		loadingFriendsText.setLines(3);
		searchLoginText = (EditText) layout.findViewById(R.id.edit_search);
		loadingFriendsText.setVisibility(View.GONE);
		searchLoginText.setSingleLine();

		// Keeps the soft keyboard hidden when the window gains focus, so the search field does not
		// open it on arrival.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		addFriendButton.setOnClickListener(new View.OnClickListener() {

			// Each click starts a new prefix search on the trimmed text, limited to 8 results and
			// not global; the button stays disabled until the observer re-enables it on response
			// or failure, so searches do not overlap.
			public void onClick(View v) {

				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchLoginText.getWindowToken(), 0);

				loadingFriendsText.setVisibility(View.VISIBLE);
				loadingFriendsText.setText(R.string.progress_message_default);

				// We configure and submit the user search
				usersController = new UsersController(new UserSearchResultObserver());
				usersController.setSearchLimit(8);
				usersController.setSearchOperator(UsersController.LoginSearchOperator.PREFIX);
				usersController.setSearchesGlobal(false);
				usersController.searchByLogin(searchLoginText.getText().toString().trim());

				addFriendButton.setEnabled(false);
			}
		});
		addFriendButton.setEnabled(true);
		addFriendButton.requestFocus();

		// friends list
		friendsList = (ListView) layout.findViewById(R.id.list_view);
		friendsList.setOnItemClickListener(new UserOnClickListener());

		return layout;
	}

	private View initOpenChallengesLayout() {
		final View layout = getLayoutInflater().inflate(R.layout.sl_challenges_open_list, null);

		openListView = (ListView) layout.findViewById(R.id.challenges_list);
		openListView.setOnItemClickListener(new OnOpenChallengeClickListener());

		loadingOpen = (TextView) layout.findViewById(R.id.loading_text);

		return layout;
	}

	private View initHelpLayout() {
		return getLayoutInflater().inflate(R.layout.sl_challenges_help, null);
	}

	/**
	 * Each tab's tag is its Tabs name, which tabChanged relies on when turning the tag back into
	 * the enum. Content comes from factories that TabHost calls when a tab is first shown, so
	 * fields set inside them stay null until then; this is why onTabOpen, onTabHistory and the
	 * list observers check them for null.
	 */
	private void initTabs() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(final String tabId) {
				tabChanged();
			}
		});

		initTab(tabHost, Tabs.NEW.name(), new TabHost.TabContentFactory() {

			public View createTabContent(String tag) {
				return initNewChallengeLayout();
			}
		}, R.string.challenge_tab_new);

		initTab(tabHost, Tabs.OPEN.name(), new TabHost.TabContentFactory() {

			public View createTabContent(String tag) {
				return initOpenChallengesLayout();
			}
		}, R.string.challenge_tab_open);

		initTab(tabHost, Tabs.HISTORY.name(), new TabHost.TabContentFactory() {

			public View createTabContent(String tag) {
				return initHistoryChallengesLayout();
			}
		}, R.string.challenge_tab_history);

		initTab(tabHost, Tabs.HELP.name(), new TabHost.TabContentFactory() {

			public View createTabContent(String tag) {
				return initHelpLayout();
			}
		}, R.string.challenge_tab_help);
	}

	private boolean isCurrentTabHistory() {
		return tabHost.getCurrentTabTag().equals(Tabs.HISTORY.name());
	}

	private boolean isCurrentTabOpen() {
		return tabHost.getCurrentTabTag().equals(Tabs.OPEN.name());
	}

	/**
	 * Shows the loading label and requests the history; ChallengesObserver later fills
	 * historyListView only if the history tab is still current when the response arrives.
	 */
	private void onTabHistory() {
		clearListViews();
		if (loadingHistory != null) {
			loadingHistory.setVisibility(View.VISIBLE);
		}
		challengesController.loadChallengeHistory();
	}

	private void onTabOpen() {
		clearListViews();
		if (loadingOpen != null) {
			loadingOpen.setVisibility(View.VISIBLE);
		}
		challengesController.loadOpenChallenges();
	}

	private void onTabNew() {
	}

	/**
	 * Calls tabChanged directly after re-selecting lastTab, so the tab's list is reloaded even
	 * when setCurrentTabByTag does not change the tab and fires no listener.
	 */
	private void restoreTab() {
		if (initialized) {
			tabHost.setCurrentTabByTag(lastTab.name());
			tabChanged();
		}
	}

	/**
	 * A tag that is not a Tabs name would make valueOf throw before the switch is reached. The
	 * help tab needs no loading, and lastTab is updated for every tab so restoreTab can return to
	 * any of them.
	 */
	private void tabChanged() {
		final Tabs currentTab = Tabs.valueOf(tabHost.getCurrentTabTag());
		switch (currentTab) {
		case HISTORY:
			onTabHistory();
			break;
		case NEW:
			onTabNew();
			break;
		case OPEN:
			onTabOpen();
			break;
		case HELP:
			break;
		default:
			throw new IllegalStateException("Unhandled tab tag: " + currentTab.name());
		}
		lastTab = currentTab;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_challenges);
		setupAdsense();

		observer = new ChallengesObserver();
		refreshUserObserver = new RefreshUserObserver();

		// One controller serves both open and history loads; its observer picks the target list by
		// the current tab.
		challengesController = new ChallengesController(observer);

		// updates the balance of the user
		updateBalance();

		initTabs();

		// Missing extras or a missing flag leave this false, so the screen opens without
		// submitting anything.
		boolean submitChallenge = false;
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			submitChallenge = extras.getBoolean("SUBMITCHALLENGE");
		}

		if (submitChallenge) {
			final User user = Session.getCurrentSession().getUser();

			// Get the context array of the game
			final Map<String, Object> context = extractResultContext(getIntent());
			// The context must hold an Integer under TI_GAME_RESULT; the cast unboxes it, so a
			// missing entry throws here.
			final int result = (Integer) context.get("TI_GAME_RESULT");

			// With login "ann" and result 120 this gives six spaces, the name label, ": ann",
			// eight spaces, the score label and ": 120"; the success dialog shows it below its
			// headline.
			dialogMessage = "      " + getResources().getString(R.string.name) + ": " + user.getLogin() + "        "
					+ getResources().getString(R.string.score) + ": " + Integer.toString(result);
			submitChallenge(context);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		restoreTab();
		initialized = true;
	}

	/**
	 * Clears both challenge flags in Settings, then wraps the result as a Score carrying the game
	 * context and the Scoreloop mode for the current level; a result of 120 becomes 120.0. The
	 * score is sent only when ScoreloopManager holds a current challenge; otherwise no request is
	 * made and no dialog follows.
	 */
	protected void submitChallenge(Map<String, Object> context) {
		// Reset the states
		Settings.CHALLENGE_ACCEPTED = false;
		Settings.CHALLENGE_MODE = false;

		scoreResult = (Integer) context.get("TI_GAME_RESULT");

		final Score score = new Score(Double.valueOf(scoreResult), context);

		score.setMode(GameLevels.getScoreloopModeByLevel(Settings.level));

		// tries to submit the user score as a new challenge
		if (ScoreloopManager.hasCurrentChallenge()) {
			final Challenge currentChallenge = ScoreloopManager.getCurrentChallenge();
			// The player's score is stored as the contender score of the current challenge before
			// the controller submits it.
			currentChallenge.setContenderScore(score);
			final ChallengeController challengeController = new ChallengeController(new ChallengeSubmitObserver());
			challengeController.setChallenge(currentChallenge);
			challengeController.submitChallenge();
		}
	}

	@Override
	protected Dialog createSubmitSuccessfullDialog() {
		final LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.sl_dialog_challenge_submitted, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Creates the dialog
		builder.setCancelable(true).setView(textEntryView);
		final Dialog dialog = builder.create();

		// Constructs the dialog message
		final String msg = new StringBuilder(getString(R.string.successfull_submission)).append(" \n\n")
				.append(dialogMessage).toString();

		// Set the message
		final TextView submittedText = (TextView) textEntryView.findViewById(R.id.challenge_submitted_text);
		submittedText.setText(msg);

		// Set the ok button
		final Button okButton = (Button) textEntryView.findViewById(R.id.press_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Close the popup window
				dialog.cancel();

				// Remove the dialog from the map
				try {
					// The success dialog is dismissed as well as cancelled so showDialog builds it
					// again next time with the current dialogMessage; the exception from
					// dismissing a dialog that is no longer managed is ignored.
					dismissDialog(DIALOG_SUBMISSION_SUCCESSFULL);
				} catch (final Exception e) {
				}
			}
		});

		// requestFeature has to run before the dialog's content is shown, which holds here because
		// the dialog has only been created, not shown.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Submitting the current user through a UserController refreshes the session, and
	 * RefreshUserObserver then writes the balance text. It runs on create and after every
	 * challenge list or submission response.
	 */
	private void updateBalance() {
		final UserController controller = new UserController(refreshUserObserver);
		controller.submitUser();
	}

	/**
	 * Formats the session balance with MoneyFormatter and inserts it into the
	 * new_challenge_balance format string.
	 */
	private void setBalanceText() {
		Session.getCurrentSession().getUser();
		final String balanceString = MoneyFormatter.format(Session.getCurrentSession().getBalance(), this);
		final TextView balanceView = (TextView) findViewById(R.id.new_challenge_balance);
		balanceView.setText(String.format(getString(R.string.new_challenge_balance), balanceString));
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(Menu.NONE, MENU_MENU, Menu.NONE, getResources().getString(R.string.menu_mainmenu)).setIcon(
				R.drawable.menu_ic_main_menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Clears both challenge flags before returning to PlayGameActivity and closing this
		// screen; any other item id leaves the result false.
		case MENU_MENU:
			// we reset the challenge mode
			Settings.CHALLENGE_MODE = false;
			Settings.CHALLENGE_ACCEPTED = false;

			System.gc();

			// Start the game screen back
			final Intent i = new Intent(this, PlayGameActivity.class);
			startActivity(i);
			this.finish();
			result = true;
			break;
		}
		return result;
	}

	@Override
	protected Dialog createChallengeOrCancelDialog() {
		final LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.sl_dialog_challenge, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Creates the dialog
		builder.setCancelable(true).setView(textEntryView);
		final Dialog dialog = builder.create();

		final TextView headerText = (TextView) textEntryView.findViewById(R.id.search_player_name);
		headerText.setText(R.string.challenge_or_add);

		// Set the challenge button
		final Button challengeButton = (Button) textEntryView.findViewById(R.id.challenge_button);
		challengeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// assigns the user
				ScoreloopManager.setPossibleOpponent(tappedUser);

				// Close the popup window
				dialog.cancel();

				final Intent newChallengeIntent = new Intent(ChallengesActivity.this, DirectChallengeActivity.class);
				startActivity(newChallengeIntent);
			}
		});

		// Set the cancel button
		final Button cancelButton = (Button) textEntryView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Close the popup window
				dialog.cancel();
			}
		});

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	enum NewChallengeModes {
		NONE, OPEN, DIRECT, EMAIL
	}

	/**
	 * Handles the submission started by submitChallenge. Each callback checks isActivityRunning
	 * and hides the progress indicator, and the dialog calls are wrapped so a failed show or
	 * dismiss is ignored.
	 */
	private class ChallengeSubmitObserver implements ChallengeControllerObserver {

		public void requestControllerDidFail(final RequestController requestController, final Exception exception) {
			if (isActivityRunning()) {
				hideProgressIndicator();
				try {
					// Any success dialog still showing is dismissed first (removeDialog, unlike
					// dismissDialog, does not throw when it was never shown); an error dialog is
					// shown only when the request was not cancelled on purpose.
					removeDialog(DIALOG_SUBMISSION_SUCCESSFULL);
					if (!isRequestCancellation(exception)) {
						showDialog(DIALOG_ERROR_NETWORK);
					}
				} catch (final Exception e) {
				}
			}

		}

		public void requestControllerDidReceiveResponse(final RequestController requestController) {
			if (isActivityRunning()) {
				try {
					// Dismissing and showing it again makes the success dialog appear with
					// fresh content after every response.
					dismissDialog(DIALOG_SUBMISSION_SUCCESSFULL);
				} catch (final Exception e) {
				}

				// After a successful submission the balance is refreshed before the success dialog
				// is shown.
				updateBalance();

				hideProgressIndicator();
				try {
					showDialog(DIALOG_SUBMISSION_SUCCESSFULL);
				} catch (final Exception e) {
				}
			}
		}

		public void challengeControllerDidFailOnInsufficientBalance(final ChallengeController controller) {
			if (isActivityRunning()) {
				hideProgressIndicator();
				try {
					showDialog(DIALOG_ERROR_INSUFFICIENT_BALANCE);
				} catch (final Exception e) {
				}
			}
		}

		public void challengeControllerDidFailToAcceptChallenge(final ChallengeController controller) {
			if (isActivityRunning()) {
				hideProgressIndicator();
				try {
					showDialog(DIALOG_ERROR_CANNOT_ACCEPT_CHALLENGE);
				} catch (final Exception e) {
				}
			}
		}

		public void challengeControllerDidFailToRejectChallenge(final ChallengeController controller) {
			if (isActivityRunning()) {
				hideProgressIndicator();
				try {
					showDialog(DIALOG_ERROR_CANNOT_REJECT_CHALLENGE);
				} catch (final Exception e) {
				}
			}
		}
	}

	/**
	 * Handles both open and history loads from challengesController; a failure shows the network
	 * error dialog unless the request was cancelled.
	 */
	private class ChallengesObserver implements RequestControllerObserver {

		public void requestControllerDidFail(final RequestController requestController, final Exception exception) {
			if (isActivityRunning()) {
				hideProgressIndicator();
				if (!isRequestCancellation(exception)) {
					try {
						showDialog(DIALOG_ERROR_NETWORK);
					} catch (final Exception e) {
					}
				}
			}
		}

		/**
		 * Refreshes the balance, then fills only the list of the current tab, and only if that
		 * list has been built; a response arriving while the new or help tab is shown is dropped.
		 */
		public void requestControllerDidReceiveResponse(final RequestController requestController) {
			// Update balance
			updateBalance();

			final List<Challenge> challenges;
			if (isCurrentTabOpen() && openListView != null) {
				challenges = new ArrayList<Challenge>();
				for (final Object obj : challengesController.getChallenges()) {
					final Challenge ch = (Challenge) obj;
					// Only challenges whose mode is below 12 reach the open list; the history list
					// shows everything the controller returned.
					if (ch.getMode() < 12) {
						challenges.add(ch);
					}
				}
				final OpenChallengeViewAdapter openAdapter = new OpenChallengeViewAdapter(ChallengesActivity.this,
						R.layout.sl_challenges_open_list, challenges);
				openListView.setAdapter(openAdapter);
			} else if (isCurrentTabHistory() && historyListView != null) {
				final HistoryChallengeViewAdapter historyAdapter = new HistoryChallengeViewAdapter(
						ChallengesActivity.this, R.layout.sl_challenges_history_list, challengesController
								.getChallenges());
				historyListView.setAdapter(historyAdapter);
			}
		}
	}

	/**
	 * The constructor hides the history loading label, so creating the adapter marks the load as
	 * finished.
	 */
	private class HistoryChallengeViewAdapter extends ArrayAdapter<Challenge> {

		public HistoryChallengeViewAdapter(final Context context, final int resourceId, final List<Challenge> challenges) {
			super(context, resourceId, challenges);
			if (loadingHistory != null) {
				loadingHistory.setVisibility(View.GONE);
			}
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = convertView;
			// Rows are reused through convertView and inflated only when none is passed in.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.sl_challenges_history_list_item, null);
			}
			final Challenge challenge = getItem(position);

			// Add the icon
			final ImageView challengeIcon = (ImageView) view.findViewById(R.id.challengelvlicon);
			// The level icon comes from mapping the challenge's Scoreloop mode back to a level and
			// that level to its icon.
			challengeIcon.setImageResource(GameLevels.getIconbyId(GameLevels.getLevelByScoreloopMode(challenge
					.getMode())));
			challengeIcon.setAdjustViewBounds(true);
			challengeIcon.setMaxHeight(40);
			challengeIcon.setMaxWidth(40);

			setUsernameForRow(view, challenge);

			setStakeTextForRow(view, challenge);

			setStatusTextForRow(view, challenge);

			return view;
		}

		private void setStakeTextForRow(final View rowView, final Challenge challenge) {
			final TextView challengeStake = (TextView) rowView.findViewById(R.id.stake);

			challengeStake.setText(MoneyFormatter.format(challenge.getStake(), ChallengesActivity.this));
		}

		/**
		 * Later checks overwrite earlier ones, so the priority is complete (won or lost for the
		 * current user), then rejected, then open or assigned (both pending), then the other
		 * label. A challenge that reports both assigned and complete, for instance, shows won or
		 * lost.
		 */
		private void setStatusTextForRow(final View rowView, final Challenge challenge) {
			final TextView challengeStatus = (TextView) rowView.findViewById(R.id.status);
			String status = getString(R.string.challenge_other_cap);

			if (challenge.isOpen()) {
				status = getString(R.string.challenge_pending_cap);
			}
			if (challenge.isAssigned()) {
				status = getString(R.string.challenge_pending_cap);
			}
			if (challenge.isRejected()) {
				status = getString(R.string.challenge_rejected_cap);
			}
			if (challenge.isComplete()) {
				if (challenge.isWinner(Session.getCurrentSession().getUser())) {
					status = getString(R.string.won_cap);
				} else {
					status = getString(R.string.lost_cap);
				}
			}

			challengeStatus.setText(status);
		}

		/**
		 * Shows the other party: no contestant gives the anyone label, the current user as
		 * contender shows the contestant's login, and the current user as contestant shows the
		 * contender's login; if none applies, the invalid label stays. equals is called on
		 * currentUser, so the session user must not be null.
		 */
		private void setUsernameForRow(final View rowView, final Challenge challenge) {
			final TextView challengeName = (TextView) rowView.findViewById(R.id.name);
			String name = getString(R.string.challenge_invalid_cap);

			final User contender = challenge.getContender();
			final User contestant = challenge.getContestant();
			final User currentUser = Session.getCurrentSession().getUser();

			if (contestant == null) {
				name = getString(R.string.challenge_anyone_cap);
			}

			if (currentUser.equals(contender) && contestant != null) {
				// if arrived here, contestant can't be null
				name = contestant.getLogin();
			}

			if (currentUser.equals(contestant) && contender != null) {
				name = contender.getLogin();
			}

			challengeName.setText(name);
		}
	}

	/**
	 * Taking a challenge hosted by someone else makes the current user its contestant, stores it
	 * as the current challenge and starts ChallengeAcceptanceActivity; this screen stays open, and
	 * on return restoreTab reloads the tab.
	 */
	private class OnOpenChallengeClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Challenge tappedChallenge = (Challenge) parent.getItemAtPosition(position);
			// The asserts only run when assertions are enabled; otherwise a challenge without a
			// contender fails at the equals call below with a NullPointerException.
			assert tappedChallenge != null;
			assert tappedChallenge.getContender() != null;

			final User currentUser = Session.getCurrentSession().getUser();
			final User possibleContender = tappedChallenge.getContender();

			// if you already hosted the challenge you can't select it
			if (possibleContender.equals(currentUser)) {
				showDialog(DIALOG_ERROR_CANNOT_CHALLENGE_YOURSELF);
			} else {
				tappedChallenge.setContestant(currentUser);
				tappedChallenge.setContender(possibleContender);

				final Intent confirmationScreen = new Intent(ChallengesActivity.this, ChallengeAcceptanceActivity.class);

				// Set the challenge
				ScoreloopManager.setCurrentChallenge(tappedChallenge);

				// Show the confirmation screen
				startActivity(confirmationScreen);
			}
		}
	}

	private class OpenChallengeViewAdapter extends ArrayAdapter<Challenge> {

		/**
		 * Hides the open loading label on construction, marking the open load as finished in the
		 * same way as the history adapter.
		 */
		public OpenChallengeViewAdapter(final Context context, final int resourceId, final List<Challenge> challenges) {
			super(context, resourceId, challenges);
			if (loadingOpen != null) {
				loadingOpen.setVisibility(View.GONE);
			}
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = convertView;
			if (view == null) {

				view = getLayoutInflater().inflate(R.layout.sl_challenges_open_list_item, null);
			}
			final TextView challengeName = (TextView) view.findViewById(R.id.name);
			final ImageView challengeIcon = (ImageView) view.findViewById(R.id.challengelvlicon);
			final TextView challengeStake = (TextView) view.findViewById(R.id.stake);
			final Challenge challenge = getItem(position);

			final int mode = challenge.getMode();

			// Each open row shows the host's login taken from the contender, so every listed
			// challenge needs a contender.
			challengeName.setText(challenge.getContender().getLogin());
			challengeStake.setText(MoneyFormatter.format(challenge.getStake(), ChallengesActivity.this));
			challengeIcon.setImageResource(GameLevels.getIconbyId(GameLevels.getLevelByScoreloopMode(mode)));
			// Add the icon
			challengeIcon.setAdjustViewBounds(true);
			challengeIcon.setMaxHeight(40);
			challengeIcon.setMaxWidth(40);

			return view;
		}
	}

	/**
	 * A response writes the balance text; any failure only hides the progress indicator, and the
	 * account-specific callbacks do nothing.
	 */
	private class RefreshUserObserver implements UserControllerObserver {

		public void requestControllerDidReceiveResponse(final RequestController requestController) {
			setBalanceText();
			hideProgressIndicator();
		}

		public void requestControllerDidFail(final RequestController requestController, final Exception exception) {
			hideProgressIndicator();
		}

		public void userControllerDidFailOnEmailAlreadyTaken(final UserController userController) {
		}

		public void userControllerDidFailOnInvalidEmailFormat(final UserController userController) {
		}

		public void userControllerDidFailOnUsernameAlreadyTaken(final UserController userController) {
		}
	}

	// Holds the tab tags names
	enum Tabs {
		/**
		 * Each name is used as the tab tag and parsed back in tabChanged, so renaming a constant
		 * also changes its tag.
		 */
		HISTORY, NEW, OPEN, HELP
	}

	/**
	 * Stores the tapped user and shows the challenge-or-cancel dialog; a failure to show it is
	 * ignored.
	 */
	private final class UserOnClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			tappedUser = (User) parent.getItemAtPosition(position);

			// Display the dialog
			try {
				showDialog(DIALOG_CHALLENGE_OR_CANCEL);
			} catch (final Exception e) {
			}
		}
	}

	private class UserSearchResultObserver implements RequestControllerObserver {

		/**
		 * The empty-results text is set first; unless the request was cancelled, it is made
		 * visible and, when the search went over its limit, replaced by a message that gives the
		 * user count or says many users were found. The button is re-enabled in every case.
		 */
		public void requestControllerDidFail(final RequestController requestController, final Exception exception) {
			loadingFriendsText.setText(R.string.results_empty);
			addFriendButton.setEnabled(true);
			if (!isRequestCancellation(exception)) {
				loadingFriendsText.setVisibility(View.VISIBLE);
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

		/**
		 * Replaces the friends list with the found users and checks the first row; with no users
		 * it shows the empty-results text instead. The button is re-enabled even when the activity
		 * is no longer running.
		 */
		public void requestControllerDidReceiveResponse(final RequestController requestController) {
			addFriendButton.setEnabled(true);
			if (isActivityRunning()) {
				if (loadingFriendsText != null) {
					loadingFriendsText.setVisibility(View.GONE);
				}

				final UsersController uc = (UsersController) requestController;
				final List<User> users = uc.getUsers();

				final UsersViewAdapter adapter = new UsersViewAdapter(ChallengesActivity.this,
						R.layout.sl_profile_friends, users);
				friendsList.setAdapter(adapter);

				if (!adapter.isEmpty()) {
					friendsList.setItemChecked(0, true);
				} else {
					loadingFriendsText.setText(getResources().getString(R.string.results_empty));
					loadingFriendsText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Each row shows only the user's login in the player_name view, reusing convertView when
	 * given.
	 */
	private class UsersViewAdapter extends ArrayAdapter<User> {

		public UsersViewAdapter(final Context context, final int resourceId, final List<User> arrayList) {
			super(context, resourceId, arrayList);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.sl_profile_friends_item, null);
			}

			final User user = getItem(position);
			final TextView playerName = (TextView) view.findViewById(R.id.player_name);
			playerName.setText(user.getLogin(), null);
			return view;
		}
	}
}
