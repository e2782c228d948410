/*
 * Receives the purchase that was passed to consumeAsync, both on success and on failure.
 */
package com.calvidor.killyourbestfriend.util;

/**
 * Told when the store has consumed a purchase.
 */
public interface BillingCallback {
	void onConsumeFinished(Purchasable purchase, IabResult result);
}
