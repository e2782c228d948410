package com.calvidor.killyourbestfriend;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * holds views of image text adapter
 * 
 */
public final class ViewHolder
{
	//the icon
	public ImageView icon; 
			 
	//the text
	public TextView label;
}
