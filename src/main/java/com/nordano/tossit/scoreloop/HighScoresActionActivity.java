/*
 * Shows one chosen high-score player's challenge record and lets the current user challenge them
 * or add them as a buddy. onStart reads the opponent from ScoreloopManager and starts an
 * asynchronous detail load through a UserController. It then shows the loading state with both
 * buttons disabled. UserDetailObserver fills in wins and losses, reveals the stats and stores the
 * controller in opponentController. The buddy button needs that stored controller before it does
 * anything. The challenge button opens DirectChallengeActivity and ends this screen.
 */
package com.nordano.tossit.scoreloop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordano.tossit.wqq.R;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UserControllerObserver;
import com.scoreloop.client.android.core.model.User;

public class HighScoresActionActivity extends BaseActivity {
	private User possibleOpponent;
	
	private Button challengeButton, buddyButton;
	private TextView loadingText, friendAdded;
	private LinearLayout infoLayout;
	/**
	 * Stays null until the detail response arrives, so the buddy button does nothing before then.
	 */
	private UserController opponentController;
	
	private void initChallengeButton() {
		challengeButton = (Button) findViewById(R.id.challenge_button);
		challengeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent directChallengeIntent = new Intent(HighScoresActionActivity.this, DirectChallengeActivity.class);
		        startActivity(directChallengeIntent);		
		        finish();
			}
		});
			
		buddyButton = (Button) findViewById(R.id.addbuddy_button);
		buddyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks that come before the detail response are ignored.
				if(opponentController!=null)
				{
					opponentController.addAsBuddy();
					friendAdded.setVisibility(View.VISIBLE);
					friendAdded.setText(
						opponentController.getUser().getLogin() 
						+ " " + v.getContext().getResources().getString(R.string.has_been_added_as_friend)
					);
					// changeText keeps this disabled on later calls because it checks whether
					// friendAdded is visible.
					buddyButton.setEnabled(false);
				}
			}
		});
	}
	
	private void initOpponentInfo() {
		// The load is asynchronous: the name below is shown at once from possibleOpponent, while
		// wins and losses wait for UserDetailObserver.
		UserController userController = new UserController(new UserDetailObserver());
		userController.setUser(possibleOpponent);
		userController.loadUserDetail();
		
		String name = possibleOpponent.getLogin();
		
		((TextView)findViewById(R.id.opponent_name)).setText(name);
	}
	
	private void setOpponentInfo(RequestController aRequestController) {
		// Reads the counts from the controller that answered, which is the one created in
		// initOpponentInfo.
		String wins = Integer.toString(((UserController) aRequestController).getUser().getDetail().getChallengesWon().intValue());
        String losses =  Integer.toString(((UserController) aRequestController).getUser().getDetail().getChallengesLost().intValue());
        
        ((TextView)findViewById(R.id.profile_challenges_won)).setText(wins);
        ((TextView)findViewById(R.id.profile_challenges_lost)).setText(losses);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_highscores_action);
		setupAdsense();		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		possibleOpponent = ScoreloopManager.getPossibleOpponent();
		
		loadingText = (TextView) findViewById(R.id.loading_text);
		infoLayout = (LinearLayout) findViewById(R.id.challenge_stats);
		
		friendAdded = (TextView) findViewById(R.id.friend_added_text);
		friendAdded.setVisibility(View.INVISIBLE);
		
		// changeText dereferences both buttons, so initChallengeButton must run before
		// changeText(true).
		initOpponentInfo();	
						
		initChallengeButton();
		changeText(true);
	}

	protected void changeText(boolean isLoading) {
		challengeButton.setEnabled(!isLoading);
		buddyButton.setEnabled(!isLoading);
		
		// Once a friend has been added, the buddy button stays disabled even when loading ends.
		if(friendAdded!=null && friendAdded.getVisibility()==View.VISIBLE)
			buddyButton.setEnabled(false);
		
		int loadingTextVisibility = (isLoading ? View.VISIBLE : View.GONE);  
		int infoLayoutVisibility = (!isLoading ? View.VISIBLE : View.GONE);
		
		if(infoLayout != null) infoLayout.setVisibility(infoLayoutVisibility);
		if(loadingText != null) loadingText.setVisibility(loadingTextVisibility);
	}
	
	private class UserDetailObserver implements UserControllerObserver {

		@Override
		public void requestControllerDidReceiveResponse(RequestController aRequestController) {
			// Enables the buttons and shows the stats, then stores the controller that the buddy
			// button uses.
			changeText(false);			
			setOpponentInfo(aRequestController);	
			opponentController = (UserController) aRequestController;
		}

		@Override
		public void requestControllerDidFail(RequestController aRequestController, Exception anError) {	
			// Failures that arrive after the activity stopped are dropped; cancellations end
			// quietly after hiding the progress indicator.
			if (!isActivityRunning()) {
				return;
			}
			
			hideProgressIndicator();
			if (isRequestCancellation(anError)) {
				return;
			}
			
			try {
				showDialog(DIALOG_ERROR_NETWORK);
			} catch (final Exception exception) {
				// the dialog could not be shown; ignored
			}
		}

		@Override
		public void userControllerDidFailOnEmailAlreadyTaken(
				UserController aUserController) {
			
		}

		@Override
		public void userControllerDidFailOnInvalidEmailFormat(
				UserController aUserController) {
			
		}

		@Override
		public void userControllerDidFailOnUsernameAlreadyTaken(
				UserController aUserController) {
			
		}
		
	}
}
