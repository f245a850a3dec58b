package com.torreren.boomslots;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.torreren.boombingolib.ChatController;
import com.torreren.boombingolib.LibActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/** Parts no screen opens, run as their callers start or create them: leaderboard, chat library, docked minigame, tab bar, feedback, LibActivity. */
@Config(shadows = RecordingWebView.class)
public class CallerPartsTest extends AppTest {
	static List<String> calls(String prefix) {
		List<String> out = new ArrayList<>();
		for (String u : RecordingWebView.urls(null)) if (u.startsWith(prefix)) out.add(u);
		return out;
	}

	/** The page's calls the app made (BM.*), in order. */
	static List<String> bm() {
		return calls("javascript:BM.");
	}

	static String lastCall() {
		List<String> all = bm();
		return all.get(all.size() - 1);
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void assertPageHas(Activity a, String page, String... functions) throws Exception {
		try (InputStream in = a.getAssets().open(page)) {
			String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			for (String f : functions) assertTrue(page + " lacks " + f, text.contains(f));
		}
	}

	<T extends Activity> T open(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(from, type)).setup().get();
	}

	@Before
	public void freshChat() throws Exception {
		RecordingWebView.loads.clear();
		stopChat();
	}

	@After
	public void stopChat() throws Exception {
		ChatController.getInstance().SetActivity(null);
		Field f = ChatController.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The chat library as its caller sets it up: page, user, header, then the game's room. */
	ChatHeader startChat(BoomPlayNGoActivity main) throws Exception {
		ChatController chat = ChatController.getInstance();
		chat.SetActivity(main);
		chat.SetUpChatController();
		chat.SetUser("alice");
		settle(100);
		shadowOf(chat.chatWebView).getWebViewClient().onPageFinished(chat.chatWebView, "file:///android_asset/chat_display.html");
		ChatHeader header = new ChatHeader(main);
		header.LayoutMinigame();
		chat.ConnectToChat();
		waitFor("the game's room with its population", () -> header.roomChanger.getText().toString().equals("Slots Lobby (1)"));
		assertEquals("", chat.chatRoomName);
		return header;
	}

	@Test
	public void theLeaderboardListsTheBoardsAndDrawsTheChosenOne() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		waitFor("the leaderboards", () -> main.leaderboardData != null);
		RecordingWebView.loads.clear();
		LeaderboardController lb = open(main, LeaderboardController.class);
		assertPageHas(lb, "leaderboard_display.html", "BM", "clearLeaderboard", "appendLeaderboardWinner");
		assertEquals(asList("file:///android_asset/leaderboard_display.html"), calls("file:"));
		assertEquals("Richest Players \u25BC", lb.dropDownSelector.getText().toString());
		waitFor("the rows", () -> calls("javascript:BM.appendLeaderboardWinner").size() == 4);
		assertEquals("javascript:BM.clearLeaderboard()", bm().get(0));
		assertTrue(bm().get(1).startsWith("javascript:BM.appendLeaderboardWinner('1','http\\u003a\\u002f\\u002f127"));
		assertTrue(bm().get(1).contains("erin\\u002epng','25000','erin','http"));

		lb.dropDownSelector.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		assertEquals(2, menu.size());
		assertEquals("Most Spins", menu.getItem(1).getTitle().toString());
		RecordingWebView.loads.clear();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(1));
		assertEquals("Most Spins \u25BC", lb.dropDownSelector.getText().toString());
		waitFor("the rows", () -> calls("javascript:BM.appendLeaderboardWinner").size() == 4);
		assertEquals("javascript:BM.clearLeaderboard()", bm().get(0));
		assertTrue(bm().get(1).contains("erin\\u002epng','1500','erin','http"));
		assertTrue(lastCall().contains("carol\\u002epng','10','carol','http"));

