/*
 * Drives the account bar's menu through the app's own views and checks what each entry does. Each
 * test signs in, opens the menu with openMenu and clicks its entries. It then asserts on the
 * dialogs and activities that follow, and on the shared user, socket and session singletons. press
 * clicks a button on the most recent alert and then idles the main looper, so work posted by the
 * button's listener has run before the next assertion.
 */
package com.torreren.boomslots;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.Session;
import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;
import com.torreren.boombingolib.UserController;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account bar's menu: Log Out, About Boom, FAQ, How To Play, Send Feedback. */
public class MenuTest extends AppTest {
	/**
	 * The menu icon on the main screen's account bar starts the menu activity, which follow
	 * returns.
	 */
	MenuController openMenu(BoomPlayNGoActivity main) throws Exception {
		main.mainVC.accountBar.menuIcon.performClick();
		return follow(main, MenuController.class);
	}

	/**
	 * Without idling the main looper, an assertion made right after press could still see the
	 * state from before the listener's queued work.
	 */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logOutCancelKeepsAllThenOkSignsOutAndSignInAgainWorks() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		SharedPreferences prefs = main.getSharedPreferences("sessionCookie", 0);
		// The cookie is read before logging out, so later checks can tell a new session cookie
		// from this one.
		String cookie = prefs.getString("sessionCookie", "");
		MenuController menu = openMenu(main);
		menu.logoutButton.performClick();
		// The dialog's title, message and both button labels, in the order texts reads them from
		// its view tree.
		assertEquals("[Log Out, Log out from Boom Slots?, Cancel, Ok]", texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		// Cancel must change nothing: both login flags stay set, the menu stays open, and the
		// screen name and stored cookie are unchanged.
		settle(300);
		assertTrue(main.loggedIn && SocketController.getInstance().loggedIn && !menu.isFinishing());
		assertEquals("alice", User.getInstance().screenName);
		assertEquals(cookie, prefs.getString("sessionCookie", ""));

		menu.logoutButton.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// Ok ends the session on the activity, the socket, the user and the library session,
		// closes the menu and re-attaches the main screen's background view.
		assertTrue(menu.isFinishing() && !main.loggedIn && !SocketController.getInstance().loggedIn);
		assertEquals("", User.getInstance().screenName);
		assertTrue(Session.getActiveSession().isClosed());
		assertNotNull(main.mainVC.backgroundView.getParent());
		BoomPlayNGoLoginView login = follow(menu, BoomPlayNGoLoginView.class);
		// The stored cookie must differ from the one saved at sign-in and match the user
		// controller's cookie, which shows a fresh session replaced the old one.
		waitFor("a fresh session", () -> SocketController.socketIO.isConnected() && !prefs.getString("sessionCookie", cookie).equals(cookie)
				&& prefs.getString("sessionCookie", "").equals(UserController.getInstance().cookieString));

		// Signing in as the second test user through the pre-login dialog proves that the
		// logged-out state does not block a new login.
		viewWithListener(login.getWindow().getDecorView(), login.preloginBoomListener).performClick();
		Dialog d = latestDialog();
		((TextView) d.findViewById(R.id.UserName)).setText("erin@example.com");
		((TextView) d.findViewById(R.id.Password)).setText("secret5");
		d.findViewById(R.id.login_button).performClick();
		waitFor("the main screen with erin", () -> main.loggedIn && User.getInstance().screenName.equals("erin")
				&& main.mainVC.backgroundView.getParent() == null && main.mainVC.accountBar.username.getText().toString().startsWith("erin"));
	}

	@Test
	public void aboutFaqHowToPlayShowTheirPagesAndFeedbackIsSent() throws Exception {
		BoomPlayNGoActivity main = signIn("erin@example.com", "secret5");
		MenuController menu = openMenu(main);
		// Each row pairs an expected title with the exact address the info view must load. The
		// first address comes from the backend config, the other two from the test server.
		String[][] pages = {{"About Boom", BackendConfigs.boomGamingURL + "/partial.html?partial=common/generalModal/en/about-content.html"},
				{"FAQ", server + "/partialloader-mobile.html?partial=menuitems/en/faq-ios.html"},
				{"How to Play", server + "/snippets/stylewrapper.html?snippet=howto-ios.html"}};
		TextView[] buttons = {menu.aboutBoomButton, menu.faqButton, menu.helpButton};
		for (int i = 0; i < 3; i++) {
			buttons[i].performClick();
			WebViewinfoView w = follow(main, WebViewinfoView.class);
			String url = shadowOf(w.view).getLastLoadedUrl();
			assertEquals(pages[i][0], w.getTitle());
			assertEquals(pages[i][1], url);
			// The loading dialog must show while the page loads and close once the web view client
			// reports the page finished; the test triggers that report itself.
			Dialog loading = latestDialog();
			assertTrue(loading.isShowing() && texts(loading.getWindow().getDecorView()).contains("Loading. Please wait..."));
			shadowOf(w.view).getWebViewClient().onPageFinished(w.view, url);
			assertFalse(loading.isShowing());
		}

		menu.feedbackButton.performClick();
		SendFeedBackView f = follow(main, SendFeedBackView.class);
		f.inputField.setText("Great game");
		f.sendButton.performClick();
		// The confirmation comes only after the server has answered, so the test waits for the
		// alert instead of checking right after the click.
		waitFor("Feedback Sent", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Feedback Sent, Your feedback has been sent, Ok]", texts(sent.getWindow().getDecorView()).toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(f.isFinishing());
	}
}
