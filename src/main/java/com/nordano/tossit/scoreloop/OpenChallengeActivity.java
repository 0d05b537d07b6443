/*
 * Lets the player open a challenge. A gallery picks the level, which updates Settings.level and
 * the Scoreloop mode, and the play button builds a challenge from the stake chosen on the parent
 * screen, stores it and starts the game. The buy button opens the session's payment page. onCreate
 * sets the layout and the loadingText and infoLayout fields before the parent's onStart uses them.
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
import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Session;

public
class OpenChallengeActivity extends NewChallengeActivity {

    @Override
    protected
    void initChallengeInfo() {

        final TextView textView = (TextView) findViewById(R.id.challenge_info);

        textView.setText(R.string.new_open_challenge);
    }

    @Override
    protected
    void initButtons() {

        playChallengeButton = (Button) findViewById(R.id.new_challenge_play_button);
        // Enabled here, but onStart disables it right after initButtons until the user request
        // answers.
        playChallengeButton.setEnabled(true);
        playChallengeButton.setOnClickListener(new View.OnClickListener() {

            public
            void onClick(View view) {

                // create new challenge
                if (Settings.isForbidden(GameLevels.getLevelByScoreloopMode(gameMode))) {
                    showDialog(12);
                } else {
                	Money stake = getSelectedStake();
                    Challenge challenge = new Challenge(stake);
                    challenge.setContender(Session.getCurrentSession().getUser());
                    ScoreloopManager.setCurrentChallenge(challenge);
                    Intent intent = new Intent(OpenChallengeActivity.this, PlayGameActivity.class);
                    // These flags and the level are set before the game starts; the parent's
                    // submitChallenge clears both flags after play.
                    Settings.CHALLENGE_MODE = true;
                    Settings.CHALLENGE_SCORE = 0;
                    Settings.level = GameLevels.getLevelByScoreloopMode(gameMode);
                    
                    // set up game mode
                    challenge.setMode(gameMode);
                    
                    // start activity
                    startActivity(intent);
                    // finish removes this screen, so leaving the game does not come back to it.
                    finish();
                }
            }
        });

        buyButton = (Button)findViewById(R.id.buy_coins_button);
        buyButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		        // Opens the session's payment URL in an external viewer, then closes this screen.
		        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Session.getCurrentSession().getPaymentUrl()));
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
		        finish();
			}
		});
		// Hidden until onStakeChanged finds the selected stake above the balance.
		buyButton.setVisibility(View.GONE);
    }

    private Gallery levelsGallery;
    private int gameMode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_open_chalenge);
		
		loadingText = (TextView)findViewById(R.id.loading_text);
		
		infoLayout = (LinearLayout) findViewById(R.id.result_controls_frame);
		// get current mode of game
		gameMode = GameLevels.getScoreloopModeByLevel(Settings.level);
		initSelection();
		levelsGallery.setSelection(GameLevels.getOrderByLevel(Settings.level));
		setupAdsense();
	}

	private void initSelection() {
		levelsGallery = (Gallery)findViewById(R.id.levels_gallery);
		levelsGallery.setSpacing(5);
		levelsGallery.setAdapter(new LevelsGalleryAdapter(this));
		levelsGallery.setCallbackDuringFling(false);
		levelsGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView parent, View view,
					int position, long id) {
				// Maps the gallery position back to a level id and recomputes the mode that the
				// play button uses.
				Settings.level = GameLevels.getLevelIdByOrder(position);
				gameMode = GameLevels.getScoreloopModeByLevel(Settings.level);
			}
			
			public void onNothingSelected(AdapterView parent) {
				Settings.level = GameLevels.getLevelIdByOrder(0);
				gameMode = GameLevels.getScoreloopModeByLevel(Settings.level);
			}
		});
	}
}
