/*
 * Gives the tests a player: the shared preferences, a prepared photo, a launch, and the player's
 * touches. The main looper's clock only moves when turned, so idle moves it in 16 ms frames. play
 * sleeps in real time while turning the looper, so the game thread and the UI keep step. await
 * repeats play until a condition holds or 15 s pass, then asserts. menu, startRound and
 * shootTargets build on these to reach a menu, start a round and shoot.
 */
package com.calvidor.killyourbestfriend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import host.DisplaySurface;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as its host does: Robolectric with the stand-ins, the player's touches, and the
 * main looper turned while the game thread plays in real time.
 */
final class GameRun {

	static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE, the same file and mode MainActivity opens.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyLevel", 0);
	}

	/** The friend's photo as the camera leaves it: a face in an oval, transparent around. */
	static void givePhoto() throws Exception {
		File photo = MainActivity.picture("KILLYOURBESTFRIEND.png");
		photo.getParentFile().mkdirs();
		// This is a 150 × 74 orange oval on a transparent bitmap, so its corners are transparent
		// like the camera's cut.
		Bitmap face = Bitmap.createBitmap(150, 74, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(0xffff8800);
		new Canvas(face).drawOval(0, 0, 150, 74, paint);
		FileOutputStream out = new FileOutputStream(photo);
		face.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper's posted work, then advances its clock frame by frame. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idle();
		// idle(2100) runs 132 steps of 16 ms, 2112 ms in all; idle(0) only runs the work already
		// posted.
		for (long step = 0; step < millis; step += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Lets the game thread run in real time, the main looper's clock keeping pace with it. */
	static void play(long millis) throws InterruptedException {
		// Each pass sleeps 10 ms of wall time and then advances the looper clock by 10 ms, one 16
		// ms frame, which runs ahead of the wall clock.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			idle(10);
		}
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// The loop gives up after 15000 ms of wall time, and the assert then fails with the given
		// description.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			play(20);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/**
	 * A returning player with the given credits and owned weapons, at the menu screen; the
	 * character is fixed so that the targets' places are known.
	 */
	static MainActivity menu(int credits, int... owned) throws Exception {
		if (!MainActivity.picture("KILLYOURBESTFRIEND.png").exists()) {
			givePhoto();
		}
		// promoIndex 3 is set for every returning player, here and in BillingTest.
		SharedPreferences.Editor editor = prefs().edit().putInt("promoIndex", 3).putInt("credits", credits);
		for (int weapon : owned) {
			editor.putBoolean("weapon" + weapon, true);
		}
		editor.commit();
		// Animations move only with the main looper's clock, so outcomes can be read before they go.
		ShadowChoreographer.setPaused(true);
		final MainActivity activity = launch();
		// This replaces the random arguments that onCreate passed, fixing the character before the
		// intro ends.
		activity.gameState.setScreen(480, 800, 1, 1, 1);
		// 2100 ms lets the intro animation run out, as BillingTest also assumes.
		idle(2100);
		// The menu appears only once the game view's surface exists, so it is created here before
		// waiting.
		DisplaySurface.of(activity.gameView).create();
		// The menu is taken as ready once the grid shows and the score text has some content.
		await("menu screen", () -> activity.gameView.itemGrid.isShown() && activity.gameView.scoreText.length() > 0);
		return activity;
	}

	/** Picks a weapon in the grid and presses Play. */
	static void startRound(MainActivity activity, int weapon) {
		// The position is the weapon index, since the grid follows the order of weaponNames.
		activity.gameView.itemGrid.performItemClick(null, weapon, 0);
		activity.gameView.leftButton.performClick();
	}

	/** Shoots once at each target still up, where it is drawn now: turned with the wheel. */
	static void shootTargets(MainActivity activity) throws InterruptedException {
		for (Object each : activity.gameState.spinWheels) {
			SpinWheel target = (SpinWheel) each;
			if (!target.flipped) {
				float[] at = { target.bounds.centerX(), target.bounds.centerY() };
				Matrix turn = new Matrix();
				// The bounds' centre is turned by the wheel's angle about (width / 2, height /
				// 2.4), which gives the spot where it is drawn now.
				turn.setRotate(target.angle, target.width / 2, (float) (target.height / 2.4));
				turn.mapPoints(at);
				touch(activity, at[0], at[1]);
				// 150 ms of play between shots lets each hit be handled before the next touch.
				play(150);
			}
		}
	}

	/** A finger on the screen for a few frames, then lifted. */
	static void touch(MainActivity activity, float x, float y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		// The finger is held down for 60 ms of play, and the up event's time is 60 ms after the
		// down event's.
		activity.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		play(60);
		activity.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a dialog's button; the dialog handles it on the main looper. */
	static void press(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		// idle(50) runs 4 frames, 64 ms of looper time.
		idle(50);
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** Ends the game thread the way the exit does. */
	static void stop(MainActivity activity) {
		// The activity is null when a test failed before launching, gameState is null when the
		// launch handed over to the camera, and a finished thread needs no stop.
		if (activity != null && activity.gameState != null && activity.gameState.isAlive()) {
			activity.gameState.waitForExit();
		}
	}
}
