package com.calvidor.killyourbestfriend;

import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * handles state change messages from the game engine and animates user feedback
 *
 */
final class GameMessageHandler extends Handler
{
	final GameView view;

	GameMessageHandler(final GameView view)
	{
		this.view = view;
	}

	@Override
	public final void handleMessage(final Message msg) 
	{
		// Pre-game: hides the hint and title, shows the level and money centered, opens the main
		// menu, and only then resets engine state.
		if(msg.getData().getString("STATE") == "STATE_PRE_GAMING") 
		{
			this.view.highScoreText.setVisibility(View.INVISIBLE);
			this.view.titleText.setVisibility(View.INVISIBLE);
			this.view.scoreText.setGravity(android.view.Gravity.CENTER_HORIZONTAL
					| android.view.Gravity.CENTER_VERTICAL);
			this.view.scoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
			this.view.scoreText.setText(" LEVEL "+this.view.engine.getLevelNumber());
		
			this.view.timerText.setGravity(android.view.Gravity.CENTER_HORIZONTAL
					| android.view.Gravity.CENTER_VERTICAL);
			this.view.timerText.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			
			int money = this.view.engine.getCarryOverValue();
			this.view.timerText.setText(money+"$");
			
			this.view.showGameScreen();
			this.view.engine.stopMusic();
			this.view.requestLayout();
		}

		// Only the key's presence matters, since the text shown is engine.lastHitLabel. It fades
		// over 1.5 s, and HideTextListener hides it afterwards.
		if (msg.getData().getString("localisation") != null) 
		{
			this.view.amountText.setVisibility(View.VISIBLE);
			this.view.amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			this.view.amountText.setText(""+view.engine.lastHitLabel);

			this.view.currentAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade);
			this.view.currentAnimation.setDuration(1500);
			this.view.amountText.startAnimation(view.currentAnimation);
			this.view.currentAnimation.setAnimationListener(new HideTextListener(this));
			this.view.requestLayout();
		}

		// loaded works as a latch. The first outcome block that runs sets it and blocks the other
		// outcomes until its listener clears it at the end of the slide-in. The blocks are
		// separate ifs checked in order, so a single bundle can trigger more than one of them.
		// The engine sends its outcome on every frame, so an outcome starts only while the engine
		// is still in it: a copy handled after the listener has reset the engine shows nothing.
		if (msg.getData().getString("saved") == "true" && this.view.loaded == false
				&& this.view.engine.state == this.view.engine.stateWon) 
		{
			this.view.loaded = true;

			this.view.currentAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade);
			this.view.currentAnimation.setDuration(1000);

			this.view.statusText.setVisibility(View.VISIBLE);
			this.view.statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			this.view.statusText.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
			// The total shown here leaves out the carried credits, which SuccessAnimationListener adds to
			// carryOverValue.
			this.view.statusText.setText(" SUCCESS"
					+ "\n Time = "      +this.view.engine.timeBonus+"$+"
					+ "\n Blood = "     +this.view.engine.money+"$+"
					+ "\n Target = "    +this.view.engine.wheelBonus+"$+"
					+ "\n Total = "     +(this.view.engine.wheelBonus + this.view.engine.money + this.view.engine.timeBonus)+"$");

			// currentAnimation is reassigned to the slide-in, so the listener attached below
			// follows the 3 s slide and not the fade.
			this.view.currentAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_left);
			this.view.currentAnimation.setDuration(3000);
			this.view.statusText.startAnimation(view.currentAnimation);
			this.view.currentAnimation.setAnimationListener(new SuccessAnimationListener(this));
			this.view.requestLayout();
		}

		if (msg.getData().getString("exploded") == "true" && this.view.loaded == false
				&& this.view.engine.state == this.view.engine.stateExploded) 
		{
			this.view.loaded = true;
			this.view.statusText.setVisibility(View.VISIBLE);
			this.view.statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			this.view.statusText.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
			this.view.statusText.setText("  Your Best Friend  \nKilled You.");


			// After 2.5 s, ExplodedAnimationListener hides the text, resets the engine and leaves
			// it inactive.
			this.view.currentAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_left);
			this.view.currentAnimation.setDuration(2500);
			this.view.statusText.startAnimation(view.currentAnimation);
			this.view.currentAnimation.setAnimationListener(new ExplodedAnimationListener(this));
			this.view.requestLayout();
		}
		// messageText fades while statusText slides in. Only the slide carries
		// MissedAnimationListener.
		if (msg.getData().getString("missed") == "true" && this.view.loaded == false
				&& this.view.engine.state == this.view.engine.stateLost) 
		{
			this.view.loaded = true;
			this.view.currentAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade);
			this.view.currentAnimation.setDuration(1000);
			this.view.messageText.startAnimation(view.currentAnimation);

			this.view.statusText.setVisibility(View.VISIBLE);
			this.view.statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			this.view.statusText.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
			this.view.statusText.setText(" No Ammos, \nPlay Again.");

			this.view.currentAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_left);
			this.view.currentAnimation.setDuration(3000);
			this.view.statusText.startAnimation(view.currentAnimation);
			this.view.currentAnimation.setAnimationListener(new MissedAnimationListener(this));
			this.view.requestLayout();
		}
	}
}
