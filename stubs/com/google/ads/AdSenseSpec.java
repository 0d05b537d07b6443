/*
 * Stand-in for the Google AdSense for Mobile Apps SDK's ad request spec, written from the project's callers
 * (scoreloop.BaseActivity, wqq.HelpActivity, wqq.PlayGameActivity's ADSENSE_ constants); the SDK can't be had.
 */
package com.google.ads;

/**
 * What ads to ask for; the setters chain.
 */
public class AdSenseSpec {

	public enum AdType {
		TEXT_IMAGE
	}

	public enum AdFormat {
		FORMAT_320x50
	}

	public enum ExpandDirection {
		TOP, BOTTOM
	}

	private final String clientId;

	private String companyName;

	private String appName;

	private String keywords;

	private String channel;

	private AdType adType;

	private boolean adTestEnabled;

	private AdFormat adFormat;

	private ExpandDirection expandDirection;

	public AdSenseSpec(String clientId) {
		this.clientId = clientId;
	}

	public AdSenseSpec setCompanyName(String companyName) {
		this.companyName = companyName;
		return this;
	}

	public AdSenseSpec setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public AdSenseSpec setKeywords(String keywords) {
		this.keywords = keywords;
		return this;
	}

	public AdSenseSpec setChannel(String channel) {
		this.channel = channel;
		return this;
	}

	public AdSenseSpec setAdType(AdType adType) {
		this.adType = adType;
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
		this.adTestEnabled = adTestEnabled;
		return this;
	}

	public AdSenseSpec setAdFormat(AdFormat adFormat) {
		this.adFormat = adFormat;
		return this;
	}

	public AdSenseSpec setExpandDirection(ExpandDirection expandDirection) {
		this.expandDirection = expandDirection;
		return this;
	}
}
