/*
 * The purchase is null unless the result is a success when the caller is BillingHelper.
 */
package com.calvidor.killyourbestfriend.util;

public interface OnPurchaseFinishedListener {
	void onPurchaseFinished(IabResult result, Purchasable purchase);
}
