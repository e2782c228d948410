package com.calvidor.killyourbestfriend;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Custom Adaptater allows to create a list of icon + text
 * 
 */
public final class ImageTextAdapter extends BaseAdapter 
{
	/**
	 * Raw lists: labels must hold Strings and icons Integer resource ids. icons must be at least
	 * as long as labels, or getView throws.
	 */
	private ArrayList 	labels;
	private ArrayList 	icons;
	private Activity 	activity; 

	public ImageTextAdapter(final Activity activity, final ArrayList labels, final ArrayList icons) 
	{
		this.labels = labels;
		this.icons = icons;
		this.activity = activity;
	}
	
	public final void setIcons(final ArrayList items) {
		this.icons = items;
	}
	// how many elements
	@Override
	public final int getCount() {
		// The row count comes from labels alone.
		return labels.size();
	}
	
	// get one given element
	@Override
	public final Object getItem(final int pos) {
		return labels.get(pos);
	}
	
	// get the id of a given element (not concerned)
	@Override
	public final long getItemId(final int pos) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0L;
	}
	
	
	// called by the list to get the row view of one element
	@Override
	public final View getView(final int pos, View convertView, final ViewGroup parent) 
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		ViewHolder view;
		
		// if view is not null, a row was put at least once. no need to recreate it..
		if (convertView == null)
		{
			view = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridviewrow, null);
			view.label = (TextView) convertView.findViewById(R.id.textView1);
			view.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(view);
		}
		else
		{
			view = (ViewHolder) convertView.getTag();
		}
		
		view.label.setText((CharSequence) labels.get(pos));
		// Casts to Integer, so a non-Integer entry throws ClassCastException.
		view.icon.setImageResource((Integer) icons.get(pos));
		
		return convertView;
	}
}
