/*
 * Checks how the app starts and how it keeps its link to the game server, driving the real
 * activity under Robolectric against a server reached over HTTP. Each test launches or signs in
 * through the inherited AppTest helpers, then waits on app state such as started activities,
 * User's screen name or shown alerts. Endpoints such as /test/disconnect and /test/push let a test
 * act on the server side while the app runs. withOwnServer points the shared boom.server system
 * property at a freshly started node server, so a test can kill that server or change its
 * environment, and it restores the property afterwards.
 */
package com.torreren.boomslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** The app's start and its connection to the game server. */
public class ConnectingTest extends AppTest {
	@Test
	public void startBuildsTheMainViewWithTheSplashOverIt() throws Exception {
		BoomPlayNGoActivity main = launch();
		RelativeLayout mainView = (RelativeLayout) main.findViewById(R.id.MainView);
		// The splash background is a direct child of the main layout, so it covers the account
		// bar, which stays invisible at this point.
		assertSame(mainView, main.mainVC.backgroundView.getParent());
		assertEquals(View.INVISIBLE, main.mainVC.accountBar.mainView.getVisibility());
	}

	@Test
	public void theStoredMinigamesRoomSetsItsOwnGameType() throws Exception {
		// Room 10 is written to the "CurrentRoom" preferences before launch, so the activity reads
		// it on start; the test expects BackendConfigs.GameTypeID to equal the stored room number.
		RuntimeEnvironment.getApplication().getSharedPreferences("CurrentRoom", 0).edit().putInt("room", 10).commit();
		launch();
		assertEquals(10, BackendConfigs.GameTypeID);
	}

	@Test
	public void aNewVisitorGetsACookieAndTheLoginScreen() throws Exception {
		BoomPlayNGoActivity main = launch();
		// With no stored cookie the activity starts the login activity, and
		// peekNextStartedActivity turns non-null once it has.
		waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertNotNull(follow(main, BoomPlayNGoLoginView.class));
		// The cookie is stored before any sign-in and must begin with "boomsid=".
		String stored = main.getSharedPreferences("sessionCookie", 0).getString("sessionCookie", "");
		assertTrue(stored, stored.startsWith("boomsid="));
	}

	@Test
	public void aStoredSignedInCookieOpensTheMainScreen() throws Exception {
		signIn("alice@example.com", "secret1");
		String cookie = BoomPlayNGoActivity.instance.getSharedPreferences("sessionCookie", 0).getString("sessionCookie", "");
		// The socket is closed and statics are reset so the next launch starts from nothing but
		// the stored preferences, including the signed-in cookie captured above.
		closeSocket();
		resetStatics();
		BoomPlayNGoActivity again = launch();
		waitFor("the main screen", () -> "alice".equals(User.getInstance().screenName));
		assertEquals(cookie, again.getSharedPreferences("sessionCookie", 0).getString("sessionCookie", ""));
		// No activity was started, so the login screen was skipped.
		assertTrue(shadowOf(again).peekNextStartedActivity() == null);
	}

	/** Signs bob in with the Facebook button, which clears loginShowing. */
	private BoomPlayNGoActivity facebookSignIn() throws Exception {
		BoomPlayNGoActivity main = launch();
		waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		BoomPlayNGoLoginView login = follow(main, BoomPlayNGoLoginView.class);
		// The token handed to the Facebook session on the next sign-in; the test then expects bob
		// to be signed in.
		Session.setNextAccessToken("fbtokenbob");
		// The button is found by its click listener object, so the click runs the screen's real
		// Facebook handler.
		viewWithListener(login.getWindow().getDecorView(), login.loginFacebookClickListener).performClick();
		waitFor("bob on the main screen", () -> "bob".equals(User.getInstance().screenName));
		return main;
	}

	/** Whether an alert with this title or message has been shown. */
	private static boolean shown(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Both the title and the message are compared because an alert may carry the text in
			// either; String.valueOf turns each CharSequence into a String so equals compares
			// text.
			if (d instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())) || text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) return true;
		}
		return false;
	}

	@Test
	public void aDropWhileSignedInReconnectsWithTheSessionCookie() throws Exception {
		signIn("erin@example.com", "secret5");
		// The server drops erin's socket; the app should show the reconnect alert and then connect
		// again.
		post("/test/disconnect", "{\"screenName\":\"erin\"}");
		waitFor("the reconnect dialog", () -> shown("Connection Error trying to reconnect please wait..."));
		// The push reply reports how many sockets erin has on the server; it is asked again until
		// it reads "sockets":1, meaning the app is back.
		waitFor("the socket back", () -> post("/test/push", "{\"screenName\":\"erin\",\"event\":\"gameEvent\",\"data\":{}}").contains("\"sockets\":1"));
	}

	/** Runs the block against a stand-in server of its own, started with the given environment. */
	private void withOwnServer(String env, ThrowingRunnable block) throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed at once so node
		// can bind that number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ProcessBuilder b = new ProcessBuilder("node", "stubs/server/server.js", String.valueOf(port));
		// env is a single "NAME=value" pair put into the server process's environment.
		if (env != null) b.environment().put(env.split("=")[0], env.split("=")[1]);
		Process p = b.start();
		// Reading one line blocks until the server prints its first output, which the tests take
		// as the point where it accepts requests.
		new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		// The current value is kept so the finally block can put it back.
		String shared = System.getProperty("boom.server");
		System.setProperty("boom.server", "http://127.0.0.1:" + port);
		try {
			block.run(p);
		} finally {
			System.setProperty("boom.server", shared);
			// destroy also runs when the block has already killed the server, as the
			// unreachable-server test does.
			p.destroy();
		}
	}

	/**
	 * Lets a test body throw checked exceptions and gives it the server process, so it can stop
	 * the server mid-test.
	 */
	interface ThrowingRunnable {
		void run(Process server) throws Exception;
	}

	@Test
	public void anUnreachableServerIsRetriedThenFailedToConnectShows() throws Exception {
		withOwnServer(null, server -> {
			facebookSignIn();
			server.destroy();
			// Waiting for the process to exit ensures the server is gone before the test waits for
			// the app to give up.
			server.waitFor();
			waitFor("Failed to Connect", () -> shown("Failed to Connect"));
		});
	}

	@Test
	public void anOutdatedAppShowsTheVersionDialogs() throws Exception {
		// With OUTDATED_VERSION set, the app shows one update alert while on the login screen and
		// a second one once signed in.
		withOwnServer("OUTDATED_VERSION=1.0", server -> {
			signIn("alice@example.com", "secret1");
			waitFor("App Requires Update on the login screen", () -> shown("App Requires Update"));
			waitFor("Version Outdated once signed in", () -> shown("Version Outdated"));
		});
	}
}
