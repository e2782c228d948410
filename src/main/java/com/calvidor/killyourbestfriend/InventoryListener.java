package com.calvidor.killyourbestfriend;

import android.util.Log;

import com.calvidor.killyourbestfriend.billing.BillingStateListener;
import com.calvidor.killyourbestfriend.billing.IabResult;
import com.calvidor.killyourbestfriend.billing.Inventory;
import com.calvidor.killyourbestfriend.billing.Purchasable;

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
		Log.d(activity.TAG, "Query inventory finished.");
        // Is it a failure?
        if (result.isFailure()) 
        {
        	// On failure an error is shown and nothing is applied or consumed.
        	activity.showError("Failed to query inventory: " + result);
            return;
        }
        Log.d(activity.TAG, "Query inventory was successful.");

        // Do we own the credits package?
        Purchasable premiumPackage = inventory.getPurchase("credits_2500");
        if (premiumPackage != null) 
        {
	        MainActivity.runPurchasable(premiumPackage);
	        Log.d(activity.TAG, "We have credits purchased.");
	        
	        activity.billingHelper.consumePurchase(
	        		inventory.getPurchase("credits_2500"), activity.billingCallback);
        }
        else
        {
        	Log.d(activity.TAG, "Initial inventory query finished; enabling main UI.");
        }
    }
}
