/*
 * Starts a direct challenge against a known opponent at a level chosen from a gallery.
 * initChallengeInfo decides whether an opponent is set and loads its stats. changeButtonAction
 * then turns the single action button into either an opponent picker that opens HighScoresActivity
 * or a play button. The play button builds the Challenge, stores it in ScoreloopManager and starts
 * PlayGameActivity. The gallery keeps Settings.level and gameMode in step with the selected level.
 */
package com.nordano.tossit.scoreloop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordano.tossit.common.stage.GameLevels;
import com.nordano.tossit.graphics.LevelsGalleryAdapter;
import com.nordano.tossit.wqq.PlayGameActivity;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UserControllerObserver;
import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Session;

/**
 * 
 * Initiates a Challenge for a direct assignment. i.e. which means that the
 * participating player is known, and the challenge is made on the basis of
 * choice of game level selected.
 * 
 */
public class DirectChallengeActivity extends NewChallengeActivity {

	private Button actionButton;

	/**
	 * This is true until initChallengeInfo finds an opponent. changeButtonAction reads it, so the
	 * button reflects the opponent only after initChallengeInfo has run.
	 */
	private boolean chooseOpponent;

	/**
	 * Kept from the last successful opponent detail load.
	 */
	private UserController opponentController;

	private LinearLayout statLayout;

	/**
	 * The Scoreloop mode of the selected level, kept in step with Settings.level by the gallery
	 * listener.
	 */
	private int gameMode;

	private Gallery levelsGallery;

	/**
	 * Updates the content of the view that displays the opponent's info.
	 * 
	 * @param requestController
	 */
	private void setOpponentInfo(RequestController requestController) {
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

	/**
	 * Sets up the single action button and the hidden buy coins button.
	 */
	@Override
	protected void initButtons() {
		actionButton = (Button) findViewById(R.id.direct_action_button);
		// The same button also serves as the inherited play-challenge button.
		playChallengeButton = actionButton;
		changeButtonAction();
		buyButton = (Button) findViewById(R.id.buy_coins_button);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(Session.getCurrentSession().getPaymentUrl()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		// The buy button is wired but hidden straight away.
		buyButton.setVisibility(View.GONE);
	}

	/**
	 * Makes the action button either open the opponent selection or start the
	 * challenge game, depending on whether an opponent is known.
	 */
	private void changeButtonAction() {
		if (chooseOpponent) {
			actionButton.setText(R.string.btn_choose_opponent);
			actionButton.setEnabled(true);
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent highScoresIntent = new Intent(
							DirectChallengeActivity.this,
							HighScoresActivity.class);
					// The high scores screen is opened in DIRECT selection mode, passed as the
					// enum's ordinal.
					highScoresIntent
							.putExtra(
									ChallengesActivity.EXSTRA_HIGH_SCORES_SELECTION_MODE,
									ChallengesActivity.NewChallengeModes.DIRECT
											.ordinal());
					DirectChallengeActivity.this.startActivity(highScoresIntent);
				}
			});
		} else {
			actionButton.setText(R.string.btn_play_challenge);
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A forbidden level shows dialog 12 instead of creating a challenge.
					if (Settings.isForbidden(GameLevels.getLevelByScoreloopMode(gameMode))) {
						showDialog(12);
					} else {
						Money stake = getSelectedStake();
						// The current user is the contender and the chosen opponent the
						// contestant, with the stake taken from the selection.
						Challenge levelChallenge = new Challenge(stake);
						levelChallenge.setContender(Session
								.getCurrentSession().getUser());
						levelChallenge.setContestant(opponent);
						ScoreloopManager.setCurrentChallenge(levelChallenge);
						Intent i = new Intent(DirectChallengeActivity.this,
								PlayGameActivity.class);
						// The game is started in challenge mode with a zero challenge score at the
						// level matching gameMode.
						Settings.CHALLENGE_MODE = true;
						Settings.CHALLENGE_SCORE = 0;
						Settings.level = GameLevels.getLevelByScoreloopMode(gameMode);
						levelChallenge.setMode(gameMode);
						startActivity(i);
						finish();
					}
				}
			});
		}
	}

	/**
	 * Updates the challenge information text view with the selected opponent
	 * and starts loading the opponent's details.
	 */
	@Override
	protected void initChallengeInfo() {
		TextView challengeInfo = (TextView) findViewById(R.id.challenge_info);
		// The choose-opponent state is reset first, so an absent opponent leaves the picker action
		// in place.
		chooseOpponent = true;
		if (opponent != null) {
			challengeInfo.setText(String.format(
					getString(R.string.new_direct_challenge), opponent
							.getLogin()));
			chooseOpponent = false;
			// Loads User Detail.
			UserController userController = new UserController(
					new UserDetailObserver());
			userController.setUser(opponent);
			userController.loadUserDetail();
		}
	}

	@Override
	protected boolean isPlayChallengeButtonEnabled(boolean enabled) {
		return super.isPlayChallengeButtonEnabled(enabled);
	}

	/**
	 * Called when the activity is first created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_direct_challenge);

		loadingText = (TextView) findViewById(R.id.loading_text);
		infoLayout = (LinearLayout) findViewById(R.id.result_controls_frame);
		// gameMode is derived from the current level before the gallery exists, and the gallery is
		// then scrolled to that level's position.
		gameMode = GameLevels.getScoreloopModeByLevel(Settings.level);
		initSelection();
		levelsGallery.setSelection(GameLevels.getOrderByLevel(Settings.level));
		statLayout = (LinearLayout) findViewById(R.id.challenge_stats);
		statLayout.setVisibility(View.GONE);
		setupAdsense();
	}

	private void initSelection() {
		levelsGallery = (Gallery) findViewById(R.id.levels_gallery);
		levelsGallery.setSpacing(5);
		levelsGallery.setAdapter(new LevelsGalleryAdapter(this));
		// Selection callbacks fire only once a fling settles, not for every item passed.
		levelsGallery.setCallbackDuringFling(false);
		levelsGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView parent, View view,
							int position, long id) {
						// A gallery position maps to a level id by order, and gameMode follows it:
						// position 0 gives the first level.
						Settings.level = GameLevels.getLevelIdByOrder(position);
						gameMode = GameLevels.getScoreloopModeByLevel(Settings.level);
					}

					@Override
					public void onNothingSelected(AdapterView parent) {
						// With nothing selected, the level at order 0 is used.
						Settings.level = GameLevels.getLevelIdByOrder(0);
						gameMode = GameLevels.getScoreloopModeByLevel(Settings.level);
					}
				});
	}

	/**
	 * Loads and displays the opponent's challenge statistics.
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
			// The stats, hidden in onCreate, appear only once the opponent's details arrive.
			statLayout.setVisibility(View.VISIBLE);
			setOpponentInfo(requestController);
			opponentController = (UserController) requestController;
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
