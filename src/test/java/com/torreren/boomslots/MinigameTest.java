/*
 * Exercises the pop-up minigame overlay, which opens from the coin icon, from an inventory token
 * or from a push notification. The page's side is played by calling the SlotsJavaScriptInterface
 * registered as "bridge" directly. The native replies are read back from the addresses the
 * overlay's web view loaded, where each reply is a javascript: call. loaded keeps only the overlay
 * view's entries from the shared recording list, and tests clear that list just before the action
 * they check, so earlier loads drop out.
 */
package com.torreren.boomslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The pop-up minigame; the page's part is played by calling its bridge as the page would. */
@Config(shadows = RecordingWebView.class)
public class MinigameTest extends AppTest {
	/**
	 * Page paths relative to server; gameTypeId selects the minigame and bridge=android selects
	 * the native bridge.
	 */
	static final String DOLLAR = "/minigames/dollar_slots/index.html?bridge=android&gameTypeId=10950";
	static final String DAILY = "/minigames/daily_slots/index.html?bridge=android&gameTypeId=10900";
	/**
	 * The exact JSON the page must receive, both as the reply to GetMinigames and inside the
	 * updatePrivileges call.
	 */
	static final String PRIVILEGES = "{\"privileges\":{\"global\":{\"gift_BB_daily_limit\":1000,\"gift_BB_daily_user_limit\":200}}}";

	/** The addresses the pop-up's web view loaded, javascript: calls included, in order. */
	static List<String> loaded() {
		// The view is reached through the activity's static instance, so it follows whichever main
		// activity is current.
		return RecordingWebView.urls(BoomPlayNGoActivity.instance.mainVC.popUpMinigame.minigameView);
	}

	static SlotsJavaScriptInterface bridge(BoomPlayNGoActivity main) {
		return (SlotsJavaScriptInterface) shadowOf(main.mainVC.popUpMinigame.minigameView).getJavascriptInterface("bridge");
	}

	/**
	 * Returns once the native side has loaded the given script call as a javascript: address,
	 * which is how an answer reaches the page.
	 */
	static void waitForPage(String call) throws Exception {
		waitFor(call, () -> loaded().contains("javascript:" + call));
	}

