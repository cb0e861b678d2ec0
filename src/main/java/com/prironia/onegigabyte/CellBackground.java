package com.prironia.onegigabyte;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The empty square drawn under every tile.
 */
public class CellBackground
{
	/**
	 * draw() needs setCanvas, setCorners and setTileSize first, because canvas and corners start
	 * null and the radius starts at 0.
	 */
	private Canvas canvas;
	private View view;
	
	private Coordinate topleft;
	private Coordinate bottomright;
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float cornerRadius;
	
	public void draw()
	{
		RectF bounds = new RectF(topleft.getX(),topleft.getY(),bottomright.getX(),bottomright.getY());
		
		canvas.drawRoundRect(bounds,cornerRadius,cornerRadius,paint);
	}
	
	public void setCanvas(Canvas c)
	{
		canvas = c;
	}
	
	public void setView(View v)
	{
		view = v;
	}
	
	/**
	 * Takes a colour resource id, looked up through the view's resources, so setView must come
	 * first.
	 */
	public void setColor(int colorId)
	{
		paint.setColor(view.getResources().getColor(colorId));
	}
	
	/**
	 * The corner radius matches TileView's.
	 */
	public void setTileSize(float t)
	{
		// A tile size of 110 gives a corner radius of 20.
		cornerRadius = t/5.5f;
	}
	
	public void setCorners(Coordinate t,Coordinate b)
	{
		topleft = t;
		bottomright = b;
	}
}
