/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

/**
 * A ChallengeController's observer; the service's refusals have their own callbacks.
 */
public interface ChallengeControllerObserver extends RequestControllerObserver {

	void challengeControllerDidFailOnInsufficientBalance(ChallengeController challengeController);

	void challengeControllerDidFailToAcceptChallenge(ChallengeController challengeController);

	void challengeControllerDidFailToRejectChallenge(ChallengeController challengeController);
}
