/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had.
 */
package com.scoreloop.client.android.core.model;

/**
 * The game the session plays; only handed on as a message target.
 */
public class Game {

	Game() {
	}
}
