/*
 * Stand-in for the social-gaming SDK's service (the Scoreloop game server), written from the project's
 * callers in com.nordano.tossit.scoreloop; neither the SDK nor the server can be had. It keeps users, scores,
 * buddies, coin balances and challenges in memory for the process and computes every answer from them.
 * The SDK's controllers (com.scoreloop.client.android.core.controller) call it when a request's turn comes
 * on the main looper, and get fresh client copies from it.
 *
 * A test plays a second player with registerUser and actAs, makes the next request fail with
 * failNextRequest, and starts from a fresh service with reset.
 */
package com.scoreloop.client.android.core.model;

import com.scoreloop.client.android.core.model.Challenge.Status;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The in-memory service. All of it runs on the main thread.
 */
public final class Service {

	/** What every new user starts with: 2500 cents, 25 coins. */
	static final BigDecimal START_BALANCE = new BigDecimal(2500);

	private static final String CURRENCY = "SLD";

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	/** Why the service refused a request; each reason has its own observer callback. */
	public enum Reason {
		INVALID_EMAIL, EMAIL_TAKEN, LOGIN_TAKEN, INSUFFICIENT_BALANCE, CANNOT_ACCEPT, CANNOT_REJECT
	}

	/** A refusal for one of the reasons above. */
	public static final class Refused extends Exception {

		private static final long serialVersionUID = 1L;

		public final Reason reason;

		Refused(Reason reason) {
			super(reason.name());
			this.reason = reason;
		}
	}

	/** The service's own record of a user. */
	private static class Account {
		final long id;
		String login;
		String email;
		BigDecimal balance = START_BALANCE;
		final String country = Locale.getDefault().getCountry();
		final Set<Long> buddies = new LinkedHashSet<Long>();
		final Set<String> socialProviders = new HashSet<String>();

		Account(long id, String login) {
			this.id = id;
			this.login = login;
		}
	}

	/** One submitted score. */
	private static class Result {
		final long user;
		final int mode;
		final double result;
		final long time;

		Result(long user, int mode, double result, long time) {
			this.user = user;
			this.mode = mode;
			this.result = result;
			this.time = time;
		}
	}

	/** The service's own record of a challenge; contestant and winner are 0 while there is none. */
	private static class Entry {
		long id;
		BigDecimal stake;
		Integer mode;
		long contender;
		long contestant;
		Double contenderResult;
		Double contestantResult;
		Status status;
		long winner;
	}

	private static final Map<Long, Account> accounts = new HashMap<Long, Account>();

	private static final List<Result> results = new ArrayList<Result>();

	private static final List<Entry> challenges = new ArrayList<Entry>();

	private static long nextId;

	private static Account acting;

	private static boolean failNext;

	static {
		reset();
	}

	private Service() {
	}

	// Test hooks =============

	/**
	 * Forgets everything, as a new process would, and starts again with a new device user.
	 */
	public static void reset() {
		accounts.clear();
		results.clear();
		challenges.clear();
		nextId = 1;
		failNext = false;
		acting = newAccount(null);
		Session.currentSession = null;
	}

	/**
	 * Registers another user of this game, with the start balance, and returns a copy of it.
	 * 
	 * @throws IllegalArgumentException
	 * if another user has the login
	 */
	public static User registerUser(String login) {
		if (findByLogin(login) != null) {
			throw new IllegalArgumentException("Login taken: " + login);
		}
		return copyOf(newAccount(login));
	}

	/**
	 * Makes the service act for the given user: from now on Session.getCurrentSession() is a new session
	 * of that user, and every request is made as that user.
	 */
	public static void actAs(User user) {
		acting = accounts.get(user.id);
		Session.currentSession = null;
	}

	/**
	 * Makes the next request the service handles fail with a plain Exception (a network failure).
	 */
	public static void failNextRequest() {
		failNext = true;
	}

	// Requests =============

	/**
	 * The user requests are made as now; a request is handled as the user it was made as.
	 */
	public static Object requester() {
		return acting;
	}

	/**
	 * Starts handling a request made as the requester; throws if the test asked for a failure.
	 * 
	 * @return the requester to hand to endRequest
	 */
	public static Object beginRequest(Object requester) throws Exception {
		Account now = acting;
		if (failNext) {
			failNext = false;
			throw new Exception("The service is not available");
		}
		acting = (Account) requester;
		return now;
	}

