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
		// carryOverValue becomes target plus blood plus time bonus plus the carried credits. The engine is
		// reactivated, and clearing loaded lets the next outcome message show.
		handler.view.statusText.setVisibility(View.INVISIBLE);
		handler.view.engine.carryOverValue = handler.view.engine.wheelBonus 
				+ handler.view.engine.money 
				+ handler.view.engine.timeBonus 
				+ handler.view.engine.carryValue;
		handler.view.engine.prepareRound(true); // state recover
		handler.view.loaded = false;
	}
}
