/*
 * Stand-in for the Google AdSense for Mobile Apps SDK's ad view, written from the project's callers
 * (scoreloop.BaseActivity, wqq.HelpActivity); the SDK can't be had. It serves no ads: the view stays empty.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The ad view of a layout (R.id.adview). A ViewFlipper, as the SDK's view flips between ads; here it has no
 * child, so getCurrentView() is null.
 */
public class GoogleAdView extends ViewFlipper {

	public GoogleAdView(Context context) {
		super(context);
	}

	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Would ask for ads of the spec; with no ad service here, nothing is shown.
	 */
	public void showAds(AdSenseSpec spec) {
	}
}
