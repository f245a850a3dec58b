// Stand-in for the Amazon IAP purchase updates response; the stand-in service has no receipts.
package com.amazon.device.iap.model;

import java.util.Collections;
import java.util.List;

public class PurchaseUpdatesResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestStatus status;

	public PurchaseUpdatesResponse(RequestStatus status) {
		this.status = status;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public List<Receipt> getReceipts() {
		return Collections.emptyList();
	}

	public boolean hasMore() {
		return false;
	}
}