	/**
	 * Acts again for the user the service acted for before beginRequest.
	 */
	public static void endRequest(Object previous) {
		acting = (Account) previous;
	}

	static User actingUser() {
		return copyOf(acting);
	}

	static Money actingBalance() {
		return new Money(CURRENCY, acting.balance);
	}

	/**
	 * Copies the acting user's balance into the session, when it is that user's.
	 */
	public static void refreshSession() {
		if (Session.currentSession != null && Session.currentSession.getUser().id == acting.id) {
			Session.currentSession.balance = actingBalance();
		}
	}

	/**
	 * Copies the user's login and email from the service into the given client object.
	 */
	public static void loadUser(User user) throws Exception {
		Account account = account(user);
		user.setLogin(account.login);
		user.setEmailAddress(account.email);
	}

	/**
	 * Stores the user's login and email, after checking a non-empty email's format, then that no other
	 * user has the email, then that no other user has the login. An empty email is stored as none.
	 */
	public static void submitUser(User user) throws Exception {
		Account account = account(user);
		String login = user.getLogin();
		String email = user.getEmailAddress();
		boolean hasEmail = email != null && email.length() > 0;
		if (hasEmail && !EMAIL.matcher(email).matches()) {
			throw new Refused(Reason.INVALID_EMAIL);
		}
		for (Account other : accounts.values()) {
			if (other != account && hasEmail && email.equalsIgnoreCase(other.email)) {
				throw new Refused(Reason.EMAIL_TAKEN);
			}
		}
		Account other = findByLogin(login);
		if (other != null && other != account) {
			throw new Refused(Reason.LOGIN_TAKEN);
		}
		if (login == null || login.length() == 0) {
			throw new Exception("A login is needed");
		}
		account.login = login;
		account.email = hasEmail ? email : null;
	}

	/**
	 * Counts the user's won and lost challenges among the completed ones.
	 */
	public static void loadUserDetail(User user) throws Exception {
		long id = account(user).id;
		int won = 0;
		int lost = 0;
		for (Entry entry : challenges) {
			if (entry.status == Status.COMPLETE && (entry.contender == id || entry.contestant == id)) {
				if (entry.winner == id) {
					won++;
				} else {
					lost++;
				}
			}
		}
		user.getDetail().challengesWon = Integer.valueOf(won);
		user.getDetail().challengesLost = Integer.valueOf(lost);
	}

	/**
	 * Fills the user's buddy list with copies of their buddies.
	 */
	public static void loadBuddies(User user) throws Exception {
		List<User> buddies = new ArrayList<User>();
		for (Long id : account(user).buddies) {
			buddies.add(copyOf(accounts.get(id)));
		}
		user.buddyUsers = buddies;
	}

	/**
	 * Makes the user a buddy of the acting user; a buddy already is one.
	 */
	public static void addBuddy(User user) throws Exception {
		acting.buddies.add(Long.valueOf(account(user).id));
	}

	public static void removeBuddy(User user) throws Exception {
		acting.buddies.remove(Long.valueOf(account(user).id));
	}

	/**
	 * Copies of the users other than the acting one whose login starts with the text, or whose email is the
	 * text, ignoring case; by login.
	 */
	public static List<User> findUsers(String text, boolean byEmail) {
		List<Account> found = new ArrayList<Account>();
		for (Account account : accounts.values()) {
			if (account == acting) {
				continue;
			}
			if (byEmail ? text.equalsIgnoreCase(account.email) : account.login.toLowerCase(Locale.ROOT).startsWith(
					text.toLowerCase(Locale.ROOT))) {
				found.add(account);
			}
		}
		Collections.sort(found, new Comparator<Account>() {
			public int compare(Account a, Account b) {
				return a.login.compareToIgnoreCase(b.login);
			}
		});
		List<User> users = new ArrayList<User>();
		for (Account account : found) {
			users.add(copyOf(account));
		}
		return users;
	}

	/**
	 * Stores a result of the acting user, now, under the score's mode, or else the mode in its context
	 * ("SLContextKeyMode"), or else mode 0. The score gets its mode and user.
	 */
	public static void submitScore(Score score) {
		Integer mode = score.mode;
		if (mode == null && score.context != null) {
			mode = (Integer) score.context.get("SLContextKeyMode");
		}
		if (mode == null) {
			mode = Integer.valueOf(0);
		}
		results.add(new Result(acting.id, mode.intValue(), score.getResult().doubleValue(), System.currentTimeMillis()));
		score.mode = mode;
		score.user = copyOf(acting);
	}

