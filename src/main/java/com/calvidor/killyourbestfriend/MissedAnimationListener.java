/*
 * Finishes the out-of-ammo outcome after its slide-in. It hides the status text, stops the
 * engine's music, prepares a new round with false as the explosion outcome does, and clears loaded
 * so later outcome messages can show.
 */
package com.calvidor.killyourbestfriend;

import android.view.View;
import android.view.animation.Animation;

/**
 * MissedAnimationListener
 *
 */
final class MissedAnimationListener implements Animation.AnimationListener
{
	private final GameMessageHandler handler;

	MissedAnimationListener(final GameMessageHandler handler){
		this.handler = handler;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		return;
	}
	@Override
	public final void onAnimationRepeat(Animation animation) {
		return;
	}
	@Override
	public final void onAnimationEnd(Animation animation) 
	{
		handler.view.statusText.setVisibility(View.INVISIBLE);
		handler.view.engine.stopMusic();
		handler.view.engine.prepareRound(false); // state recover
		handler.view.loaded = false;
	}
}
