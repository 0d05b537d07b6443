/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

/**
 * Told exactly once per request, on the main looper: the answer, or a failure.
 */
public interface RequestControllerObserver {

	void requestControllerDidFail(RequestController requestController, Exception exception);

	void requestControllerDidReceiveResponse(RequestController requestController);
}
