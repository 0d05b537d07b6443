package com.nordano.tossit.wqq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;
import com.nordano.adsense.ExtendedAdSenseSpec;
import com.nordano.tossit.common.stage.MenuScreen;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.scoreloop.ChallengeAcceptanceActivity;
import com.nordano.tossit.scoreloop.ChallengesActivity;
import com.nordano.tossit.scoreloop.HighScoresActivity;
import com.nordano.tossit.scoreloop.ProfileActivity;

import java.util.HashMap;

/**
 * The game's launcher: hosts the GameSurfaceView, keeps the scores in the preferences and turns
 * the game's main-thread messages into screens, dialogs and intents.
 */
public class PlayGameActivity extends Activity {

	public static final String ADSENSE_KEYWORDS = "paper toss,game,office,basketball";
	public static final AdSenseSpec.AdType ADSENSE_AD_TYPE = AdSenseSpec.AdType.TEXT_IMAGE;
	public static final AdSenseSpec.AdFormat ADSENSE_AD_FORMAT = AdSenseSpec.AdFormat.FORMAT_320x50;
	// the banner sits at the top of the screen, so it expands downwards
	public static final AdSenseSpec.ExpandDirection ADSENSE_EXPAND_DIRECTION = AdSenseSpec.ExpandDirection.BOTTOM;

	private static final String FULL_VERSION_URI = "market://details?id=com.nordano.tossit.full";
	private static final String SMILEY_POPS_URI = "market://search?q=Smiley%20Pops";

	private GameSurfaceView gameView;
	private GoogleAdView adView;
	private SharedPreferences prefs;
	private Handler handler;

	// scores are saved only after a game thread has had them loaded, so zeros never overwrite them
	private boolean scoresLoaded = false;
	private boolean challengeRunning = false;
	private boolean gameStopped = false;
	private boolean restarting = false;
	// NUMBER_OF_TRIES when the current level 9 round began, for the round's accuracy
	private int triesAtRoundStart = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Stages and the menu project with these in their constructors, so they come first.
		Settings.gameResources = getResources();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The 320x480 dip design is fitted whole into the screen and centred.
		float scale = Math.min(dm.widthPixels / 320f, dm.heightPixels / 480f);
		StatUtils.screenWidthPix = dm.widthPixels;
		StatUtils.screenHeightPix = dm.heightPixels;
		// Density 160·scale makes one dip equal scale pixels; at scale 1.5 this is 240, the
		// density at which BitmapManager keeps hdpi art at its own size.
		StatUtils.screenDensityX = StatUtils.screenDensityY = 160 * scale;
		StatUtils.screenWidthDip = 320;
		// This is the height the screen really holds, which can be more than 480 dip on tall
		// screens.
		StatUtils.screenHeightDip = dm.heightPixels / scale;

		// getPreferences uses a file named after this activity class, so renaming the class loses
		// the saved scores and flags.
		prefs = getPreferences(MODE_PRIVATE);
		Settings.profileCreated = prefs.getBoolean("profileCreated", false);
		Settings.rateMeDialogHasBeenShown = prefs.getBoolean("rateMeDialogHasBeenShown", false);
		Settings.SHOW_SMILEYADS = prefs.getBoolean("SHOW_SMILEYADS", true);
		// a fresh start has no paused level 9 round to restore
		Settings.level9restoredFromPause = false;

