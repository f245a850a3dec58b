/*
 * Drives the login activity that the main activity starts for a signed-out user: the Boom email
 * and password dialog, the new-account form, Facebook, Google account picking, the terms, about
 * and privacy links, and Back. Tests reach the login screen by following the intent the main
 * activity started, and press its buttons by finding the view whose click listener is a given
 * field of the screen. recordEmits puts a SocketProxy into SocketController.socketIO that adds
 * each emitted event to sent before passing it on, so a test can check what was sent; one test
 * instead puts in a proxy whose emit always throws. Alerts are found through Robolectric's shadow
 * records of shown dialogs.
 */
package com.torreren.boomslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.facebook.Session;
import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;
import com.torreren.boombingolib.SocketProxy;
import com.torreren.boombingolib.UserController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The login screen's jobs: Boom sign-in, new account, Facebook, Google, terms and links, Back. */
public class LoginTest extends AppTest {
	final List<String> sent = new ArrayList<>();

	/** Keeps every event the app emits from now on, as "event {json}". */
	void recordEmits() {
		// Only emits made through this field after the swap are recorded, so each test calls it at
		// the point from which it wants to check.
		SocketController.socketIO = new SocketProxy() {
			@Override
			public void emit(String event, JSONObject params, AckCallback cb) throws IOException {
				// The event is recorded before it is forwarded, so an emit that then fails is
				// still listed.
				sent.add(event + " " + params);
				super.emit(event, params, cb);
			}
		};
	}

	/** Whether the main screen's account bar shows the screen name. */
	static boolean shows(BoomPlayNGoActivity main, String screenName) {
		// Texts are trimmed because the bar pads the name, as in "alice ".
		return texts(main.mainVC.accountBar.mainView).stream().anyMatch(t -> t.trim().equals(screenName));
	}

	BoomPlayNGoLoginView loginScreen(BoomPlayNGoActivity main) throws Exception {
		// The login screen is an activity started by main, so its intent must be queued before
		// follow can open it.
		waitFor("the login screen to be asked for", () -> shadowOf(main).peekNextStartedActivity() != null);
		return follow(main, BoomPlayNGoLoginView.class);
	}

	static void click(Activity a, View.OnClickListener l) {
		// The click goes through the view that holds this listener, the same path a tap takes.
		viewWithListener(a.getWindow().getDecorView(), l).performClick();
	}

	static void type(Dialog d, int id, String s) {
		((TextView) d.findViewById(id)).setText(s);
	}

	static String title(AlertDialog a) {
		return String.valueOf(shadowOf(a).getTitle());
	}

