/*
 * Starts each test as a returning player with a photo and 300 credits, then checks what launching
 * or buying does to credits, saved progress and dialogs. After each test the game thread is
 * stopped and every purchase still held is consumed, so no test sees another's purchases. idle(0)
 * runs the posted billing setup and the work that follows it.
 */
package com.calvidor.killyourbestfriend;

import static com.calvidor.killyourbestfriend.GameRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.a.a.a.b;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private MainActivity activity;

	@Before
	public void returningPlayer() throws Exception {
		givePhoto();
		// The 300 credits are the base that the asserted sums start from.
		prefs().edit().putInt("promoIndex", 3).putInt("credits", 300).commit();
	}

	@After
	public void emptyTheStore() throws Exception {
		stop(activity);
		for (String purchase : held()) {
			store.consumePurchase(3, "com.calvidor.killyourbestfriend", new JSONObject(purchase).getString("purchaseToken"));
		}
	}

	private final b store = b.a(null);

	private List<String> held() throws Exception {
		return store.getPurchases(3, "com.calvidor.killyourbestfriend", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	@Test
	public void withNothingHeldTheStartChangesNothing() {
		activity = launch();
		idle(0);
		assertNull(dialog());
		assertEquals(300, activity.gameState.getCarryOverValue());
	}

	@Test
	public void heldCreditsAreConsumedAddedSavedAndAnnounced() throws Exception {
		b.holdPaid("credits_2500");
		activity = launch();
		idle(0);
		// 300 held plus 2500 bought gives 2800, both in the engine and in the saved preferences.
		assertEquals(2800, activity.gameState.getCarryOverValue());
		assertEquals(2800, prefs().getInt("credits", 0));
		assertEquals("You added 2500 credits, your account is now of 2800.", text(dialog(), R.id.message));
		assertTrue(held().isEmpty());
	}

	@Test
	public void onlyTheCreditsPackIsConsumed() throws Exception {
		b.holdPaid("sword");
		activity = launch();
		idle(0);
		// A purchase under any other SKU stays held, and the credits stay at 300.
		assertTrue(held().toString().contains("\"sword\""));
		assertEquals(300, activity.gameState.getCarryOverValue());
	}

	@Test
	public void buyingCreditsFromTheStoreThatAnswersUnpaidShowsTheError() throws Exception {
		activity = launch();
		idle(0);
		activity.showDialog(MainActivity.DIALOG_CREDITS);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The dialog text begins with the failure prefix followed by the IabResult text for the
		// refused buy.
		assertTrue(text(dialog(), R.id.message).startsWith("Error purchasing: Unable to buy credits_2500"));
		assertEquals(300, activity.gameState.getCarryOverValue());
	}

	@Test
	public void aStoreThatCannotBeBoundIsReportedAndTheGameGoesOn() throws Exception {
		// With the bind refused, the connection is dropped and setup reports code 3. After 2100 ms
		// of looper time the intro is over and the game view shows anyway.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		activity = launch();
		idle(0);
		assertEquals("Problem setting up in-app billing: Billing service unavailable on device. (response: 3)",
				text(dialog(), R.id.message));
		assertNull(activity.billingConnection);
		idle(2100);
		assertTrue(shown(activity.gameView));
	}
}
