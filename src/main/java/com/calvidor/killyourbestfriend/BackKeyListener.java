/*
 * Cancels the dialog when the back key arrives and reports the key as handled. Any other key is
 * returned unhandled, so the dialog's default key processing still applies.
 */
package com.calvidor.killyourbestfriend;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key listener closes dialog.
 *
 */
final class BackKeyListener implements DialogInterface.OnKeyListener
{
	private final MainActivity activity;
	
	BackKeyListener(final MainActivity activity){
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			dialog.cancel();
			handled = true;
		}
		return handled;
	}
}
