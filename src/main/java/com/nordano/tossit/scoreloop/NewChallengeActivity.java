/*
 * Drives a screen where the player picks a stake for a Scoreloop challenge and later submits a
 * played score. onCreate builds the two response observers. onStart wires the views, disables the
 * buttons, shows the loading text and sends a user request. Its response picks a stake table from
 * the current balance, sets up the slider and shows the balance. Moving the slider recomputes the
 * shown stake, the play button state and the low-balance notice. Subclasses supply the challenge
 * text and the buttons, and submitChallenge sends the contender's score, whose response reveals
 * the score result.
 */
package com.nordano.tossit.scoreloop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordano.tossit.scoreloop.utils.MoneyFormatter;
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
 * Subclasses must set the content view and may assign loadingText and infoLayout before onStart,
 * since onStart looks views up by id; changeText and setAllButtonsEnabled skip any of these fields
 * left null.
 */
public
abstract
class NewChallengeActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The observers are built once here and shared by every controller the getters create, so
        // getUserController and getChallengeController only work after onCreate has run.
        _userUpdateObserver = new UserUpdateObserver();
        _challengeSubmitObserver = new ChallengeSubmitObserver();

    }

    @Override
    protected void onStart() {

        super.onStart();

        // Stored in the protected field for subclasses; nothing in this class reads it.
        opponent = ScoreloopManager.getPossibleOpponent();

        initChallengeInfo();

        initStakeHeader();

        initBalanceInfo();

        initBalanceTooLowInfo();

        initStakeControls();

        // initButtons runs before setAllButtonsEnabled(false), so the buttons it assigns end up
        // disabled even if the subclass enabled them.
        initButtons();

        initScoreControls();
        
        setAllButtonsEnabled(false);
        
        changeText(true);
        
        // Buttons stay disabled and the loading text stays shown until this user request answers.
        // The stake table is only filled in the response handler; until then the slider listener
        // ignores changes.
        getUserController().submitUser();
    }

    protected abstract
    void initChallengeInfo();

    
    private
    void initBalanceInfo() {
    	// hide balance info
        findViewById(R.id.new_challenge_balance).setVisibility(View.INVISIBLE);
    }

    private
    void initBalanceTooLowInfo() {

        _balanceTooLowView = findViewById(R.id.new_challenge_balance_too_low);
    }

    private
    void initStakeControls() {

        _stakeDisplay = (TextView) findViewById(R.id.new_challenge_stake_display);
        _stakeDisplay.setVisibility(View.GONE);

        _stakeSlider = (SeekBar) findViewById(R.id.new_challenge_stake_slider);
        _stakeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public
            void onStopTrackingTouch(SeekBar seekBar) {

            }

            public
            void onStartTrackingTouch(SeekBar seekBar) {

            }

            public
            void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Fires for programmatic changes as well as for drags, so populateStakeValues
                // relies on it to refresh the play button and the balance notice. Changes before
                // the stake table is filled are ignored.
                if (_stakeValues != null) {
                    onStakeChanged();
                }
            }
        });
    }

    private
    void initStakeHeader() {

        final TextView textView = (TextView) findViewById(R.id.new_challenge_stake_header);

        textView.setText(R.string.new_challenge_stake_header);
    }

    protected abstract
    void initButtons();

    /**
     * Looks up the views that show
     * the score result
     */
    protected
    void initScoreControls() {
    	_scoreControlsView = findViewById(R.id.score_controls);
    	_scoreResultView = (TextView)findViewById(R.id.score_result);
    	
    }
    
    /**
     * Lowest stake table, chosen while the balance is under 10000; all three tables hold six
     * stakes in ascending order.
     */
    private
    void initStakesDefault() {

        _stakeValues = new Money[6];

        _stakeValues[0] = new Money("SLD", new BigDecimal(100));
        _stakeValues[1] = new Money("SLD", new BigDecimal(200));
        _stakeValues[2] = new Money("SLD", new BigDecimal(500));
        _stakeValues[3] = new Money("SLD", new BigDecimal(1000));
        _stakeValues[4] = new Money("SLD", new BigDecimal(2000));
        _stakeValues[5] = new Money("SLD", new BigDecimal(5000));
    }

    /**
     * Middle table, chosen for a balance from 10000 up to but not including 100000.
     */
    private
    void initStakesMedium() {

        _stakeValues = new Money[6];

        _stakeValues[0] = new Money("SLD", new BigDecimal(500));
        _stakeValues[1] = new Money("SLD", new BigDecimal(1000));
        _stakeValues[2] = new Money("SLD", new BigDecimal(2500));
        _stakeValues[3] = new Money("SLD", new BigDecimal(5000));
        _stakeValues[4] = new Money("SLD", new BigDecimal(10000));
        _stakeValues[5] = new Money("SLD", new BigDecimal(20000));
    }

    /**
     * Largest table, chosen for a balance of 100000 or more.
     */
    private
    void initStakesHuge() {

        _stakeValues = new Money[6];

        _stakeValues[0] = new Money("SLD", new BigDecimal(1000));
        _stakeValues[1] = new Money("SLD", new BigDecimal(2500));
        _stakeValues[2] = new Money("SLD", new BigDecimal(5000));
        _stakeValues[3] = new Money("SLD", new BigDecimal(10000));
        _stakeValues[4] = new Money("SLD", new BigDecimal(50000));
        _stakeValues[5] = new Money("SLD", new BigDecimal(100000));
    }

    private
    void onStakeChanged() {

        final Money stake = getSelectedStake();

        _stakeDisplay.setText(MoneyFormatter.format(stake, this));
        _stakeDisplay.setVisibility(View.VISIBLE);

        // The flag is true when the stake is at most the balance. For example, stake 500 with
        // balance 800 gives true: play follows isPlayChallengeButtonEnabled(true), the notice is
        // hidden and the buy button removed. Stake 1000 with balance 800 gives false, which shows
        // both the notice and the buy button.
        final Money userBalance = Session.getCurrentSession().getBalance();
        final boolean isBalanceTooLow = (stake.compareTo(userBalance) <= 0);
        playChallengeButton.setEnabled(isPlayChallengeButtonEnabled(isBalanceTooLow));
        _balanceTooLowView.setVisibility(isBalanceTooLow ? View.INVISIBLE : View.VISIBLE);
        if (isBalanceTooLow) {
        	buyButton.setVisibility(View.GONE);
        } else {
        	buyButton.setVisibility(View.VISIBLE);	
        }
    }

    /**
     * Hook for subclasses to override the play-button state; by default it returns the balance
     * check result from onStakeChanged unchanged.
     */
    protected
    boolean isPlayChallengeButtonEnabled(boolean defaultValue) {

        return defaultValue;
    }

    private
    void populateStakeValues() {

        final Money userBalance = Session.getCurrentSession().getBalance();

        // A balance of 25000 fails the first test and passes the second, so the medium table is
        // used and the slider starts at a stake of 500.
        if (userBalance.compareTo(new Money("SLD", new BigDecimal(10000))) < 0) {
            initStakesDefault();
        } else if (userBalance.compareTo(new Money("SLD", new BigDecimal(100000))) < 0) {
            initStakesMedium();
        } else {
            initStakesHuge();
        }

        // Six entries give a slider range of 0 to 5, one step per stake, and progress resets to
        // the cheapest stake.
        _stakeSlider.setMax(_stakeValues.length - 1);
        _stakeSlider.setProgress(0);

        // Called directly because the slider sends no change event when progress was already 0,
        // which would leave the display and buttons in their earlier state.
        onStakeChanged();
    }

    private
    void updateBalanceView() {

        // Replaces the INVISIBLE state set by initBalanceInfo once a balance is known; the
        // resource string is used as a format with the formatted balance as its argument.
        final TextView textView = (TextView) findViewById(R.id.new_challenge_balance);

        String balance = MoneyFormatter.format(Session.getCurrentSession().getBalance(), this);
        textView.setText(String.format(getString(R.string.new_challenge_balance), balance));
        textView.setVisibility(View.VISIBLE);
    }
    
    private
    void updateScoreControls() {
    	// scoreResult is set in submitChallenge before the request is sent, so this shows the
    	// submitted score.
    	_scoreResultView.setText(scoreResult + "");
    	_scoreControlsView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the answer to onStart's user request; each callback does nothing once
     * isActivityRunning reports false, so a late answer leaves the screen untouched.
     */
    private
    class UserUpdateObserver implements UserControllerObserver {

        public
        void requestControllerDidFail(RequestController aRequestController, Exception anException) {
            if (isActivityRunning()) {
                hideProgressIndicator();
                // A cancelled request ends silently and any other failure shows the network
                // dialog; after a failure the buttons stay disabled and the loading text stays
                // shown.
                if (!isRequestCancellation(anException)) {
                    showDialog(DIALOG_ERROR_NETWORK);
                }
            }
        }

        public
        void requestControllerDidReceiveResponse(RequestController aRequestController) {
            if (isActivityRunning()) {
                // populateStakeValues runs after the buttons are re-enabled, so its onStakeChanged
                // call has the last word on the play button's state.
                setAllButtonsEnabled(true);
            	changeText(false);
                populateStakeValues();
                updateBalanceView();
            }
        }

        public
        void userControllerDidFailOnEmailAlreadyTaken(UserController userController) {
            if (isActivityRunning()) {
                hideProgressIndicator();
                showDialog(DIALOG_ERROR_EMAIL_ALREADY_TAKEN);
            }
        }

        public
        void userControllerDidFailOnInvalidEmailFormat(UserController userController) {
            if (isActivityRunning()) {
                hideProgressIndicator();
                showDialog(DIALOG_ERROR_INVALID_EMAIL_FORMAT);
            }
        }

        public
        void userControllerDidFailOnUsernameAlreadyTaken(UserController userController) {
            if (isActivityRunning()) {
                hideProgressIndicator();
                showDialog(DIALOG_ERROR_NAME_ALREADY_TAKEN);
            }
        }
    }
    
    /**
     * Handles the answer to submitChallenge; the insufficient-balance, accept and reject failures
     * each map to their own dialog.
     */
    private
    class ChallengeSubmitObserver implements ChallengeControllerObserver {

        public
        void challengeControllerDidFailOnInsufficientBalance(ChallengeController aChallengeController) {
            if (isActivityRunning()) {
                hideProgressIndicator();
                showDialog(DIALOG_ERROR_INSUFFICIENT_BALANCE);
            }
        }

        public
        void challengeControllerDidFailToAcceptChallenge(ChallengeController aChallengeController) {
            if (isActivityRunning()) {
                hideProgressIndicator();
                showDialog(DIALOG_ERROR_CANNOT_ACCEPT_CHALLENGE);
            }
        }

        public
        void challengeControllerDidFailToRejectChallenge(ChallengeController aChallengeController) {
            if (isActivityRunning()) {
                hideProgressIndicator();
                showDialog(DIALOG_ERROR_CANNOT_REJECT_CHALLENGE);
            }
        }

        public
        void requestControllerDidFail(RequestController aRequestController, Exception anException) {
            if (isActivityRunning()) {
                hideProgressIndicator();
                if (!isRequestCancellation(anException)) {
                    showDialog(DIALOG_ERROR_NETWORK);
                }
            }
        }

        public
        void requestControllerDidReceiveResponse(RequestController aRequestController) {
            if (isActivityRunning()) {
                setAllButtonsEnabled(true);
            	changeText(false);
                // On success the submitted score is revealed along with the re-enabled buttons.
                updateScoreControls();
            }
        }

    }
    
    protected
    ChallengeController getChallengeController() {

        // Each call returns a new controller, all reporting to the same shared observer.
        return new ChallengeController(_challengeSubmitObserver);
    }

    protected
    Money getSelectedStake() {

        // Must not be called before populateStakeValues, since _stakeValues is null until then.
        int index = _stakeSlider.getProgress();

        // Progress past the table's end falls back to index 0, the cheapest stake.
        if (index >= _stakeValues.length) {
            index = 0;
        }

        return _stakeValues[index];
    }

    protected
    UserController getUserController() {

        return new UserController(_userUpdateObserver);
    }

    /**
     * Submits the current challenge with the
     * game result taken from the given context
     * 
     * @param context
     * Score context holding the game result
     */
    protected
    void submitChallenge(Map<String, Object> context) {

        // The context must hold an Integer under this key; a missing value fails when unboxed into
        // the int field. The same map is passed on as the score's context.
        scoreResult = (Integer) context.get("TI_GAME_RESULT");
        final Score score = new Score(Double.valueOf(scoreResult), context);

        final Challenge challenge = ScoreloopManager.getCurrentChallenge();
        // Uses the challenge stored before the game was played and attaches the score as the
        // contender's.
        challenge.setContenderScore(score);

        final ChallengeController controller = getChallengeController();
        controller.setChallenge(challenge);

        // Both challenge flags are cleared before the request goes out, so they are reset whether
        // the submit succeeds or fails.
        Settings.CHALLENGE_ACCEPTED = false;
        Settings.CHALLENGE_MODE = false;

        controller.submitChallenge();
    }

    /**
     * Enable or disable all game-related 
     * buttons
     * 
     * @param isEnabled
     * Flag of current state
     */
    protected void setAllButtonsEnabled(boolean isEnabled) {
    	if (playChallengeButton != null) {
    	    playChallengeButton.setEnabled(isEnabled);
    	}
    	if (buyButton != null) {
    		buyButton.setEnabled(isEnabled);
    	}
    }
    
    /**
     * Shows either the loading info or
     * the info layout, hiding the other one
     * 
     * @param isLoading
     * Flag of current situation 
     */
    protected
    void changeText(boolean isLoading) {
    	int loadingTextVisibility = View.GONE;
    	int infoLayoutVisibility = View.VISIBLE;
    	// Loading shows the text and hides the info layout; otherwise the reverse.
    	if (isLoading) {
    		loadingTextVisibility = View.VISIBLE;
    		infoLayoutVisibility = View.GONE;
    	}
    	if (infoLayout != null) {
    		infoLayout.setVisibility(infoLayoutVisibility);
    	}
    	if (loadingText != null) {
    		loadingText.setVisibility(loadingTextVisibility);
    	}
    }

    protected User opponent;
    protected Button playChallengeButton;
    protected Button buyButton;
    private View _scoreControlsView;
    private TextView _scoreResultView;
    
    protected TextView loadingText;
    
    protected LinearLayout infoLayout;

    private View _balanceTooLowView;

    private TextView _stakeDisplay;

    /**
     * Stake table chosen by populateStakeValues; it stays null until the user request answers,
     * which the slider listener checks and getSelectedStake requires.
     */
    private Money[] _stakeValues;

    private SeekBar _stakeSlider;

    private UserUpdateObserver _userUpdateObserver;
    private ChallengeSubmitObserver _challengeSubmitObserver;
    
    /**
     * Score sent by submitChallenge and later shown by updateScoreControls.
     */
    protected int scoreResult;
}
