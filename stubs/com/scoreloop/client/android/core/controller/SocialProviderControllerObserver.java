/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

/**
 * Told how a SocialProviderController's sign-in ended.
 */
public interface SocialProviderControllerObserver {

	void socialProviderControllerDidCancel(SocialProviderController socialProviderController);

	void socialProviderControllerDidEnterInvalidCredentials(SocialProviderController socialProviderController);

	void socialProviderControllerDidFail(SocialProviderController socialProviderController, Throwable error);

	void socialProviderControllerDidSucceed(SocialProviderController socialProviderController);
}
