/*
 * Tests the store in both layouts. Each scenario is written once and run twice: by a tablet test
 * under sw600dp-land and by a phone test under the default configuration. Scenarios open the store
 * from the cart icon, read tiles by product name and assert on prices, states and the alerts or
 * toasts that purchases raise. Billing goes through IabHelper, whose next purchase and owned
 * purchases the tests set statically. consumeOwned clears the next purchase and consumes every
 * owned one after each test, so ownership does not carry over.
 */
package com.torreren.boomslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreren.android.util.IabHelper;
import com.torreren.android.util.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The store (BoomStore_Tablet on a tablet, BoomStore_Phone on a phone) against the stand-ins. */
public class StoreTest extends AppTest {
	static final String TABLET = "sw600dp-land";

	@After
	public void consumeOwned() {
		IabHelper.setNextPurchase(null);
		IabHelper h = new IabHelper(null, "");
		for (Purchase p : owned()) h.consumeAsync(p, (a, b) -> { });
	}

	/**
	 * The list is returned straight after the query call, so it holds whatever the listener added
	 * by then.
	 */
	static List<Purchase> owned() {
		List<Purchase> out = new ArrayList<>();
		new IabHelper(null, "").queryInventoryAsync(false, null, (r, inv) -> out.addAll(inv.getAllPurchases()));
		return out;
	}

	/**
	 * The purchase JSON carries only the product id and the order id, with a fixed signature.
	 */
	static Purchase purchase(String sku, String order) throws Exception {
		return new Purchase("inapp", "{\"productId\":\"" + sku + "\",\"orderId\":\"" + order + "\"}", "sig");
	}

	/** Opens the store from the account bar's cart, as the user does, once the catalog shows. */
	Activity openStore(BoomPlayNGoActivity main) throws Exception {
		waitFor("the account bar", () -> main.mainVC.accountBar.cartIcon.isShown());
		main.mainVC.accountBar.cartIcon.performClick();
		// isTablet, set by the calling test's qualifier, decides which store activity to expect.
		Class<? extends Activity> type = main.isTablet ? BoomStore_Tablet.class : BoomStore_Phone.class;
		Activity s = follow(main, type);
		waitFor("the first category", () -> find(s, "500 Boom Bucks") != null);
		return s;
	}

	static View find(Activity a, String text) {
		return viewWithText(a.getWindow().getDecorView(), text);
	}

	/**
	 * Climbs from the labelled view up to its enclosing tile with id LinearLayout1. A name that is
	 * not on screen makes v null and throws.
	 */
	static View tile(Activity s, String name) {
		View v = find(s, name);
		while (v.getId() != R.id.LinearLayout1) v = (View) v.getParent();
		return v;
	}

