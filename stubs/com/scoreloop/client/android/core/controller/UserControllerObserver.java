/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

/**
 * A UserController's observer; submitUser's refusals have their own callbacks.
 */
public interface UserControllerObserver extends RequestControllerObserver {

	void userControllerDidFailOnEmailAlreadyTaken(UserController userController);

	void userControllerDidFailOnInvalidEmailFormat(UserController userController);

	void userControllerDidFailOnUsernameAlreadyTaken(UserController userController);
}
