/*
 * Covers the main screen once signed in: the account bar filled from the sign-in handshake,
 * billing, the landscape layout, accepting the terms, the stored room, timed ads, the game guide
 * and game web view, and the paging carousel. restart closes the socket and clears statics before
 * launching again, so the new activity starts from stored preferences alone, which the room and
 * terms tests rely on. Several tests change controller state or the server's user data directly to
 * reach a case, then check what the screen shows.
 */
package com.torreren.boomslots;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.torreren.android.util.IabHelper;
import com.torreren.android.util.Purchase;
import com.torreren.boombingo.BackendConfigs.BackendConfigs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The main screen after sign-in: account bar, terms, room, ads, game lobby, playing, turning. */
public class MainScreenTest extends AppTest {
	BoomPlayNGoActivity restart() throws Exception {
		closeSocket();
		resetStatics();
		return launch();
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void handshakeFillsTheBarBillingFinishesAPurchaseAndTurningLaysOut() throws Exception {
		// The bb500 purchase is registered as owned before sign-in, so billing finds it when it
		// starts up.
		IabHelper.addOwnedPurchase(new Purchase("inapp", "{\"productId\":\"com.torreren.boomslots.bb500\",\"orderId\":\"o1\"}", "sig"));
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		AccountBarView bar = main.mainVC.accountBar;
		// The username text carries a trailing space.
		waitFor("the account bar", () -> bar.username.getText().toString().equals("alice ") && bar.tokens.getText().toString().equals("3"));
		// The splash background has been taken out of the layout.
		assertNull(main.mainVC.backgroundView.getParent());
		assertEquals(View.VISIBLE, bar.mainView.getVisibility());
		assertEquals("4", bar.level.getText().toString());
		assertEquals("2", bar.notifs.getText().toString());
		assertTrue(bar.allowance.isShown());
		waitFor("the downloaded store icon", () -> bar.cartIcon.getDrawable() != null);
		// the owned purchase is finished with the server, whose balance push updates the bar
		waitFor("the balance push", () -> bar.balance.getText().toString().equals("  5,500"));

		RuntimeEnvironment.setQualifiers("+land");
		// The qualifier change is delivered to the activity through the first controller that
		// AppTest kept.
		controllers.get(0).configurationChange();
		assertTrue(main.landscape);
		assertEquals(main.ScreenWidth, bar.mainView.getLayoutParams().width);
		// In landscape the bar spans the screen width and the game view takes the screen height
		// less 55 dp, converted to pixels at the hdpi density set by @Config.
		assertEquals(main.ScreenHeight - BoomPlayNGoActivity.DPtoPixels(55), main.mainVC.mainGameView.mainView.getLayoutParams().height);
		// The notification count survives the new layout.
		assertEquals(View.VISIBLE, bar.notifs.getVisibility());
		assertEquals("2", bar.notifs.getText().toString());
	}

	static AlertDialog terms(AlertDialog before) throws Exception {
		// Waits for an alert other than the one passed, then requires it to be the terms; null
		// takes the first.
		waitFor("the terms", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Terms and Conditions v3", shadowOf(d).getTitle().toString());
		return d;
	}

	@Test
	public void termsMustBeAcceptedAndARefusalShowsItsError() throws Exception {
		BoomPlayNGoActivity main = signIn("bob@example.com", "secret2");
		AlertDialog d = terms(null);
		main.mainVC.tac.put("tacId", "tac-2"); // terms replaced since they were shown
		// Accepting sends the changed id, which the server refuses: the terms close and an alert
		// with the message "error" follows.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the error", () -> !d.isShowing() && ShadowAlertDialog.getLatestAlertDialog() != d);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("error", shadowOf(error).getMessage().toString());

		restart();
		// No terms were accepted, so after restart they show again.
		AlertDialog again = terms(error);
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(1000);
		assertFalse(again.isShowing());
		// This time accepting closes them, and after 1 s the terms are still the latest alert, so
		// no error followed.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theRoomChosenIsTheOneTheNextStartOpens() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		waitFor("the leaderboards", () -> main.leaderboardData != null);
		assertEquals(2, main.leaderboardData.length());
		// Signing in stores room 52 and loads two leaderboard entries.
		assertEquals(52, main.getSharedPreferences("CurrentRoom", 0).getInt("room", -1));
		main.getSharedPreferences("CurrentRoom", 0).edit().putInt("room", 50).commit();
		BoomPlayNGoActivity again = restart();
		// Room 50 stored before restart gives the BoomCasino game type and remains the stored
		// room.
		assertEquals(BackendConfigs.GameTypes.BoomCasino, again.gameType);
		waitFor("the leaderboards", () -> again.leaderboardData != null);
		assertEquals(50, again.getSharedPreferences("CurrentRoom", 0).getInt("room", -1));
	}

	static AdView adIn(ViewGroup g) {
		// Only direct children are searched; returns the first AdView or null.
		for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof AdView) return (AdView) g.getChildAt(i);
		return null;
	}

	@Test
	public void adRulesShowAnAdAfterItsDelayForItsDuration() throws Exception {
		// One MINUTES rule with value 1, delay 1 and duration 1: the ad shows after its delay,
		// goes after its duration, and one minute has passed by then.
		post("/test/user", "{\"screenName\":\"erin\",\"set\":{\"adRules\":[{\"trigger\":\"MINUTES\",\"value\":1,\"size\":\"banner\","
				+ "\"adUnitID\":\"ad1\",\"position\":\"bottom-center\",\"delay\":1,\"duration\":1}]}}");
		BoomPlayNGoActivity main = signIn("erin@example.com", "secret5");
		AdController ads = main.mainVC.adController;
		try {
			ViewGroup mainView = main.mainVC.MainView;
			waitFor("the ad", () -> adIn(mainView).getVisibility() == View.VISIBLE);
			waitFor("the ad to go", () -> adIn(mainView).getVisibility() == View.GONE);
			assertEquals(1, ads.minutesPassed);
		} finally {
			// The MINUTES rules are emptied even when an assertion fails, so this rule shows no
			// more ads once the test ends.
			ads.adRules.put("MINUTES", new JSONArray());
		}
	}

	@Test
	public void theLobbyPlaysAGameAndComesBack() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		ProgramGuideView guide = main.mainVC.programGuide;
		PlayNGoGameView game = main.mainVC.mainGameView;
		View channel = main.mainVC.accountBar.channelIcon;
		// The guide starts with 4 games, 2 featured and 4 categories.
		waitFor("the guide", () -> guide.gamesContainer.getChildCount() == 4);
		assertEquals("Slots Games", guide.games.getText().toString());
		assertEquals(2, guide.featuredContainer.getChildCount());
		assertEquals(4, guide.categoriesContainer.getChildCount());
		assertTrue(screen(main), screen(main).contains("Top Games | Lucky Sevens | Gold Rush | Boom Bingo | My Recent Games | Fruit Frenzy | Pirate Gold"));
		// categoryImages[3] shows New Games with 3 games; [0] shows 1; [1] goes back.
		guide.categoryImages[3].performClick();
		assertEquals("New Games", guide.games.getText().toString());
		assertEquals(3, guide.gamesContainer.getChildCount());
		guide.categoryImages[0].performClick();
		assertEquals(1, guide.gamesContainer.getChildCount());
		guide.categoryImages[1].performClick();
		channel.performClick();
		assertEquals(View.VISIBLE, guide.mainView.getVisibility());

		guide.gamesContainer.getChildAt(0).performClick();
		WebView web = game.gameView;
		waitFor("the game", () -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// \Q and \E quote the fixed part; the ticket must be 32 hex digits, and height and width
		// any numbers.
		assertTrue(url, url.matches("\\Q" + server + "/game?x=1&gid=100&ticket=\\E[0-9a-f]{32}&lobby=MyCustomListener&height=\\d+&width=\\d+"));
		assertEquals(View.INVISIBLE, guide.mainView.getVisibility());
		assertEquals(View.VISIBLE, game.mainView.getVisibility());
		// The channel icon switches between the guide and the game each time it is clicked.
		channel.performClick();
		assertEquals(View.VISIBLE, guide.mainView.getVisibility());
		assertEquals(View.INVISIBLE, game.mainView.getVisibility());
		channel.performClick();
		assertEquals(View.INVISIBLE, guide.mainView.getVisibility());
		// The web client takes over the lobby URL, returning true, and brings the guide back.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server + "/lobby/MyCustomListener"));
		assertEquals(View.VISIBLE, guide.mainView.getVisibility());
		assertEquals(View.INVISIBLE, game.mainView.getVisibility());

		// a bingo game of an app not among the known ones leads to that app's store page
		guide.lCategories.getJSONObject(0).getJSONArray("content").put(new JSONObject("{\"id\":\"200\",\"target\":\"com.torreren.partybingo\"}"));
		guide.categoryImages[0].performClick();
		// The added game is the second in category 0, so child 1 opens it, and the store URL
		// carries its id as boomgid.
		guide.gamesContainer.getChildAt(1).performClick();
		assertEquals("http://play.google.com/store/apps/details?id=com.torreren.partybingo&boomgid=200", shadowOf(main).getNextStartedActivity().getDataString());

		// portrait beside the recent games lays out the three top games there are, not five
		guide.LayoutPortrait();
		assertEquals(200501, ((RelativeLayout.LayoutParams) guide.topGameImages[2].getLayoutParams()).getRules()[RelativeLayout.BELOW]);
	}

	static void touch(View v, int action, float x) {
		// Only x matters for swipes; y stays at 10.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	@Test
	public void theTimedCarouselPagesOnTheUiThreadKeepsItsPageOnATapAndStopsOffScreen() throws Exception {
		BoomPlayNGoActivity main = launch();
		List<Boolean> onUiThread = new CopyOnWriteArrayList<>();
		AtomicReference<Thread> timer = new AtomicReference<>();
		PagingScrollView carousel = new PagingScrollView(main, true) {
			@Override
			public boolean post(Runnable action) {
				// The first thread to post is taken as the carousel's timer thread, which the test
				// later joins.
				timer.compareAndSet(null, Thread.currentThread());
				return super.post(action);
			}

			@Override
			public void ScrollRight() {
				// Records whether each page turn runs on the main looper.
				onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
				super.ScrollRight();
			}
		};
		carousel.isChannelCarousel = true;
		// With indexLimit 2 the pages run 0 to 2; a turn from page 2 goes back to 0.
		carousel.indexLimit = 2;
		ViewGroup window = (ViewGroup) main.getWindow().getDecorView();
		// Attaching the carousel to the window starts its paging.
		window.addView(carousel);
		waitFor("the first page turn", () -> onUiThread.size() == 1);
		assertEquals(Arrays.asList(true), onUiThread);
		assertEquals(1, carousel.index);

		// a swipe to the left turns one page on; a tap leaves it there
		touch(carousel, MotionEvent.ACTION_DOWN, 300);
		touch(carousel, MotionEvent.ACTION_MOVE, 250);
		// Dragging from x 300 to 100 turns one page on, from 1 to 2.
		touch(carousel, MotionEvent.ACTION_UP, 100);
		assertEquals(2, carousel.index);
		touch(carousel, MotionEvent.ACTION_DOWN, 200);
		// Down and up at the same x is a tap and keeps page 2.
		touch(carousel, MotionEvent.ACTION_UP, 200);
		assertEquals(2, carousel.index);

		// off the screen its timer ends; back on it, it pages again
		window.removeView(carousel);
		// Detaching ends the timer thread within 5 s.
		timer.get().join(5000);
		assertFalse(timer.get().isAlive());
		// timerRunning is set again before attaching, and the next turn from page 2 goes back to
		// 0.
		carousel.timerRunning = true;
		window.addView(carousel);
		waitFor("the next page turn", () -> onUiThread.size() == 2);
		assertEquals(0, carousel.index);
	}
}
