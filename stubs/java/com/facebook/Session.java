// Stand-in for the Facebook SDK 3.x session (com.facebook.Session). No token is cached at start; a login
// opens at once with a fresh token ("fb-" + UUID, or the one a test set) and calls back synchronously.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	private static final String TOKEN_KEY = "com.facebook.Session.token";
	private static Session active;
	private static String nextAccessToken;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The ID is ignored here, while the Facebook SDK's Builder applies it to the session it
		 * builds.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * Permissions are dropped here, whereas the SDK asks for them at login.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	/** Test hook: the next login gets this access token instead of a random one. */
	public static synchronized void setNextAccessToken(String token) {
		nextAccessToken = token;
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		// This returns null whenever the login UI is not allowed, whereas the SDK opens silently
		// from a cached token when it has one.
		if (!allowLoginUI)
			return null;
		Session s = new Session(activity);
		setActiveSession(s);
		s.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
		return s;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.accessToken != null)
			bundle.putString(TOKEN_KEY, session.accessToken);
	}

	public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
		String token = bundle.getString(TOKEN_KEY);
		if (token == null)
			return null;
		Session s = new Session(context);
		s.accessToken = token;
		s.state = SessionState.CREATED_TOKEN_LOADED;
		s.addCallback(callback);
		return s;
	}

	public void openForRead(OpenRequest request) {
		if (isOpened() || isClosed())
			throw new UnsupportedOperationException("Session: an attempt was made to open an already opened or closed session.");
		if (request.callback != null)
			addCallback(request.callback);
		if (accessToken == null) {
			synchronized (Session.class) {
				accessToken = nextAccessToken != null ? nextAccessToken : "fb-" + UUID.randomUUID();
				nextAccessToken = null;
			}
		}
		setState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		if (!isClosed())
			setState(SessionState.CLOSED);
	}

	/** Logins finish inside openForRead, so no activity result is ever pending. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * A null callback is added here too, unlike the SDK, which skips null, so a later state change
	 * would call it.
	 */
	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	private void setState(SessionState s) {
		state = s;
		for (StatusCallback cb : new ArrayList<StatusCallback>(callbacks))
			cb.call(this, s, null);
	}
}
