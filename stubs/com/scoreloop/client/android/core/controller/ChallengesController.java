/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads lists of fresh challenge copies: the open ones and the session user's history.
 */
public class ChallengesController extends RequestController {

	private List<Challenge> challenges = new ArrayList<Challenge>();

	public ChallengesController(RequestControllerObserver observer) {
		super(observer);
	}

	/**
	 * The open challenges, the session user's own too, and those assigned to the session user, newest first.
	 */
	public void loadOpenChallenges() {
		send(new Work() {
			public void run() {
				challenges = Service.openChallenges();
			}
		});
	}

	/**
	 * All of the session user's challenges, newest first.
	 */
	public void loadChallengeHistory() {
		send(new Work() {
			public void run() {
				challenges = Service.challengeHistory();
			}
		});
	}

	public List<Challenge> getChallenges() {
		return challenges;
	}
}
