/*
 * Pairs a response code with a message, and only code 0 counts as success. toString gives, for
 * example, "Setup successful. (response: 0)".
 */
package com.calvidor.killyourbestfriend.util;

/**
 * The outcome of a billing call: the store's response code and a message.
 */
public final class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public final boolean isSuccess() {
		return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public final boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public final String toString() {
		return message + " (response: " + response + ")";
	}
}
