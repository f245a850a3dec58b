/*
 * Runs the phone-sized in-game store screen: it asks the socket backend for the catalog, builds a
 * grid of category buttons in a header and fills a scrolling area with an inflated card for each
 * product of the chosen category. The catalog response is kept in the products map, keyed by
 * product id, and in the categories array, which every layout pass and click handler reads. Items
 * priced in BB are bought through the backend with buyItem. Items in the three real-money
 * categories go through Google Play billing via IabHelper or through the Amazon purchasing
 * service, chosen by BackendConfigs.marketplace(). After a successful BB purchase the catalog is
 * fetched again and the current category is redrawn through the categoryClicked listener, while a
 * shared purchasing flag, cleared by a timer after 1.5 seconds, limits how often a purchase can
 * start.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import clwillingham.socket.io.AckCallback;

import com.amazon.device.iap.PurchasingService;
import com.torreren.android.util.IabHelper;
import com.torreren.android.util.IabResult;
import com.torreren.android.util.Purchase;
import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoomStore_Phone extends Activity {

	RelativeLayout mainLayout;
	RelativeLayout categoryHeader;
	RelativeLayout productArea;
	ScrollView scrollView;
	ProgressDialog LoadingDialog;
	BoomCategoryView currentCat;
	LayoutInflater inflater;
	/**
	 * Set in onCreate and used by the inner listeners and callbacks to reach the live store
	 * screen; it always holds the most recently created instance.
	 */
	public static BoomStore_Phone instance;
	/**
	 * Maps "row-N" to the number of category buttons in header row N; rebuilt on each
	 * LayoutCategories call.
	 */
	JSONObject buttonsPerRow;
	/**
	 * Latest catalog response: storeData is the raw ack array, products maps each product id to
	 * its product object (name, desc, state, price, onSale, productImg, lastPurchaseJTime), and
	 * categories lists category objects whose products arrays hold those ids. Both onCreate and
	 * RefreshStore overwrite all three.
	 */
	JSONArray storeData;
	JSONObject products;
	JSONArray categories;
	/**
	 * Starts an Amazon purchase for the SKU held in the card's tag, adding a suffix chosen by game
	 * type so it matches the SKUs requested in onCreate; the result goes to the IapManager
	 * listener registered there.
	 */
	View.OnClickListener AmazonStorePurchase = new View.OnClickListener() {
		public void onClick(View v) {
			if (!purchasing) {
				
				if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.BeachBingo)
				{
					PurchasingService.purchase((String) v.getTag()+".beachbingo");
				}
				else if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.CharacterBingo)
				{
					PurchasingService.purchase((String) v.getTag()+".characterbingo");
				}
				else if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.DogBingo)
				{
					PurchasingService.purchase((String) v.getTag()+".dogbingo");
				}
				else 
				{
					PurchasingService.purchase((String) v.getTag());
				}
			}
			// block repeated taps for a short moment
			purchasing = true;
			// Each tap starts its own Timer, whose thread clears the flag 1500 ms later.
			Timer t = new Timer();
			t.schedule(new TimerTask() {

				public void run() {
					purchasing = false;
				}
			}, 1500);
		}
	};
	/**
	 * Two-step Google purchase: the backend first creates a transaction for the tagged product id
	 * with payment_source Google, and only on a success ack is the billing flow launched, passing
	 * the returned transaction_id as the developer payload. The result comes back through
	 * onActivityResult and then mPurchaseFinishedListener.
	 */
	View.OnClickListener GoogleStorePurchase = new View.OnClickListener() {

		public void onClick(View v) {
			if (!purchasing) {
				try {
					// Set before emitting so further taps are ignored until either the timer or
					// the ack clears it.
					purchasing = true;
					Timer t = new Timer();
					t.schedule(new TimerTask() {

						public void run() {
							purchasing = false;
						}
					}, 1500);
					Log.i("NewBoom", v.getTag().toString());
					SocketController.socketIO
							.emit("commerceCreateTransaction",
									new JSONObject().put("product_id",
											v.getTag()).put("amount", 1).put(
											"payment_source", "Google").put(
											"productSuffix", ""),
									new AckCallback() {
										@Override
										public void callback(JSONArray data)
												throws JSONException {
											Log.i("IAP", data.toString());
											purchasing = false;
											if (data.getJSONObject(0)
													.getString("status").equals(
															"success")) {
												BoomPlayNGoActivity.instance.storeOpened = true;
												String DeveloperPayload = data
														.getJSONObject(0)
														.getString(
																"transaction_id");
												// Request code 10001 tags this flow's result when
												// onActivityResult hands it to the helper.
												BoomPlayNGoActivity.instance.mHelper.launchPurchaseFlow(
														instance,
														(String) v.getTag(),
														10001,
														mPurchaseFinishedListener,
														DeveloperPayload);

											}
										}
									});
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};
	/**
	 * Guard shared by all three purchase paths; it is reset from Timer threads as well as from
	 * callbacks.
	 */
	private boolean purchasing;

	/**
	 * Builds the fixed view tree (header and scroll view inside MainView, product area inside the
	 * scroll view), shows the loading spinner and requests the catalog; the category header is
	 * only filled once the ack arrives.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boom_bingo);
		instance = this;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.width = BoomPlayNGoActivity.DPtoPixels(320);
		params.height = BoomPlayNGoActivity.DPtoPixels(400);
		// Starts false so the first category click goes through the plain currentCat != v path in
		// categoryClicked.
		refreshStore = false;
		mainLayout = (RelativeLayout) findViewById(R.id.MainView);
		mainLayout.setBackgroundResource(R.drawable.background_gradient);
		mainLayout.setLayoutParams(params);

		this.categoryHeader = new RelativeLayout(
				BoomPlayNGoActivity.instance);
		this.productArea = new RelativeLayout(
				BoomPlayNGoActivity.instance);
		this.scrollView = new ScrollView(instance);
		this.scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		this.mainLayout.addView(this.categoryHeader);
		this.mainLayout.addView(this.scrollView);
		this.scrollView.addView(this.productArea);
		LoadingDialog = new ProgressDialog(this);
		LoadingDialog.setMessage("Fetching Products please wait..");
		LoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		LoadingDialog.show();
		// Marketplace 1 is the Amazon path; its purchase and product-data responses are delivered
		// to IapManager.
		if (BackendConfigs.marketplace() == 1) {
			PurchasingService.registerListener(this, new IapManager());
		}

		// Backend store notifications are shown as a SuccessNotification overlay brought to the
		// front of the store; the work is posted to the UI thread because it adds views.
		SocketController.getInstance().setCustomStoreListener(
				new SocketController.OnStoreNotificationListener() {

					public void ShowMessage(final JSONObject Data) {

						instance.runOnUiThread(new Runnable() {
							public void run() {
								SuccessNotification succNotif = new SuccessNotification(
										instance, BoomPlayNGoActivity
												.DPtoPixels(450), BoomPlayNGoActivity
												.DPtoPixels(450));
								succNotif.LayoutGiftMessage(Data);
								instance.mainLayout.addView(succNotif.mainLayout);
								instance.mainLayout.bringChildToFront(succNotif.mainLayout);
							}
						});

					}
				});

		// The ack fills storeData, products and categories; all view building waits for it.
		try {
			SocketController.socketIO
					.emit("storeGetCatalog",
							new JSONObject().put("gameTypeId",
									BackendConfigs.GameTypeID),
							new AckCallback() {
								@Override
								public void callback(JSONArray data)
										throws JSONException {
									Log.i("NewBoom", data.toString());
									storeData = data;

									// Expected ack shape: data[0].resObj holds products, an object
									// keyed by product id, and categoryArray.
									products = data.getJSONObject(0)
											.getJSONObject("resObj")
											.getJSONObject("products");
									categories = data.getJSONObject(0)
											.getJSONObject("resObj")
											.getJSONArray("categoryArray");
									// For Amazon, each product id in the three real-money
									// categories becomes a SKU with the game-type suffix, so an id
									// in a BeachBingo game gets ".beachbingo" appended, and the
									// whole set is sent for product data.
									if (BackendConfigs.marketplace() == 1) {
										Set<String> skuSet = new HashSet<String>();
										for (int catIndex = 0; catIndex < categories
												.length(); catIndex++) {
											JSONObject cat = categories
													.getJSONObject(catIndex);
											if (cat.optString("categoryName")
													.equals("Boom Bucks")
													|| cat.optString(
															"categoryName")
															.equals("Gifts")
													|| cat.optString(
															"categoryName")
															.equals("Monthly Passes")) {
												for (int productIndex = 0; productIndex < cat
														.optJSONArray("products")
														.length(); productIndex++) {
													Log.i("Products", cat
															.optJSONArray(
																	"products")
															.optString(
																	productIndex));
													if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.BeachBingo)
													{
														skuSet.add(cat
																.optJSONArray("products")
																.optString(productIndex)+".beachbingo");
													}
													else if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.CharacterBingo)
													{
														skuSet.add(cat
																.optJSONArray("products")
																.optString(productIndex)+".characterbingo");
													}
													else if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.DogBingo)
													{
														skuSet.add(cat
																.optJSONArray("products")
																.optString(productIndex)+".dogbingo");
													}
													else
													{
														skuSet
														.add(cat
																.optJSONArray("products")
																.optString(productIndex));
													}
												}
											}
										}
										PurchasingService
												.getProductData(skuSet);
									}
									// The first category's click in LayoutCategories shows the
									// spinner again until its LayoutProducts call finishes.
									LoadingDialog.dismiss();
									// Layout touches views, so it is posted to the UI thread.
									instance.runOnUiThread(new Runnable() {
										public void run() {

											LayoutCategories();
										}
									});

								}
							});
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception ex)
		{
			
		}
	}

	/**
	 * Rebuilds the category header from categories, skipping any category with an empty products
	 * array, and opens the first shown category. It assigns the header id that LayoutProducts
	 * anchors the scroll view to, so it must run before any LayoutProducts call.
	 */
	public void LayoutCategories() {
		
		productArea.setBackgroundColor(Color.WHITE);
		BoomCategoryView firstCategory = null;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);


		this.buttonsPerRow = new JSONObject();
		// Counts categories that have products; only these get buttons.
		int total = 0;
		for (int i = 0; i < this.categories.length(); i++) {
			try {
				if (this.categories.getJSONObject(i).getJSONArray("products")
						.length() > 0) {
					total += 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("NewBoom", this.categories.toString());
		// Three buttons per row: 7 categories give ceil(7 / 3.0) = 3 rows and a header 90 dp high.
		double requiredRows = Math.ceil(total / 3.0f);

		int categoryHeight = (int) (requiredRows * BoomPlayNGoActivity
				.DPtoPixels(30));
		params.height = categoryHeight;

		this.categoryHeader.setLayoutParams(params);
		// Fixed id referenced by the BELOW rule in LayoutProducts.
		this.categoryHeader.setId(70000);
		this.categoryHeader.removeAllViews();
		this.categoryHeader.setBackgroundColor(Color.parseColor("#a5c1c9"));
		// number of buttons per row, at most three
		int index = 0;
		// Splits the count of non-empty categories into rows of at most three, stored as "row-0",
		// "row-1", ... in buttonsPerRow. Example: 7 categories give row-0 = 3, row-1 = 3, row-2 = 1.
		// When the count is zero, no rows are written.
		while (total > 0) {

			total -= 3;
			if (total < 0) {
				total += 3;
				try {
					this.buttonsPerRow.put("row-" + String.valueOf(index), total);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Zeroes total after writing the short last row, which ends the loop.
				total = total - total;
			} else {
				try {
					this.buttonsPerRow.put("row-" + String.valueOf(index), 3);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			index++;
		}
		Log.i("NewBoom", this.buttonsPerRow.toString());
		// r and c are the row and column of the next button; after three buttons c wraps to 0 and
		// r advances, matching the row counts stored above.
		int r = 0;
		int c = 0;
		for (int i = 0; i < this.categories.length(); i++) {
			JSONObject cat;
			try {
				if (this.categories.getJSONObject(i).getJSONArray("products")
						.length() > 0) {
					cat = this.categories.getJSONObject(i);
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					params1.height = BoomPlayNGoActivity.DPtoPixels(26);
					// A single button in its row spans 316 dp starting 2 dp in; fuller rows share
					// 308 dp with 4 dp gaps. In a row of 2 each button is 154 dp wide and the
					// second starts at 2 + 4 + 154 = 160 dp; in a row of 3 each is about 102.7 dp.
					// Division is done on pixel values, so widths are truncated.
					if (this.buttonsPerRow.getInt("row-" + String.valueOf(r)) == 1) {
						params1.width = BoomPlayNGoActivity.DPtoPixels(316)
								/ this.buttonsPerRow
										.getInt("row-" + String.valueOf(r));
						params1.leftMargin = BoomPlayNGoActivity
								.DPtoPixels(2)
								+ (BoomPlayNGoActivity.DPtoPixels(4) * c)
								+ ((BoomPlayNGoActivity.DPtoPixels(316) / this.buttonsPerRow
										.getInt("row-" + String.valueOf(r))) * c);

					} else {
						params1.width = BoomPlayNGoActivity.DPtoPixels(308)
								/ this.buttonsPerRow
										.getInt("row-" + String.valueOf(r));
						params1.leftMargin = BoomPlayNGoActivity
								.DPtoPixels(2)
								+ (BoomPlayNGoActivity.DPtoPixels(4) * c)
								+ ((BoomPlayNGoActivity.DPtoPixels(308) / this.buttonsPerRow
										.getInt("row-" + String.valueOf(r))) * c);

					}
					// Each header row sits 30 dp below the previous one, starting 2 dp from the
					// top, leaving 4 dp between the 26 dp buttons.
					params1.topMargin = BoomPlayNGoActivity.DPtoPixels(2)
							+ (BoomPlayNGoActivity.DPtoPixels(30) * r);

					BoomCategoryView category = new BoomCategoryView(
							BoomStore_Phone.instance);
					category.setGravity(Gravity.CENTER);
					category.setTextColor(Color.WHITE);
					// The button carries its description and product id array, so LayoutProducts
					// needs no further lookup in categories.
					category.categoryDesc = cat.getString("categoryDesc");
					category.categoryProducts = cat.getJSONArray("products");
					category.setLayoutParams(params1);
					category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					category.setBackgroundResource(R.drawable.button_bevel);
					category.setTitle(cat.getString("categoryName"));
					category.setOnClickListener(this.categoryClicked);

					// Only the first non-empty category sets firstCategory. The placeholder in currentCat
					// keeps this from running again. Because the placeholder differs from every
					// real button, the first callOnClick still passes the currentCat != v check in
					// categoryClicked.
					if (this.currentCat == null) {
						this.currentCat = new BoomCategoryView(instance);
						firstCategory = category;
					}
					this.categoryHeader.addView(category);
					c++;
					if (c > 2) {
						c = 0;
						r++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Opens the first category by default. If no category has products, firstCategory stays null and
		// this line throws.
		firstCategory.callOnClick();

	}

	/**
	 * Loads the image whose URL string is stored in the ImageView's tag off the UI thread and sets
	 * it when done; any failure yields a null drawable, which clears the view's image.
	 */
	public class DownloadImageTask extends AsyncTask<ImageView, Void, Drawable> {
		ImageView imageView = null;

		protected Drawable doInBackground(ImageView... imageViews) {
			this.imageView = imageViews[0];
			return download_Image((String) this.imageView.getTag());
		}

		@Override
		protected void onPostExecute(Drawable result) {
			this.imageView.setImageDrawable(result);
		}

		private Drawable download_Image(String url) {

			Drawable drawable = null;
			try {
				drawable = Drawable.createFromStream(
						(InputStream) new URL(url).getContent(), "src name");

			} catch (Exception e) {

			}
			return drawable;
		}

	}

	/**
	 * On Amazon, each resume asks for user data and for product data on a fixed set of currency
	 * SKUs without the game-type suffix; responses go to the IapManager listener.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		if (BackendConfigs.marketplace() == 1) {
			PurchasingService.getUserData();
			Set<String> skuSet = new HashSet<String>();
			skuSet.add("com.torreren.currency.bb200");
			skuSet.add("com.torreren.currency.bb500");
			skuSet.add("com.torreren.currency.bb1000");
			skuSet.add("com.torreren.currency.bb2000");
			skuSet.add("com.torreren.currency.bb4500");
			skuSet.add("com.torreren.currency.bb8750");
			skuSet.add("com.torreren.currency.bb12000");
			PurchasingService.getProductData(skuSet);
			Log.v("NewBoom", "Validating SKUs with Amazon");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Replaces the product area with a description bar and a 120 dp card for each product id of
	 * the category, taking details from products. A card's colour, price text and expiry line come
	 * from the product's state, onSale flag, category and lastPurchaseJTime, and its click action
	 * depends on whether the category is one of the three real-money ones.
	 */
	public void LayoutProducts(BoomCategoryView category) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Anchors the scroll view under the header, relying on the id set in LayoutCategories.
		params.addRule(RelativeLayout.BELOW, this.categoryHeader.getId());

		this.scrollView.setLayoutParams(params);

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		this.productArea.setLayoutParams(frameParams);
		this.productArea.removeAllViews();
		TextView catDesc = new TextView(instance);
		catDesc.setText(category.categoryDesc);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.width = BoomPlayNGoActivity.DPtoPixels(444);
		params1.height = BoomPlayNGoActivity.DPtoPixels(20);

		params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(3);
		params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(3);
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
		catDesc.setLayoutParams(params1);
		catDesc.setGravity(Gravity.CENTER_HORIZONTAL);
		catDesc.setBackgroundColor(Color.DKGRAY);
		this.productArea.addView(catDesc);
		this.inflater = (LayoutInflater) instance.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item = null;
		int r = 0;
		for (int i = 0; i < category.categoryProducts.length(); i++) {
			try {
				// A product id missing from products throws JSONException, which skips only that
				// card; r does not advance, so no gap is left.
				JSONObject product = this.products
						.getJSONObject(category.categoryProducts.getString(i));

				boolean bought = false;
				item = new View(instance);
				item = inflater.inflate(R.layout.store_item_template,
						this.productArea, false);
				// BOUGHT cards turn light green and NEEDPREREQ cards light red; both hide the
				// ProfileName view.
				if (product.getString("state").equals("BOUGHT")) {
					item.findViewById(R.id.RelativeLayout1)
							.setBackgroundColor(0xFFAAFFAA);
					item.findViewById(R.id.ProfileName).setVisibility(
							View.INVISIBLE);
				}
				if (product.getString("state").equals("NEEDPREREQ")) {
					item.findViewById(R.id.RelativeLayout1)
							.setBackgroundColor(0xFFFFAAAA);
					item.findViewById(R.id.ProfileName).setVisibility(
							View.INVISIBLE);
					((TextView) item.findViewById(R.id.state)).setText("PREREQ REQ");
				}

				
				((TextView) item.findViewById(R.id.ProductName))
						.setText(product.getString("productName"));
				((TextView) item.findViewById(R.id.productDesc)).setText(Html
						.fromHtml(product.getString("productDesc")));
				((TextView) item.findViewById(R.id.state)).setText(product
						.getString("state"));

				// On sale, the banner image is loaded from the asset host. Real-money categories
				// show the USD price and hide ItemState; other categories show the original BB
				// price in red on the reduced-price background and the sale price in ItemState.
				if (product.getBoolean("onSale")) {
					((TextView) item.findViewById(R.id.ItemState))
							.setVisibility(View.VISIBLE);
					((ImageView) item.findViewById(R.id.sale_banner))
							.setTag(BackendConfigs.CalAssetName
									+ "/images/common/store/store_sale_banner.png");
					((TextView) item.findViewById(R.id.textView2))
							.setVisibility(View.INVISIBLE);
					if(category.categoryTitle.equalsIgnoreCase("Boom Bucks") || category.categoryTitle.equalsIgnoreCase("Gifts") || category.categoryTitle.equalsIgnoreCase("Monthly Passes"))
					{
						// The one product id named here, in Boom Bucks, shows its price as a whole
						// amount (5 gives "5.00 USD"); every other real-money product shows price
						// minus 0.01 as a float, so 5 gives "4.99 USD".
						if(category.categoryProducts.getString(i).equalsIgnoreCase("com.torreren.dollarslots.1token") && category.categoryTitle.equalsIgnoreCase("Boom Bucks"))
							((TextView) item.findViewById(R.id.Price))
							.setText(product.getLong("price") + ".00 USD");
						else
							((TextView) item.findViewById(R.id.Price))
							.setText(product.getLong("price") - 0.01f + " USD");
						((TextView) item.findViewById(R.id.ItemState)).setVisibility(View.INVISIBLE);
						
					}else
					{
					((TextView) item.findViewById(R.id.Price))
					.setBackgroundResource(R.drawable.sale_price_reduced);
					((TextView) item.findViewById(R.id.Price))
							.setText(BoomPlayNGoActivity
									.AddComas(product
											.getString("originalPrice"))
									+ " BB");
					((TextView) item.findViewById(R.id.ItemState))
							.setText(BoomPlayNGoActivity
									.AddComas(product.getString("price")) + " BB");
					((TextView) item.findViewById(R.id.Price))
					.setTextColor(Color.RED);
			((TextView) item.findViewById(R.id.ItemState)).setTextColor(Color.WHITE);
				}
					new DownloadImageTask().execute((ImageView) item
							.findViewById(R.id.sale_banner));
				} else {
					((TextView) item.findViewById(R.id.ItemState))
							.setVisibility(View.INVISIBLE);
					((TextView) item.findViewById(R.id.textView2))
							.setVisibility(View.INVISIBLE);
					// Same price rules as the sale branch; BB prices get thousands separators from
					// AddComas.
					if(category.categoryTitle.equalsIgnoreCase("Boom Bucks") || category.categoryTitle.equalsIgnoreCase("Gifts") || category.categoryTitle.equalsIgnoreCase("Monthly Passes")) {
						if(category.categoryProducts.getString(i).equalsIgnoreCase("com.torreren.dollarslots.1token") && category.categoryTitle.equalsIgnoreCase("Boom Bucks"))
							((TextView) item.findViewById(R.id.Price))
								.setText(product.getLong("price") + ".00 USD");
						else
							((TextView) item.findViewById(R.id.Price))
								.setText(product.getLong("price") - 0.01f + " USD");
					}
					else
						((TextView) item.findViewById(R.id.Price))
						.setText(BoomPlayNGoActivity.AddComas(product.getString("price")) + " BB");
					
				}
				SimpleDateFormat date_format;
				// A missing or zero lastPurchaseJTime skips all three expiry branches; the time is
				// read as epoch milliseconds and compared with the device clock.
				if (product.optDouble("lastPurchaseJTime", 0.0f) != 0.0
						&& category.categoryTitle.equals("Access Passes")) {
					Date today = new Date();
					double time = product.getDouble("lastPurchaseJTime");
					// Access passes last 24 hours and hours left are floored: a pass bought 10.5
					// hours ago shows "Expires in 13 hours", and with under one hour left nothing
					// is shown.
					double timeLimit = 24 * 60 * 60 * 1000;
					double expiaryDate = time + timeLimit;
					Date newDate = new Date();
					newDate.setTime((long) expiaryDate);
					long diff = newDate.getTime() - today.getTime();
					if ((diff / (60 * 60 * 1000)) > 0) {
						((TextView) item.findViewById(R.id.textView2))
								.setVisibility(View.VISIBLE);
						((TextView) item.findViewById(R.id.textView2))
								.setText("Expires in " + (diff / (60 * 60 * 1000))
										+ " hours");
						item.findViewById(R.id.RelativeLayout1)
								.setBackgroundColor(0xFFAAFFAA);
						item.findViewById(R.id.ProfileName).setVisibility(
								View.INVISIBLE);
					}
				} else if (product.optDouble("lastPurchaseJTime", 0.0f) != 0.0
						&& category.categoryTitle.equals("Monthly Passes")) {
					Date today = new Date();
					double time = product.getDouble("lastPurchaseJTime");
					// 30L keeps the product in long: 30 days is 2,592,000,000 ms, above the int
					// maximum of 2,147,483,647.
					long timeLimit = 30L * 24 * 60 * 60 * 1000;
					long expiaryDate = (long) (timeLimit + time);
					Date newDate = new Date();
					newDate.setTime(expiaryDate);
					long diff = newDate.getTime() - today.getTime();
					// Shows whole days while at least one day remains, then whole hours. Only
					// these two cases set bought, which gives the card the Already Purchased
					// dialog instead of a payment; with under an hour left nothing is shown and
					// the pass gets a purchase listener again.
					if ((diff / (24 * 60 * 60 * 1000)) > 0) {
						bought = true;
						((TextView) item.findViewById(R.id.textView2))
								.setVisibility(View.VISIBLE);
						((TextView) item.findViewById(R.id.textView2))
								.setText("Expires in " + (diff / (24 * 60 * 60 * 1000))
										+ " days");
						item.findViewById(R.id.RelativeLayout1)
								.setBackgroundColor(0xFFAAFFAA);
						item.findViewById(R.id.ProfileName).setVisibility(
								View.INVISIBLE);
					} else if ((diff / (60 * 60 * 1000)) > 0) {
						bought = true;
						((TextView) item.findViewById(R.id.textView2))
								.setVisibility(View.VISIBLE);
						((TextView) item.findViewById(R.id.textView2))
								.setText("Expires in " + (diff / (60 * 60 * 1000))
										+ " hours");
						item.findViewById(R.id.RelativeLayout1)
								.setBackgroundColor(0xFFAAFFAA);
						item.findViewById(R.id.ProfileName).setVisibility(
								View.INVISIBLE);
					}
				} else if (product.optDouble("lastPurchaseJTime", 0.0f) != 0.0
						&& !category.categoryTitle.equals("Boom Bucks")
						&& !category.categoryTitle.equals("Gifts")) {
					Date today = new Date();
					double time = product.getDouble("lastPurchaseJTime");

					double expiaryDate = time;
					Date newDate = new Date();
					newDate.setTime((long) expiaryDate);
					date_format = new SimpleDateFormat("dd/MM/yy");
					((TextView) item.findViewById(R.id.textView2))
							.setVisibility(View.VISIBLE);
					((TextView) item.findViewById(R.id.textView2))
							.setText("Purchased on " + date_format.format(newDate));
					item.findViewById(R.id.RelativeLayout1).setBackgroundColor(
							0xFFAAFFAA);
					item.findViewById(R.id.ProfileName).setVisibility(
							View.INVISIBLE);
				}
				((ImageView) item.findViewById(R.id.productImage))
						.setTag(BackendConfigs.CalAssetName
								+ "/images/common/store/"
								+ product.getString("productImg"));
				new DownloadImageTask().execute((ImageView) item
						.findViewById(R.id.productImage));
				// BB-priced categories: tapping an AVAILABLE card asks for confirmation, then
				// calls buyItem with the product id parsed as an int, so ids in these categories
				// must be numeric.
				if (!category.categoryTitle.equalsIgnoreCase("Boom Bucks")
						&& !category.categoryTitle.equalsIgnoreCase("Gifts")
						&& !category.categoryTitle
								.equalsIgnoreCase("Monthly Passes")) {
					item.setTag(category.categoryProducts.getString(i));
					item.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Reads the state from the card's own text view, which was filled from
							// the product's state above.
							if (((TextView) v.findViewById(R.id.state))
									.getText().toString().equals("AVAILABLE")) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										instance);
								try {
									JSONObject product = BoomStore_Phone.this.products
											.getJSONObject((String) v.getTag());
									alert.setTitle("Purchase Confirmation");
									alert.setMessage("Do you wish to purchase "
											+ product.getString("productName")
											+ " for "
											+ BoomPlayNGoActivity
													.AddComas(product
															.getString("price"))
											+ " BB");

									alert.setPositiveButton("Purchase",
											new AlertDialog.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													buyItem(Integer
															.parseInt((String) v
																	.getTag()));
												}
											});
									alert.setNegativeButton("Cancel", null);
									alert.show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				} else {
					// Real-money cards keep the product id as tag, which the Google and Amazon
					// listeners turn into the SKU. Marketplace 0 uses Google and 1 uses Amazon;
					// any other value leaves the card with no click action.
					item.setTag(category.categoryProducts.getString(i));
					if (!bought) {
						if (BackendConfigs.marketplace() == 0)
							item.setOnClickListener(GoogleStorePurchase);
						else if (BackendConfigs.marketplace() == 1)
							item.setOnClickListener(AmazonStorePurchase);
					} else {
						item.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										instance);
								alert.setTitle("Already Purchased");
								alert.setMessage("Your new balance is: "
										+ BoomPlayNGoActivity
												.AddComas(User.getInstance().balance)
										+ " BB");
								alert.setPositiveButton("Ok", null);
								alert.show();
							}
						});
					}
				}

				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Cards are stacked 135 dp apart below the 35 dp description area: card r starts
				// at 35 + 135 × r dp, so the third card (r = 2) starts at 305 dp.
				params2.width = BoomPlayNGoActivity.DPtoPixels(310);
				params2.height = BoomPlayNGoActivity.DPtoPixels(120);
				params2.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
				params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
				params2.topMargin = BoomPlayNGoActivity.DPtoPixels(35)
						+ ((BoomPlayNGoActivity.DPtoPixels(5) * r) + (BoomPlayNGoActivity
								.DPtoPixels(130) * r));
				item.setLayoutParams(params2);
				this.productArea.addView(item);
				r++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Closes the spinner shown by categoryClicked or RefreshStore.
		LoadingDialog.dismiss();
	}

	/**
	 * Highlights the tapped category, restores the previous one's bevel and lays out its products,
	 * but only when it differs from currentCat. When refreshStore is set, the same steps run once
	 * even for the current category and the flag is cleared; currentCat then equals v, so the
	 * second block is skipped.
	 */
	View.OnClickListener categoryClicked = new View.OnClickListener() {
		public void onClick(final View v) {
			if (refreshStore) {
				LoadingDialog.show();
				if (BoomStore_Phone.this.currentCat != null) {
					BoomStore_Phone.this.currentCat
							.setBackgroundResource(R.drawable.button_bevel);
				}
				v.setBackgroundResource(StyleManager.buttonHightlight);
				BoomStore_Phone.this.currentCat = (BoomCategoryView) v;
				LayoutProducts((BoomCategoryView) v);
				refreshStore = false;
			}
			if (BoomStore_Phone.this.currentCat != v) {
				LoadingDialog.show();
				if (BoomStore_Phone.this.currentCat != null) {
					BoomStore_Phone.this.currentCat
							.setBackgroundResource(R.drawable.button_bevel);
				}
				v.setBackgroundResource(StyleManager.buttonHightlight);
				BoomStore_Phone.this.currentCat = (BoomCategoryView) v;
				LayoutProducts((BoomCategoryView) v);
			}
		}
	};

	/**
	 * Buys a BB-priced product through the backend with storeBuyProduct. On success it may clear
	 * the saved lastBuyAmount preferences, asks the main view controller for fresh user info,
	 * shows the new balance (a dialog on tablets, a toast on phones) and then calls RefreshStore
	 * so states and prices redraw. On failure it shows the backend's msg, and calls made while
	 * purchasing is set do nothing.
	 */
	public void buyItem(int ItemID) {
		
		if(!purchasing)
		{
		try {
			SocketController.socketIO
					.emit("storeBuyProduct",
							new JSONObject().put("productId", ItemID),
							new AckCallback() {
								@Override
								public void callback(final JSONArray data)
										throws JSONException {
									if (data.getJSONObject(0)
											.getString("status")
											.equals("success")) {

										// The check uses currentCat at the time the ack arrives,
										// not at the time of the tap.
										if (BoomStore_Phone.this.currentCat.categoryTitle
												.equalsIgnoreCase("boom bingo upgrades")) {
											SharedPreferences preferences = BoomPlayNGoActivity.instance.getSharedPreferences("lastBuyAmount",MODE_PRIVATE);
											preferences.edit().clear().commit();
										}
										BoomPlayNGoActivity.instance.mainVC
												.GetUserInfo();
										BoomPlayNGoActivity.instance
												.runOnUiThread(new Runnable() {
													public void run() {
														try {
															if (BoomPlayNGoActivity.instance.isTablet) {
																AlertDialog.Builder alert = new AlertDialog.Builder(
																		instance);
																alert.setTitle("Purchase Successful");
																alert.setMessage("Your current balance is: "
																		+ BoomPlayNGoActivity
																				.AddComas(data
																						.getJSONObject(
																								0)
																						.getJSONObject(
																								"resObj")
																						.getString(
																								"currentBalance"))
																		+ "");
																alert.setPositiveButton(
																		"Ok",
																		null);

																alert.show();
															} else {
																Toast toast;
																toast = Toast
																		.makeText(
																				instance,
																				"Your new balance is: "
																						+ BoomPlayNGoActivity
																								.AddComas(data
																										.getJSONObject(
																												0)
																										.getJSONObject(
																												"resObj")
																										.getString(
																												"currentBalance"))
																						+ " BB",
																				2000);
																toast.show();
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
														// Runs after the balance message, on the UI thread,
														// to refetch the catalog and redraw the open
														// category.
														RefreshStore();
													}
												});

									} else {
										instance.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												try {
													if (BoomPlayNGoActivity.instance.isTablet) {
														AlertDialog.Builder alert = new AlertDialog.Builder(
																instance);
														alert.setTitle("Purchase Failed");
														alert.setMessage("Purchase failed: "
																+ data
																		.getJSONObject(
																				0)
																		.getString(
																				"msg")
																+ "");
														alert.setPositiveButton(
																"Ok", null);

														alert.show();
													} else {
														Toast toast;
														toast = Toast
																.makeText(
																		instance,
																		"Purcahse failed: "
																				+ data.getJSONObject(
																						0)
																						.getString(
																								"msg"),
																		2000);
														toast.show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
									}
								}
							});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The guard is set after the request is emitted and cleared 1.5 seconds later by the
		// timer, not by the ack.
		purchasing = true;
		Timer t = new Timer();
		t.schedule(new TimerTask() {

			public void run() {
				purchasing = false;
			}
		}, 1500);
		}

	}

	/**
	 * Set by RefreshStore so the next categoryClicked call redraws currentCat even though it is
	 * already selected.
	 */
	boolean refreshStore;

	/**
	 * Fetches the catalog again like onCreate, but without the Amazon SKU lookup or a header
	 * rebuild, then redraws the current category. It needs currentCat to be set, so
	 * LayoutCategories must have run first.
	 */
	public void RefreshStore() {
		LoadingDialog.show();
		try {
			SocketController.socketIO
					.emit("storeGetCatalog",
							new JSONObject().put("gameTypeId", BackendConfigs.GameTypeID),
							new AckCallback() {
								@Override
								public void callback(JSONArray data)
										throws JSONException {
									Log.i("NewBoom", data.toString());
									storeData = data;

									products = data.getJSONObject(0)
											.getJSONObject("resObj")
											.getJSONObject("products");
									categories = data.getJSONObject(0)
											.getJSONObject("resObj")
											.getJSONArray("categoryArray");
									LoadingDialog.dismiss();

									instance.runOnUiThread(new Runnable() {
										public void run() {
											// Flag first, then the click, so categoryClicked takes
											// its refresh branch.
											refreshStore = true;
											currentCat.callOnClick();
										}
									});

								}
							});
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception ex)
		{
			
		}
	}

	/**
	 * Forwards billing results, such as the flow started with request code 10001, to the main
	 * activity's IabHelper; only results it handles are logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (BoomPlayNGoActivity.instance.mHelper.handleActivityResult(
				requestCode, resultCode, data)) {
			Log.d("IAP", "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Runs when the Google billing flow ends: a successful purchase is consumed right away so the
	 * same product can be bought again, and then the balance held by User is shown. Failures are
	 * only logged.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isSuccess()) {
				BoomPlayNGoActivity.instance.mHelper.consumeAsync(purchase,
						new IabHelper.OnConsumeFinishedListener() {

							@Override
							public void onConsumeFinished(Purchase purchase,
									IabResult result) {
								Log.i("Purchases", "Consumed");
								Log.d("Purchases", "Purchase finished: "
										+ result + ", purchase: " + purchase);
								instance.runOnUiThread(new Runnable() {
									public void run() {
										AlertDialog.Builder alert = new AlertDialog.Builder(
												instance);
										alert.setTitle("Purchase Successful");
										alert.setMessage("Your new balance is: "
												+ BoomPlayNGoActivity
														.AddComas(User
																.getInstance().balance)
												+ " BB");
										alert.setPositiveButton("Ok", null);

										alert.show();
									}
								});
							}
						});
			} else {
				Log.i("Boom", "failed");

			}

		}
	};
}
