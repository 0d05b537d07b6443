package com.nordano.tossit.common.geometry;

/**
 * A parabola y = a·x² + b·x + c. x is the flight time, except for the x-bending parabola, whose
 * x is the x that the straight line in time would give.
 */
public class Parabola {

	private float a, b, c;

	public Parabola(float a, float b, float c) {
		set(a, b, c);
	}

	public void set(float a, float b, float c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

	/**
	 * The parabola with its vertex at (x2, y2) that passes through (x1, y1): a = (y1 - y2)/(x1 - x2)²,
	 * b = -2a·x2, c = a·x2² + y2. E.g. vertex (0.75, 330) through (0, 0) gives a = -586.67, b = 880,
	 * c = 0. The callers pass a mode (0, 1 or 2) that tags the use and does not change the curve.
	 * With x1 == x2 no parabola fits, and it becomes the flat y = y2 (a dead-straight swipe, whose
	 * start and apex x are equal, then keeps its x whatever the wind).
	 */
	public void set(float x1, float y1, float x2, float y2, float mode) {
		// This is an exact float comparison. An x1 only a hair away from x2 still takes the
		// division below and gives a very steep a.
		if (x1 == x2) {
			set(0f, 0f, y2);
			return;
		}
		float dx = x1 - x2;
		// dx is squared, so its sign drops out, and a takes the sign of y1 - y2: negative when the
		// start lies below the vertex.
		float newA = (y1 - y2) / (dx * dx);
		set(newA, -2f * newA * x2, newA * x2 * x2 + y2);
	}

	/**
	 * The larger x where the parabola has height y: for a flight that rises and falls, the time it
	 * comes back down to y. E.g. a = -484.375, b = 775, c = 0 reach y = 108 at 0.154 and 1.446, and
	 * this gives 1.446. NaN when the parabola never reaches y.
	 */
	public float getMaxRoot(float y) {
		// The sums are done in double. A negative discriminant makes sqrt return NaN, and that NaN
		// runs through to the result. When a == 0, as for the flat parabola, the division gives
		// NaN or infinity rather than the one root.
		double d = Math.sqrt((double) b * b - 4.0 * a * (c - y));
		double root1 = (-b + d) / (2.0 * a);
		double root2 = (-b - d) / (2.0 * a);
		// Taking the larger root, instead of choosing by the sign of a, gives the later crossing
		// whatever the sign of a.
		return (float) Math.max(root1, root2);
	}

	public float value(float x) {
		return a * x * x + b * x + c;
	}

	public float getA() {
		return a;
	}

	public float getB() {
		return b;
	}

	public float getC() {
		return c;
	}
}
