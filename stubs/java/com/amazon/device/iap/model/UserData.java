// Stand-in for the Amazon IAP user data.
package com.amazon.device.iap.model;

public class UserData {
	private final String userId, marketplace;

	public UserData(String userId, String marketplace) {
		this.userId = userId;
		this.marketplace = marketplace;
	}

	public String getUserId() {
		return userId;
	}

	public String getMarketplace() {
		return marketplace;
	}
}
