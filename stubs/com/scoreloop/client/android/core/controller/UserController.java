/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Service;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

/**
 * Loads and stores a user: the one given to setUser, or else the session user. Every answer also brings the
 * session's balance up to date.
 */
public class UserController extends RequestController {

	private final UserControllerObserver observer;

	private User user;

	public UserController(UserControllerObserver observer) {
		super(observer);
		this.observer = observer;
	}

	public User getUser() {
		return user != null ? user : Session.getCurrentSession().getUser();
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Refreshes the user's login and email.
	 */
	public void loadUser() {
		final User target = getUser();
		sendForUser(new Work() {
			public void run() throws Exception {
				Service.loadUser(target);
			}
		});
	}

	/**
	 * Fills the user's detail with the challenges won and lost.
	 */
	public void loadUserDetail() {
		final User target = getUser();
		sendForUser(new Work() {
			public void run() throws Exception {
				Service.loadUserDetail(target);
			}
		});
	}

	/**
	 * Stores the user's login and email. A malformed email, an email or a login another user has each
	 * fail with their own callback, checked in that order.
	 */
	public void submitUser() {
		final User target = getUser();
		sendForUser(new Work() {
			public void run() throws Exception {
				Service.submitUser(target);
			}
		});
	}

	/**
	 * Fills the user's buddy list.
	 */
	public void loadBuddies() {
		final User target = getUser();
		sendForUser(new Work() {
			public void run() throws Exception {
				Service.loadBuddies(target);
			}
		});
	}

	/**
	 * Makes the user a buddy of the session user.
	 */
	public void addAsBuddy() {
		final User target = getUser();
		sendForUser(new Work() {
			public void run() throws Exception {
				Service.addBuddy(target);
			}
		});
	}

	/**
	 * Removes the user from the session user's buddies.
	 */
	public void removeAsBuddy() {
		final User target = getUser();
		sendForUser(new Work() {
			public void run() throws Exception {
				Service.removeBuddy(target);
			}
		});
	}

	private void sendForUser(final Work work) {
		send(new Work() {
			public void run() throws Exception {
				work.run();
				Service.refreshSession();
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
		case INVALID_EMAIL:
			observer.userControllerDidFailOnInvalidEmailFormat(this);
			break;
		case EMAIL_TAKEN:
			observer.userControllerDidFailOnEmailAlreadyTaken(this);
			break;
		case LOGIN_TAKEN:
			observer.userControllerDidFailOnUsernameAlreadyTaken(this);
			break;
		default:
			super.fail(exception);
			break;
		}
	}
}
