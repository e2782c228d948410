/*
 * Receives the single result of BillingHelper.startSetup on the main looper.
 */
package com.calvidor.killyourbestfriend.util;

public interface OnSetupFinishedListener {
	void onSetupFinished(IabResult result);
}
