/*
 * Runs a tablet store screen that fetches a catalog over a socket, draws category buttons in a
 * header grid, and shows the chosen category's products in a scrolling two-column grid below it.
 * Selecting a category through categoryClicked calls LayoutProducts, which inflates one item per
 * product id and gives it a click handler that depends on its category. Items in the three
 * real-money categories go to the Google or Amazon purchase flow, chosen by
 * BackendConfigs.marketplace(); other items ask for confirmation and call buyItem. After an
 * in-game purchase succeeds, RefreshStore refetches the catalog and re-selects currentCat through
 * the refreshStore flag, so the same category is redrawn with its new states. The shared
 * purchasing flag blocks further purchase starts for 1.5 seconds.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import clwillingham.socket.io.AckCallback;

import com.amazon.device.iap.PurchasingService;
import com.torreren.android.util.IabHelper;
import com.torreren.android.util.IabHelper.OnConsumeFinishedListener;
import com.torreren.android.util.IabResult;
import com.torreren.android.util.Purchase;
import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingo.BackendConfigs.BackendConfigs.GameTypes;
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

public class BoomStore_Tablet extends Activity {
	/**
	 * Set in onCreate; the socket callbacks and listeners reach the activity through it to build
	 * dialogs and post work to the UI thread.
	 */
	public static BoomStore_Tablet instance;
	RelativeLayout mainLayout;
	ProgressDialog LoadingDialog;
	JSONArray storeData;
	/**
	 * Catalog products keyed by product id string; LayoutProducts and the confirmation dialog look
	 * products up here by the ids held in each category's products array.
	 */
	JSONObject products;
	/**
	 * Catalog categoryArray; each entry carries categoryName, categoryDesc and a products array of
	 * ids, and entries with an empty products array get no button.
	 */
	JSONArray categories;
	RelativeLayout productArea;
	RelativeLayout categoryHeader;
	/**
	 * The selected category button; LayoutCategories seeds it with a detached placeholder and
	 * RefreshStore re-clicks it, so it must be set before any refresh runs.
	 */
	BoomCategoryView currentCat;
	ScrollView scrollView;
	LayoutInflater inflater;
	/**
	 * Maps "row-0", "row-1" and so on to the number of category buttons in that row, from one to
	 * three; rebuilt on each LayoutCategories call.
	 */
	JSONObject buttonsPerRow;
	/**
	 * Debounce flag shared by both store click handlers and buyItem; it is set when a purchase
	 * starts and cleared by a Timer 1.5 seconds later.
	 */
	boolean purchasing;
	
	/**
	 * Set by RefreshStore just before it re-clicks currentCat, so categoryClicked redraws that
	 * category even though it is already selected; categoryClicked clears it again.
	 */
	boolean refreshStore;
	
	/**
	 * Real-money click handler for the Amazon marketplace; the view's tag holds the product id,
	 * and the per-game suffix is added so the SKU matches those sent to getProductData in
	 * onCreate.
	 */
	View.OnClickListener AmazonStorePurchase = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!purchasing) {
				// launch Amazon Puchase request
				if (BoomPlayNGoActivity.instance.gameType == GameTypes.BeachBingo) {
					PurchasingService.purchase((String) v.getTag() + ".beachbingo");
				} else if (BoomPlayNGoActivity.instance.gameType == GameTypes.CharacterBingo) {
					PurchasingService.purchase((String) v.getTag() + ".characterbingo");
				} else if (BoomPlayNGoActivity.instance.gameType == GameTypes.DogBingo) {
					PurchasingService.purchase((String) v.getTag() + ".dogbingo");
				} else {
					PurchasingService.purchase((String) v.getTag());
				}
			}
			// The flag is set and a reset is scheduled on every click, so a click inside the 1.5
			// second window starts nothing but still schedules another reset.
			purchasing = true;
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					// allow purchases again after 1.5 seconds
					purchasing = false;
				}
			},1500);
		}
	};
	
	/**
	 * Real-money click handler for Google Play: it first asks the server to create a transaction
	 * for one unit of the product, and only on a success status starts the billing flow, passing
	 * the returned transaction_id as developer payload and 10001 as the request code that
	 * onActivityResult hands back to mHelper.
	 */
	View.OnClickListener GoogleStorePurchase = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!purchasing) {
				try {
					Log.i("NewBoom",v.getTag().toString());
					SocketController.socketIO.emit("commerceCreateTransaction",new JSONObject().put("product_id", v.getTag()).put("amount", 1).put("payment_source", "Google").put("productSuffix", ""), new AckCallback() {
						@Override
						public void callback(JSONArray data) throws JSONException {
							Log.i("IAP",data.toString());
							if (data.getJSONObject(0).getString("status").equals("success")) {
								BoomPlayNGoActivity.instance.storeOpened = true;
								String DeveloperPayload = data.getJSONObject(0).getString("transaction_id");
								BoomPlayNGoActivity.mHelper.launchPurchaseFlow(BoomStore_Tablet.instance, (String)v.getTag(), 10001,mPurchaseFinishedListener, DeveloperPayload);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			purchasing = true;
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					// allow purchases again after 1.5 seconds
					purchasing = false;
				}
			},1500);
		}
	};
	
	/**
	 * Completes a Google purchase: on success the purchase is consumed so the same product can be
	 * bought again, and once consumption reports back, a dialog on the UI thread shows the user's
	 * balance; a failed result is only logged.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) 
		{
			if (result.isSuccess()) {
				 BoomPlayNGoActivity.mHelper.consumeAsync(purchase,new OnConsumeFinishedListener() {
					// The dialog is shown whatever result the consume step reports; the result
					// only reaches the log.
					public void onConsumeFinished(Purchase purchase,IabResult result) {
						Log.i("Purchases","Consumed");
						Log.d("Purchases", "Purchase finished: " + result + ", purchase: " + purchase);
						instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder alert = new AlertDialog.Builder(instance);
								alert.setTitle("Purchase Successful");
								alert.setMessage("Your new balance is: "+BoomPlayNGoActivity.AddComas(User.getInstance().balance)+" BB");
								alert.setPositiveButton("Ok", null);
								alert.show();
							}
						});
					}
				});  

			} else {
				
				Log.i("Boom","failed");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is sized to 650 by 400 dp through DPtoPixels and starts on a gradient, which
		// LayoutCategories later replaces with white.
		setContentView(R.layout.activity_boom_bingo);
		instance = this;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		purchasing = false;
		params.width = BoomPlayNGoActivity.DPtoPixels(650);
		params.height = BoomPlayNGoActivity.DPtoPixels(400);
		
		refreshStore = false;
		
		mainLayout = (RelativeLayout) findViewById(R.id.MainView);
		mainLayout.setBackgroundResource(R.drawable.background_gradient);
		mainLayout.setLayoutParams(params);
		// The header holds the category buttons, and the scroll view wraps productArea, which
		// holds the product items; both are built in code rather than from the layout file.
		categoryHeader = new RelativeLayout(BoomPlayNGoActivity.instance);
		productArea = new RelativeLayout(BoomPlayNGoActivity.instance);
		scrollView = new ScrollView(instance);
		scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		mainLayout.addView(categoryHeader);
		mainLayout.addView(scrollView);
		scrollView.addView(productArea);
		// The spinner stays up until the catalog arrives; LayoutProducts also shows and dismisses
		// it around every product layout.
		LoadingDialog = new ProgressDialog(this);
		LoadingDialog.setMessage("Fetching Products please wait..");
		LoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		LoadingDialog.show();
		
		// Store notifications pushed by the server arrive off the UI thread; each one becomes a
		// SuccessNotification overlay, laid out from the message data and placed on top of the
		// store layout.
		SocketController.getInstance().setCustomStoreListener(new SocketController.OnStoreNotificationListener() {
			@Override
			public void ShowMessage(final JSONObject Data) {
				instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SuccessNotification succNotif = new SuccessNotification(instance,BoomPlayNGoActivity.DPtoPixels(450),BoomPlayNGoActivity.DPtoPixels(450));
						succNotif.LayoutGiftMessage(Data);
						instance.mainLayout.addView(succNotif.mainLayout);
						instance.mainLayout.bringChildToFront(succNotif.mainLayout);
					}
				});
			}
		});


		try	{
			// The callback runs on the socket thread, so the layout step is posted to the UI thread.
			SocketController.socketIO.emit("storeGetCatalog", new JSONObject().put("gameTypeId", BackendConfigs.GameTypeID), new AckCallback() {
				@Override
				public void callback(JSONArray data) throws JSONException {
					Log.i("NewBoom",data.toString());
					storeData = data;
					// The reply's first element carries resObj, whose products object and
					// categoryArray fill the fields that the layout methods read.
					products = data.getJSONObject(0).getJSONObject("resObj").getJSONObject("products");
					categories = data.getJSONObject(0).getJSONObject("resObj").getJSONArray("categoryArray");
					// Marketplace 1 is Amazon, the same value that selects AmazonStorePurchase in
					// LayoutProducts. Only the three real-money categories contribute SKUs, each
					// with the per-game suffix that AmazonStorePurchase also appends, and the set
					// drops ids shared across categories.
					if (BackendConfigs.marketplace() == 1) {
						Set<String> skuSet = new HashSet<String>();
						for (int i = 0; i < categories.length(); i ++) {
							JSONObject cat = categories.getJSONObject(i);
							if (cat.optString("categoryName").equals("Boom Bucks") || cat.optString("categoryName").equals("Gifts") || cat.optString("categoryName").equals("Monthly Passes") ) {
								for (int p = 0; p < cat.optJSONArray("products").length();p++) {
									Log.i("Products",cat.optJSONArray("products").optString(p));
									// Amazon SKUs carry a per-game suffix
									if (BoomPlayNGoActivity.instance.gameType == GameTypes.BeachBingo) {
										skuSet.add(cat.optJSONArray("products").optString(p)+".beachbingo");
									} else if (BoomPlayNGoActivity.instance.gameType == GameTypes.CharacterBingo) {
										skuSet.add(cat.optJSONArray("products").optString(p)+".characterbingo");
									} else if (BoomPlayNGoActivity.instance.gameType == GameTypes.DogBingo) {
										skuSet.add(cat.optJSONArray("products").optString(p)+".dogbingo");
									} else {
										skuSet.add(cat.optJSONArray("products").optString(p));
									}
								}
							}
						}
						PurchasingService.getProductData(skuSet);
					}
					LoadingDialog.dismiss();
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LayoutCategories();
						}
					});
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the category header as a grid of at most three buttons per row, then selects the
	 * first non-empty category, which lays out its products; it must run on the UI thread after
	 * categories is loaded.
	 */
	public void LayoutCategories() {
		mainLayout.setBackgroundColor(Color.WHITE);
		BoomCategoryView firstCategory = null;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonsPerRow = new JSONObject();
		int total = 0;
		// Counts the categories that have products; only these get buttons, and the count drives
		// both the header height and the row split.
		for (int i = 0; i < categories.length(); i ++) {
			try {
				if (categories.getJSONObject(i).getJSONArray("products").length() > 0) {
					total++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("NewBoom",categories.toString());
		
		// One 30 dp band per row of three buttons: 7 buttons give ceil(7/3) = 3 rows, so the
		// header is 90 dp tall.
		params.height = (int)(Math.ceil(((float)total/3.0f))*BoomPlayNGoActivity.DPtoPixels(30));
		categoryHeader.setLayoutParams(params);
		// Fixed id so LayoutProducts can place the scroll view BELOW the header.
		categoryHeader.setId(70000);
		categoryHeader.removeAllViews();
		categoryHeader.setBackgroundColor(Color.parseColor("#a5c1c9"));
		// number of category buttons in each row, at most three per row
		int index = 0;
		// Splits the count into rows of three, with the remainder in the last row. For total 7:
		// 7-3=4 stores row-0=3; 4-3=1 stores row-1=3; 1-3=-2 is negative, so 3 is added back,
		// row-2=1 is stored and total drops to 0, ending the loop. A count of 6 ends at exactly 0
		// after two full rows.
		while (total > 0) {
			total = total - 3;
			if (total < 0) {
				total += 3;
				try {
					buttonsPerRow.put("row-" + String.valueOf(index), total);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				total = total - total;
			} else {
				try {
					buttonsPerRow.put("row-" + String.valueOf(index), 3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			index++;
		}
		
		
		Log.i("NewBoom", buttonsPerRow.toString());
		int r = 0;
		int c = 0;
		// Places buttons left to right and moves to the next row after the third; skipped
		// categories advance neither c nor r, so positions match the buttonsPerRow split.
		for (int i = 0; i < categories.length(); i ++) {
			try {
				if (categories.getJSONObject(i).getJSONArray("products").length() > 0) {
					JSONObject cat = categories.getJSONObject(i);
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					params1.height = BoomPlayNGoActivity.DPtoPixels(26);
					// A lone button spans 646 dp; otherwise 638 dp is shared, leaving room for the
					// 4 dp gaps. With three buttons each is 638/3 wide, and the button in column c
					// starts at 2 + 4·c + (638/3)·c, so column 2 sits at about 435 dp.
					if (buttonsPerRow.getInt("row-" + String.valueOf(r)) == 1) {
						params1.width = BoomPlayNGoActivity.DPtoPixels(646)/buttonsPerRow.getInt("row-" + String.valueOf(r));
						params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(2) + BoomPlayNGoActivity.DPtoPixels(4)*c + (BoomPlayNGoActivity.DPtoPixels(646)/buttonsPerRow.getInt("row-" + String.valueOf(r)))*c;
					} else {
						params1.width = BoomPlayNGoActivity.DPtoPixels(638)/buttonsPerRow.getInt("row-" + String.valueOf(r));
						params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(2) + BoomPlayNGoActivity.DPtoPixels(4)*c + (BoomPlayNGoActivity.DPtoPixels(638)/buttonsPerRow.getInt("row-" + String.valueOf(r)))*c;
					}
					// Rows are 30 dp apart, matching the per-row header height, with a 2 dp inset.
					params1.topMargin = BoomPlayNGoActivity.DPtoPixels(2) + BoomPlayNGoActivity.DPtoPixels(30)*r;
					BoomCategoryView category = new BoomCategoryView(instance);
					category.setGravity(Gravity.CENTER);
					category.setTextColor(Color.WHITE);
					category.categoryDesc = cat.getString("categoryDesc");
					category.categoryProducts = cat.getJSONArray("products");
					category.setLayoutParams(params1);
					category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					category.setBackgroundResource(R.drawable.button_bevel);
					category.setTitle(cat.getString("categoryName"));
					category.setOnClickListener(categoryClicked);
					// Only the first non-empty category is remembered in firstCategory, to be selected
					// below. currentCat becomes a placeholder view, so the first click sees
					// currentCat != v and lays out the products.
					if (currentCat == null) {
						currentCat = new BoomCategoryView(instance);
						firstCategory = category;
					}
					categoryHeader.addView(category);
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
		// Throws if no category has products, because firstCategory is then still null.
		firstCategory.callOnClick();
	}

	/**
	 * Selects a category and redraws its products. The first block handles a forced redraw from
	 * RefreshStore and leaves currentCat equal to v, so the second block, which handles a change
	 * of selection, is skipped in that case; clicking the already selected category otherwise does
	 * nothing.
	 */
	OnClickListener categoryClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (refreshStore) {
				LoadingDialog.show();
				if (currentCat != null) {
					currentCat.setBackgroundResource(R.drawable.button_bevel);
				}
				// The old button returns to the bevel and the new one gets the highlight before
				// currentCat moves.
				v.setBackgroundResource(StyleManager.buttonHightlight);
				currentCat = (BoomCategoryView)v;
				LayoutProducts((BoomCategoryView)v);
				refreshStore = false;
			}
			
			if (currentCat != v) {
				LoadingDialog.show();
				if (currentCat != null) {
					currentCat.setBackgroundResource(R.drawable.button_bevel);
				}
				v.setBackgroundResource(StyleManager.buttonHightlight);
				currentCat = (BoomCategoryView)v;
				LayoutProducts((BoomCategoryView)v);
			} 

		}
	};


	protected void onResume() {
		super.onResume();
		if (BackendConfigs.marketplace() == 1) {
		
			
		}
	};

	protected void onPause() {
		super.onPause();
		
	}; 



	/**
	 * Rebuilds productArea for one category: a description bar at the top and a two-column grid of
	 * inflated store items. Each item is filled from its catalog entry and gets a price text,
	 * purchase-state marks and a click handler, with images fetched in the background; the loading
	 * dialog is dismissed at the end.
	 */
	public void LayoutProducts(final BoomCategoryView category) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Relies on the header id set in LayoutCategories.
		params.addRule(RelativeLayout.BELOW,categoryHeader.getId());
		scrollView.setLayoutParams(params);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		productArea.setLayoutParams(frameParams);
		productArea.removeAllViews();
		TextView catDesc = new TextView(instance);
		catDesc.setText(category.categoryDesc);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params1.width = BoomPlayNGoActivity.DPtoPixels(644);
		params1.height = BoomPlayNGoActivity.DPtoPixels(20);
		params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(3);
		params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(3);
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
		catDesc.setLayoutParams(params1);
		catDesc.setGravity(Gravity.CENTER_HORIZONTAL);
		catDesc.setBackgroundColor(Color.DKGRAY);
		catDesc.setTextColor(Color.WHITE);
		
		inflater = (LayoutInflater) instance.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int r = 0;
		int c = 0;
		for (int i = 0; i < category.categoryProducts.length();i++) {
			View item;
			boolean bought = false;
			try {
				// Category entries are product ids looked up in the products map; a missing id or
				// field throws JSONException, and that item is skipped without advancing the grid
				// position.
				JSONObject product = products.getJSONObject(category.categoryProducts.getString(i));
				item = new View(instance);
				item = inflater.inflate(R.layout.store_item_template, productArea,false);
				// BOUGHT and NEEDPREREQ items get a green or red background and hide ProfileName.
				if (product.getString("state").equals("BOUGHT")) {
					item.findViewById(R.id.RelativeLayout1).setBackgroundColor(0xFFAAFFAA);
					item.findViewById(R.id.ProfileName).setVisibility(View.INVISIBLE);
				}
				if (product.getString("state").equals("NEEDPREREQ")) {
					item.findViewById(R.id.RelativeLayout1).setBackgroundColor(0xFFFFAAAA);
					item.findViewById(R.id.ProfileName).setVisibility(View.INVISIBLE);
					((TextView)item.findViewById(R.id.state)).setText("PREREQ REQ");
				}

				((TextView)item.findViewById(R.id.ProductName)).setText(product.getString("productName"));
				((TextView)item.findViewById(R.id.productDesc)).setText(Html.fromHtml(product.getString("productDesc")));
				((TextView)item.findViewById(R.id.state)).setText(product.getString("state"));
				if (product.getBoolean("onSale")) {
					((TextView)item.findViewById(R.id.ItemState)).setVisibility(View.VISIBLE);
					((ImageView)item.findViewById(R.id.sale_banner)).setTag(BackendConfigs.CalAssetName + "/images/common/store/store_sale_banner.png");
					((TextView)item.findViewById(R.id.textView2)).setVisibility(View.INVISIBLE);
					// Real-money categories show USD: the price is read as a whole number and 0.01
					// is subtracted, so a price of 5 shows "4.99 USD". Only the 1token product in
					// Boom Bucks shows the whole price, so 1 shows as "1.00 USD". Other categories
					// show the original price in red next to the sale price in BB.
					if (category.categoryTitle.equalsIgnoreCase("Boom Bucks") || category.categoryTitle.equalsIgnoreCase("Gifts") || category.categoryTitle.equalsIgnoreCase("Monthly Passes")) {
						if (category.categoryProducts.getString(i).equalsIgnoreCase("com.torreren.dollarslots.1token") && category.categoryTitle.equalsIgnoreCase("Boom Bucks")) {
							((TextView)item.findViewById(R.id.Price)).setText(product.getLong("price")+".00 USD");
						} else {
							((TextView)item.findViewById(R.id.Price)).setText((product.getLong("price")-0.01f)+" USD");
						}
						((TextView)item.findViewById(R.id.ItemState)).setVisibility(View.INVISIBLE);
					}
					else {
						((TextView)item.findViewById(R.id.Price)).setBackgroundResource(R.drawable.sale_price_reduced);
						((TextView)item.findViewById(R.id.Price)).setText(BoomPlayNGoActivity.AddComas(product.getString("originalPrice"))+" BB");
						((TextView)item.findViewById(R.id.ItemState)).setText(BoomPlayNGoActivity.AddComas(product.getString("price"))+" BB");
						((TextView)item.findViewById(R.id.Price)).setTextColor(Color.RED);
						((TextView)item.findViewById(R.id.ItemState)).setTextColor(Color.WHITE);
					}
					new DownloadImageTask().execute((ImageView)item.findViewById(R.id.sale_banner));
				} else {
					((TextView)item.findViewById(R.id.ItemState)).setVisibility(View.INVISIBLE);
					((TextView)item.findViewById(R.id.textView2)).setVisibility(View.INVISIBLE);
					// Same USD rule as the sale branch; items outside the real-money categories
					// show their price in BB.
					if (category.categoryTitle.equalsIgnoreCase("Boom Bucks") || category.categoryTitle.equalsIgnoreCase("Gifts") || category.categoryTitle.equalsIgnoreCase("Monthly Passes")) {
						if (category.categoryProducts.getString(i).equalsIgnoreCase("com.torreren.dollarslots.1token") && category.categoryTitle.equalsIgnoreCase("Boom Bucks")) {
							((TextView)item.findViewById(R.id.Price)).setText(product.getLong("price")+".00 USD");
						} else {
							((TextView)item.findViewById(R.id.Price)).setText((product.getLong("price")-0.01f)+" USD");
						}
					} else {
						((TextView)item.findViewById(R.id.Price)).setText(BoomPlayNGoActivity.AddComas(product.getString("price"))+" BB");
					}
				}
				// Access Passes expire 24 hours after lastPurchaseJTime, a millisecond timestamp.
				// Remaining hours are truncated: a pass bought 5.5 hours ago has 18.5 hours left
				// and shows "Expires in 18 hours", while under one hour left or a past expiry
				// shows nothing.
				if (product.optDouble("lastPurchaseJTime",0) != 0 && category.categoryTitle.equals("Access Passes")){
					Date today = new Date();
					double time = product.getDouble("lastPurchaseJTime");
					double timeLimit = 24 * 60 * 60 * 1000;
					double expiaryDate = time + timeLimit;
					Date newDate = new Date();
					newDate.setTime((long)(expiaryDate));
					long diff = newDate.getTime() - today.getTime();
					long hours = (long) (diff/(60 * 60 * 1000));
					if (hours > 0){
						((TextView)item.findViewById(R.id.textView2)).setVisibility(View.VISIBLE);
						((TextView)item.findViewById(R.id.textView2)).setText("Expires in " + String.valueOf(hours) + " hours");
						item.findViewById(R.id.RelativeLayout1).setBackgroundColor(0xFFAAFFAA);
						item.findViewById(R.id.ProfileName).setVisibility(View.INVISIBLE);
					}
				} else if (product.optDouble("lastPurchaseJTime",0) != 0 && category.categoryTitle.equals("Monthly Passes")){
					Date today = new Date();
					double time = product.getDouble("lastPurchaseJTime");
					double expiaryDate = time; 
					Date newDate = new Date();
					long timeLimit = 30l * 24l * 60l * 60l * 1000l;
					expiaryDate += timeLimit;
					newDate.setTime((long)(expiaryDate));
					long diff = newDate.getTime() - today.getTime();
					
					long days = (long) (diff/(24l * 60l * 60l * 1000l));
					if (days > 0){
						bought = true;
						((TextView)item.findViewById(R.id.textView2)).setVisibility(View.VISIBLE);
						((TextView)item.findViewById(R.id.textView2)).setText("Expires in " + String.valueOf(days) + " days");
						item.findViewById(R.id.RelativeLayout1).setBackgroundColor(0xFFAAFFAA);
						item.findViewById(R.id.ProfileName).setVisibility(View.INVISIBLE);
					} else if ((diff / (60l * 60l * 1000l)) > 0) {
						bought = true;
						((TextView)item.findViewById(R.id.textView2)).setVisibility(View.VISIBLE);
						((TextView)item.findViewById(R.id.textView2)).setText("Expires in " + String.valueOf(diff / (60l * 60l * 1000l)  ) + " hours");
						item.findViewById(R.id.RelativeLayout1).setBackgroundColor(0xFFAAFFAA);
						item.findViewById(R.id.ProfileName).setVisibility(View.INVISIBLE);
					}
					
				} else if (product.optDouble("lastPurchaseJTime",0) != 0 && !category.categoryTitle.equals("Boom Bucks") && !category.categoryTitle.equals("Gifts")) {
					Date today = new Date();
					double time = product.getDouble("lastPurchaseJTime");
					double expiaryDate = time;
					Date newDate = new Date();
					newDate.setTime((long)(expiaryDate));
					SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yy");
					((TextView)item.findViewById(R.id.textView2)).setVisibility(View.VISIBLE);
					((TextView)item.findViewById(R.id.textView2)).setText("Purchased on " + date_format.format(newDate));
					item.findViewById(R.id.RelativeLayout1).setBackgroundColor(0xFFAAFFAA);
					item.findViewById(R.id.ProfileName).setVisibility(View.INVISIBLE);
				}
				
				((ImageView)item.findViewById(R.id.productImage)).setTag(BackendConfigs.CalAssetName + "/images/common/store/"+product.getString("productImg"));
				new DownloadImageTask().execute((ImageView)item.findViewById(R.id.productImage));

				// Real-money items keep the product id as their tag for the store handlers;
				// marketplace 0 uses Google and 1 uses Amazon, and any other value leaves the item
				// without a handler.
				if (category.categoryTitle.equalsIgnoreCase("Boom Bucks") || category.categoryTitle.equalsIgnoreCase("Gifts") || category.categoryTitle.equalsIgnoreCase("Monthly Passes")) {
					item.setTag(category.categoryProducts.getString(i));
					if (!bought) {
						if (BackendConfigs.marketplace() == 0) {
							item.setOnClickListener(GoogleStorePurchase);
						} else if (BackendConfigs.marketplace() == 1) {
							item.setOnClickListener(AmazonStorePurchase);
						}
					} else {
						item.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder alert = new AlertDialog.Builder(instance);
								alert.setTitle("Already Purchased");
								alert.setMessage("Your new balance is: "+BoomPlayNGoActivity.AddComas(User.getInstance().balance)+" BB");
								alert.setPositiveButton("Ok", null);
								alert.show();
							}
						});
					}
				} else {
					item.setTag(category.categoryProducts.getString(i));
					// In-game items open a confirmation only while their state text reads
					// AVAILABLE; buyItem parses the tag as an int, so these product ids must be
					// numeric strings.
					item.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView TV;
							if ((TV=(TextView)v.findViewById(R.id.state)).getText().toString().equals("AVAILABLE")) { 
								AlertDialog.Builder alert = new AlertDialog.Builder(instance);
								try {
									JSONObject product = products.getJSONObject((String) v.getTag());
									alert.setTitle("Purchase Confirmation");
									alert.setMessage("Do you wish to purchase "+product.getString("productName")+" for "+BoomPlayNGoActivity.AddComas(product.getString("price"))+" BB");

									alert.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											buyItem(Integer.parseInt((String) v.getTag()));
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
				}
				// Two columns: each item is 315 dp wide and 120 dp tall, and column 1 starts at 5
				// + 10 + 315 = 330 dp. Rows start 35 dp down and are 135 dp apart, leaving the top
				// band for the description bar.
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params2.width = ((BoomPlayNGoActivity.DPtoPixels(630)/2));
				params2.height = BoomPlayNGoActivity.DPtoPixels(120);
				params2.leftMargin = BoomPlayNGoActivity.DPtoPixels(5) + BoomPlayNGoActivity.DPtoPixels(10)*c+(BoomPlayNGoActivity.DPtoPixels(630)/2)*c;
				params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
				params2.topMargin = BoomPlayNGoActivity.DPtoPixels(35) + (BoomPlayNGoActivity.DPtoPixels(5)*r) + (BoomPlayNGoActivity.DPtoPixels(130)*r);
				item.setLayoutParams(params2);
				item.setBackgroundColor(Color.GRAY);
				productArea.addView(item);
				c++;
				if (c > 1) {
					r++;
					c=0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Added last so the description bar, 10 dp from the top, draws above the items.
		productArea.addView(catDesc);
		LoadingDialog.dismiss();
	}

	/**
	 * Buys an in-game product by numeric id through the storeBuyProduct socket call. On success it
	 * clears the lastBuyAmount preferences for the upgrades category, asks the main controller to
	 * refetch user info, reports the server's currentBalance and refreshes the store; on failure
	 * it shows the server's msg. Tablets get a dialog and other devices a toast.
	 */
	public void buyItem(int ItemID) {
		if (!purchasing) {
			try {
				SocketController.socketIO.emit("storeBuyProduct", new JSONObject().put("productId", ItemID), new AckCallback() {
					@Override
					public void callback(final JSONArray data) throws JSONException {
						if (data.getJSONObject(0).getString("status").equals("success")) {
							// clear the stored last buy amount after an upgrade purchase
							if (currentCat.categoryTitle.equalsIgnoreCase("boom bingo upgrades")) {
								SharedPreferences preferences = BoomPlayNGoActivity.instance.getSharedPreferences("lastBuyAmount",0);
								preferences.edit().clear().commit();
							}
							
							// refresh user info
							BoomPlayNGoActivity.instance.mainVC.GetUserInfo();
							
							
							BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if (BoomPlayNGoActivity.instance.isTablet) {
											AlertDialog.Builder alert = new AlertDialog.Builder(instance);
											alert.setTitle("Purchase Successful");
											alert.setMessage("Your current balance is: "+BoomPlayNGoActivity.AddComas(data.getJSONObject(0).getJSONObject("resObj").getString("currentBalance")));
											alert.setPositiveButton("Ok", null);
											alert.show();
										} else {
											Toast toast = Toast.makeText(instance,"Your new balance is: "+BoomPlayNGoActivity.AddComas(data.getJSONObject(0).getJSONObject("resObj").getString("currentBalance"))+" BB",2000);
											toast.show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									RefreshStore();
								}
							});

						
						} else {
							instance.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if (BoomPlayNGoActivity.instance.isTablet) {
											AlertDialog.Builder alert = new AlertDialog.Builder(instance);
											alert.setTitle("Purchase Failed");
											alert.setMessage("Purchase failed: "+data.getJSONObject(0).getString("msg"));
											alert.setPositiveButton("Ok", null);
											alert.show();
										} else {
											Toast toast = Toast.makeText(instance,"Purcahse failed: "+data.getJSONObject(0).getString("msg"),2000);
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
			// Unlike the click handlers, buyItem sets the flag only when a purchase was actually
			// started.
			purchasing = true;
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					// allow purchases again after 1.5 seconds
					purchasing = false;
				}
			},1500);
		}
	}
	
	/**
	 * Refetches the catalog and redraws the selected category with updated states, setting
	 * refreshStore before the re-click so categoryClicked lays out products even though currentCat
	 * is already v. The header is not rebuilt, so the buttons keep the product lists captured by
	 * the last LayoutCategories call.
	 */
	public void RefreshStore() {
		LoadingDialog.show();
		try	{
			SocketController.socketIO.emit("storeGetCatalog", new JSONObject().put("gameTypeId", BackendConfigs.GameTypeID), new AckCallback() {
				@Override
				public void callback(JSONArray data) throws JSONException {
					Log.i("NewBoom",data.toString());
					storeData = data;
					products = data.getJSONObject(0).getJSONObject("resObj").getJSONObject("products");
					categories = data.getJSONObject(0).getJSONObject("resObj").getJSONArray("categoryArray");
					LoadingDialog.dismiss();
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshStore = true;
							currentCat.callOnClick();
						}
					});
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

	}
	/**
	 * Loads one ImageView's picture from the URL stored in its tag: the download runs off the UI
	 * thread and the drawable is set in onPostExecute. Any failure yields null, which clears the
	 * image.
	 */
	public class DownloadImageTask extends AsyncTask<ImageView,Void,Drawable> {
		ImageView imageView = null;

		@Override
		protected Drawable doInBackground(ImageView... imageViews) {
			// The view is kept in a field because onPostExecute receives only the drawable.
			this.imageView = imageViews[0];
			return download_Image((String)imageView.getTag());
		}

		@Override
		protected void onPostExecute(Drawable result) {
			imageView.setImageDrawable(result);
		}

		private Drawable download_Image(String url) {
			Drawable drawable = null;

			try {
				drawable = Drawable.createFromStream(
						(InputStream)new URL(url).getContent(), "src name");

			}
			catch (Exception e) {
			}
			return drawable;
		}
	}

	/**
	 * Hands results to mHelper so the Google flow started with request code 10001 can finish and
	 * call mPurchaseFinishedListener; other results get no handling here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (BoomPlayNGoActivity.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d("IAP", "onActivityResult handled by IABUtil.");
		}
	}
}
