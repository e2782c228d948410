/*
 * Dialog click listener that sends the user back to the activity's menu through showMenu,
 * whichever button it is attached to, since the button id is ignored.
 */
package com.calvidor.killyourbestfriend;

import android.content.DialogInterface;

/**
 * ButtonActionListener
 *
 */
final class ButtonActionListener implements DialogInterface.OnClickListener
{
	private final MainActivity activity;
	
	ButtonActionListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int id) 
	{
	    activity.showMenu();
    }
}
