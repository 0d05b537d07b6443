package com.nordano.tossit.scoreloop;

import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.User;

/**
 * The hand-over between the Scoreloop screens and the game: the challenge being played and the opponent
 * picked for a direct challenge. It keeps the very objects it is given, so the screen that starts a challenge,
 * the game and the result screen all work on the same Challenge.
 */
public class ScoreloopManager {

	/**
	 * These are static, so the challenge outlives the screen that set it and lasts until it is
	 * replaced, cleared with null, or the process ends.
	 */
	private static Challenge currentChallenge;

	private static User possibleOpponent;

	public static Challenge getCurrentChallenge() {
		return currentChallenge;
	}

	public static void setCurrentChallenge(Challenge challenge) {
		currentChallenge = challenge;
	}

	/**
	 * Null means no challenge is being played.
	 */
	public static boolean hasCurrentChallenge() {
		return currentChallenge != null;
	}

	public static User getPossibleOpponent() {
		return possibleOpponent;
	}

	/**
	 * Null clears the opponent, so the direct challenge screen asks for one.
	 */
	public static void setPossibleOpponent(User opponent) {
		possibleOpponent = opponent;
	}
}
