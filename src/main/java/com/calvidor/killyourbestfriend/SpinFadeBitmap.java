package com.calvidor.killyourbestfriend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * a bmp to rotate and fade away sequentially 
 *
 */
final class SpinFadeBitmap 
{
	public Bitmap bitmap;
	public Matrix matrix = new Matrix();

	public SpinFadeBitmap() {};

	// Constructor
	SpinFadeBitmap(Bitmap bmp, int x, int y, float scale, int width, int height) 
	{
		// initilize position
		this.posX = x;
		this.posY = y;
		this.scale = scale;
		this.width = width;
		this.height = height;
		
		// assign bitmap
		this.bitmap = bmp;
		
		// create paints
		paint = new Paint();
	}

	// draw method
	public final void draw(Canvas c, float delta_theta)
	{
	    // increment the frame count
	    this.frameCount++;
	    	
	    // frameCount keeps rising after finished is set, but nothing more is drawn.
	    if(!finished)
	    {
	    	// reset matrix
	    	matrix.reset();
	    	    	
	    	// rotation accumulates delta_theta, in degrees, across calls.
	    	rotation += delta_theta;	    	
	    	// The pivot comes from the width and height fields, not the bitmap. A height of 480
	    	// gives a pivot y of 200, and width/2 is integer division. setMatrix replaces the
	    	// canvas's whole matrix, and the later setMatrix(null) resets it to identity, so any
	    	// earlier canvas transform is lost.
	    	matrix.setRotate(rotation, width/2, (float) (height/2.4)); 
	    	// instantly draw rotating matrix and put position
	    	c.setMatrix(matrix);
	    	
	    	// fade out a little more each frame
	    	paint.setAlpha(255 - this.frameCount);

	    	// draw bmp centred on its position
	    	c.drawBitmap(
	    			this.bitmap, 
	    			this.posX - this.bitmap.getWidth()/2, 
	    			this.posY - this.bitmap.getHeight()/2, 
	    			this.paint);

	    	// reset and release matrix setMatrix instruction
	    	c.setMatrix(null);	    	
	    }
	    
	    // once fully transparent, mark as finished
	    if((255 - this.frameCount) <= 0) 
	    {
	     	// Alpha is 255 - frameCount, so the 255th call draws at alpha 0 and then sets
	     	// finished.
	     	this.finished = true;
	    }	
	}

	// position details
	int posX;
	int posY;
	float rotation = 0.0f;		// theta in fact	
	int frameCount;
	float scale;	

	int width, height;

	//boolean to allow to remove me
	//when he has finished to fade..
	boolean finished = false;

	Paint paint;
}
