package com.calvidor.killyourbestfriend;

import android.util.Log;

final class PurchaseFinishedListener implements com.calvidor.killyourbestfriend.util.OnPurchaseFinishedListener {
	
	final MainActivity activity;
	
	PurchaseFinishedListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPurchaseFinished(com.calvidor.killyourbestfriend.util.IabResult result) {
		
		Log.d(activity.logTag, "Purchase finished: " + result + ", purchase: " + null);
		
		if (result.isFailure()) {
			activity.showError("Error purchasing: " + result);
		} else {
			activity.runPurchasable((com.calvidor.killyourbestfriend.util.Purchasable) null);
			
			Log.d(activity.logTag, "Purchase successful.");
			
			if (com.calvidor.killyourbestfriend.util.Purchasable.getSku().equals("credits_2500")) {
				
				Log.d(activity.logTag, "Purchase is 2500 credits.");
				activity.billingHelper.consumeAsync((com.calvidor.killyourbestfriend.util.Purchasable) null, activity.billingCallback);
			}
		}
	}
}
