/*
 * Keeps purchases in a HashMap keyed by SKU. A later purchase with the same SKU replaces the
 * earlier one, and getPurchase returns null for an SKU that is not held.
 */
package com.calvidor.killyourbestfriend.util;

import java.util.HashMap;

/**
 * The purchases the store holds for this app, by SKU.
 */
public final class Inventory {
	private final HashMap purchases = new HashMap();

	final void addPurchase(Purchasable purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public final Purchasable getPurchase(String sku) {
		return (Purchasable) purchases.get(sku);
	}
}