	/**
	 * A field that is not visible reads as an empty string, so tests can compare without checking
	 * visibility first.
	 */
	static String text(View tile, int id) {
		View v = tile.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	/** The message of the shown alert with this title, or null. */
	static String alert(String title) {
		// Every dialog shown so far is checked, not only the latest, since several alerts can be
		// stacked; the first showing one with this title wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return String.valueOf(shadowOf((AlertDialog) d).getMessage());
			}
		}
		return null;
	}

	static void confirm() {
		AlertDialog d = (AlertDialog) latestDialog();
		// The assertion fails if any other dialog is the latest when a confirmation is expected.
		assertEquals("Purchase Confirmation", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** What the store shows after a Boom Bucks purchase: a dialog on the tablet, a toast on the phone. */
	static String reply(BoomPlayNGoActivity main, String title) {
		// On a phone this is the latest toast, which may come from an earlier action, so callers
		// wait for the expected text.
		return main.isTablet ? alert(title) : ShadowToast.getTextOfLatestToast();
	}

	void catalogAndBoomBucks() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		Activity s = openStore(main);
		View sale = tile(s, "1500 Boom Bucks");
		assertEquals("9.99 USD", text(sale, R.id.Price));
		View token = tile(s, "Dollar Slots Token");
		assertEquals("One Dollar Slots token", text(token, R.id.productDesc));
		assertEquals("1.00 USD", text(token, R.id.Price));
		assertEquals(server + "/images/common/store/store_sale_banner.png", sale.findViewById(R.id.sale_banner).getTag());
		assertNull(token.findViewById(R.id.sale_banner).getTag());
		JSONObject products = main.isTablet ? ((BoomStore_Tablet) s).products : ((BoomStore_Phone) s).products;
		// The gold pass is put on sale in the loaded catalog with an original price of 15; its
		// tile must still show 9.99 USD.
		products.getJSONObject("com.torreren.boomslots.gold_monthly").put("onSale", true).put("originalPrice", 15);
		find(s, "Monthly Passes").performClick();
		assertEquals("9.99 USD", text(tile(s, "Gold Monthly Pass"), R.id.Price));

		find(s, "Power Ups").performClick();
		View triple = tile(s, "Triple XP");
		assertEquals("NEEDPREREQ", text(triple, R.id.state));
		Dialog before = latestDialog();
		triple.performClick();
		// A tile in state NEEDPREREQ ignores the click, so no new dialog appears.
		assertSame(before, latestDialog());
		View dx = tile(s, "Double XP");
		assertEquals("200 BB", text(dx, R.id.Price));
		// The other scenario asserts a starting balance of 5,000, so the 4,900 below means 100 BB
		// were charged: the ItemState amount, not the 200 BB price.
		assertEquals("100 BB", text(dx, R.id.ItemState));
		dx.performClick();
		confirm();
		String done = main.isTablet ? "Your current balance is: 4,900" : "Your new balance is: 4,900 BB";
		waitFor("the new balance", () -> done.equals(reply(main, "Purchase Successful")));
		waitFor("the account bar", () -> main.mainVC.accountBar.balance.getText().toString().trim().equals("4,900"));
		// Buying Double XP makes Triple XP available after the catalog reloads, and marks Double
		// XP as bought with today's date.
		waitFor("the catalog to reload", () -> "AVAILABLE".equals(text(tile(s, "Triple XP"), R.id.state)));
		assertEquals("BOUGHT", text(tile(s, "Double XP"), R.id.state));
		assertEquals("Purchased on " + new java.text.SimpleDateFormat("dd/MM/yy").format(new java.util.Date()), text(tile(s, "Double XP"), R.id.textView2));

		settle(1500);
		tile(s, "Golden Reels").performClick();
		confirm();
		// The server refuses Golden Reels for lack of Boom Bucks, and each layout shows the
		// refusal in its own wording.
		String refused = main.isTablet ? "Purchase failed: Not enough Boom Bucks" : "Purcahse failed: Not enough Boom Bucks";
		waitFor("the refusal", () -> refused.equals(reply(main, "Purchase Failed")));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletCatalogAndBoomBucks() throws Exception {
		catalogAndBoomBucks();
	}

	@Test
	public void phoneCatalogAndBoomBucks() throws Exception {
		catalogAndBoomBucks();
	}

	void moneyAndGift() throws Exception {
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		Activity s = openStore(main);
		tile(s, "500 Boom Bucks").performClick();
		settle(1500);
		// With no prepared purchase, billing yields nothing: no success alert, the balance stays
		// 5,000 and the tile stays AVAILABLE.
		assertNull(alert("Purchase Successful"));
		assertEquals(5000, User.getInstance().balance);
		assertEquals("AVAILABLE", text(tile(s, "500 Boom Bucks"), R.id.state));

		IabHelper.setNextPurchase(purchase("com.torreren.boomslots.bb500", "o1"));
		tile(s, "500 Boom Bucks").performClick();
		waitFor("the purchase", () -> alert("Purchase Successful") != null);
		// With a prepared purchase, success is shown and the purchase is consumed, so nothing
		// stays owned.
		assertTrue(owned().isEmpty());

		post("/test/push", "{\"screenName\":\"alice\",\"event\":\"notification\",\"data\":{\"type\":\"newInventoryItem\",\"data\":"
				+ "{\"itemProperties\":{},\"message\":\"A gift for you\",\"actions\":[{\"data\":{\"action\":\"Gift\"},\"confirm\":\"Send it?\","
				+ "\"additionalData\":{\"text\":\"Who gets it?\",\"fields\":[{\"fieldName\":\"screenName\"}]}}]}}}");
		// A pushed inventory item with a Gift action opens a panel over the store. Gift shows its
		// form, and Gift Later closes both the panel and the form.
		waitFor("the gift panel", () -> find(s, "Purchase Complete") != null);
		assertTrue(find(s, "A gift for you") != null);
		find(s, "Gift").performClick();
		assertTrue(find(s, "Who gets it?") != null && find(s, "Submit") != null);
		find(s, "Gift Later").performClick();
		assertNull(find(s, "Purchase Complete"));
		assertNull(find(s, "Who gets it?"));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletMoneyAndGift() throws Exception {
		moneyAndGift();
	}

	@Test
	public void phoneMoneyAndGift() throws Exception {
		moneyAndGift();
	}

	void ownedAtStart(Purchase... owned) throws Exception {
		for (Purchase p : owned) IabHelper.addOwnedPurchase(p);
		BoomPlayNGoActivity main = signIn("alice@example.com", "secret1");
		// Owned purchases are seeded before sign-in, and sign-in must consume all but one of them.
		// With a single gold pass, that means waiting until none is owned.
		waitFor("the owned pass to be consumed", () -> owned().size() == owned.length - 1);
		Activity s = openStore(main);
		find(s, "Monthly Passes").performClick();
		View pass = tile(s, "Gold Monthly Pass");
		assertEquals("Expires in 29 days", text(pass, R.id.textView2));
		pass.performClick();
		// The consumed gold pass counts as bought and shows 29 days left. Clicking it reports the
		// balance as already purchased instead of buying again.
		assertEquals("Your new balance is: 5,000 BB", alert("Already Purchased"));

		find(s, "Access Passes").performClick();
		tile(s, "VIP Room Pass").performClick();
		confirm();
		// The VIP pass bought here shows hours remaining instead of days.
		waitFor("the pass", () -> "Expires in 23 hours".equals(text(tile(s, "VIP Room Pass"), R.id.textView2)));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletOwnedPassAtStartAndAnUnknownOneThatStaysOwned() throws Exception {
		Purchase unknown = purchase("com.torreren.boomslots.unknown", "o3");
		ownedAtStart(purchase("com.torreren.boomslots.gold_monthly", "o2"), unknown);
		// The unknown product brings an alert naming commerce_unknown_product and remains the one
		// purchase still owned.
		assertTrue(alert("Purchase Successful").contains("commerce_unknown_product"));
		assertEquals(unknown.getSku(), owned().get(0).getSku());
	}

	@Test
	public void phoneOwnedPassAtStart() throws Exception {
		ownedAtStart(purchase("com.torreren.boomslots.gold_monthly", "o2"));
	}
}
