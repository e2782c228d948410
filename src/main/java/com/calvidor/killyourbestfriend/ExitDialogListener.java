/*
 * Shuts the app down from the exit dialog. After the optional click sound it saves progress,
 * releases the sound pool and music player, waits on the game state, unbinds the billing service
 * and finishes the activity.
 */
package com.calvidor.killyourbestfriend;

import android.content.DialogInterface;

/**
 * Exit dialog onClick listener
 *
 */
final class ExitDialogListener implements DialogInterface.OnClickListener
{
	private final MainActivity activity;
	
	ExitDialogListener(final MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		if(activity.soundSettings[0]) activity.playSound(activity.soundFinger);
        activity.saveProgress();   
        if(activity.soundPool != null)
        	activity.soundPool.release();
        if(activity.musicPlayer != null) 
        {
        	activity.musicPlayer.stop();
        	activity.musicPlayer.release();
        	// Clearing the field after release keeps later null checks from touching a released
        	// player.
        	activity.musicPlayer = null;
        }
        if (activity.gameState != null) 
        {
            activity.gameState.waitForExit();
        }
        if (activity.billingConnection != null) 
        {
	        activity.unbindService(activity.billingConnection);
        }
        activity.finish();
    }
}
