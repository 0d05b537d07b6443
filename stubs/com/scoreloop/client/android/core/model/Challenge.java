/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. A Challenge is a client copy; its status is
 * set by the service (through ChallengeController and ChallengesController), never by the setters.
 */
package com.scoreloop.client.android.core.model;

/**
 * A stake between a contender, who plays first, and a contestant, who may be anyone until one accepts.
 */
public class Challenge {

	/** The states the service keeps; NEW until the contender's submit reaches the service. */
	enum Status {
		NEW, OPEN, ASSIGNED, ACCEPTED, REJECTED, COMPLETE
	}

	/** The service's id; 0 while NEW. */
	long id;

	Status status = Status.NEW;

	private final Money stake;

	private Integer mode;

	private User contender;

	private User contestant;

	private Score contenderScore;

	private Score contestantScore;

	User winner;

	public Challenge(Money stake) {
		this.stake = stake;
	}

	public Money getStake() {
		return stake;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public User getContender() {
		return contender;
	}

	public void setContender(User contender) {
		this.contender = contender;
	}

	public User getContestant() {
		return contestant;
	}

	public void setContestant(User contestant) {
		this.contestant = contestant;
	}

	public Score getContenderScore() {
		return contenderScore;
	}

	public void setContenderScore(Score contenderScore) {
		this.contenderScore = contenderScore;
	}

	public Score getContestantScore() {
		return contestantScore;
	}

	public void setContestantScore(Score contestantScore) {
		this.contestantScore = contestantScore;
	}

	/** Waiting for anyone to accept. */
	public boolean isOpen() {
		return status == Status.OPEN;
	}

	/** Waiting for its contestant to accept or reject. */
	public boolean isAssigned() {
		return status == Status.ASSIGNED;
	}

	/** Accepted; waiting for the contestant's score. */
	public boolean isAccepted() {
		return status == Status.ACCEPTED;
	}

	public boolean isRejected() {
		return status == Status.REJECTED;
	}

	public boolean isComplete() {
		return status == Status.COMPLETE;
	}

	public boolean isWinner(User user) {
		return winner != null && winner.equals(user);
	}
}
