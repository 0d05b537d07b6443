/*
 * A base for Scoreloop-backed screens that run as an ActivityGroup. It sets up a full-screen
 * window with no title, a shared progress dialog, and a mapping from integer dialog ids to error
 * and notice dialogs. showProgressIndicator raises a counter and shows the dialog, and
 * hideProgressIndicator lowers it and hides the dialog when it reaches zero. A timer also hides a
 * still-showing dialog about five and a half seconds after the latest show. requestUserInfo loads
 * the current user through a UserController whose observer lowers the indicator, then either calls
 * onUserInfoFetched or shows an error dialog.
 */
package com.nordano.tossit.scoreloop;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordano.adsense.ExtendedAdSenseSpec;
import com.nordano.tossit.scoreloop.utils.ExecutableItem;
import com.nordano.tossit.wqq.PlayGameActivity;
import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;
import com.flurry.android.FlurryAgent;
import com.google.ads.GoogleAdView;
import com.scoreloop.client.android.core.controller.RequestCancelledException;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UserControllerObserver;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses override the create...Dialog hooks and onUserInfoFetched. onCreate must run before
 * any show or hide of the progress indicator, because those lock on progressDialog, which onCreate
 * creates.
 */
public abstract class BaseActivity extends ActivityGroup {
	
	/**
	 * Intent extra name 
	 */
	static final String EXTRA_RESULT_CONTEXT_NAME  = "EXTRA_RESULT_CONTEXT_NAME";
	
	/**
	 * Error Dialogs.
	 */
	static final int DIALOG_ERROR_NOT_ON_HIGHSCORE_LIST = 1;
	static final int DIALOG_ERROR_REQUEST_CANCELLED = 2;
	static final int DIALOG_ERROR_NETWORK = 3;
	static final int DIALOG_ERROR_CANNOT_CHALLENGE_YOURSELF = 4;
	static final int DIALOG_ERROR_CANNOT_ACCEPT_CHALLENGE = 5;
	static final int DIALOG_ERROR_CANNOT_REJECT_CHALLENGE = 6;
	static final int DIALOG_ERROR_CHALLENGE_UPLOAD = 7;
	static final int DIALOG_ERROR_EMAIL_ALREADY_TAKEN = 8;
	static final int DIALOG_ERROR_INSUFFICIENT_BALANCE = 9;
	static final int DIALOG_ERROR_INVALID_EMAIL_FORMAT = 10;
	static final int DIALOG_ERROR_NAME_ALREADY_TAKEN = 11;
	static final int DIALOG_BUYFULLVERSION = 12;
	
	/**
	 * These ids share one numbering with the errors above and are resolved in onCreateDialog. Ids
	 * 14, 16, 17, 18 and 19 come from subclass hooks that return null in this class, so a subclass
	 * that shows one must override its hook.
	 */
	static final int DIALOG_SUBMISSION_SUCCESSFULL = 14;
	static final int DIALOG_UPDATEPROFILE_SUCCESSFULL = 15;
	static final int DIALOG_CHALLENGE_OR_REMOVE = 16;
	
	static final int DIALOG_SEARCH_USER = 17;
	
	static final int DIALOG_CHALLENGE_OR_ADD = 18;
	static final int DIALOG_CHALLENGE_OR_CANCEL = 19;
		
	
	/**
	 * Index into the session's score search lists that initSearchListChooser selects first.
	 */
	private static final int DEFAULT_SEARCH_LISTS_SELECTION = 0;
	
	/**
	 * Item id of the single options menu entry, matched in onOptionsItemSelected.
	 */
	protected final int MENU_MENU = 0;
	/**
	 * Set true in onResume and false in onPause, and read by UserInfoObserver so that dialogs only
	 * appear while the screen is in the foreground.
	 */
	private boolean isActivityRunning = false;
	
	private ProgressDialog progressDialog;
	/**
	 * Number of show calls not yet matched by a hide. It is changed only while holding the
	 * progressDialog lock.
	 */
	private int progressCounter;

	private UserController userController;
	/**
	 * Created once in onCreate and shared by every UserController that requestUserInfo builds.
	 */
	private UserInfoObserver userInfoObserver;
	
	private IndicatorTask indicatorTask;


	/**
	 * Called from the observer's success callback, after the progress count has already been
	 * lowered.
	 */
	public void onUserInfoFetched() {
		// do nothing, subclass should implement this
	}

