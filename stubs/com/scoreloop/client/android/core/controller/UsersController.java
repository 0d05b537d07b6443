/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Service;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds this game's users other than the session user. More matches than the search limit make the search
 * fail, with isOverLimit() and the count of matches.
 */
public class UsersController extends RequestController {

	/** How a login is matched. */
	public enum LoginSearchOperator {
		PREFIX
	}

	/** The most matches the service counts. */
	private static final int MAX_USER_COUNT = 100;

	private int searchLimit = 25;

	private LoginSearchOperator searchOperator = LoginSearchOperator.PREFIX;

	/** The service holds only this game's users, so a search never goes wider. */
	private boolean searchesGlobal;

	private List<User> users = new ArrayList<User>();

	private boolean overLimit;

	private int countOfUsers;

	public UsersController(RequestControllerObserver observer) {
		super(observer);
	}

	public void setSearchLimit(int searchLimit) {
		this.searchLimit = searchLimit;
	}

	public void setSearchOperator(LoginSearchOperator searchOperator) {
		this.searchOperator = searchOperator;
	}

	public void setSearchesGlobal(boolean searchesGlobal) {
		this.searchesGlobal = searchesGlobal;
	}

	/**
	 * Users whose login starts with the text, ignoring case.
	 */
	public void searchByLogin(String login) {
		search(login, false);
	}

	/**
	 * Users with this email, ignoring case.
	 */
	public void searchByEmail(String email) {
		search(email, true);
	}

	public List<User> getUsers() {
		return users;
	}

	public boolean isOverLimit() {
		return overLimit;
	}

	/**
	 * Whether the matches reached the most the service counts.
	 */
	public boolean isMaxUserCount() {
		return countOfUsers >= MAX_USER_COUNT;
	}

	public int getCountOfUsers() {
		return countOfUsers;
	}

	private void search(final String text, final boolean byEmail) {
		final int limit = searchLimit;
		send(new Work() {
			public void run() throws Exception {
				List<User> found = Service.findUsers(text, byEmail);
				countOfUsers = Math.min(found.size(), MAX_USER_COUNT);
				overLimit = found.size() > limit;
				if (overLimit) {
					users = new ArrayList<User>();
					throw new Exception("More than " + limit + " users found");
				}
				users = found;
			}
		});
	}
}
