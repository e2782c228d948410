/*
 * Handles the result of a billing inventory query for the activity. On failure it shows an error
 * and stops. On success it looks up the credits_2500 purchase. If that purchase is owned, it
 * passes it to runPurchasable and then asks the billing helper to consume it with the activity's
 * callback. When nothing is owned it only logs.
 */
package com.calvidor.killyourbestfriend;

import android.util.Log;

import com.calvidor.killyourbestfriend.util.BillingStateListener;
import com.calvidor.killyourbestfriend.util.IabResult;
import com.calvidor.killyourbestfriend.util.Inventory;
import com.calvidor.killyourbestfriend.util.Purchasable;

/**
 * listens for inventory query results and consumes owned credits
 *
 */
final class InventoryListener implements BillingStateListener
{
	private final MainActivity activity;
	
	InventoryListener(final MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onQueryInventoryFinished(final IabResult result, final Inventory inventory)
	{			
		Log.d(activity.logTag, "Query inventory finished.");
        // Is it a failure?
        if (result.isFailure()) 
        {
        	activity.showError("Failed to query inventory: " + result);
            return;
        }
        Log.d(activity.logTag, "Query inventory was successful.");

        // Do we own the credits package?
        Purchasable premiumPackage = inventory.getPurchase("credits_2500");
        if (premiumPackage != null) 
        {
	        MainActivity.runPurchasable(premiumPackage);
	        Log.d(activity.logTag, "We have credits purchased.");
	        
	        // Consuming the owned item lets it be bought again, and the outcome is reported to
	        // activity.billingCallback.
	        activity.billingHelper.consumeAsync(
	        		inventory.getPurchase("credits_2500"), activity.billingCallback);
        }
        else
        {
        	Log.d(activity.logTag, "Initial inventory query finished; enabling main UI.");
        }
    }
}
