// Stand-in for the Amazon IAP purchase response; the stand-in service never answers paid.
package com.amazon.device.iap.model;

public class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final String requestId;
	private final RequestStatus status;

	public PurchaseResponse(String requestId, RequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	/**
	 * String here, not Amazon's RequestId.
	 */
	public String getRequestId() {
		return requestId;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public Receipt getReceipt() {
		return null;
	}
}
