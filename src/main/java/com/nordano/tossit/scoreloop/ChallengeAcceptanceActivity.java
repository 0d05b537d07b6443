/*
 * Shows an incoming challenge so the user can accept or reject it, or, when started with the
 * SUBMITCHALLENGE extra set, submits the finished game's score and shows the outcome. onCreate
 * creates the observers, requests a balance refresh and reads the current challenge from
 * ScoreloopManager. onStart then fills in the info text, the buttons, the level image and the
 * contender's stats. Accepting goes through AcceptChallengeObserver, which starts PlayGameActivity
 * for the challenge level. Submitting goes through SubmitChallengeObserver, which shows the money
 * won or lost and both scores. The observers read the shared submitChallenge flag to choose
 * between loading and result views.
 */
package com.nordano.tossit.scoreloop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordano.tossit.common.stage.GameLevels;
import com.nordano.tossit.scoreloop.utils.MoneyFormatter;
import com.nordano.tossit.wqq.PlayGameActivity;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;
import com.scoreloop.client.android.core.controller.ChallengeController;
import com.scoreloop.client.android.core.controller.ChallengeControllerObserver;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UserControllerObserver;
import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 
 * This activity lets the user accept or reject an incoming challenge, and
 * shows the outcome once the user's score for the challenge has been
 * submitted.
 * 
 * 
 */
public class ChallengeAcceptanceActivity extends BaseActivity {

	/**
	 * True when the intent extras ask to submit a finished game's score; this switches the screen
	 * to result mode, and every observer reads it to decide which views to show.
	 */
	private boolean submitChallenge;

	private Challenge challenge;

	private Button acceptButton;

	private Button rejectButton;

	private Button closeButton;

	private TextView challengeInfo;

	private ImageView levelView;

	/**
	 * These observer fields are created in onCreate before any request is made, because
	 * updateBalance and submitChallenge build controllers around them.
	 */
	private RefreshUserObserver refreshUserObserver;

	private SubmitChallengeObserver submitChallengeObserver;

	private AcceptChallengeObserver acceptChallengeObserver;

	private int scoreResult;

	/**
	 * Derived from the challenge mode in onStart, and copied into Settings.level when an accepted
	 * challenge starts the game.
	 */
	private int currentLevelId;

	private LinearLayout statLayout;

	/**
	 * Defaults to true. Result mode sets it to false, which hides the accept button, while
	 * initButtons hides the close button only when it is true, so the two are never both shown.
	 */
	private boolean showAcceptButton = true;

	protected TextView loadingText;

	protected LinearLayout infoLayout;