		RecordingWebView.loads.clear();
		shadowOf(lb.leaderboardDisplay).getWebViewClient().onPageFinished(lb.leaderboardDisplay, "file:");
		waitFor("the rows again once the page has loaded", () -> calls("javascript:BM.appendLeaderboardWinner").size() == 4);
	}

	@Test
	public void theChatJoinsTheGamesRoomShowsMessagesSwitchesRoomsAndBans() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		ChatHeader header = startChat(main);
		ChatController chat = ChatController.getInstance();
		assertPageHas(main, "chat_display.html", "initPage", "setUserName", "clearChat", "printChatMessage", "scrollToBottom", "toggleChatOptions", "ChatBridge.chatTapped");
		assertEquals(asList("file:///android_asset/chat_display.html"), calls("file:"));
		assertEquals(asList("javascript:initPage()"), calls("javascript:initPage"));
		assertEquals(asList("javascript:BM.setUserName('alice')", "javascript:BM.clearChat()"), bm());

		chat.SendMessage("hello 'you'");
		waitFor("the message", () -> calls("javascript:BM.printChatMessage").size() == 1);
		String shown = calls("javascript:BM.printChatMessage").get(0);
		assertTrue(shown, shown.startsWith("javascript:BM.printChatMessage('hello &#39;you&#39;','alice','" + server + "/images/avatars/alice.png','"));
		assertTrue(shown, shown.endsWith("','" + server + "/images/common/icons/chat-android.png','" + server
				+ "/images/common/icons/chat-vcm.png','chatmessage goldsub vcmmessage youmessage','','group','alice')"));
		assertEquals("javascript:BM.scrollToBottom()", lastCall());

		header.roomChanger.performClick();
		waitFor("the room list", () -> ShadowPopupMenu.getLatestPopupMenu() != null);
		Menu rooms = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		assertEquals(asList("Slots Lobby (1)", "VIP Lounge (0)"), asList(rooms.getItem(0).getTitle().toString(), rooms.getItem(1).getTitle().toString()));
		RecordingWebView.loads.clear();
		header.onMenuItemClick(rooms.getItem(1));
		waitFor("the other room", () -> "slots_vip".equals(chat.chatRoomName) && header.roomChanger.getText().toString().equals("VIP Lounge (0)"));
		assertEquals("javascript:BM.clearChat()", bm().get(0));
		chat.SendMessage("hi vip");
		waitFor("the message in the new room", () -> calls("javascript:BM.printChatMessage('hi vip'").size() == 1);
		assertTrue(calls("javascript:BM.printChatMessage").get(0).endsWith("','slots_vip','group','alice')"));

		header.chatOptions.performClick();
		settle(50);
		assertEquals("javascript:BM.toggleChatOptions()", lastCall());

		List<String> tapped = new ArrayList<>();
		chat.setJSEventListener(tapped::add);
		((ChatController.ChatInterface) shadowOf(chat.chatWebView).getJavascriptInterface("ChatBridge")).chatTapped("bob");
		assertEquals(asList("bob"), tapped);

		chat.BanUser("bob");
		waitFor("the ban", () -> dialogMessage().equals("You have smited this user with thors banhammer"));
		chat.BanUser("nobody");
		waitFor("the refusal", () -> dialogMessage().startsWith("You lack"));
	}

	@Test
	public void chatCommandsTellReplyAndTheirErrors() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		startChat(main);
		ChatController chat = ChatController.getInstance();

		chat.SendMessage("/t bob hi there");
		waitFor("the tell", () -> calls("javascript:BM.printChatMessage").size() == 1);
		assertTrue(lastCall(), calls("javascript:BM.printChatMessage").get(0).matches("javascript:BM.printChatMessage\\(' hi there ','alice',.*'bob','user','alice'\\)"));

		chat.SendMessage("/r anyone");
		assertEquals("No user to reply to", dialogMessage());
		long at = 1700000000000L;
		post("/test/push", "{\"screenName\":\"alice\",\"event\":\"chatMsg\",\"data\":{\"avatarUrl\":\"\",\"platform\":\"ios\",\"from\":\"bob\",\"msg\":\"psst\","
				+ "\"timestamp\":" + at + ",\"type\":\"user\",\"groups\":[],\"userId\":\"2\",\"to\":\"alice\"}}");
		waitFor("bob's tell", () -> calls("javascript:BM.printChatMessage").size() == 2);
		assertEquals("javascript:BM.printChatMessage('psst','bob','" + server + "/images/common/icons/icon_profile.gif','" + new SimpleDateFormat("hh:mma").format(new Date(at))
				+ "','" + server + "/images/common/icons/chat-ios.png','','chatmessage friendmessage','alice','user','alice')", calls("javascript:BM.printChatMessage").get(1));
		chat.SendMessage("/r back at you");
		waitFor("the reply", () -> calls("javascript:BM.printChatMessage('back at you','alice'").size() == 1);
		assertTrue(calls("javascript:BM.printChatMessage('back at you'").get(0).endsWith("'bob','user','alice')"));

		chat.SendMessage("/t");
		assertEquals("You must add a username to tell to", dialogMessage());
		chat.SendMessage("/w bob");
		assertEquals("You must add a message for a tell", dialogMessage());
		chat.SendMessage("/b");
		assertEquals("You must provide a user to ban", dialogMessage());

		post("/test/push", "{\"screenName\":\"alice\",\"event\":\"chatMsg\",\"data\":{\"avatarUrl\":\"\",\"platform\":\"ios\",\"from\":\"o'neil\",\"msg\":\"100% sure\","
				+ "\"timestamp\":" + at + ",\"type\":\"group\",\"groups\":[],\"userId\":\"9\",\"to\":\"\"}}");
		waitFor("o'neil's message", () -> calls("javascript:BM.printChatMessage('100%25 sure','o\\'neil','").size() == 1);
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void theDockedMinigameFoldsFromItsHeaderAndTheTabBarHasATabPerPair() throws Exception {
		BoomPlayNGoActivity main = launch();
		MinigameController mc = new MinigameController(main);
		mc.LoadMinigame();
		mc.LayoutMinigame();
		((RelativeLayout) main.findViewById(R.id.MainView)).addView(mc.mainLayout);
		assertEquals(server + "/minigames/jackpot_slots/index.html?bridge=android&gameTypeId=10110", shadowOf(mc.minigameView).getLastLoadedUrl());
		assertEquals(BoomPlayNGoActivity.DPtoPixels(160), mc.minigameView.getLayoutParams().height);
		mc.minigameHeader.performClick();
		assertEquals(View.INVISIBLE, mc.minigameView.getVisibility());
		assertEquals(0, mc.minigameView.getLayoutParams().height);
		assertEquals("+", mc.minimizeIcon.getText().toString());
		mc.minigameHeader.performClick();
		assertEquals(View.VISIBLE, mc.minigameView.getVisibility());
		assertEquals(BoomPlayNGoActivity.DPtoPixels(160), mc.minigameView.getLayoutParams().height);
		assertEquals("\u2212", mc.minimizeIcon.getText().toString());

		TabBar bar = new TabBar(main, new int[] {R.drawable.button_bevel, R.drawable.button_selected, R.drawable.closebevel, R.drawable.button_selected}, 0, new String[] {"Games", "Store"});
		bar.LayoutTabBar();
		((RelativeLayout) main.findViewById(R.id.MainView)).addView(bar.mainLayout);
		settle(50);
		assertEquals(2, bar.mainLayout.getChildCount());
		TabBar.TabBarItem games = bar.tabBarImages.get(0), store = bar.tabBarImages.get(1);
		assertEquals(asList("Games", "Store"), asList(games.title.getText().toString(), store.title.getText().toString()));
		assertEquals(R.drawable.closebevel, shadowOf(store.image.getDrawable()).getCreatedFromResId());
		assertEquals(main.ScreenWidth / 2, games.mainView.getWidth());
		assertEquals(games.mainView.getWidth(), store.mainView.getWidth());
	}

	@Test
	public void feedbackAndLibActivityOpenWithTheirLayout() throws Exception {
		BoomPlayNGoActivity main = launch();
		View feedback = open(main, FeedbackController.class).findViewById(R.id.MainView);
		assertEquals(BoomPlayNGoActivity.DPtoPixels(450), feedback.getLayoutParams().width);
		assertEquals(R.drawable.background_gradient, shadowOf(feedback.getBackground()).getCreatedFromResId());
		LibActivity lib = open(main, LibActivity.class);
		assertTrue(lib.findViewById(com.torreren.boombingolib.R.id.MainView) instanceof RelativeLayout);
		Menu menu = new RoboMenu(lib);
		assertTrue(lib.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(com.torreren.boombingolib.R.id.action_settings).getTitle().toString());
	}
}