	/** The shown view under root whose text, or tag's "id", is the given one. */
	static View find(View root, String key) {
		// A hidden view ends the search for its whole subtree, so a match inside a gone tab is
		// never returned. The search is depth-first and returns the first match in child order.
		if (!root.isShown()) return null;
		if (root instanceof TextView && key.equals(((TextView) root).getText().toString())) return root;
		// Inventory cells carry their item JSON as the tag, so an item can be found by its id, for
		// example "14".
		if (root.getTag() instanceof JSONObject && key.equals(((JSONObject) root.getTag()).optString("id"))) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), key);
			if (v != null) return v;
		}
		return null;
	}

	@Test
	public void coinIconOpensDollarSlotsWhosePageTalksToTheServerAndBuysUnpaid() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		RecordingWebView.loads.clear();
		main.mainVC.accountBar.coinIcon.performClick();
		waitFor("the minigame", () -> main.mainVC.popUpMinigame.mainLayout.isShown());
		assertEquals(Arrays.asList(server + DOLLAR), loaded());
		SlotsJavaScriptInterface bridge = bridge(main);
		// Malformed JSON is still answered with true rather than throwing back into the page, and
		// it triggers no reply load.
		assertTrue(bridge.bridgeInterface("{oops", 5));
		bridge.bridgeInterface("{\"gameTypeId\":10950,\"event\":\"spin\",\"eventObj\":{\"bet\":1}}", 7);
		// The ack carries the caller's id, 7, and echoes the sent game info back under gameInfo.
		waitForPage("nativeBridge.receiveEventAck(7, {\"status\":\"success\",\"gameInfo\":{\"gameTypeId\":10950,\"event\":\"spin\",\"eventObj\":{\"bet\":1}}})");
		bridge.LoadPendingGames(10950, 8);
		waitForPage("nativeBridge.receiveEventAck(8, {\"status\":\"success\",\"gameInfo\":{\"gameId\":\"g-10950-1\",\"gameTypeId\":10950,\"state\":{\"spinsLeft\":1}}})");
		// Three loads: the page itself and the acks for ids 7 and 8.
		assertEquals(3, loaded().size());

		// The unknown product id must log exactly one "failed" under the Boom tag, while the known
		// one starts the purchase flow.
		bridge.BuyStoreItem("{\"productId\":\"no.such.product\"}");
		bridge.BuyStoreItem("{\"productId\":\"com.torreren.dollarslots.1token\"}");
		waitFor("the purchase flow", () -> main.storeOpened);
		assertEquals(1, ShadowLog.getLogsForTag("Boom").stream().filter(l -> "failed".equals(l.msg)).count());
		bridge.GetInventoryItemCounts("{\"itemIds\":[18]}", 11);
		// Counts come back in the order of the requested ids: one id, 18, gives one count.
		waitForPage("nativeBridge.receiveEventAck(11, {\"status\":\"success\",\"data\":{\"counts\":[1]}})");
	}

	@Test
	public void inventoryPlayOpensDailySlotsWhosePageGetsPrivilegesAndCountsAndCloses() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		main.mainVC.accountBar.levelIcon.performClick();
		ProfileViewController profile = follow(main, ProfileViewController.class);
		View root = profile.getWindow().getDecorView();
		// The inventory arrives from the server after the screen opens, so the Tokens tab may
		// appear only later.
		waitFor("the inventory tabs", () -> find(root, "Tokens") != null);
		find(root, "Tokens").performClick();
		find(root, "14").performClick();
		RecordingWebView.loads.clear();
		// The log is cleared just before Play, so the only load left is the one Play causes.
		find(root, "Play").performClick();
		assertTrue(profile.isFinishing());
		assertTrue(main.mainVC.popUpMinigame.mainLayout.isShown());
		assertEquals(Arrays.asList(server + DAILY), loaded());

		SlotsJavaScriptInterface bridge = bridge(main);
		// SetPrivileges sends main.privileges, which arrive from the profile after sign-in, so the
		// test waits for them first.
		waitFor("the profile", () -> main.privileges != null);
		bridge.GetMinigames(9);
		bridge.SetPrivileges();
		waitForPage("nativeBridge.receiveEventAck(9, " + PRIVILEGES + ")");
		waitForPage("Minigame.updatePrivileges(" + PRIVILEGES + ")");

		TextView badge = main.mainVC.accountBar.tokens;
		bridge.GetInventoryItemCounts("{\"itemIds\":[14]}", 10);
		waitForPage("nativeBridge.receiveEventAck(10, {\"status\":\"success\",\"data\":{\"counts\":[2]}})");
		// The count reply also updates the account bar's token badge, here to 2.
		waitFor("the badge", () -> badge.isShown() && "2".equals(badge.getText().toString()));

		bridge.showToast("Good luck");
		assertEquals("Good luck", ShadowToast.getTextOfLatestToast());
		bridge.CloseMinigame();
		assertEquals(View.GONE, main.mainVC.popUpMinigame.mainLayout.getVisibility());
		// Closing hides the overlay at once; the badge then changes to 3 later, after a refresh
		// from the server.
		waitFor("the badge refreshed", () -> "3".equals(badge.getText().toString()));
	}

	@Test
	public void pushForDollarSlotsOpensTheOverlayAndNotifiesThePage() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		RecordingWebView.loads.clear();
		String daily = "{\"type\":\"newInventoryItem\",\"data\":{\"itemProperties\":{\"minigame\":10900},\"message\":\"Token\",\"actions\":[]}}";
		String dollar = daily.replace("10900", "10950");
		// One push per game type. Only the dollar push has an effect: it loads the dollar page and
		// then hands that page the notification, as the exact two-entry list below shows.
		post("/test/push", "{\"screenName\":\"alice\",\"event\":\"notification\",\"data\":" + daily + "}");
		post("/test/push", "{\"screenName\":\"alice\",\"event\":\"notification\",\"data\":" + dollar + "}");
		waitForPage("Minigame.minigameNotification(" + dollar + ")");
		assertTrue(main.mainVC.popUpMinigame.mainLayout.isShown());
		assertEquals(Arrays.asList(server + DOLLAR, "javascript:Minigame.minigameNotification(" + dollar + ")"), loaded());
		// A repeat push while the overlay is open sends the notification again without reloading
		// the page, so the third load equals the second.
		post("/test/push", "{\"screenName\":\"alice\",\"event\":\"notification\",\"data\":" + dollar + "}");
		waitFor("the second notification", () -> loaded().size() == 3);
		assertEquals(loaded().get(1), loaded().get(2));
	}

	@Test
	public void coinIconWithoutTokensOrGamesOpensDailySlots() throws Exception {
		// For the second test user, with neither tokens nor pending games, the coin icon opens
		// daily slots instead of dollar slots.
		BoomPlayNGoActivity main = signIn("erin@example.com", "secret5");
		RecordingWebView.loads.clear();
		main.mainVC.accountBar.coinIcon.performClick();
		waitFor("the minigame", () -> main.mainVC.popUpMinigame.mainLayout.isShown());
		assertEquals(Arrays.asList(server + DAILY), loaded());
	}
}
