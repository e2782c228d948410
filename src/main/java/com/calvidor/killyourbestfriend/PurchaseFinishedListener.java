/*
 * Handles the result of a purchase flow. Failures show an error, and successes go to
 * runPurchasable. A credits_2500 purchase is then consumed asynchronously with
 * activity.billingCallback, while other SKUs are not consumed here.
 */
package com.calvidor.killyourbestfriend;

import android.util.Log;

final class PurchaseFinishedListener implements com.calvidor.killyourbestfriend.util.OnPurchaseFinishedListener {
	
	final MainActivity activity;
	
	PurchaseFinishedListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPurchaseFinished(com.calvidor.killyourbestfriend.util.IabResult result, com.calvidor.killyourbestfriend.util.Purchasable purchase) {
		
		Log.d(activity.logTag, "Purchase finished: " + result + ", purchase: " + purchase);
		
		if (result.isFailure()) {
			activity.showError("Error purchasing: " + result);
		} else {
			activity.runPurchasable(purchase);
			
			Log.d(activity.logTag, "Purchase successful.");
			
			// The SKU comparison is exact and case-sensitive.
			if (purchase.getSku().equals("credits_2500")) {
				
				Log.d(activity.logTag, "Purchase is 2500 credits.");
				activity.billingHelper.consumeAsync(purchase, activity.billingCallback);
			}
		}
	}
}
