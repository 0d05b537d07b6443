/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had.
 */
package com.scoreloop.client.android.core.model;

import java.util.Map;

/**
 * A result, either one to submit or one row of a score list (then with its user and rank).
 */
public class Score {

	private final Double result;

	final Map<String, Object> context;

	Integer mode;

	Integer rank;

	User user;

	/**
	 * @param context
	 * may hold the mode under "SLContextKeyMode" (an Integer), used when setMode is not called
	 */
	public Score(Double result, Map<String, Object> context) {
		this.result = result;
		this.context = context;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Double getResult() {
		return result;
	}

	/**
	 * 1-based position in a score list; null for a score that did not come from one.
	 */
	public Integer getRank() {
		return rank;
	}

	public User getUser() {
		return user;
	}
}
