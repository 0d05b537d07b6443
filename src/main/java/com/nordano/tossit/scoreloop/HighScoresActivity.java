/*
 * Shows a paged Scoreloop high-score list for each game level and search list, and can submit a
 * score on arrival. onCreate wires the level gallery, list and range buttons, and sets the
 * ScoresController mode from Settings.level. When the intent's "SUBMIT" extra is true, it also
 * submits "HIGHESTSTREAK" with mode and level context. Loads run through loadRange or the range
 * buttons and end in ScoreRequestObserver, which fills the list, re-enables the buttons, scrolls
 * to the user's row for ME loads and resets loadingMode to OFF. loadingMode works as a shared
 * flag: level and menu changes are dropped while it is not OFF.
 */
package com.nordano.tossit.scoreloop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.tossit.common.stage.GameLevels;
import com.nordano.tossit.graphics.LevelsGalleryAdapter;
import com.nordano.tossit.wqq.PlayGameActivity;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UserControllerObserver;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighScoresActivity extends BaseActivity {
	
	/**
	 * A gallery tap stores its position and sets sentByClick, so onItemSelected can tell a tapped
	 * selection from one reached by scrolling.
	 */
	private int clickedItem = AdapterView.INVALID_POSITION;
	private boolean sentByClick = false;
	
	/**
	 * Options menu item ids; the SHOW_ values are also stored in currentMode.
	 */
	private static final int MENU_MENU = 0;
	private static final int SHOW_GLOBAL = 1;    
	private static final int SHOW_COUNTRY = 2;
	private static final int SHOW_H24 = 3; 
	private static final int SHOW_FRIENDS = 4;
    
    private int currentMode = SHOW_GLOBAL;
    
    private RefreshUserObserver refreshUserObserver;
	private ScoreRequestObserver observer;
	private ScoreSubmitObserver scoreSubmitObserver;
	private UpdateUserObserver updateUserObserver;
	
	/**
	 * RANGE_POSITION is the row checked after each load; FIXED_OFFSET is how many rows are kept
	 * above the user's row when scrolling to it.
	 */
	private static final int RANGE_LENGTH = 25;
	private static final int RANGE_POSITION = 0;
	private static final int FIXED_OFFSET = 3;
	
	private ScoresController scoresController;
	private ListView highScoresListView;
	private boolean initialized;
	private Button nextRangeButton;
	private Button prevRangeButton;
	private Button meButton;
	private TextView loadingScoreText;
	private Gallery levelsGallery;
	private int levelId;
	
	/**
	 * Level of the last list requested; each response re-selects this level in the gallery.
	 */
	private int lastLoadedLevelId;
	/**
	 * OFF means no load is running; any other value blocks loadRange, loadScoreList and
	 * selectMode.
	 */
	private LoadingMode loadingMode;

	/**
	 * Scrolls so the user's row sits FIXED_OFFSET rows below the top: index 10 gives 7, while
	 * index 1 gives 0 because the list cannot start above the first row.
	 */
	private int calculateUserScorePosition(final int index) {
		if (index < FIXED_OFFSET) {
			return 0;
		}
		else {
			return index - FIXED_OFFSET;
		}
	}

	/**
	 * Passing false disables both buttons whatever the controller reports; true enables each only
	 * if the controller has a range in that direction.
	 */
	private void correctRangeButtonsState(final boolean loadValidRangeState) {
		prevRangeButton.setEnabled(loadValidRangeState && scoresController.hasPreviousRange());
		nextRangeButton.setEnabled(loadValidRangeState && scoresController.hasNextRange());
	}

	private void initListView() {
		highScoresListView = (ListView) findViewById(R.id.list_view);
		// A missing extra falls back to NONE, so only DIRECT rows pick an opponent; every other
		// mode opens the profile or action screen.
		int choiceMode = getIntent().getIntExtra(ChallengesActivity.EXSTRA_HIGH_SCORES_SELECTION_MODE, ChallengesActivity.NewChallengeModes.NONE.ordinal());
		
		final AdapterView.OnItemClickListener selectOpponent = 
        	(choiceMode == ChallengesActivity.NewChallengeModes.DIRECT.ordinal() 
        	? new SelectOpponentOnClickListener()
        	: new ChallengeUserOnClickListener());
		
		highScoresListView.setOnItemClickListener(selectOpponent);
	}

	private void initRangeButtons() {
		prevRangeButton = (Button)findViewById(R.id.btn_load_prev);
		prevRangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Prev and next leave loadingMode unchanged; the response handler still sets it to
				// OFF afterwards.
				changeButtonsState(false);
				changeLoading(true);
				scoresController.loadPreviousRange();
			}
		});

		nextRangeButton = (Button)findViewById(R.id.btn_load_next);
		nextRangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				changeButtonsState(false);
				changeLoading(true);
				scoresController.loadNextRange();
			}
		});

		meButton = (Button)findViewById(R.id.btn_show_me);
		meButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				changeButtonsState(false);
				changeLoading(true);
                // ME makes the response handler scroll to the user's row, or show an error dialog
                // when the user is absent.
                loadingMode = LoadingMode.ME;
                scoresController.loadRangeForUser(Session.getCurrentSession().getUser());
			}
		});
	}

	private void loadRange(final LoadingMode loadingMode) {
		// Requests made before onCreate sets initialized, or while another load runs, are dropped.
		if (!initialized || this.loadingMode != LoadingMode.OFF) {
			return;
		}
		this.loadingMode = loadingMode;

		if(meButton != null && nextRangeButton != null && prevRangeButton != null)
		{
			correctRangeButtonsState(false);
			meButton.setEnabled(false);
		}
		
		if(loadingScoreText != null) loadingScoreText.setVisibility(View.VISIBLE);
		// Clearing the adapter empties the list while the new range loads.
		highScoresListView.setAdapter(null);
		// Every level or search-list change restarts the list from rank 1.
		scoresController.loadRangeAtRank(1);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_highscores);
		setupAdsense();
		initListView();
		loadingScoreText = (TextView) findViewById(R.id.loading_text);
		// This ScoreRequestObserver instance receives all list responses.
		scoresController = new ScoresController(new ScoreRequestObserver());
		
		levelId = Settings.level;
		// The Scoreloop mode comes from the stored level, so the first list matches the level the
		// game was last on.
		int levelMode = GameLevels.getScoreloopModeByLevel(levelId);
		

		observer = new ScoreRequestObserver();
		loadingMode = LoadingMode.OFF;
        scoresController.setMode(levelMode);
        
        String name = getResources().getString(R.string.scoremode_global);
        ((TextView)findViewById(R.id.score_mode_text)).setText(name);

        initSelection();        
        levelsGallery.setSelection(GameLevels.getOrderByLevel(levelId));
        
        initRangeButtons();
        
        initialized = true;        
        
        requestUserInfo();
        
        boolean submitScore = false;
		
		// Without extras, no score is submitted.
		Bundle b = this.getIntent().getExtras();
		if(b!=null)
			submitScore = b.getBoolean("SUBMIT");	
		
		if(submitScore)
		{
			// Must be set before getScoreController, which binds the new controller to this field.
			scoreSubmitObserver = new ScoreSubmitObserver();
			// A missing streak submits 0.
			int highestStreak = b.getInt("HIGHESTSTREAK",0);
			
			Map<String, Object> context = new HashMap<String, Object>();
			// The context tags the score with the same mode and level used for the list.
			context.put("SLContextKeyMode", levelMode);
			context.put("SLContextKeyLevel", levelId);
			ScoreController scoreController = getScoreController();
			
			Score score = new Score(new Double(highestStreak), context);
			scoreController.submitScore(score);	
			
		}		
	}

	private void initSelection() {
		levelsGallery = (Gallery) findViewById(R.id.levels_gallery);
        levelsGallery.setSpacing(5);
        levelsGallery.setAdapter(new LevelsGalleryAdapter(this));
        levelsGallery.setCallbackDuringFling(false);
        levelsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		clickedItem = position;
        		sentByClick = true;
        	}
        });       
        
        levelsGallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
        	
        	@Override
        	public void onItemSelected(AdapterView parent, View v, int position, long id) {
        		// A tapped item loads only once it becomes the selected one at the tapped
        		// position; selections reached without a tap load straight away, while a pending
        		// tap elsewhere blocks loading.
        		if(v.isSelected() && (position == clickedItem) && sentByClick){
        			
        			levelId = GameLevels.getLevelIdByOrder(position);
            		sentByClick = false;
            		loadScoreList(levelId);
        			
        		}
        		else if(v.isSelected() && !sentByClick){
        			levelId = GameLevels.getLevelIdByOrder(position);
            		loadScoreList(levelId);
        			
        		}
        	}
	
        	@Override
        	public void onNothingSelected(AdapterView parent) {
        	}
        });
	}
	
	private void loadScoreList(int levelId) {
		// Dropped while a range loads, as loadRange would drop it, so the mode and level stay those
		// of the running load.
		if (loadingMode != LoadingMode.OFF) {
			return;
		}
		int levelMode = GameLevels.getScoreloopModeByLevel(levelId);
        scoresController.setMode(levelMode);
        // The response handler uses this to keep the gallery on the requested level.
        lastLoadedLevelId = levelId;
        loadRange(LoadingMode.OTHER);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}	
	
	private ScoreController getScoreController() {
		// Each call makes a new controller bound to the current observer field.
		return new ScoreController(scoreSubmitObserver);
	}
	  
	protected UserController getUserUpdateController() {
		return new UserController(updateUserObserver);
	}
	  
	protected UserController getUserRefreshController() {
		return new UserController(refreshUserObserver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
     menu.add(Menu.NONE, SHOW_GLOBAL, 1, getResources().getString(R.string.menu_global)).setIcon(
                R.drawable.menu_ic_top_scores_global);
     menu.add(Menu.NONE, SHOW_FRIENDS, 2, getResources().getString(R.string.menu_friends)).setIcon(
                R.drawable.menu_ic_top_scores_friends);
     menu.add(Menu.NONE, SHOW_COUNTRY, 3, getResources().getString(R.string.menu_country)).setIcon(
                R.drawable.menu_ic_top_scores_country);
     menu.add(Menu.NONE, SHOW_H24, 4, getResources().getString(R.string.menu_h24)).setIcon(
                R.drawable.menu_ic_top_scores_24h);
     // The main-menu entry sits in its own group and comes last.
     menu.add(1, MENU_MENU, 5, getResources().getString(R.string.menu_mainmenu)).setIcon(
                R.drawable.menu_ic_main_menu);
        
     return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Unknown ids return false so the default menu handling applies.
		boolean res = false;
		
		switch (item.getItemId()) {
		case MENU_MENU:
			this.showMainMenu();
			res = true;
			break;
		case SHOW_GLOBAL:
			this.selectMode(SHOW_GLOBAL);			
			res = true;
			break;
		case SHOW_COUNTRY:
			this.selectMode(SHOW_COUNTRY);		
			res = true;
			break;
		case SHOW_H24:
			this.selectMode(SHOW_H24);		
			res = true;
			break;
		case SHOW_FRIENDS:
			this.selectMode(SHOW_FRIENDS);		
			res = true;
			break;
		}
		
		return res;
	}
	
	private void showMainMenu()
	{		
		// Clears the challenge flags before going back to the game screen.
		Settings.CHALLENGE_MODE = false;
		Settings.CHALLENGE_ACCEPTED = false;
		
		System.gc();
		
		Intent i = new Intent(this, PlayGameActivity.class);
		startActivity(i);
		
		finish();
	}
	
	private void selectMode(int mode)
	{
		// Dropped while a range loads, as loadRange would drop it, so the label and list stay those
		// of the running load.
		if (loadingMode != LoadingMode.OFF)
			return;
		// Unknown modes keep the default list and leave currentMode unchanged.
		SearchList scoreSearchList = SearchList.getDefaultScoreSearchList();
		
		switch(mode)
		{
		case SHOW_GLOBAL:
			currentMode = SHOW_GLOBAL;
			scoreSearchList = SearchList.getGlobalScoreSearchList();
			break;
		case SHOW_COUNTRY:
			currentMode = SHOW_COUNTRY;
			scoreSearchList = SearchList.getUserCountryLocationScoreSearchList();
			break;
		case SHOW_H24:
			currentMode = SHOW_H24;
			scoreSearchList = SearchList.getTwentyFourHourScoreSearchList();
			break;
		case SHOW_FRIENDS:
			currentMode = SHOW_FRIENDS;
			scoreSearchList = SearchList.getBuddiesScoreSearchList();
			break;
		}
		
		// The list's own name labels the mode, except the buddies list, which is compared by
		// reference and gets a local string.
		String scoreModeText = scoreSearchList.getName();
		if(scoreSearchList == SearchList.getBuddiesScoreSearchList())
			scoreModeText = getResources().getString(R.string.scoremode_friends);
        ((TextView)findViewById(R.id.score_mode_text)).setText(scoreModeText);
		
		scoresController.setSearchList(scoreSearchList);
		loadRange(LoadingMode.OTHER);		
	}
	
	enum LoadingMode {
		OFF, INITIAL, ME, OTHER,
	}

	private final class ChallengeUserOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long anID) {
			// Rows hold Score objects from ScoreViewAdapter.
			Score score = (Score) aParent.getItemAtPosition(aPosition);
			assert score != null;
			User possibleOpponent = score.getUser();
			User currentUser = Session.getCurrentSession().getUser();
			// Tapping one's own row opens the profile; any other row stores the player for
			// HighScoresActionActivity, which reads it in onStart.
			if (possibleOpponent.equals(currentUser)) {
				Intent profileIntent = new Intent(HighScoresActivity.this, ProfileActivity.class);
		        startActivity(profileIntent);					
			}
			else {
				ScoreloopManager.setPossibleOpponent(possibleOpponent);
				Intent actionIntent = new Intent(HighScoresActivity.this, HighScoresActionActivity.class);
		        startActivity(actionIntent);				
			}
		}
	}
	
	private class RefreshUserObserver extends UpdateUserObserver {

		@Override
		public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
			hideProgressIndicator();
		}
	}

	private class ScoreRequestObserver implements RequestControllerObserver {

		@Override
		public void requestControllerDidFail(final RequestController aRequestController, final Exception e) {
			// A cancellation returns before loadingMode is reset; other failures set it to OFF so
			// new loads can start.
			hideProgressIndicator();
			if (isRequestCancellation(e)) {
				return;
			}
			loadingMode = LoadingMode.OFF;
		}

		@Override
		public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
			// A response that arrives while the activity is not running is dropped; loadingMode is
			// set back to OFF so that later loads can run.
			if (!isActivityRunning()) {
				loadingMode = LoadingMode.OFF;
				return;
			}			
			if(loadingScoreText != null) loadingScoreText.setVisibility(View.GONE);
			
			// The adapter and the rank lookup in getView both read this list.
			final List<Score> scores = scoresController.getScores();
			
			ScoreViewAdapter aAdapter = new ScoreViewAdapter(HighScoresActivity.this, R.layout.sl_highscores, scores);
			highScoresListView.setAdapter(aAdapter);
			if (!aAdapter.isEmpty()) {
				// Marks the first row as checked when the range has any scores.
				highScoresListView.setItemChecked(RANGE_POSITION, true);
			}
			correctRangeButtonsState(true);
			meButton.setEnabled(true);

			// index counts the rows before the current user's; if the user is absent it ends equal
			// to the list size and found stays false.
			boolean found = false;
			int index = 0;
			final User user = Session.getCurrentSession().getUser();
			for (final Score score : scores) {
				if (score.getUser().equals(user)) {
					found = true;
					break;
				}
				index++;
			}
			
			// Only loads started by the me button scroll or report the user missing.
			if (loadingMode == LoadingMode.ME) {
				if (found) {					
					highScoresListView.setSelection(calculateUserScorePosition(index));					
				}
				else {
					showDialog(DIALOG_ERROR_NOT_ON_HIGHSCORE_LIST);
				}
			}
			
			loadingMode = LoadingMode.OFF;
			
			// Realigns the gallery if its selection drifted from the level whose scores were
			// loaded.
			int order = GameLevels.getOrderByLevel(lastLoadedLevelId);
			if(levelsGallery!=null && levelsGallery.getSelectedItemPosition()!=order)
				levelsGallery.setSelection(order);
		}		
	}
	
	private class ScoreViewAdapter extends ArrayAdapter<Score> {
		
		public ScoreViewAdapter(Context context, int textViewResourceId, List<Score> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(final int position, final View convertViewArg, final ViewGroup parent) {
			// Reuses a recycled row when one is given, inflating only when none is.
			View convertView = convertViewArg;
			if (convertView == null) {
	            convertView = getLayoutInflater().inflate(R.layout.sl_highscores_list_item, null);
	        }
			
			Score score = getItem(position);
			TextView scoreRankTextView = (TextView)convertView.findViewById(R.id.score_rank);
			TextView playerNameTextView = (TextView)convertView.findViewById(R.id.player_name);
			TextView scoreTextView = (TextView)convertView.findViewById(R.id.score_info);
			
			// The rank is read from the controller's current list at the same position.
			scoreRankTextView.setText(""+scoresController.getScores().get(position).getRank(), null);
			playerNameTextView.setText(score.getUser().getLogin(), null);
			scoreTextView.setText(""+score.getResult().intValue(), null);
			
			// The transparent branch matters because recycled rows would otherwise keep the
			// highlight of a previous user.
			convertView.setBackgroundColor(
					score.getUser().equals(
							Session.getCurrentSession().getUser())
							? getResources().getColor(R.color.default_highlight_background)
							: Color.TRANSPARENT
			);
			
			return convertView;
		}
	}
	
	@Override
	public void onUserInfoFetched() {
		
	}
	
	private final class SelectOpponentOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long anID) {
			Score score = (Score) aParent.getItemAtPosition(aPosition);
			assert score != null;
			User possibleOpponent = score.getUser();
			User currentUser = Session.getCurrentSession().getUser();
			// A player cannot challenge themself, so their own row only shows an error.
			if (possibleOpponent.equals(currentUser)) {
				showDialog(DIALOG_ERROR_CANNOT_CHALLENGE_YOURSELF);				
			}
			else {
				ScoreloopManager.setPossibleOpponent(possibleOpponent);
				Intent directChallengeIntent = new Intent(HighScoresActivity.this, DirectChallengeActivity.class);
		        startActivity(directChallengeIntent);				
			}
		}
	}
	
	private class ScoreSubmitObserver implements RequestControllerObserver
	{
		public void requestControllerDidFail(RequestController aRequestController, Exception error) 
		{	
			hideProgressIndicator();
			// Failures that are not cancellations show the network error.
			if (isRequestCancellation(error))
				return;           	
			// The dialog is shown only while the activity runs.
			if (isActivityRunning())
				showDialog(DIALOG_ERROR_NETWORK);
		}
		
		public void requestControllerDidReceiveResponse(RequestController aRequestController)
		{
			hideProgressIndicator();            
		}
	}
	
	/**
	 * Base observer for user updates; RefreshUserObserver overrides only the success path.
	 */
	private class UpdateUserObserver implements UserControllerObserver 
	{
		@Override
		public void requestControllerDidReceiveResponse(final RequestController aRequestController) 
		{
			hideProgressIndicator();
		}
		
		@Override
		public void requestControllerDidFail(final RequestController aRequestController, final Exception error) {
            hideProgressIndicator();
            if (isRequestCancellation(error)) {
            	// Cancellations are only logged, with no dialog.
            	error.printStackTrace();
            	return;
            }

            onError(DIALOG_ERROR_NETWORK);
		}
		
		@Override
		public void userControllerDidFailOnEmailAlreadyTaken(
				UserController aUserController) 
		{
			onError(DIALOG_ERROR_EMAIL_ALREADY_TAKEN);		
		}
		
		@Override
		public void userControllerDidFailOnInvalidEmailFormat(
				UserController aUserController) 
		{
			onError(DIALOG_ERROR_INVALID_EMAIL_FORMAT);		
		}
		
		@Override
		public void userControllerDidFailOnUsernameAlreadyTaken(
				UserController aUserController) 
		{
			onError(DIALOG_ERROR_NAME_ALREADY_TAKEN);		 	
		}
		
		private void onError(final int dialogId) {
			// Errors after the activity stopped are dropped, and any failure to show the dialog is
			// caught and ignored.
			if (!isActivityRunning()) {
				return;
			}
			
			hideProgressIndicator();
				
			try {
				showDialog(dialogId);
			} catch (final Exception exception) {
				// the dialog could not be shown; ignored
			}
		}
	}
	
	
	private void changeButtonsState(boolean enabledState)
	{
		// The null check lets this run safely before initRangeButtons has set the buttons.
		if(meButton != null && nextRangeButton != null && prevRangeButton != null)
		{
			correctRangeButtonsState(enabledState);
			meButton.setEnabled(enabledState);
		}		
	}
	
	private void changeLoading(boolean loadingScores)
	{
		int loadingScoresShow = (loadingScores ? View.VISIBLE : View.GONE);  
		// Starting a load clears the list; ending one leaves the adapter alone and only hides the
		// loading text.
		if(loadingScores)
			highScoresListView.setAdapter(null);
		
		if(loadingScoreText != null) loadingScoreText.setVisibility(loadingScoresShow);
	}
}
