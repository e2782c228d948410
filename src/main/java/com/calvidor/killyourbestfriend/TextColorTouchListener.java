/*
 * Touch listener that tints a TextView dark red while it is pressed and turns it black on release
 * or cancel. Other actions leave the color unchanged. The view must be a TextView or the cast
 * throws.
 */
package com.calvidor.killyourbestfriend;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;

/**
 * changes text color when pressed
 *
 */
public final class TextColorTouchListener implements OnTouchListener 
{
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
	
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_CANCEL: 
			case MotionEvent.ACTION_UP: 
			{
				((TextView)v).setTextColor(Color.BLACK);
				break;
			}
			case MotionEvent.ACTION_DOWN: 
			{
				((TextView)v).setTextColor(0xff8b0000);
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}
