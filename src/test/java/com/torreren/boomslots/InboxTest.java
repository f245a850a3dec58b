/*
 * Exercises the inbox panel of a signed-in account: rows from the sign-in handshake, row buttons,
 * Accept All and Close, redeem codes, and rows added or removed by server pushes. rows flattens
 * every text in the panel's scroll content into one " | "-joined line so a whole panel can be
 * checked in one assertion, and alert does the same for the latest alert dialog. push sends a
 * notification event to erin through the server's /test/push endpoint.
 */
package com.torreren.boomslots;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The inbox panel (NotificationController, NotificationView): rows, actions, redeem codes, pushes. */
public class InboxTest extends AppTest {
	static String rows(NotificationController n) {
		// Runs of whitespace become single spaces and the ends are trimmed, so line breaks and
		// padding inside texts don't change the result.
		return String.join(" | ", texts(n.scrollViewContent)).replaceAll("\\s+", " ").trim();
	}

	static String alert() {
		// Gives a List's toString form, such as "[Redeem Failed, Please enter a redeem code, Ok]".
		return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString();
	}

	static void push(String type, String data) throws Exception {
		// data is spliced in as raw JSON while type is quoted; pushes always go to erin, so only
		// tests signed in as erin see them.
		post("/test/push", "{\"screenName\":\"erin\",\"event\":\"notification\",\"data\":{\"type\":\"" + type + "\",\"data\":" + data + "}}");
	}

	@Test
	public void handshakeRowsTheirButtonsAcceptAllAndClose() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		NotificationController n = main.mainVC.notifController;
		AccountBarView bar = main.mainVC.accountBar;
		// The list size and the account bar's count are both waited on, so the test continues only
		// once they agree.
		waitFor("two rows", () -> n.notifsArray.size() == 2 && "2".equals(bar.notifs.getText().toString()));
		// Each row's buttons come before its body and title: the first row has Accept and Dismiss,
		// the second a single OK.
		assertEquals("Accept | Dismiss | Your daily bonus of 200 Boom Bucks is here. | Daily bonus ready | OK | Level 2 Spinner! | You earned the Spinner badge | 2", rows(n));
		NotificationView badge = n.notifsArray.get(1);
		// Images are checked by their tag, which holds the full URL built from the server base and
		// the relative path.
		assertEquals(server + "/images/common/inbox/badge.png", badge.icon.getTag());
		assertEquals(server + "/images/common/achievements/spinner.png", badge.inLineIcon.getTag());
		assertTrue(n.open && bar.notifs.isShown());

		// The badge row's OK accepts it, which removes the row and lowers the count to 1.
		badge.buttonLayout.getChildAt(0).performClick();
		waitFor("the accepted row to go", () -> n.notifsArray.size() == 1 && "1".equals(bar.notifs.getText().toString()));
		n.acceptAllButton.performClick();
		assertEquals("You have no new messages", rows(n));
		assertEquals("Close", n.acceptAllButton.getText().toString());
		// Accepting the daily bonus of 200 credits the account, bringing alice's balance to 5200.
		waitFor("the bonus credited", () -> User.getInstance().balance == 5200);

		bar.mailIcon.performClick();
		assertTrue(n.open);
		n.acceptAllButton.performClick();
		// Lets pending UI work run before the closed state is checked.
		settle(200);
		assertFalse(n.open);
		assertEquals(View.INVISIBLE, bar.notifs.getVisibility());
	}

	@Test
	public void redeemCodesAndInboxPushes() throws Exception {
		BoomPlayNGoActivity main = signIn("erin@example.com", "secret5");
		NotificationController n = main.mainVC.notifController;
		AccountBarView bar = main.mainVC.accountBar;
		waitFor("the empty inbox", () -> rows(n).equals("You have no new messages"));
		n.redeemButton.performClick();
		// An empty code fails at once; checking again after 500 ms shows no other alert has
		// replaced it.
		assertEquals("[Redeem Failed, Please enter a redeem code, Ok]", alert());
		settle(500);
		assertEquals("[Redeem Failed, Please enter a redeem code, Ok]", alert());
		n.redeemInputField.setText("FREE100");
		n.redeemButton.performClick();
		// The test needs both the success alert and the new balance of 25100.
		waitFor("Redeem Successful", () -> alert().contains("Redeem Successful") && User.getInstance().balance == 25100);
		// The field still holds FREE100, so the same code is sent again and refused.
		n.redeemButton.performClick();
		waitFor("Redeem Failed", () -> alert().equals("[Redeem Failed, Code already redeemed, Ok]"));

		// One action in the push gives the row a single Take button; the push also raises the
		// count to 1 and opens the panel.
		push("inboxNewItem", "{\"id\":77,\"title\":\"Free spins\",\"body\":\"Ten free spins\",\"imageURL\":\"/images/x.png\",\"actions\":[{\"buttonText\":\"Take\",\"action\":\"inboxAcceptItem\",\"data\":{\"id\":77}}]}");
		waitFor("the pushed row", () -> n.notifsArray.size() == 1);
		assertEquals("Take | Ten free spins | Free spins", rows(n));
		assertEquals("1", bar.notifs.getText().toString());
		assertTrue(n.open && bar.notifs.isShown());
		push("inboxNewItem", "{\"id\":77,\"title\":\"Free spins\",\"body\":\"Ten free spins\",\"imageURL\":\"/images/x.png\"}");
		// The same id pushed again adds a second row instead of replacing the first, and without
		// actions it has no button.
		waitFor("the row sent again, without actions", () -> n.notifsArray.size() == 2);
		assertEquals("Take | Ten free spins | Free spins | Ten free spins | Free spins", rows(n));
		push("inboxRemoveItem", "{\"id\":77}");
		// Removing id 77 takes out both rows that carry it.
		waitFor("the row removed", () -> n.notifsArray.isEmpty() && rows(n).equals("You have no new messages"));
	}
}
