/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.model.Service;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.SocialProvider;

/**
 * Signs the session user in to a social provider. There is no provider to ask here: connect succeeds.
 */
public class SocialProviderController {

	private final SocialProviderControllerObserver observer;

	private final SocialProvider provider;

	private SocialProviderController(SocialProviderControllerObserver observer, SocialProvider provider) {
		this.observer = observer;
		this.provider = provider;
	}

	public static SocialProviderController getSocialProviderController(Session session,
			SocialProviderControllerObserver observer, SocialProvider provider) {
		return new SocialProviderController(observer, provider);
	}

	/**
	 * Connects the session user to the provider and tells the observer later, on the main looper.
	 */
	public void connect(Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Service.connect(provider);
				observer.socialProviderControllerDidSucceed(SocialProviderController.this);
			}
		});
	}
}
