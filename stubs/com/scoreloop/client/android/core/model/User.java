/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. A User is a client copy of one of the
 * in-memory service's users (Service); it is equal to every other copy of the same service user.
 */
package com.scoreloop.client.android.core.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Client copy of a service user. Controllers fill it when their answers arrive.
 */
public class User {

	/** The service's id of this user; logins change, the id does not. */
	final long id;

	private String login;

	private String emailAddress;

	private final UserDetail detail = new UserDetail();

	List<User> buddyUsers = new ArrayList<User>();

	/** Identifiers of the social providers this user has connected. */
	final Set<String> socialProviders = new HashSet<String>();

	User(long id, String login, String emailAddress) {
		this.id = id;
		this.login = login;
		this.emailAddress = emailAddress;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public UserDetail getDetail() {
		return detail;
	}

	/**
	 * The buddies as of the last UserController.loadBuddies for this user; empty before.
	 */
	public List<User> getBuddyUsers() {
		return buddyUsers;
	}

	public boolean isConnectedToSocialProviderWithIdentifier(String identifier) {
		return socialProviders.contains(identifier);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof User && ((User) other).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
