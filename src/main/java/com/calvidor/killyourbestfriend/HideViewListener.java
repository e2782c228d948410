/*
 * Animation listener that hides the view's left button once the animation it is attached to ends.
 * It ignores the start and repeat callbacks.
 */
package com.calvidor.killyourbestfriend;

import android.view.View;
import android.view.animation.Animation;

/**
 * HideViewListener
 *
 */
final class HideViewListener implements Animation.AnimationListener
{
	private final GameView view;

	HideViewListener(final GameView view)
	{
		this.view = view;
	}

	@Override
	public final void onAnimationStart(Animation animation){
		return;
	}

	@Override
	public final void onAnimationRepeat(Animation animation){
		return;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		view.leftButton.setVisibility(View.INVISIBLE);
	}
}
