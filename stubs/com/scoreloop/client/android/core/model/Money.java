/*
 * Stand-in for the social-gaming SDK's client (Scoreloop core), written from the project's callers in
 * com.nordano.tossit.scoreloop; the SDK itself can't be had. Amounts are whole cents of a coin.
 */
package com.scoreloop.client.android.core.model;

import java.math.BigDecimal;

/**
 * An amount of the service's currency ("SLD"), in whole cents of a coin.
 */
public class Money implements Comparable<Money> {

	private final String currency;

	private final BigDecimal amount;

	public Money(String currency, BigDecimal amount) {
		this.currency = currency;
		this.amount = amount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * Compares the amounts.
	 */
	public int compareTo(Money other) {
		return amount.compareTo(other.amount);
	}
}
