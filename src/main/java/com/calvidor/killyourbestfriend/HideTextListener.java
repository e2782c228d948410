/*
 * Hides the amount text when its fade ends. GameMessageHandler attaches it to the hit-label fade,
 * and the start and repeat callbacks do nothing.
 */
package com.calvidor.killyourbestfriend;

import android.view.View;
import android.view.animation.Animation;

/**
 * HideTextListener
 *
 */
final class HideTextListener implements Animation.AnimationListener
{
	private final GameMessageHandler handler;

	HideTextListener(final GameMessageHandler handler){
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
	public final void onAnimationEnd(Animation animation) {
		// INVISIBLE keeps the text's layout space, unlike GONE.
		handler.view.amountText.setVisibility(View.INVISIBLE);
	}
}
