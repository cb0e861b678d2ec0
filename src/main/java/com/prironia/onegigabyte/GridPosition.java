package com.prironia.onegigabyte;

/**
 * A cell of the board: x picks the row and y the column.
 */
public class GridPosition
{
	private int x;
	private int y;
	
	/**
	 * The values are stored as given, and nothing checks that they lie on the board.
	 */
	public GridPosition(int x,int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
}