		// The game thread posts the messages; the main looper runs handleMessage on the UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive while the activity is finishing are dropped, so no dialog
				// or screen opens on a dying activity.
				if (!isFinishing())
					onGameMessage(msg);
			}
		};

		gameView = new GameSurfaceView(this, handler);
		gameView.setSharedPrefs(prefs);

		FrameLayout root = new FrameLayout(this);
		root.addView(gameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		adView = new GoogleAdView(this);
		// Stays hidden until message 7 reports a level start with ads allowed.
		adView.setVisibility(View.GONE);
		root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		setContentView(root);
		adView.showAds(new ExtendedAdSenseSpec("YOUR_ADSENSE_PUBLISHER_ID").setAppName("Toss It: wqq")
				.setKeywords(ADSENSE_KEYWORDS).setAdType(ADSENSE_AD_TYPE)
				.setAdFormat(ADSENSE_AD_FORMAT).setExpandDirection(ADSENSE_EXPAND_DIRECTION));
	}

	/**
	 * Called by the view each time it builds a new game thread, before the thread starts.
	 */
	public void loadScoreFromPrefs() {
		for (int id = 1; id <= 9; id++) {
			// The keys are "score_1".."score_9" and "highest_score_1".."highest_score_9", the same
			// ones saveScores writes.
			gameView.setScore(prefs.getInt("score_" + id, 0), id);
			gameView.setHighestScore(prefs.getInt("highest_score_" + id, 0), id);
		}
		// a running challenge plays its level from its own score, not the saved streak
		if (challengeRunning)
			gameView.setScore(Settings.CHALLENGE_SCORE, Settings.level);
		// Allows saveScores from here on.
		scoresLoaded = true;
	}

	private void saveScores() {
		if (!scoresLoaded)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		for (int id = 1; id <= 9; id++) {
			int score = gameView.getScore(id);
			// During a challenge the level's live score belongs to the challenge, so the streak
			// from before the challenge is stored instead.
			if (challengeRunning && id == Settings.level)
				score = Settings.BEFORE_CHALLENGE_SCORE;
			editor.putInt("score_" + id, score);
			editor.putInt("highest_score_" + id, gameView.getHighestScore(id));
		}
		editor.putBoolean("profileCreated", Settings.profileCreated);
		editor.putBoolean("rateMeDialogHasBeenShown", Settings.rateMeDialogHasBeenShown);
		editor.putBoolean("SHOW_SMILEYADS", Settings.SHOW_SMILEYADS);
		// commit writes before it returns, so the scores are on disk before a restart, the store
		// page or finish.
		editor.commit();
	}

	/**
	 * Restarts the activity; the game thread calls it, possibly on every tick, so only the first
	 * call counts.
	 */
	public static void restart(final PlayGameActivity activity) {
		// restarting is never reset: this instance ends with finish, and the new instance starts
		// with false.
		if (activity == null || activity.isFinishing() || activity.restarting)
			return;
		activity.restarting = true;
		// The game thread calls this method, but finishing and starting activities happen on the
		// UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Saved before stopping the thread, while gameView still holds the scores.
				activity.saveScores();
				activity.gameView.stopGameThread();
				// Set so that onDestroy does not stop the thread a second time.
				activity.gameStopped = true;
				activity.finish();
				activity.startActivity(new Intent(activity, PlayGameActivity.class));
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The screens' "main menu" starts this activity with no challenge flags set.
		if (!Settings.CHALLENGE_MODE && !Settings.CHALLENGE_ACCEPTED) {
			leaveChallenge();
			gameView.setMenu(true, MenuScreen.STATE_MAIN_MENU);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The thread is resumed first; enterChallengeLevel pauses and resumes it again around the
		// stage swap.
		gameView.resumeGameThread();
		// challengeRunning keeps a resume from restarting a running challenge, which would zero
		// its score.
		if ((Settings.CHALLENGE_MODE || Settings.CHALLENGE_ACCEPTED) && !challengeRunning)
			startChallenge();
	}

	@Override
	protected void onPause() {
		// Saved before pausing, from the scores the game thread holds.
		saveScores();
		gameView.pauseGameThread();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (!gameStopped) {
			gameStopped = true;
			gameView.stopGameThread();
		}
		super.onDestroy();
	}

	/**
	 * A challenge screen set the flags and Settings.level: play that level at once, from 0.
	 */
	private void startChallenge() {
		// Until a game thread has loaded the scores, gameView has none, so the streak is read from
		// the preferences instead.
		Settings.BEFORE_CHALLENGE_SCORE = scoresLoaded ? gameView.getScore(Settings.level) : prefs.getInt("score_" + Settings.level, 0);
		Settings.NUMBER_OF_TRIES = 0;
		Settings.CHALLENGE_SCORE = 0;
		Settings.level9restoredFromPause = false;
		challengeRunning = true;
		gameView.setScore(0, Settings.level);
		enterChallengeLevel();
	}

	private void enterChallengeLevel() {
		// the level's bitmaps can be loaded only once the game thread has initialised
		if (!gameView.isGameInitialised()) {
			// Polls every 100 ms and stops once the challenge is left or the activity is
			// finishing.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (challengeRunning && !isFinishing())
						enterChallengeLevel();
				}
			}, 100);
			return;
		}
		// The game thread is paused so it is not running while the stage and its bitmaps are
		// replaced.
		gameView.pauseGameThread();
		gameView.setMenu(false, MenuScreen.STATE_MAIN_MENU);
		gameView.reInitialiseGameStage();
		gameView.getCurrentLevel().initLevelBitmaps();
		gameView.resumeGameThread();
	}

	/**
	 * Leaving a running challenge clears its flags and gives the level back its own streak.
	 */
	private void leaveChallenge() {
		if (!challengeRunning)
			return;
		challengeRunning = false;
		Settings.CHALLENGE_MODE = false;
		Settings.CHALLENGE_ACCEPTED = false;
		// Uses Settings.level, which must still be the challenge's level here.
		gameView.setScore(Settings.BEFORE_CHALLENGE_SCORE, Settings.level);
	}

	/**
	 * Hands the challenge's score to the screen that submits it.
	 */
	private void finishChallenge(Class<? extends Activity> screen) {
		// leaveChallenge first puts the pre-challenge streak back so saveScores stores it;
		// CHALLENGE_SCORE stays as it is for the result below.
		leaveChallenge();
		saveScores();
		gameView.setMenu(true, MenuScreen.STATE_MAIN_MENU);
		HashMap<String, Object> result = new HashMap<String, Object>();
		// The screen reads these extra keys and the map key under these names.
		result.put("TI_GAME_RESULT", Integer.valueOf(Settings.CHALLENGE_SCORE));
		Intent intent = new Intent(this, screen);
		intent.putExtra("SUBMITCHALLENGE", true);
		intent.putExtra("EXTRA_RESULT_CONTEXT_NAME", result);
		openScreen(intent);
	}

	/**
	 * The menu paused the game thread before asking for a screen; it resumes when the player
	 * comes back, or at once when nothing can open the intent.
	 */
	private void openScreen(Intent intent) {
		try {
			startActivity(intent);
		} catch (Exception e) {
			Log.i("TossIt.wqq", "cannot open " + intent + ": " + e);
			gameView.resumeGameThread();
		}
	}

	private void openStorePage(String uri) {
		openScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	private void onGameMessage(Message msg) {
		switch (msg.what) {
		case 1:
			openStorePage(FULL_VERSION_URI);
			break;
		case 2:
			openScreen(new Intent(this, ChallengesActivity.class));
			break;
		case 3:
			openScreen(new Intent(this, ProfileActivity.class));
			break;
		case 4:
			saveScores();
			showDialog(new AlertDialog.Builder(this).setMessage(R.string.fullversion_notice)
					.setPositiveButton(R.string.get, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							openStorePage(FULL_VERSION_URI);
						}
					}).setNegativeButton(R.string.cancel, null));
			break;
		case 5:
			finishChallenge(ChallengesActivity.class);
			break;
		case 6:
			finishChallenge(ChallengeAcceptanceActivity.class);
			break;
		case 7:
			// arg1 == -1 hides the ads, and any nonzero arg1 marks the start of a level.
			adView.setVisibility(msg.arg1 == -1 || !Settings.ADS_ENABLED ? View.GONE : View.VISIBLE);
			// a level starts: its throws count from here
			if (msg.arg1 != 0)
				triesAtRoundStart = Settings.NUMBER_OF_TRIES;
			break;
		case 8:
			openScreen(new Intent(this, HighScoresActivity.class));
			break;
		case 9:
			openScreen(new Intent(this, HelpActivity.class));
			break;
		case 10:
			// one looping sound fails and goes silent; the game goes on
			Log.i("TossIt.wqq", "media player error");
			FlurryAgent.onError("MediaPlayerError", "looping sound failed", "");
			break;
		case 11:
			saveScores();
			openStorePage(SMILEY_POPS_URI);
			break;
		case 12:
			showRoundOver();
			break;
		}
	}

	private void showRoundOver() {
		int hits = gameView.getScore(9);
		// Throws made since the last round end or level start. E.g. 7 hits in 10 throws shows 70;
		// the int division gives 66 for 2 in 3.
		int throwsMade = Settings.NUMBER_OF_TRIES - triesAtRoundStart;
		// Reset so that the next round counts its throws from here.
		triesAtRoundStart = Settings.NUMBER_OF_TRIES;
		View view = getLayoutInflater().inflate(R.layout.dialog_stage9, null);
		((TextView) view.findViewById(R.id.game_over_score)).setText(getString(R.string.game_over_score, hits));
		((TextView) view.findViewById(R.id.game_over_score_percent)).setText(
				getString(R.string.game_over_score_percent, throwsMade > 0 ? hits * 100 / throwsMade : 0));
		showDialog(new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.ok, null));
	}

	private void showDialog(AlertDialog.Builder builder) {
		try {
			AlertDialog dialog = builder.create();
			// Must come before show, which installs the dialog's content.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} catch (Exception e) {
			// E.g. BadTokenException when the activity's window is already gone.
			Log.i("TossIt.wqq", "cannot show dialog: " + e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0..6 match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.menu_submit).setIcon(R.drawable.menu_ic_submit);
		menu.add(0, 1, 1, R.string.menu_topscores).setIcon(R.drawable.menu_ic_top_scores);
		menu.add(0, 2, 2, R.string.menu_challenge).setIcon(R.drawable.menu_ic_challenges);
		menu.add(0, 3, 3, R.string.menu_help).setIcon(R.drawable.menu_ic_help);
		menu.add(0, 4, 4, R.string.menu_profile).setIcon(R.drawable.menu_ic_profile);
		menu.add(0, 5, 5, R.string.menu_settings).setIcon(R.drawable.menu_ic_settings);
		menu.add(0, 6, 6, R.string.menu_mainmenu).setIcon(R.drawable.menu_ic_main_menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			submitHighestStreak();
			return true;
		case 1:
			openScreen(new Intent(this, HighScoresActivity.class));
			return true;
		case 2:
			openScreen(new Intent(this, ChallengesActivity.class));
			return true;
		case 3:
			openScreen(new Intent(this, HelpActivity.class));
			return true;
		case 4:
			openScreen(new Intent(this, ProfileActivity.class));
			return true;
		case 5:
			gameView.setSettingsOn();
			return true;
		case 6:
			leaveChallenge();
			gameView.setMenu(true, MenuScreen.STATE_MAIN_MENU);
			return true;
		}
		return false;
	}

	/**
	 * The first submit goes through the profile, which names the player and then submits.
	 */
	private void submitHighestStreak() {
		Intent intent;
		if (!Settings.profileCreated) {
			intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("SUBMITFORSTTIME", true);
			// Set and saved before the profile screen opens, so later submits go straight to the
			// high scores, even if the player leaves the profile screen.
			Settings.profileCreated = true;
			saveScores();
		} else {
			intent = new Intent(this, HighScoresActivity.class);
			intent.putExtra("SUBMIT", true);
		}
		// Only the current level's best streak is submitted.
		intent.putExtra("HIGHESTSTREAK", gameView.getHighestScore(Settings.level));
		openScreen(intent);
	}

	@Override
	public void onBackPressed() {
		// Each press moves one step further out: game, sub-menu, main menu, a rate prompt shown
		// once, then exit.
		if (!gameView.isGameInitialised()) {
			super.onBackPressed();
		} else if (!gameView.isMenuShown()) {
			leaveChallenge();
			saveScores();
			gameView.setMenu(true, MenuScreen.STATE_MAIN_MENU);
		} else if (gameView.getMenuState() != MenuScreen.STATE_MAIN_MENU) {
			gameView.setMenuState(MenuScreen.STATE_MAIN_MENU);
		} else if (!Settings.rateMeDialogHasBeenShown) {
			Settings.rateMeDialogHasBeenShown = true;
			saveScores();
			// asked once, on the way out: yes opens the store page, either answer leaves
			showDialog(new AlertDialog.Builder(this).setMessage(R.string.rateme_text)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							openStorePage("market://details?id=" + getPackageName());
							finish();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}));
		} else {
			finish();
		}
	}
}
