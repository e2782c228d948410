/*
 * Billing answers come from one static map of token to SKU shared by all instances, not from the
 * store.
 */
package com.a.a.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the store's in-app billing service, which the app reaches through the service's
 * binder under this hidden name. The real store cannot be had here. This one keeps the purchases
 * it holds in memory, consumes them, and answers every purchase request unpaid; only a test's own
 * call to {@link #holdPaid(String)} puts a paid purchase in it.
 */
public final class b {
	static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_ITEM_NOT_OWNED = 8;
	private static final Map<String, String> held = new LinkedHashMap<String, String>(); // token -> sku
	private static int nextToken = 1;

	/** The service behind the binder the system handed over. */
	public static b a(IBinder service) {
		return new b();
	}

	/** For tests only: the store now holds a paid purchase of this SKU. */
	public static synchronized void holdPaid(String sku) {
		held.put("token-" + nextToken++, sku);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
		return RESULT_OK;
	}

	/**
	 * Ignores the continuation token and gives no signatures, unlike the store's service, which
	 * signs each purchase.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
		ArrayList<String> data = new ArrayList<String>();
		synchronized (b.class) {
			for (Map.Entry<String, String> purchase : held.entrySet()) {
				data.add("{\"productId\":\"" + purchase.getValue() + "\",\"purchaseToken\":\"" + purchase.getKey() + "\"}");
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return answer;
	}

	/** Nobody pays here: every purchase request comes back unpaid. */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
		synchronized (b.class) {
			return held.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		}
	}
}
