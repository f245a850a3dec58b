package com.torreren.boomslots;

import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.torreren.boombingolib.SocketController;
import com.torreren.boombingolib.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the stand-in game server (stubs/server), which is
 * started once per JVM on a free port of 127.0.0.1 and reset before each test. OkHttp can't
 * read its trust manager from Robolectric's Conscrypt, so the JDK's TLS provider is used.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
	/**
	 * Base URL of the test server, filled in by server().
	 */
	static String server;
	protected final List<ActivityController<?>> controllers = new ArrayList<>();

	static synchronized String server() throws Exception {
		// A system property outlives this class's statics, so the server is started only once per
		// JVM even if the class is loaded again.
		server = System.getProperty("boom.server");
		if (server == null) {
			int port;
			// Port 0 lets the OS pick a free port; the socket is closed so the server can bind it.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			final Process p = new ProcessBuilder("node", "stubs/server/server.js", String.valueOf(port)).redirectErrorStream(true).start();
			// Kills the node process when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Blocks until the server's first output line, which must say "listening".
			String line = out.readLine();
			if (line == null || !line.contains("listening")) {
				throw new IllegalStateException("stand-in server did not start: " + line);
			}
			// Drains the rest of the output so the server never stalls on a full pipe.
			new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception e) { } }).start();
			server = "http://127.0.0.1:" + port;
			System.setProperty("boom.server", server);
		}
		return server;
	}

	/** Posts a JSON body to one of the stand-in server's test hooks. */
	static String post(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream o = c.getOutputStream()) {
			o.write(json.getBytes("UTF-8"));
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
			StringBuilder b = new StringBuilder();
			for (String l; (l = r.readLine()) != null; ) b.append(l);
			return b.toString();
		}
	}

	@Before
	public void resetWorld() throws Exception {
		// Ensures the server is running before the reset is posted.
		server();
		post("/test/reset", "{}");
		// Closes any socket left open before resetStatics drops the references to it.
		closeSocket();
		resetStatics();
	}

	static void resetStatics() throws Exception {
		Session.setActiveSession(null);
		// Classes with no "instance" field are skipped.
		for (Class<?> c : new Class<?>[] {SocketController.class, UserController.class, BoomPlayNGoLoginView.class, BoomPlayNGoActivity.class, User.class}) {
			try {
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (NoSuchFieldException e) {
			}
		}
	}

	/** Closes the test's socket with its listeners removed, so that no later test gets its events. */
	@After
	public void closeSocket() {
		if (SocketController.socket != null) {
			// Listeners are removed before disconnecting so the disconnect fires no handlers.
			SocketController.socket.off();
			SocketController.socket.disconnect();
		}
	}

	/** Starts the app the way the launcher does. */
	protected BoomPlayNGoActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.torreren.boomslots", BoomPlayNGoActivity.class.getName());
		ActivityController<BoomPlayNGoActivity> c = Robolectric.buildActivity(BoomPlayNGoActivity.class, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/** Starts the activity that `from` asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// A null intent means nothing was started.
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
		}
		ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
		controllers.add(c);
		return c.get();
	}

	/** The shown view under root whose click listener is the given one. */
	protected static View viewWithListener(View root, View.OnClickListener listener) {
		// Listeners are matched by identity, and views that are not shown never match.
		if (root.isShown() && shadowOf(root).getOnClickListener() == listener) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = viewWithListener(((ViewGroup) root).getChildAt(i), listener);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** The shown TextView (a button too) under root with exactly this text, or null. */
	protected static View viewWithText(View root, String text) {
		if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) return v;
		}
		return null;
	}

	/** Opens the login screen of a new visitor and the Boom sign-in dialog from it. */
	protected Dialog openBoomLogin(BoomPlayNGoActivity main) throws Exception {
		waitFor("the login screen to be asked for", () -> shadowOf(main).peekNextStartedActivity() != null);
		BoomPlayNGoLoginView login = follow(main, BoomPlayNGoLoginView.class);
		viewWithListener(login.getWindow().getDecorView(), login.preloginBoomListener).performClick();
		return latestDialog();
	}

	/** Signs in through the login screen's Boom dialog, as a user does, until the main screen has the user. */
	protected BoomPlayNGoActivity signIn(String email, String password) throws Exception {
		BoomPlayNGoActivity main = launch();
		Dialog d = openBoomLogin(main);
		((TextView) d.findViewById(R.id.UserName)).setText(email);
		((TextView) d.findViewById(R.id.Password)).setText(password);
		d.findViewById(R.id.login_button).performClick();
		waitFor("the main screen", () -> main.loggedIn && User.getInstance().screenName.length() > 0);
		return main;
	}

	/** Idles the main looper, bounded in time, until the condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Bounded at 30 seconds; idling the looper each round lets posted UI work run while
		// background threads progress.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// A RuntimeException or a null result counts as not yet.
				if (Boolean.TRUE.equals(condition.call())) return;
			} catch (RuntimeException e) {
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Idles the main looper for a while, for things that must not happen. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts of every shown TextView (buttons and fields included) under the view. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// A view that is INVISIBLE or GONE skips its whole subtree; empty texts are left out.
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	protected static String screen(Activity a) {
		return String.join(" | ", texts(a.getWindow().getDecorView()));
	}

	static File target(String name) {
		File f = new File("target", name);
		// Creates the "target" directory so the caller can write the file.
		f.getParentFile().mkdirs();
		return f;
	}
}
