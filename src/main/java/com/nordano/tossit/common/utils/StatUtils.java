/*
 * Converts between a 320×480 dip reference layout and device pixels, and between 3D world points
 * and screen positions, using screen size and density values held in static fields. The
 * reference-layout conversions anchor the layout's centre (160, 240) to the real screen centre.
 * The projection pair builds on them, so a point projected and then inverted at its own z comes
 * back unchanged apart from integer rounding. The remaining helpers measure distances and angles
 * and format a wind value.
 */
package com.nordano.tossit.common.utils;

import android.graphics.Point;
import android.graphics.PointF;

import com.nordano.tossit.common.geometry.Point3D;

public class StatUtils {

	/**
	 * Perspective scale: a point's screen offset from centre in dips is viewingDistance times its
	 * x or y offset divided by z.
	 */
	public static float					viewingDistance	= 5.0f;

	public static float					screenWidthPix;
	public static float					screenHeightPix;

	public static float					screenWidthDip;
	public static float					screenHeightDip;
	
	/**
	 * Dots per inch along each axis; 160 is the baseline at which one dip equals one pixel, and
	 * every conversion below scales by density over 160.
	 */
	public static float					screenDensityX;
	public static float					screenDensityY;

	public static final float			SCREEN_TOP_OFFSET_DIP = 0;
	public static final float			SCREEN_BOTTOM_OFFSET_DIP = 24;
	
	public static final PointF			screenTopLeft		= new PointF(0, 0);
	/**
	 * Evaluated once when the class initialises, from whatever the screen fields hold then, and
	 * never recomputed.
	 */
	public static PointF				screenTopRight		= new PointF(StatUtils.dipToArdp_X(320), 0);
																																	
	public static int dipToPixel_X(float dips) {
		// E.g. density 240 and 100 dips give 150 pixels; any fraction is truncated.
		return (int)(screenDensityX * dips / 160.0f);
	}
	
	public static int dipToPixel_Y(float dips) {
		return (int)(screenDensityY * dips / 160.0f);
	}
	
	public static int pixelToDip_X(int pixels) {
		// pixels * 160 is integer arithmetic before the float division; e.g. 150 pixels at density
		// 240 give 100.
		return (int)(pixels * 160 / screenDensityX);
	}
	
	public static int pixelToDip_Y(int pixels) {
		return (int)(pixels * 160 / screenDensityY);
	}

	/**
	 * Converts the point's offset from the reference centre 160 into pixels and adds it to the
	 * real centre; e.g. width 720 px at density 320 with dip 320 gives 360 + 320 = 680.
	 */
	public static int dipToArdp_X(float dipValuePointX) {
		float mediumScreenCentreDip_X = 160;	
		float screenCentrePix_X = screenWidthPix / 2;
		float offsetFromCentreDip_X = dipValuePointX - mediumScreenCentreDip_X;
		float offsetFromCentrePix_X = screenDensityX * offsetFromCentreDip_X / 160;
		float ardp_X = screenCentrePix_X + offsetFromCentrePix_X;
		return (int) ardp_X;
	}

	public static int dipToArdp_Y(float dipValuePointY) {
		float mediumScreenCentreDip_Y = 240;
		float screenCentrePix_Y = screenHeightPix / 2;
		float offsetFromCentreDip_Y = dipValuePointY - mediumScreenCentreDip_Y;
		float offsetFromCentrePix_Y = screenDensityY * offsetFromCentreDip_Y / 160;
		float ardp_Y = screenCentrePix_Y + offsetFromCentrePix_Y;
		return (int) ardp_Y;
	}

	/**
	 * Inverse of dipToArdp_X without truncation: 680 on that screen gives back 320.
	 */
	public static float ardpToDip_X(float ardpPointX) {
		float mediumScreenCentreDip_X = 160;
		float screenCentrePix_X = screenWidthPix / 2;
		
		return (ardpPointX - screenCentrePix_X) * 160 / screenDensityX + mediumScreenCentreDip_X;
	}
	
	public static float ardpToDip_Y(float ardpPointY) {
		float mediumScreenCentreDip_Y = 240;
		float screenCentrePix_Y = screenHeightPix / 2;
		
		return (ardpPointY - screenCentrePix_Y) * 160 / screenDensityY + mediumScreenCentreDip_Y;
	}
	
