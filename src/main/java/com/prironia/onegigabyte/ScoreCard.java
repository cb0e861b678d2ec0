package com.prironia.onegigabyte;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class ScoreCard
{
	private Canvas canvas;
	private View view;
	
	private String label;
	private long score;
	
	private Coordinate topleft;
	private Coordinate bottomright;
	private RectF bounds;
	
	private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private float labelX,labelY,scoreX,scoreY;
	private float height;
	
	private float radius;
	
	/**
	 * Every call rebuilds bounds from the current corners, so corners moved after layoutText still
	 * move the box, but the text stays at the positions layoutText computed.
	 */
	public void draw()
	{
		bounds = new RectF(topleft.getX(),topleft.getY(),bottomright.getX(),bottomright.getY());
		
		canvas.drawRoundRect(bounds,radius,radius,bgPaint);
	
		canvas.drawText(label,labelX,labelY,labelPaint);
		
		canvas.drawText(String.valueOf(score),scoreX,scoreY,scorePaint);
	}
	
	public void setRadius(float r)
	{
		radius = r;
	}
	
	public void setScore(long sc)
	{
		score = sc;
	}
	
	public void setCanvas(Canvas c)
	{
		canvas = c;
	}
	
	public void applyColors(View v)
	{
		view = v;
		// Color lookups go through the given view's resources, so a null view throws here.
		bgPaint.setColor(view.getResources().getColor(R.color.color_score_bg));
		labelPaint.setColor(view.getResources().getColor(R.color.color_text_2));
		scorePaint.setColor(view.getResources().getColor(R.color.color_text_2));
	}
	
	public void setCorners(Coordinate t,Coordinate b)
	{
		topleft = t;
		bottomright = b;
	}
	
	public void setLabel(String l)
	{
		label = l;
	}
	
	public Coordinate getTopLeft()
	{
		return topleft;
	}
	
	
	/**
	 * Call after setCorners and applyColors, because the text positions read both corners; calling
	 * again after the corners change moves the text.
	 */
	public void layoutText(float height)
	{
		this.height = height;
		
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setTextSize(height*0.35f);
		labelPaint.setTextScaleX(1.0f);
		labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
		labelPaint.setTextAlign(Paint.Align.CENTER);
		
		scorePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		scorePaint.setTextSize(height*0.34f);
		scorePaint.setTextScaleX(1.0f);
		scorePaint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.NORMAL));
		scorePaint.setTextAlign(Paint.Align.CENTER);
		
		labelX = (topleft.getX()+bottomright.getX())/2.0f;
		// The label's baseline sits half the space left after the score text and a gap of a twelfth
		// of the height, below the top; with height 120 that is top + (120 - 40.8 - 10)/2 = top + 34.6.
		labelY = topleft.getY()+(height-scorePaint.getTextSize()-(height/12.0f))/2.0f;
		
		scoreX = labelX;
		// The score's baseline sits one score text height plus a sixth of the height below the
		// label's; with height 120 that is labelY + 40.8 + 20.
		scoreY = labelY+scorePaint.getTextSize()+(height/6.0f);
	}
	
	public Coordinate getBottomRight()
	{
		return bottomright;
	}
}
