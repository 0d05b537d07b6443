/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Service;

/**
 * Creates, accepts, rejects and completes a challenge, and brings the Challenge object given to setChallenge
 * up to the service's record when the answer arrives.
 */
public class ChallengeController extends RequestController {

	private final ChallengeControllerObserver observer;

	private Challenge challenge;

	public ChallengeController(ChallengeControllerObserver observer) {
		super(observer);
		this.observer = observer;
	}

	public void setChallenge(Challenge challenge) {
		this.challenge = challenge;
	}

	/**
	 * A new challenge: creates it for the session user and takes the stake. An accepted one: the
	 * contestant's score completes it.
	 */
	public void submitChallenge() {
		final Challenge target = challenge;
		send(new Work() {
			public void run() throws Exception {
				Service.submitChallenge(target);
			}
		});
	}

	public void acceptChallenge() {
		final Challenge target = challenge;
		send(new Work() {
			public void run() throws Exception {
				Service.acceptChallenge(target);
			}
		});
	}

	public void rejectChallenge() {
		final Challenge target = challenge;
		send(new Work() {
			public void run() throws Exception {
				Service.rejectChallenge(target);
			}
		});
	}

	@Override
	void fail(Exception exception) {
		if (!(exception instanceof Service.Refused)) {
			super.fail(exception);
			return;
		}
		switch (((Service.Refused) exception).reason) {
		case INSUFFICIENT_BALANCE:
			observer.challengeControllerDidFailOnInsufficientBalance(this);
			break;
		case CANNOT_ACCEPT:
			observer.challengeControllerDidFailToAcceptChallenge(this);
			break;
		case CANNOT_REJECT:
			observer.challengeControllerDidFailToRejectChallenge(this);
			break;
		default:
			super.fail(exception);
			break;
		}
	}
}