	/**
	 * Every callback lowers the progress count once before choosing what to show, so each user
	 * request should be paired with exactly one showProgressIndicator.
	 */
	private class UserInfoObserver implements UserControllerObserver {
		/**
		 * Shows the dialog only between onResume and onPause. Any exception from showing it is
		 * dropped, so a failed request never crashes the screen. Callers lower the progress count
		 * themselves, once per result.
		 */
		private void onError(int dialogId) {
			try {
				if (isActivityRunning()) {
					showDialog(dialogId);
				}
			} catch (Exception e) {	}
		}

		@Override
		public void requestControllerDidFail(RequestController aRequestController, Exception anException) {
			hideProgressIndicator();
			// A cancellation prints its stack trace and shows nothing. Every other failure is
			// reported with the generic network error dialog.
			if (isRequestCancellation(anException)) {
				anException.printStackTrace();
				// we do not display any message on cancellation
				return;
			}

			onError(DIALOG_ERROR_NETWORK);
		}

		@Override
		public void requestControllerDidReceiveResponse(final RequestController aRequestController) {
			hideProgressIndicator();
			onUserInfoFetched();			
		}

		@Override
		public void userControllerDidFailOnEmailAlreadyTaken(final UserController ignored) {
			hideProgressIndicator();
			onError(DIALOG_ERROR_EMAIL_ALREADY_TAKEN);
		}

		@Override
		public void userControllerDidFailOnInvalidEmailFormat(final UserController ignored) {
			hideProgressIndicator();
			onError(DIALOG_ERROR_INVALID_EMAIL_FORMAT);
		}

		@Override
		public void userControllerDidFailOnUsernameAlreadyTaken(final UserController ignored) {
			hideProgressIndicator();
			onError(DIALOG_ERROR_NAME_ALREADY_TAKEN);
		}
	}

	/**
	 * Builds an untitled alert that shows only the given string resource; it can be dismissed with
	 * back or by touching outside. requestFeature has to run before the dialog is first shown,
	 * which holds here because it has just been created.
	 */
	private Dialog createErrorDialog(int aMessage) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(aMessage).setCancelable(true);		
		Dialog dialog = builder.create();
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	/**
	 * The base returns null for this and the hooks below, so onCreateDialog yields no dialog for
	 * their ids unless a subclass overrides them.
	 */
	protected Dialog createSubmitSuccessfullDialog() {
		return null;
	}

	protected Dialog createChallengeOrRemoveFriendDialog() {
		return null;
	}

	protected Dialog createChallengeOrAddFriendDialog() {
		return null;
	}
	
	protected Dialog createSearchFriendDialog() {
		return null;
	}
	
	protected Dialog createChallengeOrCancelDialog() {
		return null;
	}
	
	/**
	 * The back key cannot cancel this dialog, but touching outside can, because
	 * setCanceledOnTouchOutside is applied after creation. The positive button opens a market
	 * details page through ACTION_VIEW, and the negative one cancels.
	 */
	private Dialog createNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(R.string.fullversion_notice_challenge).setCancelable(false)
	   	.setPositiveButton(this.getResources().getString(R.string.get), new DialogInterface.OnClickListener() {
	   		public void onClick(DialogInterface dialog, int id) {
	   			
	   			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nordano.tossit.full"));
			    startActivity(i);
	   		}
	   	});	   	
	    
