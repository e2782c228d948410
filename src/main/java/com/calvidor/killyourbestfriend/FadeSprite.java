package com.calvidor.killyourbestfriend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * FadeSprite...
 *
 */
final class FadeSprite 
{
	public Bitmap bitmap;
	 	    		
	/**
	 * draw needs bitmap and paint, which only the other constructor sets.
	 */
	public FadeSprite() {};

	// Constructor
	FadeSprite(Bitmap bmp, int x, int y) {
		posX = x;
		posY = y;
		this.bitmap = bmp;
        
		// create paint for Alpha fading 
		paint = new Paint();
	}
	
	public final void draw(Canvas c) 
	{
		// Alpha drops by 3 per call, before drawing. The first frame is drawn at 252, and the 85th
		// call draws at 0 and then marks the sprite finished.
		fadeLevel += 3;			
		if(!finished) 
		{
			// from 255 toward 0, thus fading showing more of the background
			paint.setAlpha(255 - fadeLevel); 
			c.drawBitmap(bitmap, posX, posY, paint);
		}
		// Checked after drawing, so the final zero-alpha frame is still drawn.
		if ((255 - fadeLevel) <= 0) 
		{
			// fully transparent, mark as finished
	     	this.finished = true;
	    }
	}

	// position details
	int posX;
	int posY;
	int fadeLevel;	
	
	//boolean to allow to remove me
	//when he has finished to fade..
	boolean finished = false;
	
	Paint paint;
}
