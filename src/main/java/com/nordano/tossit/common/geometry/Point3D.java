package com.nordano.tossit.common.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.nordano.tossit.common.utils.StatUtils;

/**
 * A point of the game's 3-D world: y is up with the floor near 0, z is depth and negative in front
 * of the camera, which sits at z = 0 looking toward -z.
 */
public class Point3D {

	public float x, y, z;

	/**
	 * The origin; callers fill it later with set.
	 */
	public Point3D() {
	}

	public Point3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Copies the coordinates, so the two points stay independent.
	 */
	public void set(Point3D p) {
		set(p.x, p.y, p.z);
	}

	/**
	 * Euclidean length of the point seen as a vector from the origin.
	 */
	public double norm() {
		// The squares are summed in float, and only the sum is widened for Math.sqrt.
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Debug marker: a small dot where the point projects on the screen.
	 */
	public void draw(Canvas c, Paint p) {
		// project3DPointToScreen writes into onScreen. The radius of 3 is in canvas units and is
		// not converted from dips.
		Point onScreen = new Point();
		StatUtils.project3DPointToScreen(this, onScreen);
		c.drawCircle(onScreen.x, onScreen.y, 3f, p);
	}
}
