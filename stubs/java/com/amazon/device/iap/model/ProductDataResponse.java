// Stand-in for the Amazon IAP product data response; the stand-in service has no products.
package com.amazon.device.iap.model;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ProductDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestStatus status;

	public ProductDataResponse(RequestStatus status) {
		this.status = status;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public Set<String> getUnavailableSkus() {
		return Collections.emptySet();
	}

	public Map<String, Product> getProductData() {
		return Collections.emptyMap();
	}
}
