/*
 * Closes the dialog on a button click, first playing the finger sound when the first entry of the
 * activity's sound settings is true.
 */
package com.calvidor.killyourbestfriend;

import android.content.DialogInterface;

/**
 * Dismiss onClick listener
 *
 */
final class DismissListener implements DialogInterface.OnClickListener
{
	private final MainActivity activity;
	
	DismissListener(final MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(activity.soundSettings[0]) activity.playSound(activity.soundFinger);
	    dialog.dismiss();
    }
}