	/**
	 * 
	 * Sets up the accept, reject and close buttons.
	 */
	private void initButtons() {
		acceptButton = (Button) findViewById(R.id.accept_button);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Accepting needs a balance at least equal to the stake. A balance of 50 against a
				// stake of 100 gives compareTo < 0 and shows dialog 9 without sending a request,
				// while a balance of 100 is enough.
				if (Session.getCurrentSession().getBalance().compareTo(
						challenge.getStake()) < 0) {
					showDialog(9);
				} else {
					ChallengeController c = getAcceptChallengeController();
					// The challenge is stored as current first, because AcceptChallengeObserver
					// checks ScoreloopManager.getCurrentChallenge().isAccepted() when the response
					// arrives.
					ScoreloopManager.setCurrentChallenge(challenge);
					c.setChallenge(challenge);
					c.acceptChallenge();
					// The screen returns to the loading view until an observer answers.
					changeText(true);
				}
			}
		});
		if (!showAcceptButton) {
			acceptButton.setVisibility(View.GONE);
		}

		rejectButton = (Button) findViewById(R.id.reject_button);
		// Rejection is offered only for assigned challenges; otherwise the button is hidden and
		// gets no listener.
		if (challenge.isAssigned() == false) {
			rejectButton.setVisibility(View.GONE);
		} else {
			rejectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChallengeController c = getAcceptChallengeController();
					c.setChallenge(challenge);
					// A reject response reaches the same accept observer, whose non-accepted
					// branch just finishes the activity.
					c.rejectChallenge();
					changeText(true);
				}
			});
		}

		closeButton = (Button) findViewById(R.id.close_challengeaccepted_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (showAcceptButton) {
			closeButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Updates the challengeInfo textfield.
	 * 
	 */
	private void initChallengeInfo() {
		challengeInfo = (TextView) findViewById(R.id.challenge_info);
		// The confirmation format receives the contender's login and then the stake formatted by
		// MoneyFormatter.
		challengeInfo
				.setText(String.format(
						getString(R.string.challenge_confirmation),
						challenge.getContender().getLogin(), MoneyFormatter
								.format(challenge.getStake(), this)));
	}

	/**
	 * Get the new result from our activity and submit it to the challenge
	 * controller.
	 * 
	 * @param context
	 */
	private void submitChallenge(Map<String, Object> context) {
		Session.getCurrentSession().getUser();
		// The value is unboxed directly, so a missing key yields null and a NullPointerException
		// here.
		scoreResult = (Integer) context
				.get("TI_GAME_RESULT");
		// The challenge is re-read from ScoreloopManager, where the accept button stores it.
		challenge = ScoreloopManager.getCurrentChallenge();
		Score score = new Score(new Double(scoreResult), null);
		challenge.setContestantScore(score);
	
		ChallengeController c = getSubmitChallengeController(); 
		c.setChallenge(challenge);
		// Both challenge flags are cleared before the request is sent, whatever its outcome.
		Settings.CHALLENGE_ACCEPTED = false;
		Settings.CHALLENGE_MODE = false;
		c.submitChallenge();

		// Loads User Detail.
		UserController updateUserController = new UserController(
				refreshUserObserver);
		// The reload answers to RefreshUserObserver, which rewrites the balance text.
		updateUserController.loadUserDetail();
	}

	private ChallengeController getAcceptChallengeController() {
		// Each call makes a new controller bound to the shared accept observer, so accept and
		// reject share one set of callbacks.
		return new ChallengeController(acceptChallengeObserver);
	}

	/**
	 * Creates the controller used to submit the challenge score.
	 */
	private ChallengeController getSubmitChallengeController() {
		return new ChallengeController(submitChallengeObserver);
	}

	/**
	 * Hides the action buttons and the level image once the challenge has
	 * been submitted.
	 */
	private void updateButtons() {
		View v = findViewById(R.id.buttons);
		v.setVisibility(View.GONE);
		v = findViewById(R.id.ch_lvl_img);
		v.setVisibility(View.GONE);
	}

	private void updateChallengeInfo() {
		challengeInfo.setText(String.format(
				getString(R.string.challenge_accepted), challenge
						.getContender().getLogin(), MoneyFormatter.format(
						challenge.getStake(), this)));
	}

	/**
	 * Updates the amount of money won or lost, and the score information of the
	 * two players.
	 */
	private void updateResultControls() {

		User user = Session.getCurrentSession().getUser();

		boolean isUserWin = challenge.isWinner(user);
		// On a win the shown amount is half the stake, and on a loss it is the whole stake: a
		// stake of 100 shows 50 won or 100 lost. Halving a decimal always terminates, so divide
		// does not throw here.
		Money returnPrice = new Money(MoneyFormatter.CURRENCY_NAME,
				challenge.getStake().getAmount()
						.divide(new BigDecimal(2)));
		Money wonLostMoney = (isUserWin) ? returnPrice : challenge.getStake();

		String wonLostInfo = String.format(
				getString(isUserWin ? R.string.challenge_won
						: R.string.challenge_lost), MoneyFormatter.format(
						wonLostMoney, this));

		TextView wonLostTextView = (TextView) findViewById(R.id.won_lost_info);
		wonLostTextView.setText(wonLostInfo);

		// Both results are cast to int, dropping fractions, so 123.7 shows as 123. The arguments
		// are the user's own score, the contender's login and the contender's score.
		String scoreInfo = String
				.format(
						getString(R.string.challenge_score_info_format),
						new Integer((int) challenge.getContestantScore()
								.getResult().doubleValue()), challenge
								.getContender().getLogin(), new Integer(
								(int) challenge.getContenderScore().getResult()
										.doubleValue()));

		TextView scoreInfoTextView = (TextView) findViewById(R.id.score_info);
		scoreInfoTextView.setText(scoreInfo);

		View resultControlsContainer = findViewById(R.id.result_controls);
		resultControlsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Called when the activity is first created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sl_accept_reject_challenge);

		// These views are looked up right after the layout is set, so changeText can toggle them
		// before any request returns.
		loadingText = (TextView) findViewById(R.id.loading_text);
		infoLayout = (LinearLayout) findViewById(R.id.result_controls_frame);
		changeText(true);

		// The observers must exist before updateBalance and submitChallenge, which hand them to
		// new controllers.
		acceptChallengeObserver = new AcceptChallengeObserver();
		submitChallengeObserver = new SubmitChallengeObserver();
		refreshUserObserver = new RefreshUserObserver();
		updateBalance();

		challenge = ScoreloopManager.getCurrentChallenge();
		showAcceptButton = true;

		// Only make the stats visible once the user detail have be loaded.
		statLayout = (LinearLayout) findViewById(R.id.challenge_stats);
		// INVISIBLE keeps the stats' layout space reserved, unlike GONE.
		statLayout.setVisibility(View.INVISIBLE);
		submitChallenge = false;

		// If a score result was posted to us, then process it.
	

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing key reads as false, so only an explicit true switches to result mode.
			submitChallenge = bundle.getBoolean("SUBMITCHALLENGE");
		}

		if (submitChallenge) {
			// This is set before onStart runs initButtons, so the result screen offers close
			// instead of accept.
			showAcceptButton = false;
			submitChallenge(extractResultContext(getIntent()));
			changeText(true);
		}
		setupAdsense();
	}

	/**
	 * Loads the level image and the detail data for the opponent.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Update the challenge info.
		initChallengeInfo();

		// Update the state of our buttons.
		initButtons();

		// The level comes from the challenge's mode and selects the icon shown.
		currentLevelId = GameLevels.getLevelByScoreloopMode(challenge.getMode());
		levelView = (ImageView) findViewById(R.id.level_info_image);
		levelView.setImageResource(GameLevels.getIconbyId(currentLevelId));

		// Update the people info
		UserController userController = new UserController(
				new UserDetailObserver());
		// This loads the contender's details. UserDetailObserver shows them only outside result
		// mode.
		userController.setUser(challenge.getContender());
		userController.loadUserDetail();

		// Make it not visible once it has been played.
		if (submitChallenge) {
			challengeInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * updates the current balance of the current user.
	 */
	private void updateBalance() {
		UserController updateUserController = new UserController(
				refreshUserObserver);
		// The response goes to RefreshUserObserver, which updates the balance text and leaves the
		// loading view.
		updateUserController.submitUser();
	}

	/**
	 * Sets the balance amount.
	 */
	private void setBalanceText() {
		String formattedMoney = MoneyFormatter.format(Session
				.getCurrentSession().getBalance(), this);
		TextView balanceView = (TextView) findViewById(R.id.new_challenge_balance);
		balanceView.setText(String.format(
				getString(R.string.new_challenge_balance), formattedMoney));
	}

	/**
	 * Passing true shows only the loading text, and passing false shows only the info layout. Each
	 * view is skipped when findViewById found no such id in the layout.
	 */
	protected void changeText(boolean loading) {
		int loadingTextPresence = View.GONE;
		int infoLayoutPresence = View.GONE;

		if (loading) {
			loadingTextPresence = View.VISIBLE;
			infoLayoutPresence = View.GONE;
		} else {
			loadingTextPresence = View.GONE;
			infoLayoutPresence = View.VISIBLE;
		}

		if (infoLayout != null) {
			infoLayout.setVisibility(infoLayoutPresence);
		}

		if (loadingText != null) {
			loadingText.setVisibility(loadingTextPresence);
		}
	}

	/**
	 * Sets each required text field with the returned opponents information.
	 * 
	 * @param requestController
	 */
	private void setOpponentInfo(RequestController requestController) {
		// Only the challenge won and lost counts of the loaded user's detail are shown.
		String challengesWon = Integer
				.toString(((UserController) requestController).getUser()
						.getDetail().getChallengesWon());
		String challengesLost = Integer
				.toString(((UserController) requestController).getUser()
						.getDetail().getChallengesLost());

		TextView textField = (TextView) findViewById(R.id.profile_challenges_won);
		textField.setText(challengesWon);
		textField = (TextView) findViewById(R.id.profile_challenges_lost);
		textField.setText(challengesLost);
	}

	private class AcceptChallengeObserver implements
			ChallengeControllerObserver {

		@Override
		public void requestControllerDidFail(
				RequestController aRequestController, Exception anException) {
			// Callbacks arriving after the activity stopped running are ignored, so no dialog is
			// shown on a finishing screen.
			if (!isActivityRunning())
				return;
			hideProgressIndicator();

			// Cancelled requests fail silently; other failures restore the info view and show the
			// network error dialog.
			if (!isRequestCancellation(anException)) {
				changeText(false);
				showDialog(DIALOG_ERROR_NETWORK);
			}

		}

		@Override
		public void requestControllerDidReceiveResponse(
				RequestController aRequestController) {
			// An accepted challenge starts the game with a zero challenge score at this
			// challenge's level. Any other outcome, such as a rejection, just closes the screen.
			if (ScoreloopManager.getCurrentChallenge().isAccepted()) {
				Intent i = new Intent(ChallengeAcceptanceActivity.this,
						PlayGameActivity.class);
				Settings.CHALLENGE_ACCEPTED = true;
				Settings.CHALLENGE_SCORE = 0;
				Settings.level = currentLevelId;
				changeText(true);
				startActivity(i);
				finish();
			} else {
				finish();
			}
		}

		/**
		 * Each challenge-specific failure restores the info view and shows its own error dialog,
		 * unless the activity has stopped.
		 */
		public void challengeControllerDidFailOnInsufficientBalance(
				ChallengeController challengeController) {
			if (!isActivityRunning())
				return;
			hideProgressIndicator();
			changeText(false);
			showDialog(DIALOG_ERROR_INSUFFICIENT_BALANCE);
		}

		public void challengeControllerDidFailToAcceptChallenge(
				ChallengeController challengeController) {
			if (!isActivityRunning())
				return;
			hideProgressIndicator();
			changeText(false);
			showDialog(DIALOG_ERROR_CANNOT_ACCEPT_CHALLENGE);
		}

		public void challengeControllerDidFailToRejectChallenge(
				ChallengeController challengeController) {
			if (!isActivityRunning())
				return;
			hideProgressIndicator();
			changeText(false);
			showDialog(DIALOG_ERROR_CANNOT_REJECT_CHALLENGE);
		}

	};

	/**
	 * Upon the submission of the challenge, all UI controls are updated for
	 * the current session.
	 * 
	 * 
	 */
	private class SubmitChallengeObserver extends AcceptChallengeObserver {

		@Override
		public void requestControllerDidReceiveResponse(
				RequestController aRequestController) {
			// Only the success path is overridden; failures reuse the inherited accept handlers.
			changeText(false);
			if (submitChallenge)
				updateChallengeInfo();

			updateResultControls();
			updateButtons();
			// The balance is refreshed again so it reflects the settled stake.
			updateBalance();

		}

	};

	/**
	 * 
	 * Load and display the user detail for the opponent for the particular
	 * challenge.
	 * 
	 * 
	 */
	private class UserDetailObserver implements UserControllerObserver {
		@Override
		public void requestControllerDidFail(RequestController requestController,
				Exception exception) {
			if (!isActivityRunning())
				return;
			hideProgressIndicator();

			if (!isRequestCancellation(exception)) {
				try {
					showDialog(DIALOG_ERROR_NETWORK);
				} catch (Exception e) {

				}
			}
		}

		@Override
		public void requestControllerDidReceiveResponse(
				RequestController requestController) {
			// In result mode the contender's stats stay hidden, since the result controls take
			// their place.
			if (!submitChallenge) {
				statLayout.setVisibility(View.VISIBLE);
				setOpponentInfo(requestController);
			}
		}

		@Override
		public void userControllerDidFailOnEmailAlreadyTaken(
				UserController userController) {
		}

		@Override
		public void userControllerDidFailOnInvalidEmailFormat(
				UserController userController) {
		}

		@Override
		public void userControllerDidFailOnUsernameAlreadyTaken(
				UserController userController) {
		}
	};

	/**
	 * An observer that simply updates the user controls once the current
	 * instance of the platform user has been updated.
	 * 
	 * 
	 */
	private class RefreshUserObserver implements UserControllerObserver {
		@Override
		public void requestControllerDidReceiveResponse(
				RequestController aRequestController) {
			// The balance text is read from the session after the refresh completes.
			setBalanceText();
			hideProgressIndicator();
			// In result mode the loading view is left for SubmitChallengeObserver to clear.
			if (!submitChallenge)
				changeText(false);
		}

		@Override
		public void requestControllerDidFail(RequestController rc, Exception excptn) {
			hideProgressIndicator();
			if (!submitChallenge)
				changeText(false);
		}

		@Override
		public void userControllerDidFailOnEmailAlreadyTaken(
				UserController userController) {

		}

		@Override
		public void userControllerDidFailOnInvalidEmailFormat(
				UserController userController) {
		}

		@Override
		public void userControllerDidFailOnUsernameAlreadyTaken(
				UserController userController) {
		}

	};

}
