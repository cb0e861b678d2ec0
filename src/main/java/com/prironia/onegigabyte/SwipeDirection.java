/*
 * Classifies a swipe by its longer axis: 3 or 4 horizontal, 1 or 2 vertical, 0 when neither axis
 * moves over 30; ties count as vertical.
 */
package com.prironia.onegigabyte;

public class SwipeDirection {
	
	public static byte swipeDirection(float sx, float sy, float fx, float fy) {
		byte direction = 0;
		float dx = Math.abs(sx - fx), dy = Math.abs(sy - fy);
		if ((dx > dy) && (dx > 30.0f)) {
			if (sx < fx) 
				direction = 3;
			else
				direction = 4;
		} else if (dy > 30.0f) {
			if (sy < fy)
				direction = 1;
			else 
				direction = 2;
		}
		return direction;
	}

}
