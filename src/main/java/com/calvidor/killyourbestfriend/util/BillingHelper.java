/*
 * Each public method posts one Runnable to a main-looper Handler, so its listener is called on a
 * later turn and never inside the call. Inside, store() gives activity.shopHelper or throws
 * RemoteException when it is null. The call's RESPONSE_CODE or return value becomes an IabResult.
 * Remote and JSON errors are caught and reported with code 6, so each listener is called exactly
 * once. The helper keeps no state of its own and reads the connection freshly on every call.
 */
package com.calvidor.killyourbestfriend.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.a.a.a.b;
import com.calvidor.killyourbestfriend.MainActivity;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's billing service, which MainActivity binds as its shopHelper. Every call
 * answers its listener later on the main thread, as the store's own calls do.
 */
public final class BillingHelper {
	/**
	 * IabResult.isSuccess treats only code 0 as success, and any other code is a failure.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	/**
	 * Every call passes this version and the item type; the tests query with the same 3 and
	 * "inapp".
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	private final MainActivity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BillingHelper(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The store's service as MainActivity's connection holds it; none when it was not bound.
	 */
	private b store() throws RemoteException {
		// Turning a missing connection into RemoteException lets each caller's existing catch
		// report it.
		if (activity.shopHelper == null) {
			throw new RemoteException("Billing service not connected");
		}
		return activity.shopHelper;
	}

	public final void startSetup(final OnSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				int response;
				try {
					response = store().isBillingSupported(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					// A missing service gives "Billing service unavailable on device. (response:
					// 3)" once IabResult.toString is applied.
					response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				}
				listener.onSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing service unavailable on device."));
			}
		});
	}

	public final void queryInventoryAsync(final BillingStateListener listener) {
		handler.post(new Runnable() {
			public void run() {
				Inventory inventory = new Inventory();
				IabResult result;
				try {
					Bundle owned = store().getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					// On any other code the inventory stays empty and the result carries that
					// code.
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						for (int i = 0; i < data.size(); i++) {
							// A second purchase with the same SKU replaces the first in the
							// Inventory.
							inventory.addPurchase(new Purchasable((String) data.get(i)));
						}
					}
					result = new IabResult(response, "Inventory refresh");
				} catch (RemoteException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
				} catch (JSONException e) {
					// One entry that fails to parse ends the loop, and the listener gets the
					// purchases added before it along with code 6.
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error parsing purchase: " + e);
				}
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	/**
	 * Asks the store to buy the item; a paid answer carries the purchase's data.
	 */
	public final void launchPurchaseFlow(final String sku, final OnPurchaseFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				IabResult result;
				Purchasable purchase = null;
				try {
					Bundle answer = store().getBuyIntent(API_VERSION, activity.getPackageName(), sku, ITEM_TYPE_INAPP, "");
					int response = answer.getInt("RESPONSE_CODE");
					if (response == BILLING_RESPONSE_RESULT_OK) {
						// The purchase is set only on code 0; in every other case the listener
						// gets null.
						purchase = new Purchasable(answer.getString("INAPP_PURCHASE_DATA"));
					}
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Purchase of " + sku : "Unable to buy " + sku);
				} catch (RemoteException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error buying " + sku + ": " + e);
				} catch (JSONException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error parsing purchase: " + e);
				}
				listener.onPurchaseFinished(result, purchase);
			}
		});
	}

	public final void consumeAsync(final Purchasable purchase, final BillingCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// purchase must not be null, since its token is read here and its SKU in both
					// messages.
					int response = store().consumePurchase(API_VERSION, activity.getPackageName(), purchase.getToken());
					result = new IabResult(response, "Consuming " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error consuming " + purchase.getSku() + ": " + e);
				}
				callback.onConsumeFinished(purchase, result);
			}
		});
	}
}
