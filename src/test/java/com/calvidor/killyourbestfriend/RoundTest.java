/*
 * Plays rounds of the game engine, a GameThread reached as activity.gameState, under Robolectric:
 * shots and throws turning into hits and money, winning, losing on ammo or dynamite, pausing with
 * the surface, snapshots and the level's time limit. Round tests start from a menu with set
 * credits and an equipped weapon and then start play. They feed touches and let time pass with
 * GameRun's touch, play, idle and await, then read the engine's fields and the view's text.
 * Outcomes reach the screen as Messages whose Bundle holds one key set to "true"; outcome() builds
 * them so that a test can pass late or repeated ones to GameMessageHandler by hand. Two tests
 * build ScoreTarget and SpinWheel directly to check scoring by mask colour and by ring.
 */
package com.calvidor.killyourbestfriend;

import static com.calvidor.killyourbestfriend.GameRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import host.DisplaySurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundTest {
	/** Grid positions of the weapons used here. */
	private static final int BANANA = 0, P38 = 5, FG42 = 16;
	/** The wheel's centre on a 480x800 screen; the character's torso lies around it. */
	private static final int CX = 240, CY = 333;
	private MainActivity activity;

	/**
	 * stop is applied to the activity after every test, whether it passed or not.
	 */
	@After
	public void stopGame() {
		stop(activity);
	}

	/**
	 * Reads the outcome line, where SUCCESS, No Ammos and Killed You appear.
	 */
	private String status() {
		return activity.gameView.statusText.getText().toString();
	}

	@Test
	public void aShotScoresThePartItHitsAndStartsTheClock() throws Exception {
		activity = menu(0, P38);
		startRound(activity, P38);
		play(200);
		// Before the first hit the clock has not started: secondsLeft is still 0.
		assertEquals(0, activity.gameState.secondsLeft);
		// 60 px right of the wheel's centre lands on the torso, away from the dynamite at the
		// centre itself.
		touch(activity, CX + 60, CY);
		await("torso hit", () -> "Body +1$".equals(activity.gameView.amountText.getText().toString()));
		assertEquals(1, activity.gameState.money);
		assertEquals(1, activity.gameState.hitMarks.size());
		// After the hit the clock holds about the level-1 limit of 30 s, with 1 s allowed for time
		// already run.
		assertEquals(30, activity.gameState.secondsLeft, 1);
	}

	@Test
	public void aMissLowOnTheScreenLeavesTheQueueToLaterShots() throws Exception {
		activity = menu(0, P38);
		startRound(activity, P38);
		// (30, 555) hits nothing; the later torso shot must still score, so the miss cannot block
		// the queue.
		touch(activity, 30, 555);
		play(300);
		touch(activity, CX + 60, CY);
		await("torso hit after the miss", () -> "Body +1$".equals(activity.gameState.lastHitLabel));
		play(200);
		assertEquals(1, activity.gameState.money);
		// By now both shots have been taken from shotQueue.
		assertTrue(activity.gameState.shotQueue.isEmpty());
	}

	@Test
	public void aThrowFliesOnlyInsideTheWheelAndOncePerPress() throws Exception {
		activity = menu(0, BANANA);
		startRound(activity, BANANA);
		// (5, 700) lies outside the wheel, so nothing is queued and no hit label is set.
		touch(activity, 5, 700);
		play(500);
		assertTrue(activity.gameState.throwQueue.isEmpty());
		assertEquals("", activity.gameState.lastHitLabel);
		touch(activity, CX + 60, CY);
		await("torso hit", () -> "Body +1$".equals(activity.gameState.lastHitLabel));
		// Half a second more brings no second hit from the same press: one hit mark and 1$.
		play(500);
		assertEquals(1, activity.gameState.hitMarks.size());
		assertEquals(1, activity.gameState.money);
	}

	@Test
	public void poppingEveryTargetWinsTheRoundAndTheCredits() throws Exception {
		// Starts with 100$ to show that the winnings are added to the credits already held.
		activity = menu(100, FG42);
		startRound(activity, FG42);
		// At most 30 rounds of shooting, so a win that never comes fails the test instead of
		// hanging it.
		for (int tries = 0; tries < 30 && !status().contains("SUCCESS"); tries++) {
			shootTargets(activity);
			play(200);
		}
		assertTrue(status(), status().startsWith(" SUCCESS"));
		GameThread engine = activity.gameState;
		// The shown total is the wheel bonus plus the money earned plus the time bonus; for
		// example, 50 + 12 + 30 would read Total = 92$.
		int total = engine.wheelBonus + engine.money + engine.timeBonus;
		assertTrue(engine.wheelBonus >= 50 && engine.timeBonus > 0);
		assertTrue(status(), status().endsWith("Total = " + total + "$"));
		// The level has already advanced by the time SUCCESS shows.
		assertEquals(2, engine.getLevelNumber());
		idle(3500);
		// After the 3.5 s outcome display the total is added to the starting 100$: a total of 92
		// would leave 192$.
		assertEquals(total + 100, engine.getCarryOverValue());
		await("menu after the win", () -> " LEVEL 2".equals(activity.gameView.scoreText.getText().toString()));
		assertEquals((total + 100) + "$", activity.gameView.timerText.getText().toString());
		assertFalse(engine.bgMusic.isPlaying());
		// A new round at level 2 starts playing with targets again.
		startRound(activity, FG42);
		assertEquals(engine.statePlaying, engine.state);
		assertFalse(engine.spinWheels.isEmpty());
	}

	@Test
	public void runningOutOfAmmoLosesAndTheRoundCanBeReplayed() throws Exception {
		activity = menu(1000, P38);
		startRound(activity, P38);
		// Saved so that the replay can be checked to set up the same number of targets.
		int targets = activity.gameState.spinWheels.size();
		// Nine shots at (20, 620), clear of the targets, are enough to use up the P38's ammo.
		for (int shot = 0; shot < 9; shot++) {
			touch(activity, 20, 620);
			play(400);
		}
		await("no ammo", () -> status().contains("No Ammos"));
		// A loss costs 200$: 1000 falls to 800 as soon as the outcome shows, before the menu
		// returns.
		assertEquals(800, activity.gameState.getCarryOverValue());
		idle(3500);
		await("menu after the loss", () -> activity.gameView.itemGrid.isShown());
		assertEquals("800$", activity.gameView.timerText.getText().toString());
		assertFalse(activity.gameState.bgMusic.isPlaying());
		// A loss leaves the level at 1.
		assertEquals(1, activity.gameState.getLevelNumber());
		startRound(activity, P38);
		assertEquals(activity.gameState.statePlaying, activity.gameState.state);
		assertEquals(targets, activity.gameState.spinWheels.size());
	}

	@Test
	public void theDynamiteKillsYouAndCostsTheCredits() throws Exception {
		activity = menu(1000, P38);
		startRound(activity, P38);
		// The wheel's centre holds the dynamite, so touching it ends the round at once.
		touch(activity, CX, CY);
		await("exploded", () -> status().contains("Killed You"));
		// The explosion costs the same 200$ as running out of ammo.
		assertEquals(800, activity.gameState.getCarryOverValue());
		idle(2500);
		await("menu after the explosion", () -> activity.gameView.itemGrid.isShown());
		assertEquals("800$", activity.gameView.timerText.getText().toString());
	}

	@Test
	public void aLateCopyOfAnOutcomeShowsNothingOnceItsListenerHasEndedIt() throws Exception {
		activity = menu(1000, P38);
		startRound(activity, P38);
		touch(activity, CX, CY);
		await("exploded", () -> status().contains("Killed You"));
		idle(2500);
		await("menu after the explosion", () -> activity.gameView.itemGrid.isShown());
		// A fresh handler delivers the exploded outcome again after the round has ended. It must
		// neither show the status nor set loaded, and the state stays statePreGame.
		new GameMessageHandler(activity.gameView).handleMessage(outcome("exploded"));
		assertFalse(shown(activity.gameView.statusText));
		assertFalse(activity.gameView.loaded);
		idle(2500);
		assertEquals(activity.gameState.statePreGame, activity.gameState.state);
		// The credits stay at 800 because the late copy charges nothing again.
		assertEquals(800, activity.gameState.getCarryOverValue());
	}

	@Test
	public void theBottomIconTakesASnapshotForSharing() throws Exception {
		activity = menu(0, P38);
		startRound(activity, P38);
		play(300);
		// The icon at (CX, 740) near the bottom takes a snapshot instead of shooting, so
		// lastHitLabel stays empty.
		touch(activity, CX, 740);
		Bitmap snapshot = android.graphics.BitmapFactory.decodeFile(MainActivity.picture("KillYourBestFriend_snapshot.png").getPath());
		// The snapshot is three quarters of the 480x800 screen: 480 x 0.75 = 360 and 800 x 0.75 =
		// 600.
		assertEquals(360, snapshot.getWidth());
		assertEquals(600, snapshot.getHeight());
		assertEquals("Snapshot taken, go to Share.", ShadowToast.getTextOfLatestToast());
		assertEquals("", activity.gameState.lastHitLabel);
	}

	@Test
	public void theSurfaceGoingAwayPausesTheRoundAndItsReturnResumesIt() throws Exception {
		activity = menu(0, P38);
		startRound(activity, P38);
		play(300);
		DisplaySurface surface = DisplaySurface.of(activity.gameView);
		// With the surface gone the engine gets no canvas, so the posted frame stops changing.
		surface.destroy();
		play(200);
		Bitmap paused = surface.frame();
		play(300);
		// Two frames taken 300 ms apart are identical while the surface is away.
		assertTrue(paused.sameAs(surface.frame()));
		// Recreating the surface resumes drawing: the frame changes, and the engine is still alive
		// and playing.
		surface.create();
		play(300);
		assertFalse(paused.sameAs(surface.frame()));
		assertTrue(activity.gameState.isAlive());
		assertEquals(activity.gameState.statePlaying, activity.gameState.state);
	}

	@Test
	public void theTimeLimitShrinksWithTheLevel() throws Exception {
		activity = menu(0, P38);
		activity.gameView.itemGrid.performItemClick(null, P38, 0);
		// Each pair gives a level and its expected limit, taken at the edges of each band: up to
		// 20 gives 30 s, 21 to 60 gives 25 s, and 61 to 100 gives 20 s.
		int[][] limits = { { 20, 30 }, { 21, 25 }, { 60, 25 }, { 61, 20 }, { 100, 20 } };
		for (int[] limit : limits) {
			activity.gameState.setLevelNumber(limit[0]);
			// prepareRound and then startRound recompute timeLimit for the new level.
			activity.gameState.prepareRound(true);
			activity.gameState.startRound(activity.getResources());
			assertEquals("level " + limit[0], limit[1], activity.gameState.timeLimit);
		}
		// Past level 100 only the range of 10 to 20 s is checked.
		activity.gameState.setLevelNumber(101);
		activity.gameState.prepareRound(true);
		activity.gameState.startRound(activity.getResources());
		assertTrue(activity.gameState.timeLimit >= 10 && activity.gameState.timeLimit <= 20);
	}

	@Test
	public void theMaskColourDecidesTheScore() {
		// A 100x100 mask in four bands: black, green, white, and a 10 % darker yellow.
		Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		int[] bands = { Color.BLACK, Color.GREEN, Color.WHITE, Color.rgb(230, 230, 0) };
		for (int band = 0; band < 4; band++) {
			for (int y = band * 25; y < band * 25 + 25; y++) {
				for (int x = 0; x < 100; x++) {
					mask.setPixel(x, y, bands[band]);
				}
			}
		}
		Bitmap sprite = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		// The asserts fit a 50x50 sprite with its top-left at (100, 200) and the mask scaled onto
		// it at 12.5 px per band: (120, 218) is 18 px down, which is mask row 36, green, worth
		// 200.
		ScoreTarget target = new ScoreTarget(sprite, mask, sprite, 0, 100, 200, 1, 480, 800);
		assertEquals(300, target.scoreAt(120, 205));
		assertEquals(200, target.scoreAt(120, 218));
		assertEquals(100, target.scoreAt(120, 230));
		// y 245 is 45 px down, which is mask row 90, the darker yellow band, worth 1.
		assertEquals(1, target.scoreAt(120, 245));
		// Points above-left and below-right of the sprite fall outside it and score 0.
		assertEquals(0, target.scoreAt(90, 190));
		assertEquals(0, target.scoreAt(160, 260));
		// Turned half a turn, the bands swap ends.
		target.rotation = 180;
		assertEquals(1, target.scoreAt(120, 205));
		assertEquals(300, target.scoreAt(120, 245));
	}

	@Test
	public void aTargetScoresByTheRingItIsHitIn() {
		Bitmap body = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		SpinWheel target = new SpinWheel(body, body, body, CX, CY, 0, 480, 800, 400);
		// A 90 px hit radius holds 200 units: rings end at 80, 100, 133 and 150 units.
		int[][] rings = { { 10, 50 }, { 40, 25 }, { 50, 10 }, { 64, 5 }, { 80, 1 } };
		for (int[] ring : rings) {
			assertTrue(target.hitTest(CX + ring[0], CY));
			assertEquals(ring[0] + " px out", ring[1], target.points);
		}
		// 95 px lies past the 90 px hit radius.
		assertFalse(target.hitTest(CX + 95, CY));
	}

	@Test
	public void everyLayoutPutsTargetsOnTheSixthCharacter() throws Exception {
		activity = menu(0, P38);
		activity.gameView.itemGrid.performItemClick(null, P38, 0);
		activity.gameState.setScreen(480, 800, 6, 1, 1);
		// Level 1 draws one of twelve layouts a round: 150 rounds meet each of them.
		for (int round = 0; round < 150; round++) {
			activity.gameState.prepareRound(true);
			activity.gameState.startRound(activity.getResources());
			assertFalse("round " + round, activity.gameState.spinWheels.isEmpty());
		}
	}

	@Test
	public void oneOutcomeAtATimeUntilItsAnimationEnds() throws Exception {
		activity = menu(0, P38);
		startRound(activity, P38);
		GameThread engine = activity.gameState;
		// The outcomes' states are set by hand, with the engine's thread ended so that it draws none.
		stop(activity);
		GameMessageHandler handler = new GameMessageHandler(activity.gameView);
		engine.state = engine.stateLost;
		// A loss outcome is shown first, and its status text is kept for comparison.
		handler.handleMessage(outcome("missed"));
		String missed = status();
		engine.state = engine.stateExploded;
		// An explosion that arrives while the loss is still displayed (loaded true) is ignored.
		handler.handleMessage(outcome("exploded"));
		assertEquals(missed, status());
		assertTrue(activity.gameView.loaded);
		// After 3.5 s the first outcome's display ends and loaded is cleared.
		idle(3500);
		assertFalse(activity.gameView.loaded);
		engine.state = engine.stateExploded;
		// The explosion is now accepted and shown.
		handler.handleMessage(outcome("exploded"));
		assertTrue(status().contains("Killed You"));
	}

	/**
	 * Builds the message the handler reads: a Bundle with the given key set to the string "true".
	 */
	private static Message outcome(String key) {
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString(key, "true");
		message.setData(data);
		return message;
	}
}
