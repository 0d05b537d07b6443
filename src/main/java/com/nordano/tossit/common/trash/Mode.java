/*
 * Integer codes for the motion phases of a thrown object; Trajectory stores one in mode at each
 * time step. THIRDHALF alone is not final.
 */
package com.nordano.tossit.common.trash;

public class Mode {
	public static int THIRDHALF = 10;
	public static final int INITIALPOSITION = 2;
	public static final int SECONDHALF = 4;
	public static final int JUMP = 8;
	public static final int FIRSTHALF = 3;
	public static final int BOUNCING = 5;
	public static final int NOMOTION = 1;
	public static final int HASBOUNCED = 6;
	public static final int COLLISION = 7;
	public static final int AFTECOLLISIONBOUNCE = 9;

}
