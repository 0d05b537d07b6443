package com.nordano.tossit.scoreloop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.nordano.tossit.wqq.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the report of an uncaught error and offers to send it by mail the next time a screen starts.
 * 
 * Every screen calls init in onCreate and stopScoreLoopErrorReporter in onDestroy. As screens hand over, a
 * screen's stop often comes after the next screen's init, so the reporter counts the screens: its
 * uncaught-exception handler is in place while at least one is alive. The handler saves the report to a file
 * in the app's files dir and then passes the error on to the handler that was in place before. No method
 * throws.
 */
public class ScoreLoopErrorReporter implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "TossIt.wqq";

	private static final String REPORT_FILE_NAME = "error_report.txt";

	private static ScoreLoopErrorReporter instance;

	/** Screens that called init and not stop yet. */
	private int screens;

	/** The handler this one passes errors on to. */
	private Thread.UncaughtExceptionHandler previousHandler;

	/** Where the report is kept, in the files dir of the last screen's app. */
	private volatile File reportFile;

	public static synchronized ScoreLoopErrorReporter getInstance() {
		if (instance == null) {
			instance = new ScoreLoopErrorReporter();
		}
		return instance;
	}

	/**
	 * Puts the handler in place for one more screen; when the context is an Activity and a report is kept,
	 * offers to send it and clears it.
	 */
	public synchronized void init(Context context) {
		try {
			// Each init points the report file at the latest context's files dir.
			reportFile = new File(context.getFilesDir(), REPORT_FILE_NAME);
			screens++;
			// Checked so that a later screen's init never records this reporter as its own
			// previous handler, which would make uncaughtException call itself without end.
			if (Thread.getDefaultUncaughtExceptionHandler() != this) {
				previousHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(this);
			}
			if (context instanceof Activity) {
				offerReport((Activity) context);
			}
		} catch (Exception e) {
			Log.e(TAG, "error reporter: init failed", e);
		}
	}

	/**
	 * One screen fewer; after the last one the previous handler is put back. More stops than inits do
	 * nothing.
	 */
	public static void stopScoreLoopErrorReporter() {
		getInstance().stop();
	}

	private synchronized void stop() {
		try {
			// screens > 0 makes extra stops do nothing. The previous handler is put back only if
			// no other handler replaced this one since.
			if (screens > 0 && --screens == 0 && Thread.getDefaultUncaughtExceptionHandler() == this) {
				Thread.setDefaultUncaughtExceptionHandler(previousHandler);
			}
		} catch (Exception e) {
			Log.e(TAG, "error reporter: stop failed", e);
		}
	}

	/**
	 * Saves the report, then passes the error on.
	 */
	public void uncaughtException(Thread thread, Throwable error) {
		try {
			StringWriter report = new StringWriter();
			PrintWriter out = new PrintWriter(report);
			out.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			out.println("Thread: " + thread.getName());
			error.printStackTrace(out);
			out.flush();
			// This overwrites any earlier report, so only the last uncaught error is kept.
			OutputStream file = new FileOutputStream(reportFile);
			try {
				file.write(report.toString().getBytes("UTF-8"));
			} finally {
				file.close();
			}
		} catch (Throwable e) {
			Log.e(TAG, "error reporter: the report could not be saved", e);
		}
		// Passing the error on keeps the process's usual crash handling.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, error);
		} else {
			Log.e(TAG, "uncaught error in " + thread.getName(), error);
		}
	}

	/**
	 * Asks whether to mail the kept report; it is cleared either way.
	 */
	private void offerReport(final Activity activity) throws Exception {
		if (!reportFile.exists()) {
			return;
		}
		final String report = read(reportFile);
		// The file is deleted before the dialog shows, so a report is offered only once, even if
		// the screen closes without an answer.
		reportFile.delete();
		// An empty file is dropped without asking.
		if (report.length() == 0) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.error_report_dialog_title)
				.setMessage(R.string.error_report_dialog_text)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sendReport(activity, report);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private static void sendReport(Activity activity, String report) {
		try {
			Intent mail = new Intent(Intent.ACTION_SEND);
			mail.setType("message/rfc822");
			mail.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.CrashReport_MailAddress) });
			mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.CrashReport_MailSubject));
			mail.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.CrashReport_MailBody) + "\n\n" + report);
			activity.startActivity(mail);
		} catch (Exception e) {
			Log.e(TAG, "error reporter: no mail app", e);
		}
	}

	private static String read(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			// Decoded as UTF-8, the same encoding uncaughtException writes with.
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
