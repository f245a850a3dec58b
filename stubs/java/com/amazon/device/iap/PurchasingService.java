// Stand-in for the Amazon Appstore purchasing service: no store here, so every request answers
// NOT_SUPPORTED, synchronously, to the registered listener.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Set;
import java.util.UUID;

public class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;
	private static PurchasingListener listener;

	public static void registerListener(Context context, PurchasingListener l) {
		listener = l;
	}

	/**
	 * Each request here returns void, whereas the Amazon SDK's request methods return a RequestId
	 * that the later response carries.
	 */
	public static void getUserData() {
		if (listener != null)
			listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.NOT_SUPPORTED));
	}

	public static void getProductData(Set<String> skus) {
		if (listener != null)
			listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.NOT_SUPPORTED));
	}

	public static void purchase(String sku) {
		if (listener != null)
			listener.onPurchaseResponse(new PurchaseResponse(UUID.randomUUID().toString(), PurchaseResponse.RequestStatus.NOT_SUPPORTED));
	}

	public static void getPurchaseUpdates(boolean reset) {
		if (listener != null)
			listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED));
	}
}
