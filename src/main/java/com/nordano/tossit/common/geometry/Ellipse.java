package com.nordano.tossit.common.geometry;

/**
 * The bin opening at rim height, in the x-z plane: semi-axes xRadius along x and zRadius along z
 * around (centerX, centerZ). The values are copied, so it does not follow a moving bin.
 */
public class Ellipse {

	/**
	 * The fields are final, so the shape is fixed once built; a bin in a new place needs a new
	 * Ellipse.
	 */
	private final float xRadius, zRadius, centerX, centerZ;

	public Ellipse(float xRadius, float zRadius, float centerX, float centerZ) {
		this.xRadius = xRadius;
		this.zRadius = zRadius;
		this.centerX = centerX;
		this.centerZ = centerZ;
	}
}
