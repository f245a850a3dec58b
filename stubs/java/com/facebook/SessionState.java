// Stand-in for the Facebook SDK 3.x session state (com.facebook.SessionState).
package com.facebook;

public enum SessionState {
	/**
	 * Lacks the SDK's OPENING and failure states.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED
}
