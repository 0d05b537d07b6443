/*
 * Stand-in for the maker's AdSense spec library class, written from the project's callers
 * (scoreloop.BaseActivity, wqq.HelpActivity); the library can't be had. It adds nothing the callers use.
 */
package com.nordano.adsense;

import com.google.ads.AdSenseSpec;

/**
 * The spec the screens build, for an AdSense publisher (client) id.
 */
public class ExtendedAdSenseSpec extends AdSenseSpec {

	public ExtendedAdSenseSpec(String clientId) {
		super(clientId);
	}
}
