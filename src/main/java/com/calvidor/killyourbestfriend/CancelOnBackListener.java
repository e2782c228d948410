/*
 * Cancels its dialog on the back key and returns true so the key counts as consumed. Every other
 * key returns false and gets the dialog's default handling.
 */
package com.calvidor.killyourbestfriend;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * CancelOnBackListener
 *
 */
final class CancelOnBackListener implements DialogInterface.OnKeyListener
{
	private final MainActivity activity;
	
	CancelOnBackListener(final MainActivity activity){
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// cancel rather than dismiss, so any cancel listener set on the dialog also runs.
			dialog.cancel();
			handled = true;
		}
		return handled;
	}
}
