/*
 * Checks that an exception thrown on a background thread while one HighScoresActivity is up is
 * offered for mailing when the next one starts. The thread is joined before the first screen is
 * destroyed, so the error is thrown while that screen is up. The second screen must show the
 * report dialog, and its positive button must start a send to the crash-report address. The text
 * of that send must hold the exception's class and message.
 */
package com.nordano.tossit.scoreloop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.nordano.tossit.wqq.R;
import com.scoreloop.client.android.core.model.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An uncaught error while a screen is up is offered by mail when the next screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreLoopErrorReporterTest {

	@Test
	public void errorOnAThreadIsOfferedByMailOnTheNextScreen() throws Exception {
		// Service is reset here because this class has no set-up method.
		Service.reset();
		ActivityController<HighScoresActivity> first = Robolectric.buildActivity(HighScoresActivity.class).setup();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("lost the paper");
		});
		thread.start();
		thread.join();
		first.pause().stop().destroy();

		HighScoresActivity next = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(next.getString(R.string.error_report_dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(next.getString(R.string.error_report_dialog_text), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's handling start the mail intent before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(next).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { next.getString(R.string.CrashReport_MailAddress) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: lost the paper"));
	}
}
