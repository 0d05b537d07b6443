/*
 * Shows the help screen and, when Settings.ADS_ENABLED is set, fills its ad view with an ad spec
 * built from PlayGameActivity's keyword, type, format and expand-direction constants.
 */
package com.nordano.tossit.wqq;

import android.app.Activity;
import android.os.Bundle;

import com.nordano.adsense.ExtendedAdSenseSpec;
import com.flurry.android.FlurryAgent;
import com.google.ads.GoogleAdView;

import java.util.Arrays;

public class HelpActivity extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);
		// This must follow setContentView, since findViewById in showAdsense needs the inflated
		// help layout to find the ad view.
		showAdsense();
    }
    
    /**
	 * Adds parameters to the adspec.
	 */
	protected void showAdsense() {

		if (Settings.ADS_ENABLED)
			try {
				GoogleAdView adView = (GoogleAdView) this.findViewById(R.id.adview);
				ExtendedAdSenseSpec adSenseSpec = (ExtendedAdSenseSpec) new ExtendedAdSenseSpec("ca-mb-app-pub-YOUR_PUBLISHER_ID")
						.setCompanyName("Example Studio").setAppName("Toss It: wqq")
						.setKeywords(PlayGameActivity.ADSENSE_KEYWORDS)
						.setChannel("YOUR_CHANNEL_ID").setAdType(PlayGameActivity.ADSENSE_AD_TYPE)
						.setAdTestEnabled(false)
						.setAdFormat(PlayGameActivity.ADSENSE_AD_FORMAT)
						.setExpandDirection(
								PlayGameActivity.ADSENSE_EXPAND_DIRECTION);
				adView.showAds(adSenseSpec);
			} catch (Exception e) {
				// Any failure, such as a missing ad view or a failed cast, is sent to Flurry with
				// the stack trace, so the help screen still opens.
				FlurryAgent.onError("AdSenseError", Arrays.toString(e.getStackTrace()), "");
			}
	}
}