	/** Waits for a new alert other than the given one, the date picker and the spinners. */
	static AlertDialog nextAlert(AlertDialog before) throws Exception {
		// The date picker and the progress spinner are AlertDialogs too, so they are skipped;
		// passing an earlier alert waits for a newer one, and null takes any.
		waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof DatePickerDialog)
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static Dialog showingBoomLogin() {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A later match replaces an earlier one, so the last showing BoomLogin dialog in the
			// list wins; null when none is showing.
			if (d.isShowing() && d.findViewById(R.id.BoomLogin) != null) found = d;
		}
		return found;
	}

	@Test
	public void boomSignInSavesTheCookieAndShowsTheUser() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		assertEquals("alice", User.getInstance().screenName);
		assertTrue(shows(main, "alice"));
		assertEquals(UserController.getInstance().cookieString, main.getSharedPreferences("sessionCookie", 0).getString("sessionCookie", ""));
		// The login screen either cleared its instance or is finishing.
		waitFor("the login screen to close", () -> BoomPlayNGoLoginView.instance == null || BoomPlayNGoLoginView.instance.isFinishing());
	}

	@Test
	public void aWrongPasswordAlertsAndRememberMeKeepsTheEmail() throws Exception {
		BoomPlayNGoActivity main = launch();
		Dialog d = openBoomLogin(main);
		type(d, R.id.UserName, "alice@example.com");
		type(d, R.id.Password, "wrong");
		// Remember Me is ticked before submitting so the email is kept for the next open.
		d.findViewById(R.id.RememberMe).performClick();
		d.findViewById(R.id.login_button).performClick();
		// The dialog closes as soon as it is submitted; the failure comes back later as an alert.
		assertFalse(d.isShowing());
		assertEquals("Invalid Email / Password", title(nextAlert(null)));
		BoomPlayNGoLoginView login = BoomPlayNGoLoginView.instance;
		assertFalse(login.loadingDialog.isShowing());
		assertFalse(main.loggedIn);

		// Opening the Boom dialog again shows the kept email with Remember Me still ticked.
		click(login, login.preloginBoomListener);
		Dialog again = latestDialog();
		assertEquals("alice@example.com", ((TextView) again.findViewById(R.id.UserName)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.RememberMe)).isChecked());

		// a request that can't be sent stops the spinner
		SocketController.socketIO = new SocketProxy() {
			@Override
			public void emit(String event, JSONObject params, AckCallback cb) throws IOException {
				throw new IOException("not connected");
			}
		};
		type(again, R.id.Password, "secret1");
		again.findViewById(R.id.login_button).performClick();
		assertFalse(login.loadingDialog.isShowing());
	}

	@Test
	public void anUnverifiedEmailOffersToResendTheMail() throws Exception {
		BoomPlayNGoActivity main = launch();
		// Recording starts after launch, so only emits caused by this sign-in are seen.
		recordEmits();
		Dialog d = openBoomLogin(main);
		type(d, R.id.UserName, "dave@example.com");
		type(d, R.id.Password, "secret4");
		d.findViewById(R.id.login_button).performClick();
		AlertDialog a = nextAlert(null);
		assertEquals("Invalid Email", title(a));
		// An unverified account gets no stored cookie; the empty default shows there is none.
		assertEquals("", main.getSharedPreferences("sessionCookie", 0).getString("sessionCookie", ""));
		assertEquals("Resend Email", a.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button is Resend Email, which asks the server to send the validation mail
		// to the typed address.
		a.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the resend", () -> sent.contains("userSendValidationEmail {\"email\":\"dave@example.com\"}"));
	}

	@Test
	public void newAccountChecksItsFieldsAndPicksTheBirthDate() throws Exception {
		Dialog login = openBoomLogin(launch());
		recordEmits();
		login.findViewById(R.id.register_button).performClick();
		Dialog c = latestDialog();
		TextView result = (TextView) c.findViewById(R.id.Result);
		View register = c.findViewById(R.id.RegisterAccount);
		// Each click shows the first rule that fails in Result, in this order: first name, no
		// spaces in the screen name, a full email ("zed@example" is refused), at least 7 password
		// characters ("short" has 5), matching passwords.
		register.performClick();
		assertEquals("Please enter a first name", result.getText().toString());
		type(c, R.id.InputFirstName, "Zed");
		type(c, R.id.InputLastName, "Zee");
		type(c, R.id.InputScreenName, "zed z");
		register.performClick();
		assertEquals("Screen name cannot contain spaces", result.getText().toString());
		type(c, R.id.InputScreenName, "zed");
		type(c, R.id.InputEmailAddress, "zed@example");
		register.performClick();
		assertEquals("Please enter an actual email address", result.getText().toString());
		type(c, R.id.InputEmailAddress, "zed@example.com");
		type(c, R.id.InputPassword, "short");
		register.performClick();
		assertEquals("Password is too short (7 characters minimum)", result.getText().toString());
		type(c, R.id.InputPassword, "zedpass1");
		type(c, R.id.InputPasswordDoubleCheck, "zedpass2");
		register.performClick();
		assertEquals("Passwords do not match", result.getText().toString());
		// sent is still empty after 100 ms, so no refused form reached the server.
		settle(100);
		assertTrue(sent.toString(), sent.isEmpty());

		TextView birth = (TextView) c.findViewById(R.id.BirthDate);
		// A down touch alone opens a picker; it is cancelled without a date and must close.
		birth.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Dialog closed = latestDialog();
		closed.cancel(); // without a date
		waitFor("the picker to close", () -> !closed.isShowing());
		// DatePickerDialog months start at 0, so month 2 is March; the field reads day/month/year
		// without padding, "15/3/1976".
		assertEquals("15/3/1976", pickDate(birth, 1976, 2, 15));
		// 1 January 2100 is refused and leaves the field empty.
		assertEquals("", pickDate(birth, 2100, 0, 1));
	}

	/** Touches the birth-date field, picks the date in the picker it opens and returns the field's text. */
	static String pickDate(TextView field, int year, int month, int day) throws Exception {
		Dialog before = latestDialog();
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The picker the touch opens must be a new DatePickerDialog; the cast fails if the latest
		// dialog is anything else.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		assertTrue(picker != before);
		picker.updateDate(year, month, day);
		// The positive button applies the date set by updateDate.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the picker to close", () -> !picker.isShowing());
		return field.getText().toString();
	}

	@Test
	public void aNewAccountReopensTheSignInWithItsEmailAndARefusalShowsTheServersMessage() throws Exception {
		Dialog login = openBoomLogin(launch());
		recordEmits();
		login.findViewById(R.id.register_button).performClick();
		fillAccount(latestDialog(), "zed", "zed@example.com");
		AlertDialog ok = nextAlert(null);
		assertEquals("Registration Success", title(ok));
		// The first emit must be the account creation carrying the typed first name.
		assertTrue(sent.toString(), sent.get(0).startsWith("userCreateAccount {\"firstName\":\"Zed\""));
		// After success the sign-in dialog shows again with the new email filled in.
		Dialog signIn = showingBoomLogin();
		assertEquals("zed@example.com", ((TextView) signIn.findViewById(R.id.UserName)).getText().toString());

		signIn.findViewById(R.id.register_button).performClick();
		fillAccount(latestDialog(), "zed2", "zed@example.com");
		// nextAlert(ok) skips the success alert; the same email with another screen name is
		// refused, and the message comes from the server.
		AlertDialog refused = nextAlert(ok);
		assertEquals("Registration Error", title(refused));
		assertEquals("Email already registered", String.valueOf(shadowOf(refused).getMessage()));
	}

	static void fillAccount(Dialog c, String screenName, String email) {
		type(c, R.id.InputFirstName, "Zed");
		type(c, R.id.InputLastName, "Zee");
		type(c, R.id.InputScreenName, screenName);
		type(c, R.id.InputEmailAddress, email);
		// The birth date is typed straight into the field, skipping the picker, in day/month/year
		// form.
		type(c, R.id.BirthDate, "20/5/1980");
		type(c, R.id.InputPassword, "zedpass1");
		type(c, R.id.InputPasswordDoubleCheck, "zedpass1");
		c.findViewById(R.id.RegisterAccount).performClick();
	}

	@Test
	public void facebookSignsInTheTokensUser() throws Exception {
		BoomPlayNGoActivity main = launch();
		BoomPlayNGoLoginView login = loginScreen(main);
		Session.setNextAccessToken("fbtokenbob");
		click(login, login.loginFacebookClickListener);
		// The Facebook click finishes the login screen at once, before the sign-in completes.
		assertTrue(login.isFinishing());
		waitFor("bob on the main screen", () -> main.loggedIn && "bob".equals(User.getInstance().screenName));
		assertTrue(shows(main, "bob"));
	}

	static Account googleAccount(String email, String token) {
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		Account a = new Account(email, "com.google");
		shadowOf(am).addAccount(a);
		// The token is stored for the "oauth2:email" auth token type; with null, no token is
		// stored and the app's request for one fails.
		if (token != null) am.setAuthToken(a, "oauth2:email", token);
		return a;
	}

	@Test
	public void theGoogleAccountPickedSignsIn() throws Exception {
		googleAccount("carol@example.com", "carol-token");
		googleAccount("erin@example.com", "erin-token");
		BoomPlayNGoActivity main = launch();
		BoomPlayNGoLoginView login = loginScreen(main);
		click(login, login.loginGoogleClickListener);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select a Google Account", title(list));
		// Item 1 is erin, the second account added.
		shadowOf(list).clickOnItem(1);
		waitFor("erin on the main screen", () -> main.loggedIn && "erin".equals(User.getInstance().screenName));
		assertTrue(shows(main, "erin"));
		assertFalse(login.loadingDialog.isShowing());
	}

	@Test
	public void aGoogleAccountWithoutATokenLeavesTheLoginScreenUsable() throws Exception {
		googleAccount("erin@example.com", null);
		BoomPlayNGoActivity main = launch();
		BoomPlayNGoLoginView login = loginScreen(main);
		click(login, login.loginGoogleClickListener);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Without a token the sign-in stops, the spinner goes away and the user stays signed out,
		// yet Boom sign-in still works afterwards.
		waitFor("the spinner to stop", () -> !login.loadingDialog.isShowing());
		assertFalse(main.loggedIn);
		click(login, login.preloginBoomListener);
		Dialog d = latestDialog();
		type(d, R.id.UserName, "alice@example.com");
		type(d, R.id.Password, "secret1");
		d.findViewById(R.id.login_button).performClick();
		waitFor("alice on the main screen", () -> main.loggedIn && "alice".equals(User.getInstance().screenName));
	}

	@Test
	public void noGoogleAccountOnTheDeviceSaysSo() throws Exception {
		BoomPlayNGoActivity main = launch();
		BoomPlayNGoLoginView login = loginScreen(main);
		click(login, login.loginGoogleClickListener);
		// With no Google account on the device an alert says so.
		assertEquals("No Accounts Detected", title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void termsAboutPrivacyOpenTheirPagesAndBackClosesTheApp() throws Exception {
		BoomPlayNGoActivity main = launch();
		BoomPlayNGoLoginView login = loginScreen(main);
		// Under the default configuration the login window is full screen.
		assertTrue((login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0); // a phone's theme
		View root = login.getWindow().getDecorView();

		viewWithText(root, "Terms and Conditions").performClick();
		waitFor("the terms", () -> shadowOf(main).peekNextStartedActivity() != null);
		TACView terms = follow(main, TACView.class);
		assertEquals("Terms and Conditions v3", terms.getTitle().toString());
		// The terms page gets its title and text through the intent, the text in the "data" extra.
		assertTrue(terms.getIntent().getStringExtra("data").contains("Play for fun"));

		// viewOpened blocks a second page while one is opening; the test waits for it to clear
		// before each link.
		waitFor("the link guard", () -> !login.viewOpened);
		viewWithText(root, "About Boom   |").performClick();
		// Two quick clicks on About start only one page; no second activity is queued after it.
		viewWithText(root, "About Boom   |").performClick();
		WebViewinfoView about = follow(main, WebViewinfoView.class);
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertEquals(BackendConfigs.boomGamingURL + "/partial.html?partial=common/generalModal/en/about-content.html", about.getIntent().getStringExtra("url"));
		// The title keeps a leading space.
		assertEquals(" About Boom", about.getTitle().toString());

		waitFor("the link guard", () -> !login.viewOpened);
		viewWithText(root, " Privacy Policy").performClick();
		WebViewinfoView privacy = follow(main, WebViewinfoView.class);
		assertEquals(BackendConfigs.boomGamingURL + "/partial.html?partial=common/generalModal/en/privacy-content.html", privacy.getIntent().getStringExtra("url"));
		// Opening pages leaves the login screen running; Back then finishes it and the main
		// activity, closing the app.
		assertFalse(login.isFinishing());

		login.onBackPressed();
		assertTrue(login.isFinishing());
		assertTrue(main.isFinishing());
	}
}
