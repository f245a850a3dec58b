// Stand-in for the Amazon IAP user data response; the stand-in service never has user data.
package com.amazon.device.iap.model;

public class UserDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestStatus status;

	public UserDataResponse(RequestStatus status) {
		this.status = status;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public UserData getUserData() {
		return null;
	}
}
