package com.nordano.tossit.common.geometry;

/**
 * A straight line y = a·x + b. The x axis is time for the flight lines, depth for the sprite size
 * lines and screen y for the swipe line.
 */
public class Line {

	private float a, b;

	/**
	 * Slope and intercept.
	 */
	public Line(float a, float b) {
		this.a = a;
		this.b = b;
	}

	/**
	 * The line through (x1, y1) and (x2, y2); x1 must differ from x2.
	 */
	public Line(float x1, float y1, float x2, float y2) {
		set(x1, y1, x2, y2);
	}

	/**
	 * Refits the line through (x1, y1) and (x2, y2), e.g. (0, -5) and (1.5, -8) give a = -2, b = -5.
	 */
	public void set(float x1, float y1, float x2, float y2) {
		// When x1 equals x2, this float division gives an infinite or NaN slope and does not
		// throw.
		a = (y2 - y1) / (x2 - x1);
		// The intercept is chosen so that the line passes through (x1, y1).
		b = y1 - a * x1;
	}

	public float getA() {
		return a;
	}

	public float getB() {
		return b;
	}

	/**
	 * a·x + b; it extrapolates past the two points it was fitted through.
	 */
	public float getValue(float x) {
		return a * x + b;
	}
}
