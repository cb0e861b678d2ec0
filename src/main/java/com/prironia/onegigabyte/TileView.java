/*
 * Draws one board tile on a shared canvas and holds its number, size level and merge flag.
 * setValue and setLevel choose the paint colours and the unit (B, KB, MB, GB), layoutText places
 * the number and unit, and each animate call draws one frame, growing the tile in four steps or,
 * after setFinished(true), shrinking it and zeroing its value. The view, canvas, corners and tile
 * size must be set before these methods read them.
 */
package com.prironia.onegigabyte;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class TileView
{
	private Canvas canvas;
	private View view;
	private int value;
	/**
	 * Level 1 to 4 picks the unit B, KB, MB or GB; any other level gets an empty unit.
	 */
	private byte level;
	
	/**
	 * Animation frame, from 1 (smallest) to 4 (full tile with text); any other value makes animate
	 * draw nothing.
	 */
	private byte animState;
	
	private Coordinate topleft;
	private Coordinate bottomright;
	private RectF bounds;
	private boolean merged;
	
	private Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * When true, animate shrinks the tile instead of growing it; the shrink clears this flag again
	 * on reaching frame 1.
	 */
	private boolean finished;
	private float valueX,valueY,unitX,unitY;
	private float tileSize,cornerRadius;
	private String unit;
	
	public TileView()
	{
		merged = false;
		animState = 1;
		finished = false;
	}
	
	/**
	 * Draws the current frame and steps animState down one per call; from frame 4, the fourth call
	 * draws frame 1, zeroes the value and clears finished, so the next animate call grows the tile
	 * again from frame 1.
	 */
	private void animateReverse()
	{
		if(animState==1)
		{
			float padding = tileSize*0.42f;
			bounds = new RectF(topleft.getX()+padding,topleft.getY()+padding,
					bottomright.getX()-padding,
					bottomright.getY()-padding);
			
			canvas.drawRoundRect(bounds,cornerRadius,cornerRadius,tilePaint);
			// No setValue case matches 0, so the colours stay as they were and only the stored
			// value changes.
			setValue(0);
			finished = false;
		}
		else if(animState==2)
		{
			float padding = tileSize*0.31f;
			bounds = new RectF(topleft.getX()+padding,topleft.getY()+padding,
					bottomright.getX()-padding,
					bottomright.getY()-padding);
			
			canvas.drawRoundRect(bounds,cornerRadius,cornerRadius,tilePaint);
			animState = 1;
		}
		else if(animState==3)
		{
			float padding = tileSize*0.23f;
			bounds = new RectF(topleft.getX()+padding,topleft.getY()+padding,
					bottomright.getX()-padding,
					bottomright.getY()-padding);
			
			canvas.drawRoundRect(bounds,cornerRadius,cornerRadius,tilePaint);
			animState = 2;
		}
		else if(animState==4)
		{
			bounds = new RectF(topleft.getX(),topleft.getY(),
					bottomright.getX(),
					bottomright.getY());
			
			canvas.drawRoundRect(bounds,cornerRadius,cornerRadius,tilePaint);
			
			canvas.drawText(String.valueOf(value),valueX,valueY,valuePaint);
			canvas.drawText(unit,unitX,unitY,unitPaint);
			animState = 3;
		}
	}
	
	/**
	 * Draws one frame and advances animState. Insets are fractions of tileSize taken off each
	 * side: with tileSize 100 and corners 100 apart, frames 1 to 3 leave squares of 16, 38 and 54,
	 * and frame 4 the full 100.
	 */
	public void animate()
	{
		if(finished)
		{
			animateReverse();
		}
		else
		{
			if(animState==1)
			{
				float padding = tileSize*0.42f;
				bounds = new RectF(topleft.getX()+padding,topleft.getY()+padding,
						bottomright.getX()-padding,
						bottomright.getY()-padding);
				
				canvas.drawRoundRect(bounds,cornerRadius,cornerRadius,tilePaint);
				animState = 2;
			}
			else if(animState==2)
			{
				float padding = tileSize*0.31f;
				bounds = new RectF(topleft.getX()+padding,topleft.getY()+padding,
						bottomright.getX()-padding,
						bottomright.getY()-padding);
				
				canvas.drawRoundRect(bounds,cornerRadius,cornerRadius,tilePaint);
				animState = 3;
			}
			else if(animState==3)
			{
				float padding = tileSize*0.23f;
				bounds = new RectF(topleft.getX()+padding,topleft.getY()+padding,
						bottomright.getX()-padding,
						bottomright.getY()-padding);
				
				canvas.drawRoundRect(bounds,cornerRadius,cornerRadius,tilePaint);
				animState = 4;
			}
			else if(animState==4)
			{
				// Frame 4 does not advance, so later calls keep redrawing the full tile until
				// setFinished or setAnimState changes the state.
				bounds = new RectF(topleft.getX(),topleft.getY(),
						bottomright.getX(),
						bottomright.getY());
				
				canvas.drawRoundRect(bounds,cornerRadius,cornerRadius,tilePaint);
				
				canvas.drawText(String.valueOf(value),valueX,valueY,valuePaint);
				canvas.drawText(unit,unitX,unitY,unitPaint);
			}
		}
	}
	
	/**
	 * Only level 4 sets colours here, the 512 tile colours, and it reads view; levels 1 to 3 keep
	 * the last colours, so the value should be set after the level, as upgradeLevel does.
	 */
	public void setLevel(byte lvl)
	{
		level = lvl;
		if(level==1)
			unit = "B";
		else if(level==2)
			unit = "KB";
		else if(level==3)
			unit = "MB";
		else if(level==4)
		{
			unit = "GB";
			tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_512));
			
			unitPaint.setColor(view.getResources().getColor(R.color.color_text_2));
			valuePaint.setColor(view.getResources().getColor(R.color.color_text_2));
		}
		else
			unit = "";
	}
	
	public void setTileSize(float t)
	{
		tileSize = t;
		
		// For example, a 110-pixel tile gets a corner radius of 20.
		cornerRadius = t/5.5f;
	}
	
	/**
	 * Values not listed, such as 0 or 1024, store the number but leave all three paints unchanged.
	 */
	public void setValue(int v)
	{
		value = v;
		switch(v)
		{
			case 1:
				// Value 1 at level 4 takes the 512 colours, so the level must be set before the
				// value.
				if(level==4)
				{
					tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_512));
					
					unitPaint.setColor(view.getResources().getColor(R.color.color_text_2));
					valuePaint.setColor(view.getResources().getColor(R.color.color_text_2));
				}
				else
				{
					tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_1));
					
					unitPaint.setColor(view.getResources().getColor(R.color.color_text_1));
					valuePaint.setColor(view.getResources().getColor(R.color.color_text_1));
				}
				break;
			case 2:
				tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_2));
				
				unitPaint.setColor(view.getResources().getColor(R.color.color_text_1));
				valuePaint.setColor(view.getResources().getColor(R.color.color_text_1));
				
				break;
			case 4:
				tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_4));
				
				unitPaint.setColor(view.getResources().getColor(R.color.color_text_2));
				valuePaint.setColor(view.getResources().getColor(R.color.color_text_2));
				break;
			case 8:
				tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_8));
				
				unitPaint.setColor(view.getResources().getColor(R.color.color_text_2));
				valuePaint.setColor(view.getResources().getColor(R.color.color_text_2));
				break;
			case 16:
				tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_16));
				
				unitPaint.setColor(view.getResources().getColor(R.color.color_text_2));
				valuePaint.setColor(view.getResources().getColor(R.color.color_text_2));
				break;
			case 32:
				tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_32));
				
				unitPaint.setColor(view.getResources().getColor(R.color.color_text_2));
				valuePaint.setColor(view.getResources().getColor(R.color.color_text_2));
				break;
			case 64:
				tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_64));
				
				unitPaint.setColor(view.getResources().getColor(R.color.color_text_2));
				valuePaint.setColor(view.getResources().getColor(R.color.color_text_2));
				break;
			case 128:
				tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_128));
				
				unitPaint.setColor(view.getResources().getColor(R.color.color_text_2));
				valuePaint.setColor(view.getResources().getColor(R.color.color_text_2));
				break;
			case 256:
				tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_256));
				
				unitPaint.setColor(view.getResources().getColor(R.color.color_text_2));
				valuePaint.setColor(view.getResources().getColor(R.color.color_text_2));
				break;
			case 512:
				tilePaint.setColor(view.getResources().getColor(R.color.color_tiled_value_512));
				
				unitPaint.setColor(view.getResources().getColor(R.color.color_text_2));
				valuePaint.setColor(view.getResources().getColor(R.color.color_text_2));
				break;
		}
	}
	
	public void setCanvas(Canvas c)
	{
		canvas = c;
	}
	
	public void setView(View v)
	{
		view = v;
	}
	
	public void setCorners(Coordinate t,Coordinate b)
	{
		topleft = t;
		bottomright = b;
	}
	
	public void setMerged(boolean m)
	{
		merged = m;
	}
	
	/**
	 * Uses value, unit, tileSize and the corners, so call it after those are set and again when
	 * the value or level changes; the number and unit are centred together as one run.
	 */
	public void layoutText()
	{
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setTextSize(tileSize*0.35f);
		valuePaint.setTextScaleX(1.0f);
		valuePaint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
		
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
	    // ascent is negative, so this is the offset from the baseline to the middle of the glyphs;
	    // subtracting it puts the number's middle on the tile's vertical centre.
	    float textOffset = (fm.descent+fm.ascent)/2.0f;
		
		float valueWidths[] = new float[String.valueOf(value).length()];
		
		int valueCount = valuePaint.getTextWidths(String.valueOf(value),valueWidths);
		float valueLength = 0;
		
		for(int i=0;i<valueCount;i++)
		{
			valueLength += valueWidths[i];
		}
		
		unitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		unitPaint.setTextSize(tileSize*0.22f);
		unitPaint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
		
		// Two slots suffice because every unit setLevel assigns has at most two characters; an
		// empty unit measures 0.
		float unitWidths[] = new float[2];
		int unitCount = unitPaint.getTextWidths(unit,unitWidths);
		float unitLength = 0;
		
		for(int i=0;i<unitCount;i++)
		{
			unitLength += unitWidths[i];
		}
		
		// Paint draws left-aligned by default, so this is the run's left edge: with tileSize 100,
		// number width 40 and unit width 24, valueX is left + 18 and unitX is left + 58.
		valueX = ((tileSize-valueLength-unitLength)/2.0f)+topleft.getX();
		valueY = ((topleft.getY()+bottomright.getY())/2.0f)-textOffset;
		
		unitX = (((tileSize-valueLength-unitLength)/2.0f)+valueLength)+topleft.getX();
		// The unit's baseline is the centre itself, without the font offset, so the smaller unit
		// sits higher than the number.
		unitY = ((topleft.getY()+bottomright.getY())/2.0f);
	}
	
	public void setFinished(boolean f)
	{
		finished = f;
	}
	
	public void setAnimState(byte s)
	{
		animState = s;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public byte getLevel()
	{
		return level;
	}
	
	public boolean isMerged()
	{
		return merged;
	}
	
	/**
	 * Levels 1 to 3 move up one with the value reset to 1, so any level-1 tile becomes 1 KB; level
	 * 4 and any other level stay unchanged.
	 */
	public void upgradeLevel()
	{
		if(level==1)
		{
			setLevel((byte)2);
			setValue(1);
		}
		else if(level==2)
		{
			setLevel((byte)3);
			setValue(1);
		}
		else if(level==3)
		{
			setLevel((byte)4);
			setValue(1);
		}
	}
	
	public Coordinate getBottomRight()
	{
		return bottomright;
	}
	
	/**
	 * Fixed score per level and value, e.g. level 2 with value 4 gives 128; levels other than 1 to
	 * 3, and values that are not a power of two from 1 to 512, give 0.
	 */
	public long getPoints()
	{
		long points = 0;
		if(level==1)
		{
			if(value==1)
				points = 1;
			else if(value==2)
				points = 2;
			else if(value==4)
				points = 3;
			else if(value==8)
				points = 5;
			else if(value==16)
				points = 10;
			else if(value==32)
				points = 11;
			else if(value==64)
				points = 15;
			else if(value==128)
				points = 20;
			else if(value==256)
				points = 30;
			else if(value==512)
				points = 50;
		}
		else if(level==2)
		{
			if(value==1)
				points = 50;
			else if(value==2)
				points = 100;
			else if(value==4)
				points = 128;
			else if(value==8)
				points = 200;
			else if(value==16)
				points = 300;
			else if(value==32)
				points = 399;
			else if(value==64)
				points = 499;
			else if(value==128)
				points = 556;
			else if(value==256)
				points = 611;
			else if(value==512)
				points = 712;
		}
		else if(level==3)
		{
			if(value==1)
				points = 713;
			else if(value==2)
				points = 799;
			else if(value==4)
				points = 866;
			else if(value==8)
				points = 922;
			else if(value==16)
				points = 989;
			else if(value==32)
				points = 1000;
			else if(value==64)
				points = 1099;
			else if(value==128)
				points = 1300;
			else if(value==256)
				points = 1566;
			else if(value==512)
				points = 1756;
		}
		return points;
	}
}
