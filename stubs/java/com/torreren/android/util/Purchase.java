// Stand-in for a Google Play billing purchase (com.torreren.android.util.Purchase).
package com.torreren.android.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String sku;
	private final String originalJson;
	private final String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		// Only productId is parsed and itemType is ignored, unlike the billing helper.
		this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String toString() {
		return "Purchase:" + originalJson;
	}
}
