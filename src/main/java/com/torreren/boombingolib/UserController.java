package com.torreren.boombingolib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.facebook.Session;
import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boomslots.BoomPlayNGoLoginView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the game server's session cookie and the device's Google accounts, and signs the session
 * in over HTTP (Facebook token or Google auth token) before the socket reconnects with it.
 */
public class UserController {
	/**
	 * Created lazily by getInstance; AppTest sets it back to null through reflection between
	 * tests.
	 */
	static UserController instance;
	/**
	 * Starts empty so it can be read before SetAccountManager has run.
	 */
	public Account[] accounts = new Account[0];
	public Account account;
	public Cookie sessionCookie;
	public String cookieString;
	private Activity activity;
	private AccountManager accountManager;
	private DefaultHttpClient httpClient;

	/**
	 * Synchronized so two threads asking at once get the same instance.
	 */
	public synchronized static UserController getInstance() {
		if (instance == null) {
			instance = new UserController();
		}
		return instance;
	}

	public void SetActivity(Activity act) {
		this.activity = act;
	}

	public void SetAccountManager(AccountManager manager) {
		this.accountManager = manager;
		// Only accounts of type "com.google" are kept, and each call replaces the earlier list.
		this.accounts = manager.getAccountsByType("com.google");
	}

	/**
	 * One client serves every request, so its cookie store carries the session from getCookie into
	 * SignIn.
	 */
	private DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	/**
	 * Uses the stored "name=value" cookie, or asks the game server for a new session and stores
	 * its cookie; then connects the socket with it.
	 */
	public synchronized void getCookie(SharedPreferences prefs) {
		String stored = prefs.getString("sessionCookie", "");
		// Only a stored value containing '=' counts as a session; anything else asks the server
		// for a new one.
		if (stored.contains("=")) {
			// Splits at the first '=', so "sid=a=b" gives the name "sid" and the value "a=b".
			BasicClientCookie cookie = new BasicClientCookie(stored.substring(0, stored.indexOf('=')), stored.substring(stored.indexOf('=') + 1));
			// Domain and path are set so the client sends this cookie back to the configured host.
			cookie.setDomain(Uri.parse(BackendConfigs.CalHostname).getHost());
			cookie.setPath("/");
			getHttpClient().getCookieStore().addCookie(cookie);
			SetCookie(cookie);
		} else {
			try {
				// The body is consumed to free the connection; the session arrives as a cookie the
				// client stores.
				EntityUtils.consume(getHttpClient().execute(new HttpGet(BackendConfigs.CalHostname + "/session")).getEntity());
				List<Cookie> cookies = getHttpClient().getCookieStore().getCookies();
				// With no cookie it returns without connecting the socket.
				if (cookies.isEmpty()) {
					return;
				}
				SetCookie(cookies.get(0));
				// Stored as "name=value", the form read back at the top of this method.
				prefs.edit().putString("sessionCookie", cookieString).commit();
			} catch (Exception e) {
				Log.e("UserController", "could not get a session cookie", e);
				// On failure the socket is not connected.
				return;
			}
		}
		Connect();
	}

	private void SetCookie(Cookie cookie) {
		sessionCookie = cookie;
		// For example "sid=abc"; this string is both stored and passed to the socket.
		cookieString = cookie.getName() + "=" + cookie.getValue();
	}

	public void Connect() {
		SocketController.getInstance().Connect(cookieString);
	}

	public void logInFaceBook(final Session session) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread because SignIn blocks on the network.
				SignIn("/login/facebook", Arrays.<NameValuePair>asList(new BasicNameValuePair("access_token", session.getAccessToken())));
			}
		}).start();
	}

	/** Asks the AccountManager for the chosen account's auth token and signs in with it. */
	public void GetGoogleAuthToken() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A blocking call, so it must stay off the main thread.
					String token = accountManager.blockingGetAuthToken(account, "oauth2:email", true);
					SignIn("/login/google", Arrays.<NameValuePair>asList(new BasicNameValuePair("token", token), new BasicNameValuePair("email", account.name)));
				} catch (Exception e) {
					Log.e("UserController", "no auth token", e);
					LoginFailed();
				}
			}
		}).start();
	}

	/** Posts the sign-in in the current session, then reconnects so the handshake has the user. */
	private void SignIn(String path, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(BackendConfigs.CalHostname + path);
			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = getHttpClient().execute(post);
			// Consumed before the status check so the connection is freed on both paths.
			EntityUtils.consume(response.getEntity());
			// Only 200 counts; any other status or an exception falls through to LoginFailed.
			if (response.getStatusLine().getStatusCode() == 200) {
				Connect();
				return;
			}
		} catch (Exception e) {
			Log.e("UserController", "sign in failed", e);
		}
		LoginFailed();
	}

	/** Reconnects the socket the sign-in dropped, still signed out, and stops the spinner. */
	private void LoginFailed() {
		// Reconnects with the unchanged cookieString.
		Connect();
		// Called from worker threads; the dialog is touched only on the UI thread. SetActivity
		// must have run first.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (BoomPlayNGoLoginView.instance != null && BoomPlayNGoLoginView.instance.loadingDialog != null) {
					BoomPlayNGoLoginView.instance.loadingDialog.dismiss();
				}
			}
		});
	}

	public void ResetHttpClient() {
		if (httpClient != null) {
			// Cookies are cleared and the client dropped; the next request builds a fresh client.
			httpClient.getCookieStore().clear();
			httpClient = null;
		}
	}
}
