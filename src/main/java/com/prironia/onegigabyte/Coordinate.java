package com.prironia.onegigabyte;

/**
 * A point on the screen, in pixels.
 */
public class Coordinate
{
	private float x;
	private float y;
	
	/**
	 * There are no setters, so a Coordinate never changes once built.
	 */
	public Coordinate(float x,float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public float getX()
	{
		return x;
	}
	
	public float getY()
	{
		return y;
	}
}
