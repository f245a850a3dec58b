// Stand-in for the Google Play billing helper's result (com.torreren.android.util.IabResult).
package com.torreren.android.util;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
