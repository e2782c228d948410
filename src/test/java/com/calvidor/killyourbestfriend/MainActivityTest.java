/*
 * Drives MainActivity under Robolectric through its start-up path, the weapon menu, buying, exit
 * and its dialogs, checking what each screen shows and what the game saves. Setup comes from
 * GameRun's statically imported helpers: launch, menu, givePhoto and prefs set things up, and
 * dialog, press and text reach the dialogs. Every test keeps its activity in the one field, and
 * the shared @After hook stops whatever that field holds last.
 */
package com.calvidor.killyourbestfriend;

import static com.calvidor.killyourbestfriend.GameRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Holds the activity each test launched; stopGame acts on whatever it holds when the test
	 * ends.
	 */
	private MainActivity activity;

	/**
	 * JUnit runs this after each test, even a failing one, so a game left running does not carry
	 * into the next test.
	 */
	@After
	public void stopGame() {
		stop(activity);
	}

	@Test
	public void newDeviceTakesTheFriendsPhotoFirst() {
		activity = launch();
		// With no photo stored yet, the activity hands over at once: it finishes, and the activity
		// it started next is the camera.
		assertTrue(activity.isFinishing());
		assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFirstThreeStartsShowThePromoAndLaterOnesTheMenuWithMusic() throws Exception {
		givePhoto();
		for (int start = 1; start <= 3; start++) {
			activity = launch();
			idle(2100);
			AlertDialog promo = (AlertDialog) dialog();
			assertTrue("promo on start " + start, promo != null && promo.isShowing());
			// promoIndex counts the starts that showed the promo, reading 1, 2 and 3 across the
			// loop.
			assertEquals(start, prefs().getInt("promoIndex", 0));
			// The game view stays hidden while the promo is up and appears once its positive
			// button is pressed.
			assertFalse(shown(activity.gameView));
			press(promo, DialogInterface.BUTTON_POSITIVE);
			assertTrue(shown(activity.gameView));
			// Dismissed by hand so that no promo from the loop is still showing when the check
			// after the loop asks whether a dialog shows.
			promo.dismiss();
		}
		// On the fourth start promoIndex is already 3, so no promo shows: the game view and the
		// music come up directly.
		activity = launch();
		idle(2100);
		assertFalse(dialog().isShowing());
		assertTrue(shown(activity.gameView));
		assertTrue(activity.musicPlayer.isPlaying());
	}

	@Test
	public void theCameraComesBackWithThePhotoTaken() throws Exception {
		givePhoto();
		// The camera's return is imitated by relaunching MainActivity with the hasTakenSnapshot
		// extra set.
		Intent back = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("hasTakenSnapshot", "hasTakenSnapshot");
		activity = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertFalse(activity.isFinishing());
		// With that extra the activity stays and starts nothing, unlike the plain launch in
		// newDeviceTakesTheFriendsPhotoFirst.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theMenuShowsLevelCreditsAndEveryWeaponByWhatItCosts() throws Exception {
		prefs().edit().putInt("level", 4).commit();
		activity = menu(1000, 0, 5);
		assertEquals(" LEVEL 4", activity.gameView.scoreText.getText().toString());
		assertEquals("1000$", activity.gameView.timerText.getText().toString());
		assertEquals(17, activity.weaponAdapter.getCount());
		assertEquals("Banana", activity.weaponAdapter.getItem(0));
		assertEquals("Butcher\n1000$", activity.weaponAdapter.getItem(3));
		// Levels read as 2 for owned, 1 for affordable and 0 for out of reach, as the icon checks
		// below confirm. With 1000$, the Butcher at exactly 1000$ is still 1, so a price equal to
		// the credits counts as affordable.
		int[] expected = { 2, 1, 1, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < expected.length; i++) {
			assertEquals("weapon " + i, expected[i], activity.weaponLevels[i]);
		}
		assertEquals(R.drawable.weapon_owned, activity.weaponIcons.get(5));
		assertEquals(R.drawable.weapon_buy, activity.weaponIcons.get(3));
		assertEquals(R.drawable.weapon_locked, activity.weaponIcons.get(4));
	}

	@Test
	public void pickingAnOwnedWeaponEquipsItAndShowsPlay() throws Exception {
		activity = menu(0, 0, 5);
		// Position 5 is the P38, a shooting weapon, so picking it sets shootMode and brings up
		// leftButton, which the later click uses to start play.
		activity.gameView.itemGrid.performItemClick(null, 5, 0);
		assertTrue(activity.gameState.p38Active && activity.gameState.shootMode);
		assertFalse(activity.gameState.throwMode);
		assertTrue(shown(activity.gameView.leftButton));
		// Picking the banana switches to a throwing weapon and clears the P38 and shoot flags, so
		// only one weapon is equipped at a time.
		activity.gameView.itemGrid.performItemClick(null, 0, 0);
		assertTrue(activity.gameState.bananaActive && activity.gameState.throwMode);
		assertFalse(activity.gameState.p38Active || activity.gameState.shootMode);
		// leftButton starts the round: launched is set and the engine's state becomes
		// statePlaying.
		activity.gameView.leftButton.performClick();
		assertTrue(activity.launched);
		assertEquals(activity.gameState.statePlaying, activity.gameState.state);
	}

	@Test
	public void buyingAnAffordableWeaponChargesItOwnsItAndEquipsIt() throws Exception {
		activity = menu(1200);
		// The Butcher at position 3 costs 1000$; with 1200$ it is buyable, so a confirmation
		// appears instead of the credits offer.
		activity.gameView.itemGrid.performItemClick(null, 3, 0);
		AlertDialog confirm = (AlertDialog) dialog();
		assertEquals("Buy the Butcher for 1000$?", text(confirm, R.id.message));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		// 1200 - 1000 leaves 200$, which timerText then shows.
		assertEquals(200, activity.gameState.getCarryOverValue());
		assertEquals("200$", activity.gameView.timerText.getText().toString());
		assertEquals(2, activity.weaponLevels[3]);
		assertEquals(R.drawable.weapon_owned, activity.weaponIcons.get(3));
		// The Screwdriver's 250$ is now above the 200$ left, so its level drops from 1 to 0:
		// levels are recomputed after a purchase.
		assertEquals(0, activity.weaponLevels[1]);
		assertTrue(activity.gameState.butcherActive && activity.gameState.throwMode);
		assertFalse(confirm.isShowing());
	}

	@Test
	public void aWeaponTooDearOffersCreditsAndTheDialogsCloseWithBack() throws Exception {
		activity = menu(100);
		// Position 16 is out of reach with 100$, so the click offers to buy credits instead of the
		// weapon.
		activity.gameView.itemGrid.performItemClick(null, 16, 0);
		AlertDialog offer = (AlertDialog) dialog();
		assertEquals("Buy 2500 credits from the store?", text(offer, R.id.message));
		press(offer, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(offer.isShowing());
		// Clicking again shows the same dialog object, which is why offer can be checked a second
		// time.
		activity.gameView.itemGrid.performItemClick(null, 16, 0);
		assertTrue(offer.isShowing());
		offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Gives the main looper time to process the dismissal that the back key triggers.
		idle(50);
		assertFalse(offer.isShowing());
		// Neither way out of the offer changes the credits or the weapon.
		assertEquals(100, activity.gameState.getCarryOverValue());
		assertEquals(0, activity.weaponLevels[16]);

		activity.gameState.setCarryOverValue(300);
		// loadWeapons recomputes the levels from the new 300$, which makes the 250$ Screwdriver
		// buyable, so its click asks for confirmation.
		activity.loadWeapons();
		activity.gameView.itemGrid.performItemClick(null, 1, 0);
		Dialog confirm = dialog();
		assertEquals("Buy the Screwdriver for 250$?", text(confirm, R.id.message));
		confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(50);
		assertFalse(confirm.isShowing());
		// Backing out of a confirmation charges nothing.
		assertEquals(300, activity.gameState.getCarryOverValue());
	}

	@Test
	public void exitSavesProgressStopsTheGameAndFinishes() throws Exception {
		activity = menu(700, 0, 2);
		activity.gameState.setLevelNumber(9);
		// Back opens the exit dialog rather than finishing; its negative button only closes the
		// dialog.
		activity.onBackPressed();
		AlertDialog exit = (AlertDialog) dialog();
		press(exit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// The same dialog is answered again: positive finishes the activity and ends the engine's
		// thread.
		press(exit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertFalse(activity.gameState.isAlive());

		// A fresh launch reads back what exit saved: level 9, 700$ and owned weapon 2. The
		// Screwdriver at 250$ counts as affordable (1) with 700$, and weapon 4 does not (0).
		MainActivity next = launch();
		assertEquals(9, next.gameState.getLevelNumber());
		assertEquals(700, next.gameState.getCarryOverValue());
		assertEquals(2, next.weaponLevels[2]);
		assertEquals(1, next.weaponLevels[1]);
		assertEquals(0, next.weaponLevels[4]);
	}

	@Test
	public void alertsErrorsAndClickSounds() throws Exception {
		activity = menu(0);
		activity.showAlert("You added 2500 credits");
		assertEquals("You added 2500 credits", text(dialog(), R.id.message));
		activity.showError("Problem");
		Dialog error = dialog();
		// The error dialog is titled Error, and its positive button closes it.
		assertEquals("Error", text(error, R.id.alertTitle));
		press(error, DialogInterface.BUTTON_POSITIVE);
		assertFalse(error.isShowing());
		// By the end of these dialog steps the finger click sound has been played through the
		// activity's sound pool.
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.finger));
	}

	@Test
	public void thePhotoAndTheSnapshotAreReachedFromTheMenu() throws Exception {
		activity = menu(0);
		// rightImage and rightButton both open ShareActivity. Only leftImage, which opens the
		// camera, also finishes the activity and ends the engine's thread.
		activity.gameView.rightImage.performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.gameView.rightButton.performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.gameView.leftImage.performClick();
		assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(activity.gameState.isAlive());
	}
}
