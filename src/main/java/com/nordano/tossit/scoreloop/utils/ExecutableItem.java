/*
 * Pairs a label resource id with either an Activity class to open or a click listener. Each public
 * constructor fills one of the two and leaves the other null, and both go through the private
 * constructor.
 */
package com.nordano.tossit.scoreloop.utils;

import android.app.Activity;
import android.view.View;

public class ExecutableItem {
	private final int labelId;
	private final View.OnClickListener listener;
	private final Class<? extends Activity> targetClass;
	
	public ExecutableItem(
			int labelId,
			Class<? extends Activity> targetClass) {
		this(labelId, targetClass, null);
	}
	
	public ExecutableItem(
			int labelId,
			View.OnClickListener listener) {
		this(labelId, null, listener);
	}
	
	/**
	 * Neither argument is checked, so callers must test which of targetClass and listener is
	 * non-null.
	 */
	private ExecutableItem(
			int labelId,
			Class<? extends Activity> targetClass,
			View.OnClickListener listener) {
		this.labelId = labelId;
		this.targetClass = targetClass;
		this.listener = listener;
	}

	public int getLabelId() {
		return labelId;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	public Class<? extends Activity> getTargetClass() {
		return targetClass;
	}
}
