package com.calvidor.killyourbestfriend;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * SpinningBitmap...
 *
 */
final class SpinningBitmap 
{
	/**
	 * Plain state holder with no drawing of its own. Matrix, rotation, frameCount and the flags
	 * are only stored here.
	 */
	public Bitmap bitmap;
	public Matrix matrix = new Matrix();
	 	    		
	/**
	 * Leaves bitmap and both paints null.
	 */
	public SpinningBitmap() {};

	/**
	 * Constructor
	 * 
	 * @param bmp
	 * @param x
	 * @param y
	 * @param scale
	 */
	SpinningBitmap(Bitmap bmp, int x, int y, float scale, int widthP, int heightP)
	{
		// initilize position
		this.posX = x;
		this.posY = y;
		this.scale = scale;
		
		// assign bitmap
		this.bitmap = bmp;
        
		// create paints
		paint = new Paint();
		bitmapPaint = new Paint();
		
		// set widthP and heightP 
		this.widthPx = widthP;
		this.heightPx = heightP;
	}

	// position details
	int posX;
	int posY;
	
	// actual rotation
	float rotation = 0.0f;
	
	// related number of frames
	int frameCount;
	
	float fadeRadius;
	
	// actual scale
	float scale;	
	
	int fadeColor;
	/**
	 * Pixel sizes passed in as widthP and heightP, kept apart from the bitmap's own size.
	 */
	int widthPx, heightPx;
	
	//boolean to allow to remove me
	//when he has finished..
	boolean finished = false;
	
	boolean paused = false;

	Paint paint, bitmapPaint;
}
