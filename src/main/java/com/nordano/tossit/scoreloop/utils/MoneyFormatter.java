/*
 * Turns a Money amount into a label by dividing it by 100 and dropping near-zero fractions, then
 * adding the singular or plural coin word.
 */
package com.nordano.tossit.scoreloop.utils;

import android.content.Context;

import com.nordano.tossit.wqq.R;
import com.scoreloop.client.android.core.model.Money;

/**
 * A utility class that formats an instance of {@link Money} to an user readable
 * string.
 * 
 */
public class MoneyFormatter {
	public static final String CURRENCY_NAME = "SLD";

	private static final int CENT_RATIO = 100;

	public static String format(Money money, Context ctx) {
		money.getAmount().setScale(1);

		float fVal = money.getAmount().floatValue() / CENT_RATIO;
		String remainingCurr = Float.toString(fVal);
		int intPart = (int) (fVal);
		// The whole part is shown when the fraction is under 0.1: an amount of 1005 gives 10.05
		// and prints "10", while 250 gives 2.5 and stays "2.5".
		if (Math.abs(fVal - intPart) < 0.1) {
			remainingCurr = Integer.toString(intPart);
		}

		// The singular form applies only when fVal is exactly 1, as with an amount of 100.
		String coinString = (fVal == 1) ? ctx.getString(R.string.coin_singular) : ctx
					.getString(R.string.coin_plural);

		return remainingCurr + " " + coinString;
	}
}
