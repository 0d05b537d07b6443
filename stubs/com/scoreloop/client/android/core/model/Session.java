/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. The session belongs to the user the in-memory
 * service (Service) is acting for: the device user, from the start.
 */
package com.scoreloop.client.android.core.model;

import java.util.Arrays;
import java.util.List;

/**
 * The client's session: its user and that user's coin balance.
 */
public class Session {

	static Session currentSession;

	private final User user;

	/** The balance as of the last UserController answer; never null. */
	Money balance;

	private final Game game = new Game();

	private Session(User user, Money balance) {
		this.user = user;
		this.balance = balance;
	}

	/**
	 * The session of the user the service acts for; made on first use.
	 */
	public static Session getCurrentSession() {
		if (currentSession == null) {
			currentSession = new Session(Service.actingUser(), Service.actingBalance());
		}
		return currentSession;
	}

	public User getUser() {
		return user;
	}

	public Money getBalance() {
		return balance;
	}

	/**
	 * Where coins are bought. Buying is billing: the page is on this machine and the service never
	 * credits coins for it.
	 */
	public String getPaymentUrl() {
		return "http://localhost/payment?user=" + user.id;
	}

	/**
	 * The device user is registered with the service from the start.
	 */
	public boolean isAuthenticated() {
		// Always true in this stub; the real session reports whether server authentication
		// succeeded.
		return true;
	}

	public Game getGame() {
		return game;
	}

	public List<SearchList> getScoreSearchLists() {
		return Arrays.asList(SearchList.GLOBAL, SearchList.TWENTY_FOUR_HOURS, SearchList.COUNTRY,
				SearchList.BUDDIES);
	}
}