	/**
	 * MaxYValue 426 puts the vertical centre at 213 and makes 2 * cameraElevation 213 as well, so
	 * By = 213 + (Ay − 213) · d / Az. E.g. with d 5, Ax 10, Ay 213 and Az 5, Bx = centre + 10 and
	 * By = 213. Az must be non-zero.
	 */
	public static void project3DPointToScreen(Point3D pointToProject, Point result) {

		float Ax = pointToProject.x;
		float Ay = pointToProject.y;
		float Az = pointToProject.z;
		
		float MaxYValue = 426;
		
		float centrePointY = MaxYValue / 2;
		float cameraElevation = (MaxYValue - centrePointY) / 2;
		float centrePointX =  screenWidthDip / 2;

		float Bx = centrePointX + viewingDistance * Ax / Az;
		float By = centrePointY + (Ay - 2 * cameraElevation) * viewingDistance / (Az);
		result.x = StatUtils.dipToArdp_X(Bx);
		result.y = StatUtils.dipToArdp_Y(By);
	}
	
	public static void invertProjection(PointF pointOnScreen, float knownZ, Point3D result) {
		StatUtils.invertProjection(pointOnScreen.x, pointOnScreen.y, knownZ, result);
	}
	
	/**
	 * Solves the projection formulas for x and y at the given z with the same constants, so the
	 * result re-projects to the same screen position up to rounding.
	 */
	public static void invertProjection(float pointOnScreenX, float pointOnScreenY, float knownZ, Point3D result) {
		
		float MaxYValue = 426;
		
		float Bx = StatUtils.ardpToDip_X(pointOnScreenX);
		float By = StatUtils.ardpToDip_Y(pointOnScreenY);
		
		float centrePointY = MaxYValue / 2;
		float cameraElevation = (MaxYValue - centrePointY) / 2;
		float centrePointX =  screenWidthDip / 2;

		float Ax = (Bx - centrePointX) * knownZ / (viewingDistance);
		float Ay = (By - centrePointY) * knownZ / (viewingDistance) + 2 * cameraElevation;
		result.set(Ax, Ay, knownZ);
		
	}
	
	/**
	 * Euclidean distance between the two points.
	 */
	public static double vectorLength(PointF p1, PointF p2)
	{
		return Math.sqrt( Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2) );
	}
	
	public static double vectorLength(Point3D p1, Point3D p2)
	{
		return Math.sqrt( Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2) + Math.pow(p1.z - p2.z, 2) );
	}
	
	public static double getAngleCos(Point3D vect1, Point3D vect2) {
		// Dot product divided by the product of the two norm() values; a zero norm divides by
		// zero.
		return (vect1.x * vect2.x + vect1.y * vect2.y  + vect1.z * vect2.z) / ( vect1.norm() * vect2.norm() );
	}
	
	/**
	 * Wraps into [0, 2π) by one turn per pass, recursing until in range; e.g. −7 becomes −0.717
	 * after one pass, then 5.566.
	 */
	public static double boundAngle(double angle) {
		
		if(angle < 0) {
			angle += 2.0 * Math.PI;
		}
		if(angle >= 2.0 * Math.PI) {
			angle -= 2.0 * Math.PI;
		}
		
		if (angle >= 0 && angle < 2.0 * Math.PI) {
			return angle;
		} else {
			return boundAngle(angle);
		}
	}
	
	/**
	 * Measures angle and endAngle from startAngle in the increasing direction after wrapping, so
	 * ranges crossing zero work. E.g. start 5.5, end 0.5 and angle 0.2 give 0.983 ≤ 1.283, so the
	 * angle is inside.
	 */
	public static boolean angleInside(double angle, double startAngle, double endAngle) {
		
		double b_angle = boundAngle(angle - startAngle);
		double length = boundAngle(endAngle - startAngle);
		
		return b_angle <= length;
	}

	/** 
	 * @return the angle of the direction from start to end in radians;
	 * an angle of 0 means pointing right in flat mode  
	 */
	public static double flatAngleBetweenPoints(PointF start, PointF end) {
		
		double angle;
		
		// acos yields 0 to π, and the sign flips when end is lower on screen (larger y), so
		// downward directions come out negative. Equal points give 0/0 and a NaN angle.
		int sign = 1;
		if(end.y > start.y) {
			sign = -1;
		}
		angle = Math.acos((end.x - start.x) / vectorLength(start, end));
		angle = sign * angle;
		
		return angle;
	}

	public static String getWindDescription(float wind) {
		String dirMarker = "<<<<<";
		//wind ray
		if(wind < 1 / 2.f){
			dirMarker = ">>>>>";
		}else{
			dirMarker = "<<<<<";
		}
		return dirMarker + " " + Float.toString(Math.abs(10 * wind - 5));
	}
}
