/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had.
 */
package com.scoreloop.client.android.core.model;

/**
 * A user's challenge record, filled by UserController.loadUserDetail from the service's finished challenges.
 */
public class UserDetail {

	Integer challengesWon;

	Integer challengesLost;

	public Integer getChallengesWon() {
		return challengesWon;
	}

	public Integer getChallengesLost() {
		return challengesLost;
	}
}
