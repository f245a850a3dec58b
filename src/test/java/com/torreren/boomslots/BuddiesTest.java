/*
 * Each test signs in as a seeded account, then drives the friend bar, the buddy screen and a
 * buddy's page only through clicks, alerts and the views they leave shown. The expected names,
 * counts and texts come from the server data that AppTest resets before every test, so they hold
 * only from a fresh start. Actions that go to the server are followed by waitFor, because their
 * results land on the main looper later.
 */
package com.torreren.boomslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.boombingolib.FriendController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The friend bar, the buddy screen and a buddy's page, against the stand-in server. */
public class BuddiesTest extends AppTest {
	/** Signs in and waits until the friend bar shows how many buddies are online. */
	FriendSlideView bar(String email, String password, String online) throws Exception {
		BoomPlayNGoActivity main = signIn(email, password);
		FriendSlideView bar = main.mainVC.friendBar;
		// The bar must hang directly under the main view, or it would not be shown and the view
		// searches, which skip unshown views, would find nothing in it.
		assertSame(main.mainVC.MainView, bar.mainLayout.getParent());
		// The pull tab shows the online count, so this wait also proves the friend data has
		// arrived; for example, alice expects "2".
		waitFor("the friend bar", () -> online.equals(bar.pullTab.getText().toString()));
		return bar;
	}

	/** Taps the invite tile of a bar with nobody online; the buddy screen opens on its Add tab. */
	SocialController openBuddyScreen(FriendSlideView bar) throws Exception {
		// With nobody online the first child is an ImageView invite tile, not a buddy tile; the
		// click starts SocialController from the bar's activity, and a visible add field means it
		// opened on the Add tab.
		assertTrue(bar.friendLayout.getChildAt(0) instanceof ImageView);
		bar.friendLayout.getChildAt(0).performClick();
		SocialController s = follow(bar.instance, SocialController.class);
		assertEquals(View.VISIBLE, s.addBuddyField.getVisibility());
		return s;
	}

	static void click(View root, String text) {
		// viewWithText returns null when no shown TextView has exactly this text, so a missing
		// button fails here with a NullPointerException.
		viewWithText(root, text).performClick();
	}

	/** Waits for an alert with the message, and answers it with the given button if any. */
	static void alert(String message, int button) throws Exception {
		// waitFor swallows RuntimeExceptions, so the wait simply continues while no alert exists
		// yet; 0 leaves the alert open, since the AlertDialog button constants are all nonzero.
		waitFor("the alert " + message, () -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		if (button != 0) ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	static List<String> names(SocialController s) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < s.friendLayout.getChildCount(); i++) {
			// Children without a ProfileName view, such as an empty-list message, add no name.
			TextView t = s.friendLayout.getChildAt(i).findViewById(R.id.ProfileName);
			if (t != null) out.add(t.getText().toString());
		}
		return out;
	}

	static List<String> pals(int from, int to) {
		List<String> out = new ArrayList<>();
		// %02d zero-pads, so pals(1, 3) gives pal01, pal02 and pal03, with both ends included.
		for (int i = from; i <= to; i++) out.add(String.format("pal%02d", i));
		return out;
	}

	FriendInfoView page(BoomPlayNGoActivity main, android.app.Activity from) throws Exception {
		FriendInfoView p = follow(from, FriendInfoView.class);
		// The page and the privileges on the main screen fill in asynchronously, and the page's
		// buttons are used only after both.
		waitFor("the buddy's profile", () -> p.prevButton != null);
		waitFor("the privileges", () -> main.privileges != null);
		return p;
	}

