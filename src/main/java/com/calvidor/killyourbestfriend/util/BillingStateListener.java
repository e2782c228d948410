/*
 * Called once per query; the inventory is empty, never null, when the query fails.
 */
package com.calvidor.killyourbestfriend.util;

/**
 * Told when the query of the purchases the store holds has finished.
 */
public interface BillingStateListener {
	void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
