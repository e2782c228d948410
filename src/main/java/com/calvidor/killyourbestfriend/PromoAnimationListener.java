/*
 * When the animation it listens to ends, shows the promo on the first three ends counted across
 * launches and the menu afterwards. The count is kept under promoIndex in the MyLevel preferences.
 */
package com.calvidor.killyourbestfriend;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class PromoAnimationListener implements AnimationListener {
	final MainActivity activity;
	
	PromoAnimationListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		
		activity.levelPrefs = activity.getSharedPreferences("MyLevel", Context.MODE_PRIVATE);
		activity.promoCount = activity.levelPrefs.getInt("promoIndex", 0);

		Log.e(activity.logTag, "PROMO_INDEX "+activity.promoCount);
		
		// For example, a stored 2 runs the promo and saves 3, so the next end shows the menu.
		// commit writes the new count synchronously.
		if (activity.promoCount < 3) {
			
			activity.runPromo();
			activity.promoCount++;
			SharedPreferences.Editor ed = activity.levelPrefs.edit();

			ed.putInt("promoIndex", activity.promoCount);

			ed.commit();
		} else {
			
			activity.showMenu();
			// Music restarts with the menu track only when soundSettings[1] is on and a player
			// already exists; the old player is released first.
			if (activity.soundSettings[1] && activity.musicPlayer != null) {
				
				activity.musicPlayer.release();
				activity.musicPlayer = MediaPlayer.create(activity.getBaseContext(),
						R.raw.menu);
				activity.playMusic(true);
				
			}
		}
		
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {}
	
	@Override
	public final void onAnimationStart(Animation animation) {}
}