	@Test
	public void theFriendBarListsOnlineBuddiesAndATileOpensTheBuddysPage() throws Exception {
		FriendSlideView bar = bar("alice@example.com", "secret1", "2");
		FriendController fc = FriendController.getInstance();
		waitFor("the friend list", () -> fc.IsFriend("2") && fc.IsFriend("5"));
		assertEquals(Arrays.asList("bob", "2", "2", "2", "2"), texts(bar.friendLayout.getChildAt(0)));
		assertEquals(Arrays.asList("erin", "6", "6", "4", "4"), texts(bar.friendLayout.getChildAt(1)));
		View bob = bar.friendLayout.getChildAt(0);
		waitFor("the level and badge icons", () -> bob.findViewById(R.id.userLevel).getBackground() != null && bob.findViewById(R.id.badge3).getBackground() != null);
		// Adds an achievement to bob's JSON and redraws the bar; the assertion after it expects
		// bob's tile texts unchanged.
		fc.outgoingFriends.getJSONObject(0).getJSONArray("achievements").put(new JSONObject().put("id", "3").put("level", 2));
		bar.PopulateFriendsPhone();
		assertEquals(Arrays.asList("bob", "2", "2", "2", "2"), texts(bar.friendLayout.getChildAt(0)));
		View tab = viewWithListener(bar.mainLayout, bar.tapListener);
		tab.performClick();
		// One tab tap widens the bar from 50dp to 190dp and shows the list; the second tap, after
		// the tile click, folds it back.
		assertEquals(BoomPlayNGoActivity.DPtoPixels(190), bar.mainLayout.getLayoutParams().width);
		assertEquals(View.VISIBLE, bar.friendLayout.getVisibility());
		bar.friendLayout.getChildAt(0).performClick();
		tab.performClick();
		assertEquals(View.GONE, bar.friendLayout.getVisibility());
		assertEquals(BoomPlayNGoActivity.DPtoPixels(50), bar.mainLayout.getLayoutParams().width);

		FriendInfoView p = page(bar.instance, bar.instance);
		assertEquals("About bob", p.getTitle().toString());
		assertEquals(server + "/images/avatars/bob.png", p.profilePic.getTag());
		assertEquals(Arrays.asList("2", "Silver Subscriber", "Bio: New here"), Arrays.asList(p.userLevel.getText().toString(),
				p.subscriberLabel.getText().toString(), p.bioLabel.getText().toString()));
		assertEquals("", p.adminLabel.getText().toString());
		assertEquals(3, p.mainContent.getChildCount());
		assertTrue(texts(p.mainContent).containsAll(Arrays.asList("Level", "Spinner", "Big Winner")));
		// Dropping badge "1" from the user's badges changes the badge tab to the two entries
		// asserted next.
		BadgeController.getInstance().userBadgeArray.remove("1");
		p.badgeButton.performClick();
		assertEquals(Arrays.asList("2", "Spinner", "Spin the reels", "2", "Big Winner", "Land big wins"), texts(p.mainContent));
		p.giftButton.performClick();
		assertTrue(texts(p.mainContent).contains("How much would you like to send this user?"));

		p.buddyStatusButton.performClick();
		assertTrue(texts(p.mainContent).contains("You are their buddy"));
		click(p.mainContent, "Remove");
		alert("Do you wish to remove bob as a buddy", AlertDialog.BUTTON_POSITIVE);
		waitFor("bob to be no buddy", () -> viewWithText(p.mainContent, "You are not their buddy") != null);
		// Refetches the lists, so the server's removal shows up: only the buddy with id 5 remains.
		fc.UserGetFriendInfo();
		waitFor("the friend list without bob", () -> fc.outgoingFriends.length() == 1 && fc.IsFriend("5"));
		assertFalse(fc.IsFriend("2"));
		click(p.mainContent, "Add");
		alert("Your friend request has been processed", 0);
	}

	@Test
	public void withNobodyOnlineTheInviteTileOpensTheBuddyScreenToAddAndManageBuddies() throws Exception {
		FriendSlideView bar = bar("erin@example.com", "secret5", "0");
		SocialController s = openBuddyScreen(bar);
		s.addBuddyField.setText("dave");
		s.addButton.performClick();
		alert("Your friend request has been processed", AlertDialog.BUTTON_NEGATIVE);
		s.addBuddyField.setText("nobody");
		s.addButton.performClick();
		alert("User not found", AlertDialog.BUTTON_NEGATIVE);
		// A failed lookup also titles its alert "Failure".
		assertEquals("Failure", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		click(s.buttonHeader, "Manage Boom Buddies");
		assertEquals(Arrays.asList("alice"), names(s));
		assertEquals(View.INVISIBLE, s.pageUp.getVisibility());
		View card = s.friendLayout.getChildAt(0);
		card.performClick();
		FriendInfoView p = page(bar.instance, s);
		assertEquals(Arrays.asList("4", "Gold Subscriber", "Volunteer Chat Moderator", "Bio: Spinning since 2010"), Arrays.asList(
				p.userLevel.getText().toString(), p.subscriberLabel.getText().toString(), p.adminLabel.getText().toString(), p.bioLabel.getText().toString()));
		p.giftButton.performClick();
		assertEquals(Arrays.asList("Sending BB is currently only available to subscribers and VIP's"), texts(p.mainContent));

		click(card, "Remove");
		alert("Do you wish to remove alice as a buddy", AlertDialog.BUTTON_POSITIVE);
		waitFor("the emptied list", () -> viewWithText(s.friendLayout, "You don't have any Boom Buddies") != null);
	}

	@Test
	public void manyBuddiesAndRequestsPageOnTheirOwnTabsAndRequestsAreAnswered() throws Exception {
		SocialController s = openBuddyScreen(bar("carol@example.com", "secret3", "0"));
		click(s.buttonHeader, "Manage Boom Buddies");
		// carol has 26 buddies: the first page holds 25, and page up shows the 26th.
		assertEquals(pals(1, 25), names(s));
		assertEquals(View.VISIBLE, s.pageUp.getVisibility());
		s.pageUp.performClick();
		assertEquals(pals(26, 26), names(s));
		s.pageDown.performClick();
		assertEquals(pals(1, 25), names(s));

		click(s.buttonHeader, "Pending Boom Requests");
		// The 26 requests page the same way, from pal27 to pal52.
		assertEquals(pals(27, 51), names(s));
		assertEquals(View.VISIBLE, s.pageUp.getVisibility());
		s.pageUp.performClick();
		assertEquals(pals(52, 52), names(s));
		// Accepting pal52, alone on the second page, leaves one page, so page up hides; the buddy
		// list grows from 26 to 27.
		click(s.friendLayout, "Accept");
		waitFor("the answered request gone", () -> names(s).equals(pals(27, 51)));
		assertEquals(View.INVISIBLE, s.pageUp.getVisibility());
		assertEquals(27, FriendController.getInstance().outgoingFriends.length());
		// Rejecting the first request, pal27, leaves pal28 to pal51.
		click(s.friendLayout.getChildAt(0), "Reject");
		waitFor("the rejected request gone", () -> names(s).equals(pals(28, 51)));
	}
}