	/**
	 * The list of a mode: each user's best result among those the search list takes, highest first
	 * (the earlier of two equal results first), ranked from 1.
	 */
	public static List<Score> scoreList(int mode, SearchList searchList) {
		long since = System.currentTimeMillis() - DAY_MILLIS;
		Map<Long, Result> best = new HashMap<Long, Result>();
		for (Result result : results) {
			Account account = accounts.get(result.user);
			if (result.mode != mode
					|| (searchList == SearchList.TWENTY_FOUR_HOURS && result.time < since)
					|| (searchList == SearchList.COUNTRY && !account.country.equals(acting.country))
					|| (searchList == SearchList.BUDDIES && account != acting && !acting.buddies.contains(result.user))) {
				continue;
			}
			Result other = best.get(result.user);
			if (other == null || result.result > other.result) {
				best.put(result.user, result);
			}
		}
		List<Result> sorted = new ArrayList<Result>(best.values());
		Collections.sort(sorted, new Comparator<Result>() {
			public int compare(Result a, Result b) {
				int byResult = Double.compare(b.result, a.result);
				return byResult != 0 ? byResult : Long.compare(a.time, b.time);
			}
		});
		List<Score> scores = new ArrayList<Score>();
		for (Result result : sorted) {
			Score score = new Score(Double.valueOf(result.result), null);
			score.mode = Integer.valueOf(mode);
			score.rank = Integer.valueOf(scores.size() + 1);
			score.user = copyOf(accounts.get(result.user));
			scores.add(score);
		}
		return scores;
	}

	/**
	 * A new challenge: created for the acting user as contender, with the contender score's result; it takes
	 * the stake from the contender and is open, or assigned when it has a contestant.
	 * An accepted challenge: the acting contestant's score completes it; the higher result wins (a tie goes
	 * to the contender) and the winner gets the stake and half of it.
	 */
	public static void submitChallenge(Challenge challenge) throws Exception {
		Entry entry;
		if (challenge.status == Status.NEW) {
			BigDecimal stake = challenge.getStake().getAmount();
			if (acting.balance.compareTo(stake) < 0) {
				throw new Refused(Reason.INSUFFICIENT_BALANCE);
			}
			entry = new Entry();
			entry.stake = stake;
			entry.mode = challenge.getMode();
			entry.contender = acting.id;
			entry.contestant = challenge.getContestant() == null ? 0 : account(challenge.getContestant()).id;
			entry.contenderResult = challenge.getContenderScore().getResult();
			entry.status = entry.contestant == 0 ? Status.OPEN : Status.ASSIGNED;
			entry.id = nextId++;
			acting.balance = acting.balance.subtract(stake);
			challenges.add(entry);
		} else {
			entry = entry(challenge);
			if (entry.status != Status.ACCEPTED || entry.contestant != acting.id) {
				throw new Exception("The challenge takes no score now");
			}
			entry.contestantResult = challenge.getContestantScore().getResult();
			entry.status = Status.COMPLETE;
			Account winner = entry.contestantResult.doubleValue() > entry.contenderResult.doubleValue() ? acting
					: accounts.get(entry.contender);
			entry.winner = winner.id;
			winner.balance = winner.balance.add(entry.stake).add(entry.stake.divideToIntegralValue(new BigDecimal(2)));
		}
		fill(challenge, entry);
	}

	/**
	 * Accepts an open challenge of another user, or one assigned to the acting user, and takes the stake
	 * from the acting user, who becomes its contestant.
	 */
	public static void acceptChallenge(Challenge challenge) throws Exception {
		Entry entry = challenge.status == Status.NEW ? null : entry(challenge);
		if (entry == null
				|| !((entry.status == Status.OPEN && entry.contender != acting.id) || (entry.status == Status.ASSIGNED && entry.contestant == acting.id))) {
			throw new Refused(Reason.CANNOT_ACCEPT);
		}
		if (acting.balance.compareTo(entry.stake) < 0) {
			throw new Refused(Reason.INSUFFICIENT_BALANCE);
		}
		acting.balance = acting.balance.subtract(entry.stake);
		entry.contestant = acting.id;
		entry.status = Status.ACCEPTED;
		fill(challenge, entry);
	}

