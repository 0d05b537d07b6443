/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Requests go to the in-memory service
 * (com.scoreloop.client.android.core.model.Service).
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Service;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a score list, one range of 25 ranks at a time: for the mode and search list, each user's best
 * result, highest first, ranked from 1.
 */
public class ScoresController extends RequestController {

	private static final int RANGE_LENGTH = 25;

	private Integer mode = Integer.valueOf(0);

	private SearchList searchList = SearchList.getDefaultScoreSearchList();

	private List<Score> scores = new ArrayList<Score>();

	/** Rank of the first score of the loaded range. */
	private int rangeStart = 1;

	private boolean nextRange;

	public ScoresController(RequestControllerObserver observer) {
		super(observer);
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public void setSearchList(SearchList searchList) {
		this.searchList = searchList;
	}

	/**
	 * Loads the range that starts at the rank.
	 */
	public void loadRangeAtRank(int rank) {
		load(Math.max(1, rank), null);
	}

	/**
	 * Loads the range that holds the user's rank; the first range when the user has no score in the list.
	 */
	public void loadRangeForUser(User user) {
		load(1, user);
	}

	public void loadPreviousRange() {
		loadRangeAtRank(rangeStart - RANGE_LENGTH);
	}

	public void loadNextRange() {
		loadRangeAtRank(rangeStart + RANGE_LENGTH);
	}

	public boolean hasPreviousRange() {
		return rangeStart > 1;
	}

	public boolean hasNextRange() {
		return nextRange;
	}

	/**
	 * The loaded range.
	 */
	public List<Score> getScores() {
		return scores;
	}

	private void load(final int rank, final User user) {
		final int forMode = mode.intValue();
		final SearchList forList = searchList;
		send(new Work() {
			public void run() {
				List<Score> all = Service.scoreList(forMode, forList);
				int start = rank;
				for (Score score : all) {
					if (score.getUser().equals(user)) {
						start = (score.getRank().intValue() - 1) / RANGE_LENGTH * RANGE_LENGTH + 1;
					}
				}
				int from = Math.min(start - 1, all.size());
				int to = Math.min(from + RANGE_LENGTH, all.size());
				scores = new ArrayList<Score>(all.subList(from, to));
				rangeStart = start;
				nextRange = to < all.size();
			}
		});
	}
}
