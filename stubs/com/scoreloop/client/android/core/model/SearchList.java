/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had.
 */
package com.scoreloop.client.android.core.model;

/**
 * Which users' scores a score list holds. Each kind is one instance, so callers may compare with ==.
 */
public class SearchList {

	/** Everybody; also the default. */
	static final SearchList GLOBAL = new SearchList("Global");

	/** Scores submitted in the last 24 hours. */
	static final SearchList TWENTY_FOUR_HOURS = new SearchList("24 Hours");

	/** Users of the session user's country. */
	static final SearchList COUNTRY = new SearchList("Country");

	/** The session user and their buddies. */
	static final SearchList BUDDIES = new SearchList("Friends");

	private final String name;

	private SearchList(String name) {
		this.name = name;
	}

	public static SearchList getDefaultScoreSearchList() {
		return GLOBAL;
	}

	public static SearchList getGlobalScoreSearchList() {
		return GLOBAL;
	}

	public static SearchList getTwentyFourHourScoreSearchList() {
		return TWENTY_FOUR_HOURS;
	}

	public static SearchList getUserCountryLocationScoreSearchList() {
		return COUNTRY;
	}

	public static SearchList getBuddiesScoreSearchList() {
		return BUDDIES;
	}

	/**
	 * The label a screen shows for this list.
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
