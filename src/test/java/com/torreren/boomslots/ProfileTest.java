/*
 * Exercises the profile screen's tabs: progress badges, the profile form, inventory tabs with item
 * actions, and balance history. Each test signs in, opens the screen from an account-bar element
 * and asserts on the view tree, mostly through texts and the dialogs that actions raise. Cells in
 * contentLayout carry their item JSON as a tag. cell uses it to find an item by name, and a test
 * edits it before a click to change how that cell responds.
 */
package com.torreren.boomslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The profile screen the account bar opens: progress, profile form, inventory, balance history. */
public class ProfileTest extends AppTest {
	/**
	 * Walks the tree depth-first and appends shown views of the given type to out in layout order.
	 * A hidden parent makes isShown false for all its children, so hidden subtrees add nothing.
	 */
	static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
		return out;
	}

	/**
	 * When the label is missing, the failure message lists the texts that were there.
	 */
	static TextView find(View root, String text) {
		View t = viewWithText(root, text);
		if (t == null) throw new AssertionError("no " + text + " in " + texts(root));
		return (TextView) t;
	}

	/**
	 * Only direct children of contentLayout are searched. Null means no cell's tag has that name,
	 * which tests use to see that an item is gone.
	 */
	static View cell(ProfileViewController p, String name) {
		for (int i = 0; i < p.contentLayout.getChildCount(); i++) {
			Object tag = p.contentLayout.getChildAt(i).getTag();
			if (tag instanceof JSONObject && name.equals(((JSONObject) tag).optString("name"))) return p.contentLayout.getChildAt(i);
		}
		return null;
	}

	/**
	 * Joins the latest dialog's texts with " | ", for example "Success | Profile Saved | Ok".
	 */
	static String dialog() {
		return String.join(" | ", texts(latestDialog().getWindow().getDecorView()));
	}

	static void ok() {
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * currentCat is set once the tab header is built, so waiting for it keeps later tab clicks
	 * from running too early.
	 */
	ProfileViewController open(BoomPlayNGoActivity main, View icon) throws Exception {
		icon.performClick();
		ProfileViewController p = follow(main, ProfileViewController.class);
		waitFor("the profile tabs", () -> p.currentCat != null);
		return p;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void progressAndProfileTabs() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		waitFor("the user's profile", () -> "Alice".equals(User.getInstance().firstName));
		ProfileViewController p = open(main, main.mainVC.accountBar.levelIcon);
		assertEquals("Progress", p.currentCat.getText());
		assertEquals(3, p.contentLayout.getChildCount());
		// Texts of the first and third progress rows, in the order they are laid out.
		assertEquals("[4, Level, Earn XP to level up, 500, 200 BB at 1000, 620]", texts(p.contentLayout.getChildAt(0)).toString());
		assertEquals("[3, Big Winner, Land big wins, 5, 500 BB at 20, 6]", texts(p.contentLayout.getChildAt(2)).toString());
		ViewGroup row = (ViewGroup) p.contentLayout.getChildAt(0);
		// Under the xhdpi qualifier, the widths of the row's fourth and fifth children together
		// must still fit within the row's own width.
		assertTrue(row.getChildAt(3).getLayoutParams().width + row.getChildAt(4).getLayoutParams().width <= row.getLayoutParams().width);
		JSONObject topLevel = new JSONObject("{currentLevel:{level:6},nextLevel:{rewards:{\"1\":500}}}");
		// A badge built straight from a hand-made level JSON shows only the level number, the name
		// and the hint, without the other texts the full rows carry.
		assertEquals("[6, Level, Earn XP to level up]", texts(BadgeController.getInstance().ReturnBadgeSelf(400, 100, 0, topLevel)).toString());

		find(p.buttonHeader, "Profile").performClick();
		assertEquals("Alice Archer alice Spinning since 2010", p.firstNameInput.getText() + " " + p.lastNameInput.getText() + " "
				+ p.screenNameInput.getText() + " " + p.bioInput.getText());
		assertTrue(p.newsletter.isChecked());

		p.screenNameInput.setText("bob");
		find(p.contentLayout, "Update").performClick();
		// The server refuses a screen name that is already taken, and the refusal shows as an
		// alert with its reason.
		waitFor("the refusal", () -> dialog().equals("Saving profile failed | Screen name already taken | Ok"));

		p.screenNameInput.setText("alicia");
		p.passInput.setText("new1");
		p.newPassInput.setText("new2");
		find(p.contentLayout, "Update").performClick();
		// A new password that differs from its repeat first raises the mismatch alert. The profile
		// is still saved afterwards, and the account bar then shows the new screen name followed
		// by a space.
		assertTrue(dialog(), dialog().startsWith("Password Mismatch"));
		waitFor("the saved profile", () -> dialog().equals("Success | Profile Saved | Ok"));
		waitFor("the account bar's name", () -> main.mainVC.accountBar.username.getText().toString().equals("alicia "));
	}

	@Test
	public void inventoryTabs() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		ProfileViewController p = open(main, main.mainVC.accountBar.username);
		find(p.buttonHeader, "Trophies").performClick();
		// Sixteen trophy cells plus a final image whose tag is the address of the coming-soon
		// picture.
		assertEquals(17, p.contentLayout.getChildCount());
		View cover = p.contentLayout.getChildAt(16);
		assertTrue(cover instanceof ImageView && ((String) cover.getTag()).endsWith("/ComingSoon.png"));

		find(p.buttonHeader, "Prizes").performClick();
		assertEquals(16, p.contentLayout.getChildCount());
		assertEquals("[Prizes you won, 2, 1, 1]", texts(p.contentLayout).toString());
		((JSONObject) cell(p, "Mystery Box").getTag()).remove("actions");
		cell(p, "Mystery Box").performClick();
		assertTrue(screen(p), screen(p).endsWith("What is inside? | Mystery Box"));
		cell(p, "Bonus Chest").performClick();
		assertTrue(screen(p), screen(p).endsWith("Open it for 250 Boom Bucks | Bonus Chest | Open"));
		// Open asks for confirmation first. OK then brings a success notice, and after the reload
		// the first count drops from 2 to 1.
		find(p.contentLayout, "Open").performClick();
		assertEquals("Open | Open the chest? | Cancel | OK", dialog());
		ok();
		waitFor("the chest's notification", () -> screen(p).endsWith("Success | The chest held 250 Boom Bucks! | • Bonus Chest | OK"));
		waitFor("the reload", () -> screen(p).contains("Prizes you won | 1 | 1 | 1 |"));

		cell(p, "Gift Card").performClick();
		find(p.contentLayout, "Claim").performClick();
		// The claim form has two inputs, which must lie one below the other once layout has given
		// them a height.
		List<EditText> fields = all(p.contentLayout, EditText.class, new ArrayList<>());
		assertEquals(2, fields.size());
		waitFor("the rows laid out", () -> fields.get(1).getHeight() > 0);
		assertTrue(fields.get(0).getBottom() <= fields.get(1).getTop());
		fields.get(0).setText("Alice Archer");
		find(p.contentLayout, "Submit").performClick();
		// Submitting with one field still empty is refused with an error before any confirmation
		// is asked.
		assertEquals("Error | Field cannot be empty | OK", dialog());
		fields.get(1).setText("1 Main St");
		find(p.contentLayout, "Submit").performClick();
		assertEquals("Claim | Claim your gift card? | Cancel | OK", dialog());
		ok();
		waitFor("the gift card's notification", () -> screen(p).contains("Success | Your gift card is on its way | • Gift Card"));
		waitFor("the reload", () -> cell(p, "Gift Card") == null);
		// The claim sent over the socket, as logged under the Socket tag, carries the item id and
		// both field values under additionalData.
		assertTrue(ShadowLog.getLogsForTag("Socket").stream().anyMatch(l -> l.msg.equals(
				"{\"action\":\"claimPrize\",\"itemId\":21,\"additionalData\":{\"fullName\":\"Alice Archer\",\"address\":\"1 Main St\"}}")));

		find(p.buttonHeader, "Tokens").performClick();
		cell(p, "Dollar Slots Token").performClick();
		find(p.contentLayout, "Play").performClick();
		assertTrue(main.mainVC.popUpMinigame.isShowing);
		assertTrue(p.isFinishing());
	}

	@Test
	public void balanceHistory() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		// The balance icon opens the same screen on its history tab, which has twenty children
		// once loaded.
		main.mainVC.accountBar.balanceIcon.performClick();
		ProfileViewController p = follow(main, ProfileViewController.class);
		waitFor("the history", () -> p.contentLayout.getChildCount() == 20);
		List<String> t = texts(p.contentLayout);
		// Descriptions sit five texts apart, at 2, 7, 12 and 17, and each is followed by two
		// amounts.
		assertEquals(t.toString(), "Slots winnings (Gold Rush win)", t.get(2));
		assertEquals("Bingo cards (4 cards at 25 BB)", t.get(7));
		assertEquals("Daily allowance (Daily allowance)", t.get(12));
		assertEquals("Welcome bonus (Welcome to Boom Slots)", t.get(17));
		// Amounts are grouped by thousands and end in BB, and negative amounts keep their minus
		// sign.
		assertEquals("[3,600 BB, 5,000 BB, -100 BB, 1,400 BB]", List.of(t.get(3), t.get(4), t.get(8), t.get(9)).toString());
		// A negative amount is drawn in red and a positive one in black.
		assertEquals(Color.RED, find(p.contentLayout, "-100 BB").getCurrentTextColor());
		assertEquals(Color.BLACK, find(p.contentLayout, "3,600 BB").getCurrentTextColor());
	}
}