	    builder.setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                     dialog.cancel();
	                }
	    });
		
		Dialog dialog = builder.create();
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	

	
	/**
	 * Timer that runs IndicatorTask. It is replaced on every show and cancelled in onDestroy.
	 */
	private Timer indicatiorTimer;
	/**
	 * Milliseconds that IndicatorTask sleeps after its 500 ms start delay, so a forced hide comes
	 * about 5500 ms after the latest show.
	 */
	private long timeToWaitIndicator = 5000;
	
	
	/**
	 * The dialog is cancelable so the user can back out of a wait. The counter starts at zero.
	 */
	private void initProgressIndicator() {
		progressDialog = new ProgressDialog(this);		
		progressDialog.setCancelable(true);
		progressCounter = 0;
	}

	private TabHost.TabSpec initTabSpec(TabHost tabHost, final String tag, final int titleId) {

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(this.getString(titleId));

        return tabSpec;
    }
	
	/**
	 * Starts the target as a separate activity, not inside this group.
	 */
	private void menuItemOnClick(final Class< ? extends Activity > targetClass) {
		startActivity(new Intent(this, targetClass));
	}

	/**
	 * Returns null when the intent carries no such extra. The cast is unchecked, so a value of
	 * another type fails only when its entries are read.
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> extractResultContext(Intent intent) {
		return (Map<String, Object>) intent.getSerializableExtra(EXTRA_RESULT_CONTEXT_NAME);
	}

	
	/**
	 * Hides only when the count reaches exactly zero. For example, two overlapping requests raise
	 * it to 2; the first hide leaves 1 and the dialog stays up, and the second brings it to 0 and
	 * hides it. hide is used rather than dismiss, so later shows reuse the same dialog.
	 */
	protected void hideProgressIndicator() {
		synchronized (progressDialog) {
			progressCounter--;
			if (progressCounter == 0) {
				progressDialog.hide();
			}
		}
	}

	/**
	 * The two overloads share initTabSpec for the tag and label. They differ only in content: this
	 * one takes an Intent started as the tab's activity, the other a factory that builds the view.
	 */
	protected void initTab(TabHost tabHost, final String tag, Intent content, final int titleId) {
		final TabHost.TabSpec tabSpec = initTabSpec(tabHost, tag, titleId);
		tabSpec.setContent(content);
		tabHost.addTab(tabSpec);
	}

	protected void initTab(TabHost tabHost, final String tag, final TabHost.TabContentFactory contentFactory, final int titleId) {
		final TabHost.TabSpec tabSpec = initTabSpec(tabHost, tag, titleId);
		tabSpec.setContent(contentFactory);
		tabHost.addTab(tabSpec);
	}

	/**
	 * Returns true for null or for any object whose toString is blank after trimming. For example,
	 * "  " gives true and 0 gives false.
	 */
	protected <T> boolean isEmpty(T anObject) {
		return anObject == null || "".equals(anObject.toString().trim());
	}

	boolean isRequestCancellation(Exception exception) {
		return exception instanceof RequestCancelledException;
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Window features must be requested before any content is set, so subclasses need to call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Show and hide both lock on progressDialog, so they need this to have run first.
		initProgressIndicator();
		userInfoObserver = new UserInfoObserver();
		
		// The reporter is started here and stopped in onDestroy.
		ScoreLoopErrorReporter scoreloopReporter = ScoreLoopErrorReporter.getInstance();
		scoreloopReporter.init(this);
	}
	
	/**
	 * Any failure, such as a layout with no adview, is caught and its stack trace is reported to
	 * Flurry instead of ending the screen.
	 */
	protected void setupAdsense() {
		try {
		
			GoogleAdView adView =  (GoogleAdView)this.findViewById( R.id.adview ); 
	    	
	        ExtendedAdSenseSpec adSenseSpec = (ExtendedAdSenseSpec) new ExtendedAdSenseSpec("YOUR_ADSENSE_PUBLISHER_ID")
	        .setCompanyName("Example Studio")
	        .setAppName("Toss It: wqq")
	        .setKeywords(PlayGameActivity.ADSENSE_KEYWORDS)
	        .setChannel("YOUR_ADSENSE_CHANNEL_ID")
	        .setAdType(PlayGameActivity.ADSENSE_AD_TYPE)
	        .setAdTestEnabled(false)
	        .setAdFormat(PlayGameActivity.ADSENSE_AD_FORMAT)
	        .setExpandDirection(PlayGameActivity.ADSENSE_EXPAND_DIRECTION);
	        
	        adView.showAds(adSenseSpec);
	        
		} catch (Exception e) {
			FlurryAgent.onError("AdSenseError", Arrays.toString(e.getStackTrace()), "");
		}
		
	}
	
	/**
	 * GONE removes the ad from layout space, not just from view. Failures are caught and reported
	 * the same way as in setupAdsense.
	 */
	protected void hideAdsense() {
		
		try {
			
			GoogleAdView adView = (GoogleAdView)this.findViewById( R.id.adview ); 
			
			adView.setVisibility(View.GONE);
			
		} catch (Exception e) {
			FlurryAgent.onError("AdSenseError", Arrays.toString(e.getStackTrace()), "");
		}
		
	}
	
	@Override 
	protected Dialog onCreateDialog(int id) {	
		Dialog dialog;
		
		switch (id) {		
			case DIALOG_ERROR_NOT_ON_HIGHSCORE_LIST:
				dialog = createErrorDialog(R.string.error_message_not_on_highscore_list);
				break;
			case DIALOG_ERROR_REQUEST_CANCELLED:
				dialog = createErrorDialog(R.string.error_message_request_cancelled);
				break;
			case DIALOG_ERROR_NETWORK:
				dialog = createErrorDialog(R.string.error_message_network);
				break;
			case DIALOG_ERROR_CANNOT_CHALLENGE_YOURSELF:
				dialog = createErrorDialog(R.string.error_message_self_challenge);
				break;
			case DIALOG_ERROR_CANNOT_ACCEPT_CHALLENGE:
				dialog = createErrorDialog(R.string.error_message_cannot_accept_challenge);
				break;
			case DIALOG_ERROR_CANNOT_REJECT_CHALLENGE:
				dialog = createErrorDialog(R.string.error_message_cannot_reject_challenge);
				break;
			case DIALOG_ERROR_CHALLENGE_UPLOAD:
				dialog = createErrorDialog(R.string.error_message_challenge_upload);
				break;		
			case DIALOG_ERROR_EMAIL_ALREADY_TAKEN:
				dialog = createErrorDialog(R.string.error_message_email_already_taken);
				break;
			case DIALOG_ERROR_INSUFFICIENT_BALANCE:
				dialog = createErrorDialog(R.string.error_message_insufficient_balance);
				break;
			case DIALOG_ERROR_INVALID_EMAIL_FORMAT:
				dialog = createErrorDialog(R.string.error_message_invalid_email_format);
				break;
			case DIALOG_ERROR_NAME_ALREADY_TAKEN:
				dialog = createErrorDialog(R.string.error_message_name_already_taken);
				break;
			case DIALOG_BUYFULLVERSION:
				dialog = createNoticeDialog();
				break;
			case DIALOG_SUBMISSION_SUCCESSFULL:
				dialog = createSubmitSuccessfullDialog();
				break;
			case DIALOG_UPDATEPROFILE_SUCCESSFULL:
				// The profile-update success message reuses the error builder, so it appears as
				// the same plain, untitled alert.
				dialog = createErrorDialog(R.string.upload_was_successfull);
				break;
			case DIALOG_CHALLENGE_OR_REMOVE:
				dialog = createChallengeOrRemoveFriendDialog();
				break;
			case DIALOG_SEARCH_USER:
				dialog = createSearchFriendDialog();
				break;
			case DIALOG_CHALLENGE_OR_ADD:
				dialog = createChallengeOrAddFriendDialog();
				break;
			case DIALOG_CHALLENGE_OR_CANCEL:
				dialog = createChallengeOrCancelDialog();
				break;
			default:
				dialog = null;
				break;	
		}
		
		return dialog;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityRunning = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityRunning = false;		
	}
	
	@Override
	protected void onDestroy() {		
		// Before the group is torn down, finds the WebView behind the ad, either the current view
		// itself or the first match inside it, and destroys it so it releases its resources.
		GoogleAdView adView =  (GoogleAdView)this.findViewById( R.id.adview );
		if (adView != null) {
			View vc  = adView.getCurrentView();
			if (!(vc instanceof WebView) && (vc instanceof ViewGroup)) {
				vc = findFirstDescendantOfType((ViewGroup)vc, WebView.class);		
			}
			if (vc instanceof WebView) ((WebView)vc).destroy();
		}
		super.onDestroy();
		// Cancelling the timer keeps a pending IndicatorTask from touching the dialog after the
		// activity is gone. Any exception from dismiss is ignored.
		if (indicatiorTimer != null) indicatiorTimer.cancel();
		try {
			progressDialog.dismiss();
			indicatiorTimer = null;
		} catch (Exception e) {}
		ScoreLoopErrorReporter.stopScoreLoopErrorReporter();
	}
	
	
	protected boolean isActivityRunning() {
		return isActivityRunning;
	}
	
	/**
	 * Recursively navigate and examine a View hierarchy rooted at
	 * `parent` for  the first occurrence of a descendant of type
	 * `otherClass`.
	 * @param parent The parent from which to start the search
	 * @param otherClass The type of descendant to match
	 */
	private static View findFirstDescendantOfType(ViewGroup parent, final Class< ? extends View > otherClass) {
		View v = null;
		int numChildren = parent.getChildCount();
		// Checks one level at a time: direct children first, by exact class equality, so
		// subclasses of otherClass do not match. Only then does it recurse into child groups in
		// order, returning the first hit or null.
		for (int i = 0; (v == null) && (i < numChildren); i++) {
			v = parent.getChildAt(i);
			if (!v.getClass().equals(otherClass)) {
				v = null;
			}
		}
		if ((v == null) && (numChildren > 0)) {	
			for (int i = 0; (v == null) && (i < numChildren); i++) {
				View child = parent.getChildAt(i);
				if (child instanceof ViewGroup) {
					v = findFirstDescendantOfType((ViewGroup)child, otherClass);
				}
			}
		}
		return v;
	}
	
	/**
	 * Each call builds a new controller that reports to the shared observer. Every observer
	 * callback lowers the count, so pair each call with one showProgressIndicator to keep the
	 * count balanced.
	 */
	protected void requestUserInfo() {
		userController = new UserController(userInfoObserver);
		userController.loadUser();
	}
	
	/**
	 * Runs once on the timer's thread. It sleeps timeToWaitIndicator, hides the dialog if it is
	 * still showing whatever progressCounter holds, then cancels its own timer. Any exception,
	 * including an interrupted sleep, is swallowed.
	 */
	private class IndicatorTask extends TimerTask {
		
		public IndicatorTask() {
			
			
		}
		
		@Override
		public void run() {
			try {
				Thread.sleep(timeToWaitIndicator);
			
				if (progressDialog != null && progressDialog.isShowing()) {
					// The dialog may only be touched on the UI thread, not on this timer's thread.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.hide();
						}
					});
				}
				if (indicatiorTimer != null) indicatiorTimer.cancel();
			} catch (Exception e) {}
		}

	}
	
	/**
	 * Cancelling the earlier timer first means only the latest show's task can fire. For example,
	 * shows at 0 ms and 2000 ms give one forced hide near 7500 ms, not one at 5500 ms.
	 */
	private void startIndicatorTimer() {
		if (indicatiorTimer != null) indicatiorTimer.cancel();
		indicatiorTimer = new Timer();
		indicatorTask = new IndicatorTask(); 
		indicatiorTimer.schedule(indicatorTask, 500);
	}
	
	public void showProgressIndicator() {
		showProgressIndicator(R.string.progress_message_default);
	}

	/**
	 * The counter update, message change and show all happen under the lock. The message is
	 * replaced on every call, so the most recent caller's text is the one displayed.
	 */
	protected void showProgressIndicator(final int messageId) {
		synchronized (progressDialog) {
			progressCounter++;
			progressDialog.setMessage(getString(messageId));
			progressDialog.show();
		}
		startIndicatorTimer();
	}
	
	/**
	 * Rows use the item's own listener when it has one; otherwise a click starts the item's target
	 * class through menuItemOnClick.
	 */
	class MenuListAdapter extends ArrayAdapter<ExecutableItem> {
		
		public MenuListAdapter(final Context context, final int textViewResourceId, final List<ExecutableItem> items) {
			super(context, textViewResourceId, items);
		}
		
		@Override
		public View getView(final int position, final View aConvertView, final ViewGroup parent) {
			View view = aConvertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.sl_menu_item, null);
			}
			
			final ExecutableItem item = getItem(position);
						
			final TextView label = (TextView) view.findViewById(R.id.label);			
			label.setText(item.getLabelId());
			// A click listener is set on every call, so a recycled row never keeps the previous
			// item's action.
			if (item.getListener() != null) {
				view.setOnClickListener(item.getListener());
			}
			else {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						menuItemOnClick(item.getTargetClass());
					}
				});
			}
			return view;
		}
	}
	
	/**
	 * Requires a spinner with id search_list_spinner in the current layout. It fills the spinner
	 * from the current session's score search lists and selects the first entry; the listener is
	 * optional and skipped when null.
	 */
	void initSearchListChooser(AdapterView.OnItemSelectedListener listener) {
		final Spinner spinner = (Spinner)this.findViewById(R.id.search_list_spinner);
		final ArrayAdapter<SearchList> adapter = new ArrayAdapter<SearchList>(this, android.R.layout.simple_spinner_item, Session.getCurrentSession().getScoreSearchLists());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(DEFAULT_SEARCH_LISTS_SELECTION);
		if (listener != null) {
			spinner.setOnItemSelectedListener(listener);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Adds the only options menu entry, labelled and iconed as the main menu.
	    menu.add(Menu.NONE, MENU_MENU, Menu.NONE, this.getResources().getString(R.string.menu_mainmenu)).setIcon(R.drawable.menu_ic_main_menu);
	    return true;        
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	      
         switch(item.getItemId()) {

            case MENU_MENU:

               // Resets the static challenge flags in Settings before going back, so the game
               // screen opens outside challenge mode. finish then removes this screen from the
               // back stack.
               Settings.CHALLENGE_MODE = false;
               Settings.CHALLENGE_ACCEPTED = false;
               System.gc();
           	 
			   Intent i = new Intent(this, PlayGameActivity.class);		                   
			   startActivity(i);
			   
			   this.finish();
			   
               return true;

            }
         
         // Any other item id is left unhandled and returns false.
         return false;         
         
    }
	
}