	/**
	 * Rejects a challenge assigned to the acting user and gives the contender the stake back.
	 */
	public static void rejectChallenge(Challenge challenge) throws Exception {
		Entry entry = challenge.status == Status.NEW ? null : entry(challenge);
		if (entry == null || entry.status != Status.ASSIGNED || entry.contestant != acting.id) {
			throw new Refused(Reason.CANNOT_REJECT);
		}
		entry.status = Status.REJECTED;
		Account contender = accounts.get(entry.contender);
		contender.balance = contender.balance.add(entry.stake);
		fill(challenge, entry);
	}

	/**
	 * Copies of the open challenges, the acting user's own among them (the open tab refuses to accept those), and
	 * of those assigned to the acting user, newest first.
	 */
	public static List<Challenge> openChallenges() {
		List<Challenge> list = new ArrayList<Challenge>();
		for (int i = challenges.size() - 1; i >= 0; i--) {
			Entry entry = challenges.get(i);
			if (entry.status == Status.OPEN || (entry.status == Status.ASSIGNED && entry.contestant == acting.id)) {
				list.add(copyOf(entry));
			}
		}
		return list;
	}

	/**
	 * Copies of all challenges of the acting user, as contender or contestant, newest first.
	 */
	public static List<Challenge> challengeHistory() {
		List<Challenge> list = new ArrayList<Challenge>();
		for (int i = challenges.size() - 1; i >= 0; i--) {
			Entry entry = challenges.get(i);
			if (entry.contender == acting.id || entry.contestant == acting.id) {
				list.add(copyOf(entry));
			}
		}
		return list;
	}

	/**
	 * Connects the acting user to the social provider.
	 */
	public static void connect(SocialProvider provider) {
		acting.socialProviders.add(provider.identifier);
		Session.getCurrentSession().getUser().socialProviders.add(provider.identifier);
	}

	/**
	 * Posts a message to the receivers; each must be a provider the acting user is connected to.
	 */
	public static void postMessage(List<SocialProvider> receivers) throws Exception {
		if (receivers.isEmpty()) {
			throw new Exception("No receiver");
		}
		for (SocialProvider provider : receivers) {
			if (!acting.socialProviders.contains(provider.identifier)) {
				throw new Exception("Not connected to " + provider.identifier);
			}
		}
	}

	// Records and copies =============

	/**
	 * A new user; without a login it gets a generated one, player_<id>.
	 */
	private static Account newAccount(String login) {
		long id = nextId++;
		Account account = new Account(id, login != null ? login : "player_" + id);
		accounts.put(Long.valueOf(id), account);
		return account;
	}

	private static Account findByLogin(String login) {
		for (Account account : accounts.values()) {
			if (account.login.equalsIgnoreCase(login)) {
				return account;
			}
		}
		return null;
	}

	private static Account account(User user) throws Exception {
		Account account = accounts.get(Long.valueOf(user.id));
		if (account == null) {
			throw new Exception("Unknown user");
		}
		return account;
	}

	private static Entry entry(Challenge challenge) throws Exception {
		for (Entry entry : challenges) {
			if (entry.id == challenge.id) {
				return entry;
			}
		}
		throw new Exception("Unknown challenge");
	}

	private static User copyOf(Account account) {
		User user = new User(account.id, account.login, account.email);
		user.socialProviders.addAll(account.socialProviders);
		return user;
	}

	private static Challenge copyOf(Entry entry) {
		Challenge challenge = new Challenge(new Money(CURRENCY, entry.stake));
		fill(challenge, entry);
		return challenge;
	}

	/**
	 * Brings a client challenge up to the service's record.
	 */
	private static void fill(Challenge challenge, Entry entry) {
		challenge.id = entry.id;
		challenge.status = entry.status;
		challenge.setMode(entry.mode);
		challenge.setContender(copyOf(accounts.get(entry.contender)));
		challenge.setContestant(entry.contestant == 0 ? null : copyOf(accounts.get(entry.contestant)));
		challenge.setContenderScore(scoreOf(entry.contenderResult, challenge.getContender(), entry.mode));
		challenge.setContestantScore(scoreOf(entry.contestantResult, challenge.getContestant(), entry.mode));
		challenge.winner = entry.winner == 0 ? null : copyOf(accounts.get(entry.winner));
	}

	private static Score scoreOf(Double result, User user, Integer mode) {
		if (result == null) {
			return null;
		}
		Score score = new Score(result, null);
		score.user = user;
		score.mode = mode;
		return score;
	}
}
