/*
 * Plays the finger sound when soundSettings[0] is set, starts the credit purchase through the
 * activity's buyCredits, and then dismisses the dialog.
 */
package com.calvidor.killyourbestfriend;

import android.content.DialogInterface;

/**
 * onClick listener that buys credits and dismisses the dialog
 *
 */
final class DismissAndResetListener implements DialogInterface.OnClickListener
{
	private final MainActivity activity;
	
	DismissAndResetListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if(activity.soundSettings[0]) activity.playSound(activity.soundFinger);
		activity.buyCredits();
		dialog.dismiss();
	}
}
