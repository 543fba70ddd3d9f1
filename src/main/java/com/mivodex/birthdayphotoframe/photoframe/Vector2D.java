/*
 * A PointF that can normalise itself in place and give the signed angle in degrees from one vector
 * to another.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.graphics.PointF;

public class Vector2D extends PointF {
	
	public static float angleBetween (Vector2D v1, Vector2D v2)
	{	
		// Both arguments are normalised in place; the result lies strictly between -360 and 360.
		v1.normalize();
		v2.normalize();
		return (float)(Math.toDegrees(Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x)));		
	}
	
	// scale a Vector2D to length 1
	public void normalize(){
		// A zero vector divides by zero, leaving both components NaN.
		float distanceFromOrigin = (float)Math.sqrt(x*x + y*y);
		x = x / distanceFromOrigin;
		y = y / distanceFromOrigin;
	}
}
