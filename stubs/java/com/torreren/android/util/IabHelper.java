// Stand-in for the Google Play in-app billing helper (com.torreren.android.util.IabHelper).
// Answers unpaid and owns nothing unless a test calls addOwnedPurchase / setNextPurchase.
// Listeners are called synchronously, on the caller's thread.
package com.torreren.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private static Purchase nextPurchase;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Test hook: p is owned (in every inventory query) until consumed. */
	public static synchronized void addOwnedPurchase(Purchase p) {
		owned.add(p);
	}

	/** Test hook: the next purchase flow answers paid with p, once; null clears it. */
	public static synchronized void setNextPurchase(Purchase p) {
		nextPurchase = p;
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable, String tag) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * No setup or busy check here; the helper throws IllegalStateException before setup or during
	 * another async call.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		Inventory inv;
		synchronized (IabHelper.class) {
			inv = new Inventory(owned);
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		Purchase p;
		synchronized (IabHelper.class) {
			p = nextPurchase;
			nextPurchase = null;
			if (p != null)
				owned.add(p);
		}
		if (p == null)
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		else
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), p);
	}

	/** The purchase flow finishes inside launchPurchaseFlow, so no result is ever pending here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Never throws here; the helper throws IabException when the consume fails.
	 */
	public void consume(Purchase p) throws IabException {
		release(p);
	}

	public void consumeAsync(Purchase p, OnConsumeFinishedListener listener) {
		release(p);
		listener.onConsumeFinished(p, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + p.getSku()));
	}

	private static synchronized void release(Purchase p) {
		for (Iterator<Purchase> it = owned.iterator(); it.hasNext();)
			if (it.next().getSku().equals(p.getSku()))
				it.remove();
	}
}
