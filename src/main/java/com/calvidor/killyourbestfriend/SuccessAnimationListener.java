package com.calvidor.killyourbestfriend;

import android.view.View;
import android.view.animation.Animation;

/**
 * SuccessAnimationListener
 *
 */
final class SuccessAnimationListener implements Animation.AnimationListener
{
	private final GameMessageHandler handler;

	SuccessAnimationListener(final GameMessageHandler handler){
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
		// totalScore becomes target plus blood plus time plus kill score. The engine is
		// reactivated, and clearing loaded lets the next outcome message show.
		handler.view.statusText.setVisibility(View.INVISIBLE);
		handler.view.engine.totalScore = handler.view.engine.targetScore 
				+ handler.view.engine.bloodScore 
				+ handler.view.engine.timeScore 
				+ handler.view.engine.killScore;
		handler.view.engine.setActive(true); // state recover
		handler.view.loaded = false;
	}
}
