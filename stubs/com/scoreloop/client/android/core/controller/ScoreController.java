/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Service;

/**
 * Submits the session user's scores.
 */
public class ScoreController extends RequestController {

	public ScoreController(RequestControllerObserver observer) {
		super(observer);
	}

	/**
	 * Stores the result under the score's mode, or else the mode in its context ("SLContextKeyMode").
	 */
	public void submitScore(final Score score) {
		send(new Work() {
			public void run() {
				Service.submitScore(score);
			}
		});
	}
}
