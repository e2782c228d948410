/*
 * Receives the end of a purchase consumption. On success it adds 2500 credits to gameState when
 * present, saves progress and reports the new balance; on failure it shows the error.
 */
package com.calvidor.killyourbestfriend;

import android.util.Log;

final class ConsumeFinishedListener implements com.calvidor.killyourbestfriend.util.BillingCallback {
	
	final MainActivity activity;
	
	ConsumeFinishedListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onConsumeFinished(com.calvidor.killyourbestfriend.util.Purchasable purchase, com.calvidor.killyourbestfriend.util.IabResult result) {
		
		Log.d(activity.logTag, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		
		if (result.isSuccess()) {
			
			Log.d(activity.logTag, "Consumption successful. Provisioning.");
			
			// Give appropriate credits...
			if(activity.gameState!=null) {
				
				// For example, a balance of 1000 becomes 3500, the figure the alert then shows.
				activity.gameState.carryOverValue += 2500;
			}
			activity.saveProgress();
			activity.showAlert("You added 2500 credits, your account is now of " + activity.gameState.carryOverValue + ".");
			
		} else {
			
			activity.showError("Error while buying: " + result);
		}
		
		Log.d(activity.logTag, "End IAB flow.");
	}
}
