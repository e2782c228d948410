/*
 * Parses the store's purchase JSON once, in the constructor, and keeps the raw text for toString.
 * productId and purchaseToken are both required, or the constructor throws JSONException. For
 * example, {"productId":"credits_2500","purchaseToken":"t"} gives the SKU credits_2500 and the
 * token t. BillingHelper.consumeAsync sends the token back to the store.
 */
package com.calvidor.killyourbestfriend.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase the store holds for this app, read from the store's purchase data.
 */
public final class Purchasable {
	private final String json;
	private final String sku;
	private final String token;

	public Purchasable(String json) throws JSONException {
		JSONObject data = new JSONObject(json);
		this.json = json;
		this.sku = data.getString("productId");
		this.token = data.getString("purchaseToken");
	}

	public final String getSku() {
		return sku;
	}

	public final String getToken() {
		return token;
	}

	@Override
	public final String toString() {
		return "Purchasable:" + json;
	}
}
