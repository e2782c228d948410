/*
 * Continues billing setup. A successful result starts an asynchronous inventory query reported to
 * activity.billingStateListener, while a failure shows an error and no query runs.
 */
package com.calvidor.killyourbestfriend;

import android.util.Log;

final class SetupFinishedListener implements com.calvidor.killyourbestfriend.util.OnSetupFinishedListener {
	
	final MainActivity activity;
	
	SetupFinishedListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onSetupFinished(com.calvidor.killyourbestfriend.util.IabResult result) {
		
		Log.d(activity.logTag, "Setup finished.");
		
		if (!result.isSuccess()) {
			activity.showError("Problem setting up in-app billing: " + result);
		} else {
			Log.d(activity.logTag, "Setup successful. Querying inventory.");
			
			activity.billingHelper.queryInventoryAsync(activity.billingStateListener);
		}
	}
}
