/*
 * SurfaceView that hosts the game loop and switches the surrounding widgets between menu and game
 * screens. The constructor builds a GameThread bound to this surface's holder, with a
 * GameMessageHandler for this view. The surface callbacks start, pause and resume that thread, and
 * touches are passed to it. The activity must be set through setActivity before showGameScreen
 * runs. The public widget fields are read by the show, hide and slide methods.
 */
package com.calvidor.killyourbestfriend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
	/**
	 * Guards the one-time thread start, since a Thread may only be started once.
	 */
	private boolean started;
	public Animation currentAnimation;
	GameThread engine;
	public ImageView leftImage, rightImage;
	public TextView messageText, amountText, titleText, highScoreText,
			statusText;
	public TextView scoreText;
	public TextView timerText;
	public Button leftButton;
	public MainActivity activity;
	public Button rightButton;
	public boolean loaded = false;
	public GridView itemGrid;

	public GameView(Context context, AttributeSet attrs) {

		super(context, attrs);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setOnTouchListener(this);
		activity = null;
		engine = new GameThread(holder, context, new GameMessageHandler(this));
		setFocusable(true);
	}

	public final GameThread getEngine() {
		return engine;
	}

	public final void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// On the first creation, running is set before the thread starts, and the engine then
		// enters the pregame state. Later creations resume the paused engine, restart its music if
		// it had started, and set it running again.
		if (!started) {

			started = true;
			engine.startRunning();
			engine.start();
			engine.enterPreGame();

		} else {

			engine.resumeGame();
			if (engine.musicStarted) {
				if (engine.bgMusic != null) {
					engine.bgMusic.start();
				}
			}
			engine.startRunning();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// This pause pairs with the resume branch of surfaceCreated when the surface comes back.
		engine.pauseGame();
	}

	public final void slideInButtons() {
		currentAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_in_left);
		currentAnimation.setDuration(100); 
		leftButton.setVisibility(View.VISIBLE);
		leftButton.startAnimation(currentAnimation);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.startAnimation(currentAnimation);
	}

	/**
	 * Only leftButton is animated out here, and HideViewListener is attached after the animation
	 * has started.
	 */
	public final void slideOutButtons() {
		currentAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.slide_out_right);
		currentAnimation.setDuration(100);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.startAnimation(currentAnimation);
		currentAnimation.setAnimationListener(new HideViewListener(this));
	}

	/**
	 * Loads the weapons before the grid appears; all these views share one 200 ms Animation
	 * instance.
	 */
	public final void showGameScreen() {
		this.activity.loadWeapons();
		currentAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_in_left);
		currentAnimation.setDuration(200); 
		this.amountText.setText("");
		this.titleText.setText("");
		this.statusText.setText("");
		scoreText.setVisibility(View.VISIBLE);
		timerText.setVisibility(View.VISIBLE);
		leftImage.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.VISIBLE);
		itemGrid.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.INVISIBLE);
		amountText.setVisibility(View.INVISIBLE);
		statusText.setVisibility(View.INVISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		scoreText.startAnimation(currentAnimation);
		timerText.startAnimation(currentAnimation);
		leftImage.startAnimation(currentAnimation);
		rightImage.startAnimation(currentAnimation);
		itemGrid.startAnimation(currentAnimation);

		titleText.startAnimation(currentAnimation);
		// Clearing launched lets MenuItemClickListener act on grid taps again.
		engine.menuShown = true;
		activity.launched = false;
	}

	public final void hideButtons() {
		scoreText.setVisibility(View.INVISIBLE);
		timerText.setVisibility(View.INVISIBLE);
		leftButton.setVisibility(View.INVISIBLE);
		leftImage.setVisibility(View.INVISIBLE);
		rightImage.setVisibility(View.INVISIBLE);
		itemGrid.setVisibility(View.INVISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean handled;
		// Any Throwable from the engine is printed and reported as handled, so it never reaches
		// the view system.
		try {
			handled = engine.onTouch(motionEvent);
		} catch (final Throwable e) {
			e.printStackTrace();
			handled = true;
		}
		return handled;
	}
}
