package com.torreren.boomslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;

/** The app's start and its connection to the game server. */
public class ConnectingTest extends AppTest {
	@Test
	public void startBuildsTheMainViewWithTheSplashOverIt() throws Exception {
		BoomPlayNGoActivity main = launch();
		RelativeLayout mainView = (RelativeLayout) main.findViewById(R.id.MainView);
		assertSame(mainView, main.mainVC.backgroundView.getParent());
		assertEquals(View.INVISIBLE, main.mainVC.accountBar.mainView.getVisibility());
	}

	@Test
	public void aNewVisitorGetsACookieAndTheLoginScreen() throws Exception {
		BoomPlayNGoActivity main = launch();
		waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertNotNull(follow(main, BoomPlayNGoLoginView.class));
		String stored = main.getSharedPreferences("sessionCookie", 0).getString("sessionCookie", "");
		assertTrue(stored, stored.startsWith("boomsid="));
	}

	@Test
	public void aStoredSignedInCookieOpensTheMainScreen() throws Exception {
		signIn("alice@example.com", "secret1");
		String cookie = BoomPlayNGoActivity.instance.getSharedPreferences("sessionCookie", 0).getString("sessionCookie", "");
		closeSocket();
		resetStatics();
		BoomPlayNGoActivity again = launch();
		waitFor("the main screen", () -> "alice".equals(User.getInstance().screenName));
		assertEquals(cookie, again.getSharedPreferences("sessionCookie", 0).getString("sessionCookie", ""));
		assertTrue(shadowOf(again).peekNextStartedActivity() == null);
	}
}
