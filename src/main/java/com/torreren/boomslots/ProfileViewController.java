/*
 * Shows the player's profile screen as an Activity with a two-row tab strip over one scrolling
 * content area, and rebuilds that content each time a tab is chosen. Data arrives through socket
 * acknowledgements: the profile request fills badge, stats and inventory data and then builds the
 * tab strip, which opens the Progress tab; the balance request fills balanceHistory and then draws
 * a dated ledger. Each acknowledgement posts its view work with runOnUiThread. The tabs share
 * currentCat to track the selected tab, and the Profile tab's form fields feed the save request.
 * Item images load off the UI thread through DownloadImageTask, which takes each URL from the
 * view's tag.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.ChatController;
import com.torreren.boombingolib.SocketController;
import com.torreren.boomslots.InventoryPopUpView.OnRefresh;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the profile tabs; onCreate builds the fixed containers, and the request
 * callbacks and tab listeners fill them later.
 */
public class ProfileViewController extends Activity {
	/**
	 * Set to this in onCreate and used as the Context for views, dialogs and runOnUiThread inside
	 * anonymous listeners and socket callbacks, where this would name the inner object instead.
	 */
	ProfileViewController instance;
	RelativeLayout mainLayout;
	
	/**
	 * The tab TextView shown as selected; each tab listener resets the previous one's background
	 * and stores itself here, and both refresh paths re-run its click listener to redraw the same
	 * tab.
	 */
	TextView currentCat;
	/**
	 * Two-row tab strip, 80 high before DPtoPixels scaling; its id is the anchor that the scroll
	 * view and headerInfo are placed BELOW.
	 */
	RelativeLayout buttonHeader;
	/**
	 * Column-title row used only by LayoutBalanceHistory; every tab listener empties it so the
	 * titles do not stay over other tabs.
	 */
	RelativeLayout headerInfo;
	/**
	 * Only child of scrollView; each tab clears it with removeAllViews and fills it again.
	 */
	RelativeLayout contentLayout;
	ScrollView scrollView;
	
	//account variables
	EditText firstNameInput;
	/**
	 * Like firstNameInput, these inputs are replaced each time LayoutProfile runs and are read by
	 * SetAccountDetails, so a save reads whichever form was built last.
	 */
	EditText lastNameInput;
	EditText screenNameInput;
	EditText bioInput;
	/**
	 * passInput holds the new password and newPassInput its confirmation; SetAccountDetails sends
	 * a password only when their texts are equal.
	 */
	EditText passInput;
	EditText newPassInput;
	/**
	 * Its checked state is sent as newsletterOptedIn.
	 */
	CheckBox newsletter;
	
	/**
	 * Activity array from the last userGetBalanceHistory acknowledgement; null until that arrives,
	 * and LayoutBalanceHistory loops over it, so the layout is started only from that callback.
	 */
	JSONArray balanceHistory;
	
	/**
	 * Window size before DPtoPixels scaling, fixed in onCreate at 460 by 400 on tablets and 320 by
	 * 400 otherwise; most layouts take fractions of these, such as width*.53f.
	 */
	int height; 
	int width; 
	

	
	/**
	 * Shared listener for every inventory category tab; the tab's Integer tag is its index into
	 * inventoryData. It shows a fixed grid of item cells for that category with scrolling turned
	 * off.
	 */
	OnClickListener inventoryClicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Jump back to the top, then consume every touch on the scroll view; returning true
			// keeps ScrollView from handling the event, so the grid stays fixed. The other tab
			// listeners install a listener returning false to undo this.
			scrollView.scrollTo(0,0);
			scrollView.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View arg0, MotionEvent arg1) {
			            return true;
			    }
			});
			
			// currentCat is null only before any tab has been chosen.
			if(currentCat != null)
			{
				currentCat.setBackgroundResource(R.drawable.tabbar_borderleftbottom);
			}
			v.setBackgroundResource(R.drawable.tabbat_leftbottomselected);
			currentCat = (TextView) v;
			
			// Clears any balance-history column titles and the previous tab's content.
			headerInfo.removeAllViews();
			contentLayout.removeAllViews();
						
			// The tag set in LayoutHeader is the category index, so v.getTag() must be an Integer
			// here.
			JSONObject currInventory = BoomPlayNGoActivity.instance.inventoryData.optJSONObject((Integer)v.getTag());
			
			//layout scrollView
			RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			scrollParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
			scrollParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
			scrollParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			scrollParams.addRule(RelativeLayout.BELOW, buttonHeader.getId());
			scrollParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
			scrollParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			scrollParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
			// Height is the window height less the 80-high tab strip, e.g. 400-80=320 before
			// scaling, so the grid area ends near the bottom of the window.
			scrollParams.height = BoomPlayNGoActivity.DPtoPixels(height-80);
			scrollView.setLayoutParams(scrollParams);
			
			//layout contentLayout
			FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			// The content gets the same fixed height, so the ComingSoon overlay, placed by
			// fractions of height, lands inside it.
			contentParams.height = BoomPlayNGoActivity.DPtoPixels(height-80);
			contentLayout.setLayoutParams(contentParams);

			
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			titleParams.height = BoomPlayNGoActivity.DPtoPixels(30);
			titleParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
			
			TextView inventoryDesc = new TextView(instance);
			inventoryDesc.setText(currInventory.optString("desc"));
			inventoryDesc.setTextColor(Color.BLACK);
			inventoryDesc.setGravity(Gravity.CENTER);
			inventoryDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10);
			// The id lets every cell below be anchored BELOW this description.
			inventoryDesc.setId(1023515);
			contentLayout.addView(inventoryDesc);
			
			// c is the column and r the row; c wraps after index 4, so the 15 cells form three
			// rows of five on both device kinds.
			int numItems = 15;
			int c = 0;
			int r = 0;
			
			if(BoomPlayNGoActivity.instance.isTablet)
				numItems = 15;
			else
				numItems = 15;
			JSONArray inventoryItems = currInventory.optJSONArray("items");
			Log.i("NewBoom", inventoryItems.toString());
			for(int i=0; i<numItems; i++)
			{
				RelativeLayout.LayoutParams cellParms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				cellParms.addRule(RelativeLayout.BELOW, inventoryDesc.getId());
				// Column x is the centring offset (width-275)/2 plus 55 per column (50 cell plus 5
				// gap), each term scaled separately. On a phone (320-275)/2 is 22 in integer
				// division, so column 2 starts at 22+110=132; five columns span 5*50+4*5=270.
				cellParms.leftMargin = BoomPlayNGoActivity.DPtoPixels(((width-275)/2))+BoomPlayNGoActivity.DPtoPixels(50)*c+BoomPlayNGoActivity.DPtoPixels(5)*c;
				// Row y is 10 plus 55 per row below the description, so row 2 sits at 10+110=120
				// before scaling.
				cellParms.topMargin = BoomPlayNGoActivity.DPtoPixels(10)+BoomPlayNGoActivity.DPtoPixels(50)*r+BoomPlayNGoActivity.DPtoPixels(5)*r;
				cellParms.width = BoomPlayNGoActivity.DPtoPixels(50);
				cellParms.height = BoomPlayNGoActivity.DPtoPixels(50);
				
				InventoryCell cell = new InventoryCell(instance);
				// Only cells with a matching item get content; with 4 items, cells 4 to 14 stay as
				// empty frames with no image, count or click handler.
				if(i < inventoryItems.length())
				{
					cell.image.setImageResource(R.drawable.thumbnail_loading);
					// The item JSON rides on the cell as its tag, so the click handler below reads
					// it back from v rather than capturing i.
					cell.mainLayout.setTag(inventoryItems.optJSONObject(i));
					// The full image URL is stored as the view's tag; DownloadImageTask reads it
					// from there instead of taking it as an argument.
					cell.image.setTag(BackendConfigs.CalAssetName+"/images/common/inventory/"+inventoryItems.optJSONObject(i).optString("image"));
					// One task per cell; the loading thumbnail stays until the task's
					// onPostExecute replaces it, or clears it when the download returns null.
					new DownloadImageTask().execute(cell.image);
					cell.count.setText(inventoryItems.optJSONObject(i).optString("count"));
					cell.mainLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Each click adds a new status view on top of the grid inside
							// contentLayout; nothing in this class removes it apart from the next
							// removeAllViews when a tab is redrawn.
							InventoryStatusView itemStatus = new InventoryStatusView(instance, BoomPlayNGoActivity.DPtoPixels(170), (JSONObject) v.getTag());
							contentLayout.addView(itemStatus.mainLayout);
						}
					});
					
				}
				cell.mainLayout.setLayoutParams(cellParms);
				contentLayout.addView(cell.mainLayout);
				c++;
				// After column 4 the next cell starts a new row.
				if(c > 4)
				{
					c = 0;
					r++;
				}
				
			}
			
			// optJSONObject returns null when properties is absent, so every category is expected
			// to carry a properties object.
			if(currInventory.optJSONObject("properties").optBoolean("comingSoon"))
			{
				RelativeLayout.LayoutParams commingSoonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// Vertical spot is 63% of height, scaled, then minus 100 raw pixels, since the 100
				// is not passed through DPtoPixels; a phone height of 400 gives
				// DPtoPixels(252)-100.
				commingSoonParams.topMargin = BoomPlayNGoActivity.DPtoPixels(height*.63f)-100;
				// Left 15% plus width 70% leaves 15% on the right, centring the overlay: on a
				// phone 48 + 224 + 48 = 320.
				commingSoonParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(width*.15f);
				commingSoonParams.width = BoomPlayNGoActivity.DPtoPixels(width*.7f);
				commingSoonParams.height = BoomPlayNGoActivity.DPtoPixels(100);
				
				ImageView comingSoon = new ImageView(BoomPlayNGoActivity.instance);
				comingSoon.setLayoutParams(commingSoonParams);
				// Same tag-as-URL handoff as the item images.
				comingSoon.setTag(BackendConfigs.CalAssetName+"/images/common/store/ComingSoon.png");
				new DownloadImageTask().execute(comingSoon);
				
				contentLayout.addView(comingSoon);
			}
			
		}
	};
	
	/**
	 * Builds the fixed view tree, registers the inventory refresh hook, then starts one request
	 * chosen by the param2 extra.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boom_bingo);
		instance = this;
		// Extras may be null when the activity is opened without any; the branch at the end
		// handles that case.
		Bundle extra = this.getIntent().getExtras();
		
		
		//inflate main layout
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// width and height keep the unscaled numbers so later layouts can take fractions of them,
		// while the params get the scaled pixel sizes.
		if(BoomPlayNGoActivity.instance.isTablet)
		{
			mainLayoutParams.width = BoomPlayNGoActivity.DPtoPixels(460);
			mainLayoutParams.height = BoomPlayNGoActivity.DPtoPixels(400);
			width = 460;
			height = 400;
		}else
		{
			mainLayoutParams.width = BoomPlayNGoActivity.DPtoPixels(320);
			mainLayoutParams.height = BoomPlayNGoActivity.DPtoPixels(400);
			width = 320;
			height = 400;
		}
		
		
		mainLayout = (RelativeLayout) findViewById(R.id.MainView);
		mainLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
		mainLayout.setLayoutParams(mainLayoutParams);
		
		//create header view
		buttonHeader = new RelativeLayout(this);
		headerInfo = new RelativeLayout(this);
		
		//inflate contentView inside scrollview
		contentLayout = new RelativeLayout(instance);
		scrollView = new ScrollView(instance);
		// ScrollView accepts only one direct child, so all tab content goes inside contentLayout.
		scrollView.addView(contentLayout);

		//attach to main layout
		mainLayout.addView(buttonHeader);
		mainLayout.addView(scrollView);
		// headerInfo is added last, so where it overlaps the scroll view it draws on top.
		mainLayout.addView(headerInfo);
		
		// InventoryPopUpView calls this hook; redrawing is done by re-running the selected tab's
		// click listener, which rebuilds its content from current data. currentCat is set once
		// LayoutHeader has run, since that method clicks the Progress tab.
		InventoryPopUpView.setOnRefresh(new OnRefresh() {	
			@Override
			public void onRefreshCalled() {
				Log.i("Socket", "resresh");
				currentCat.callOnClick();
			}
		});
		// With a param2 of balancehistory the activity opens straight on the ledger and makes no
		// profile request, so the tab strip is not built; any other value, or no extras at all,
		// loads the profile, which builds it.
		if(extra != null){
			if(extra.get("param2").toString().equals("balancehistory"))
			{
				setTitle(User.getInstance().screenName + "'s Balance History");
				GetBalanceHistory();
			} else
			{
				setTitle("About " + User.getInstance().screenName);
				GetBadges();
			}
		}else
		{
			setTitle("About " + User.getInstance().screenName);
			GetBadges();
		}
	}
	
	/**
	 * Builds the tab strip from inventoryData and opens Progress; it runs from the GetBadges
	 * callback after inventoryData is stored, because the tab count and widths depend on its
	 * length.
	 */
	public void LayoutHeader(){
		//header
		RelativeLayout.LayoutParams buttonHeadParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		buttonHeadParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		buttonHeadParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
		buttonHeadParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// 80 fits two rows of 40-high tabs.
		buttonHeadParams.height = BoomPlayNGoActivity.DPtoPixels(80);
		buttonHeader.setBackgroundColor(Color.parseColor("#a5c1c9"));
		buttonHeader.setId(106010);
		buttonHeader.setLayoutParams(buttonHeadParams);
		
		TextView balanceButton = new TextView(instance);
		balanceButton.setText("Balance History");
		balanceButton.setTextColor(Color.BLACK);
		balanceButton.setGravity(Gravity.CENTER);
		balanceButton.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
		balanceButton.setBackgroundResource(R.drawable.tabbar_borderleftbottom);
		
		RelativeLayout.LayoutParams balanceButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		balanceButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		balanceButtonParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(0); 
		balanceButtonParams.height = BoomPlayNGoActivity.DPtoPixels(40); 
		// The top row is split in two: Balance History takes half of DPtoPixels(width+2) and
		// Profile half of DPtoPixels(width), so 322 and 320 on a phone before halving.
		balanceButtonParams.width = BoomPlayNGoActivity.DPtoPixels(width+2)/2;
		balanceButtonParams.topMargin = BoomPlayNGoActivity.DPtoPixels(0); 
		balanceButton.setLayoutParams(balanceButtonParams);
		// Must be set before myClanButtonParams reads balanceButton.getId() below; an unset id
		// would give View.NO_ID to the RIGHT_OF rule.
		balanceButton.setId(106002);
		
		// Despite the variable name this is the Profile tab; its listener calls LayoutProfile.
		TextView myClanButton = new TextView(instance);
		myClanButton.setText("Profile");
		myClanButton.setTextColor(Color.BLACK);
		myClanButton.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
		myClanButton.setGravity(Gravity.CENTER);
		myClanButton.setBackgroundResource(R.drawable.tabbar_borderleftbottom);
		
		RelativeLayout.LayoutParams myClanButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		myClanButtonParams.addRule(RelativeLayout.RIGHT_OF, balanceButton.getId());
		myClanButtonParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(0); 
		myClanButtonParams.height = BoomPlayNGoActivity.DPtoPixels(40); 
		myClanButtonParams.width = BoomPlayNGoActivity.DPtoPixels(width)/2;
		myClanButtonParams.topMargin = BoomPlayNGoActivity.DPtoPixels(0); 
		myClanButton.setLayoutParams(myClanButtonParams);
		myClanButton.setId(106001);
		buttonHeader.addView(myClanButton);
		
		TextView stats = new TextView(instance);
		stats.setText("Progress");
		stats.setTextColor(Color.BLACK);
		stats.setGravity(Gravity.CENTER);
		stats.setBackgroundResource(R.drawable.button_bevel);
		
		RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		badgeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		badgeParams.addRule(RelativeLayout.BELOW, balanceButton.getId());
		badgeParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(0); 
		badgeParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(0); 
		badgeParams.height = BoomPlayNGoActivity.DPtoPixels(40); 
		// The second row holds Progress plus one tab per inventory category, so each gets
		// DPtoPixels(width+2) divided by category count plus one; with 3 categories on a phone, a
		// quarter of DPtoPixels(322).
		badgeParams.width = BoomPlayNGoActivity.DPtoPixels(width+2)/(BoomPlayNGoActivity.instance.inventoryData.length()+1);
		badgeParams.topMargin = BoomPlayNGoActivity.DPtoPixels(0); 
		stats.setLayoutParams(badgeParams);
		// Replaces the button_bevel background set above, so Progress looks like the other tabs
		// until selected.
		stats.setBackgroundResource(R.drawable.tabbar_borderleftbottom);
		stats.setId(106000);
		stats.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
		
		buttonHeader.addView(stats);
		
		// Profile tab: scrolling back on, swap the highlight, clear the column titles, then build
		// the form.
		myClanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Returning false lets the ScrollView handle touches again, undoing the blocker
				// installed by inventoryClicked.
				scrollView.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View arg0, MotionEvent arg1) {
			            return false;
			        }
				});
				
				if(currentCat != null)
				{
					currentCat.setBackgroundResource(R.drawable.tabbar_borderleftbottom);
				}
				v.setBackgroundResource(R.drawable.tabbat_leftbottomselected);
				currentCat = (TextView) v;
				
				headerInfo.removeAllViews();
				
				LayoutProfile();
			}
		});
		
		// Balance History tab: same selection steps, then a fresh request; the ledger is drawn
		// only when the acknowledgement arrives.
		balanceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View arg0, MotionEvent arg1) {
			            return false;
			        }
				});
				
				if(currentCat != null)
				{
					currentCat.setBackgroundResource(R.drawable.tabbar_borderleftbottom);
				}
				v.setBackgroundResource(R.drawable.tabbat_leftbottomselected);
				currentCat = (TextView) v;
				
				headerInfo.removeAllViews();
				
				GetBalanceHistory();
			}
		});
		
		// Progress tab: redraws badges from BadgeController's loaded data without a request.
		stats.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View arg0, MotionEvent arg1) {
			            return false;
			        }
				});
				
				if(currentCat != null)
				{
					currentCat.setBackgroundResource(R.drawable.tabbar_borderleftbottom);
				}
				v.setBackgroundResource(R.drawable.tabbat_leftbottomselected);
				currentCat = (TextView) v;
				
				headerInfo.removeAllViews();
				
				LayoutBadges();
			}
		});
		
		buttonHeader.addView(balanceButton);
		
		// One tab per inventory category; tag i is the index inventoryClicked reads back.
		for(int i=0; i<BoomPlayNGoActivity.instance.inventoryData.length(); i++)
		{
			TextView inventoryCat = new TextView(instance);
			inventoryCat.setText(BoomPlayNGoActivity.instance.inventoryData.optJSONObject(i).optString("name"));
			inventoryCat.setTextColor(Color.BLACK);
			inventoryCat.setGravity(Gravity.CENTER);
			
			
			RelativeLayout.LayoutParams storeItemParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			storeItemParams.addRule(RelativeLayout.BELOW, balanceButton.getId());
			// Slot i+1 of the row, slot 0 being Progress: leftMargin is w + w*i, where w is the
			// per-tab width, so with 3 categories category 0 starts at w and category 2 at 3w.
			storeItemParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(width+2)/(BoomPlayNGoActivity.instance.inventoryData.length()+1) + (BoomPlayNGoActivity.DPtoPixels(width+2)/(BoomPlayNGoActivity.instance.inventoryData.length()+1)*i); 
			storeItemParams.height = BoomPlayNGoActivity.DPtoPixels(40); 
			storeItemParams.width = BoomPlayNGoActivity.DPtoPixels(width+2)/(BoomPlayNGoActivity.instance.inventoryData.length()+1);
			storeItemParams.topMargin = BoomPlayNGoActivity.DPtoPixels(0); 
			inventoryCat.setLayoutParams(storeItemParams);
			inventoryCat.setTag(i);
			inventoryCat.setBackgroundResource(R.drawable.tabbar_borderleftbottom);
			// Adding i keeps each category tab's id distinct from the others.
			inventoryCat.setId(1060000 + i);
			inventoryCat.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
			buttonHeader.addView(inventoryCat);
			
			inventoryCat.setOnClickListener(inventoryClicked);
		}
		
		// Opens the Progress tab on start, which also sets currentCat for the refresh hooks.
		stats.callOnClick();
	}
	
	
	
	/**
	 * Builds the account form into contentLayout; each row is a 350-wide bevel strip with a
	 * 100-wide right-aligned label and a 250-wide transparent input laid over it.
	 */
	public void LayoutProfile(){
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
		// Unlike inventoryClicked, no fixed height or bottom rule is set, so the scroll view wraps
		// its content and can scroll.
		scrollParams.addRule(RelativeLayout.BELOW, buttonHeader.getId());
		scrollParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		scrollParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		scrollParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
		scrollView.setLayoutParams(scrollParams);
		
		//layout contentLayout
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(contentParams);
		// Removing the old views also drops the previous form's inputs; the fields below are then
		// pointed at new ones.
		contentLayout.removeAllViews();
		
		TextView headerTitle = new TextView(instance);
		RelativeLayout.LayoutParams headerTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		headerTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		headerTitleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
		headerTitleParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		// Tablets indent by 12% of width (55.2 of 460) and phones by 2% (6.4 of 320); the rows
		// below use 11% and 1%, one step further left than the heading.
		headerTitleParams.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.12f
				:width*.02f);
		headerTitleParams.height = BoomPlayNGoActivity.DPtoPixels(25);
		headerTitle.setLayoutParams(headerTitleParams);
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP ,16);
		headerTitle.setText("PERSONAL INFORMATION");
		headerTitle.setTextColor(Color.BLACK);
		headerTitle.setId(107300);
		contentLayout.addView(headerTitle);
		
		// Bevel strip for the first-name row; added before its label and input so they draw over
		// it at the same spot below the heading.
		TextView nameContent = new TextView(instance);
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		nameParams.addRule(RelativeLayout.BELOW, headerTitle.getId());
		nameParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		nameParams.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		nameParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		nameParams.width = BoomPlayNGoActivity.DPtoPixels(350);
		nameContent.setLayoutParams(nameParams);
		nameContent.setBackgroundResource(R.drawable.profile_bevel);
		contentLayout.addView(nameContent);
		
		
		//first name
		TextView firstNameTxt = new TextView(instance);
		RelativeLayout.LayoutParams first1NameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		first1NameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		first1NameParams.addRule(RelativeLayout.BELOW, headerTitle.getId());
		first1NameParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		first1NameParams.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		first1NameParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		first1NameParams.width = BoomPlayNGoActivity.DPtoPixels(100);
		firstNameTxt.setLayoutParams(first1NameParams);
		firstNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
		firstNameTxt.setText("First Name:");
		firstNameTxt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		firstNameTxt.setTextColor(Color.parseColor("#516691"));
		firstNameTxt.setId(107301);
		contentLayout.addView(firstNameTxt);
		
		firstNameInput = new EditText(instance);
		RelativeLayout.LayoutParams first2NameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The input sits RIGHT_OF the label and shares its bottom edge, so label and text line up
		// in the 30-high row; 100 + 5 + 250 = 355 covers the 350 strip.
		first2NameParams.addRule(RelativeLayout.RIGHT_OF, firstNameTxt.getId());
		first2NameParams.addRule(RelativeLayout.ALIGN_BOTTOM, firstNameTxt.getId());
		first2NameParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		first2NameParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		first2NameParams.width = BoomPlayNGoActivity.DPtoPixels(250);
		first2NameParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		
		firstNameInput.setLayoutParams(first2NameParams);
		// A colour with zero alpha, so the bevel strip behind shows through.
		firstNameInput.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		firstNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP ,13);
		
		// Prefilled from the User singleton, so saving without edits sends the current values
		// back.
		firstNameInput.setText(User.getInstance().firstName);
		firstNameInput.setMaxLines(1);
		firstNameInput.setGravity(Gravity.CENTER_VERTICAL);
		firstNameInput.setTextColor(Color.BLACK);
		firstNameInput.setEllipsize(TextUtils.TruncateAt.START);
		firstNameInput.setPadding(BoomPlayNGoActivity.DPtoPixels(2),BoomPlayNGoActivity.DPtoPixels(0),0,0);
		firstNameInput.setId(107302);
		// Single-line mode with IME_ACTION_DONE keeps Enter from adding lines and shows a Done
		// action on the keyboard.
		firstNameInput.setSingleLine(true);
		firstNameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		contentLayout.addView(firstNameInput);
				
		
		
		TextView nameContent2L = new TextView(instance);
		RelativeLayout.LayoutParams names2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		names2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		// Each later row is anchored BELOW the previous row's label, chaining the rows top to
		// bottom.
		names2Params.addRule(RelativeLayout.BELOW, firstNameTxt.getId());
		names2Params.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		names2Params.height = BoomPlayNGoActivity.DPtoPixels(30);
		names2Params.width = BoomPlayNGoActivity.DPtoPixels(350);
		
		nameContent2L.setLayoutParams(names2Params);
		nameContent2L.setBackgroundResource(R.drawable.profile_bevel);
		contentLayout.addView(nameContent2L);
		
		//last name
		TextView lastNameTxt2 = new TextView(instance);
		RelativeLayout.LayoutParams last2NameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		last2NameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		last2NameParams.addRule(RelativeLayout.BELOW, firstNameTxt.getId());
		last2NameParams.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		last2NameParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		last2NameParams.width = BoomPlayNGoActivity.DPtoPixels(100);
		lastNameTxt2.setLayoutParams(last2NameParams);
		lastNameTxt2.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
		lastNameTxt2.setText("Last Name:");
		lastNameTxt2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		lastNameTxt2.setTextColor(Color.parseColor("#516691"));
		lastNameTxt2.setId(107303);
		contentLayout.addView(lastNameTxt2);
		
		lastNameInput = new EditText(instance);
		RelativeLayout.LayoutParams last3NameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		last3NameParams.addRule(RelativeLayout.RIGHT_OF, lastNameTxt2.getId());
		last3NameParams.addRule(RelativeLayout.ALIGN_BOTTOM, lastNameTxt2.getId());
		last3NameParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		last3NameParams.width = BoomPlayNGoActivity.DPtoPixels(250);
		last3NameParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		
		lastNameInput.setLayoutParams(last3NameParams);
		lastNameInput.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		lastNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP ,13);
		lastNameInput.setText(User.getInstance().lastName);
		lastNameInput.setMaxLines(1);
		lastNameInput.setGravity(Gravity.CENTER_VERTICAL);
		lastNameInput.setTextColor(Color.BLACK);
		lastNameInput.setEllipsize(TextUtils.TruncateAt.START);
		lastNameInput.setPadding(BoomPlayNGoActivity.DPtoPixels(2),BoomPlayNGoActivity.DPtoPixels(0),0,0);
		lastNameInput.setId(107304);
		lastNameInput.setSingleLine(true);
		lastNameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		contentLayout.addView(lastNameInput);
		
		//screenName
		
		TextView screenNameContent = new TextView(instance);
		RelativeLayout.LayoutParams screenNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		screenNameParams.addRule(RelativeLayout.BELOW, lastNameTxt2.getId());
		screenNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		screenNameParams.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		screenNameParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		screenNameParams.width = BoomPlayNGoActivity.DPtoPixels(350);
		
		screenNameContent.setLayoutParams(screenNameParams);
		screenNameContent.setBackgroundResource(R.drawable.profile_bevel);
		contentLayout.addView(screenNameContent);
		
		TextView screenNameTxt = new TextView(instance);
		RelativeLayout.LayoutParams screenNameParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		screenNameParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		screenNameParams2.addRule(RelativeLayout.BELOW, lastNameTxt2.getId());
		screenNameParams2.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		screenNameParams2.height = BoomPlayNGoActivity.DPtoPixels(30);
		screenNameParams2.width = BoomPlayNGoActivity.DPtoPixels(100);
		screenNameTxt.setLayoutParams(screenNameParams2);
		screenNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
		screenNameTxt.setText("Screen Name:");
		screenNameTxt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		screenNameTxt.setTextColor(Color.parseColor("#516691"));
		screenNameTxt.setId(107305);
		contentLayout.addView(screenNameTxt);
		
		screenNameInput = new EditText(instance);
		RelativeLayout.LayoutParams screenNameParams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		screenNameParams3.addRule(RelativeLayout.RIGHT_OF, screenNameTxt.getId());
		screenNameParams3.addRule(RelativeLayout.ALIGN_BOTTOM, screenNameTxt.getId());
		screenNameParams3.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		screenNameParams3.height = BoomPlayNGoActivity.DPtoPixels(30);
		screenNameParams3.width = BoomPlayNGoActivity.DPtoPixels(250);
		
		screenNameInput.setLayoutParams(screenNameParams3);
		screenNameInput.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		screenNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP ,13);
		screenNameInput.setText(User.getInstance().screenName);
		screenNameInput.setMaxLines(1);
		screenNameInput.setGravity(Gravity.CENTER_VERTICAL);
		screenNameInput.setTextColor(Color.BLACK);
		screenNameInput.setEllipsize(TextUtils.TruncateAt.START);
		screenNameInput.setPadding(BoomPlayNGoActivity.DPtoPixels(2),BoomPlayNGoActivity.DPtoPixels(0),0,0);
		screenNameInput.setId(107306);
		screenNameInput.setSingleLine(true);
		screenNameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		contentLayout.addView(screenNameInput);
		
		TextView bioContent = new TextView(instance);
		RelativeLayout.LayoutParams bioContent1Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		bioContent1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		bioContent1Params.addRule(RelativeLayout.BELOW, screenNameTxt.getId());
		bioContent1Params.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		// The bio row is 100 high, and its input is the one text field here not set to a single
		// line.
		bioContent1Params.height = BoomPlayNGoActivity.DPtoPixels(100);
		bioContent1Params.width = BoomPlayNGoActivity.DPtoPixels(350);
		
		bioContent.setLayoutParams(bioContent1Params);
		bioContent.setBackgroundResource(R.drawable.profile_bevel);
		contentLayout.addView(bioContent);
		
		//bio
		TextView bioTxt = new TextView(instance);
		RelativeLayout.LayoutParams bioTxtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		bioTxtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		bioTxtParams.addRule(RelativeLayout.BELOW, screenNameTxt.getId());
		bioTxtParams.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		bioTxtParams.height = BoomPlayNGoActivity.DPtoPixels(100);
		bioTxtParams.width = BoomPlayNGoActivity.DPtoPixels(100);
		bioTxt.setLayoutParams(bioTxtParams);
		bioTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
		bioTxt.setText("Bio:");
		bioTxt.setPadding(BoomPlayNGoActivity.DPtoPixels(0),BoomPlayNGoActivity.DPtoPixels(1),0,0);
		bioTxt.setGravity(Gravity.RIGHT);
		bioTxt.setTextColor(Color.parseColor("#516691"));
		bioTxt.setId(107307);
		contentLayout.addView(bioTxt);
		
		bioInput = new EditText(instance);
		RelativeLayout.LayoutParams bioInputParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		bioInputParams.addRule(RelativeLayout.RIGHT_OF, bioTxt.getId());
		bioInputParams.addRule(RelativeLayout.BELOW, screenNameTxt.getId());
		bioInputParams.addRule(RelativeLayout.ALIGN_BOTTOM, bioTxt.getId());
		bioInputParams.height = BoomPlayNGoActivity.DPtoPixels(60);
		bioInputParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		bioInputParams.width = BoomPlayNGoActivity.DPtoPixels(250);
		bioInput.setLayoutParams(bioInputParams);
		bioInput.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		bioInput.setTextSize(TypedValue.COMPLEX_UNIT_SP ,13);
		// An empty bio shows a hint and no text, so getText returns an empty string when the form
		// is saved.
		if(User.getInstance().bio.equals(""))
		{
			bioInput.setHint("Enter Bio here");
		}
		else
		{
			bioInput.setText(User.getInstance().bio);
		}
		bioInput.setGravity(Gravity.TOP);
		
		bioInput.setTextColor(Color.BLACK);
		bioInput.setEllipsize(TextUtils.TruncateAt.START);
		bioInput.setPadding(BoomPlayNGoActivity.DPtoPixels(2),BoomPlayNGoActivity.DPtoPixels(0),0,0);
		bioInput.setId(107308);
		contentLayout.addView(bioInput);
		
		//headerTitle
		
		TextView headerTitlePassword = new TextView(instance);
		RelativeLayout.LayoutParams 	headerTitlePasswordParams= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		headerTitlePasswordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		headerTitlePasswordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
		// The password section starts 10 below the 100-high bio label.
		headerTitlePasswordParams.addRule(RelativeLayout.BELOW, bioTxt.getId());
		headerTitlePasswordParams.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
		headerTitlePasswordParams.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.12f
				:width*.02f);
		headerTitlePasswordParams.height = BoomPlayNGoActivity.DPtoPixels(25);
		headerTitlePassword.setLayoutParams(headerTitlePasswordParams);
		headerTitlePassword.setTextSize(TypedValue.COMPLEX_UNIT_SP ,16);
		headerTitlePassword.setText("CHANGE PASSWORD (OPTIONAL)");
		headerTitlePassword.setTextColor(Color.BLACK);
		headerTitlePassword.setId(107400);
		contentLayout.addView(headerTitlePassword);
		
		TextView passCont = new TextView(instance);
		RelativeLayout.LayoutParams passContParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		passContParams.addRule(RelativeLayout.BELOW, headerTitlePassword.getId());
		passContParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		passContParams.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		passContParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		passContParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		passContParams.width = BoomPlayNGoActivity.DPtoPixels(350);
		
		passCont.setLayoutParams(passContParams);
		passCont.setBackgroundResource(R.drawable.profile_bevel);
		contentLayout.addView(passCont);
		
		//password section
		TextView passTxt = new TextView(instance);
		RelativeLayout.LayoutParams passTxtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		passTxtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		passTxtParams.addRule(RelativeLayout.BELOW, headerTitlePassword.getId());
		passTxtParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		passTxtParams.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		passTxtParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		passTxtParams.width = BoomPlayNGoActivity.DPtoPixels(100);
		passTxt.setLayoutParams(passTxtParams);
		passTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP ,11);
		passTxt.setText("New Password:");
		passTxt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		passTxt.setTextColor(Color.parseColor("#516691"));
		passTxt.setId(107401);
		contentLayout.addView(passTxt);
		
		passInput = new EditText(instance);
		RelativeLayout.LayoutParams passInputParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		passInputParams.addRule(RelativeLayout.RIGHT_OF, passTxt.getId());
		passInputParams.addRule(RelativeLayout.ALIGN_BOTTOM, passTxt.getId());
		passInputParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		passInputParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		passInputParams.width = BoomPlayNGoActivity.DPtoPixels(250);
		passInputParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		
		passInput.setLayoutParams(passInputParams);
		passInput.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		passInput.setTextSize(TypedValue.COMPLEX_UNIT_SP ,13);
		passInput.setHint("New Password");
		passInput.setMaxLines(1);
		passInput.setGravity(Gravity.CENTER_VERTICAL);
		passInput.setTextColor(Color.BLACK);
		passInput.setEllipsize(TextUtils.TruncateAt.START);
		passInput.setPadding(BoomPlayNGoActivity.DPtoPixels(2),BoomPlayNGoActivity.DPtoPixels(0),0,0);
		passInput.setId(107342);
		passInput.setSingleLine(true);
		passInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		//InputType: textPassword
		passInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		contentLayout.addView(passInput);
		
		TextView passContainer = new TextView(instance);
		RelativeLayout.LayoutParams passContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		passContainerParams.addRule(RelativeLayout.BELOW, passTxt.getId());
		passContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		passContainerParams.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		passContainerParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		passContainerParams.width = BoomPlayNGoActivity.DPtoPixels(350);
		
		passContainer.setLayoutParams(passContainerParams);
		passContainer.setBackgroundResource(R.drawable.profile_bevel);
		
		contentLayout.addView(passContainer);
		
		
		//password confirm section
		TextView passTxt2 = new TextView(instance);
		RelativeLayout.LayoutParams passTxt2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		passTxt2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		passTxt2Params.addRule(RelativeLayout.BELOW, passTxt.getId());
		passTxt2Params.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.11f
				:width*.01f);
		passTxt2Params.height = BoomPlayNGoActivity.DPtoPixels(30);
		passTxt2Params.width = BoomPlayNGoActivity.DPtoPixels(100);
		passTxt2.setLayoutParams(passTxt2Params);
		passTxt2.setTextSize(TypedValue.COMPLEX_UNIT_SP ,11);
		passTxt2.setText("Confirm Password:");
		passTxt2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		passTxt2.setTextColor(Color.parseColor("#516691"));
		passTxt2.setId(107403);
		contentLayout.addView(passTxt2);
		
		// Confirmation field; SetAccountDetails compares its text with passInput's.
		newPassInput = new EditText(instance);
		RelativeLayout.LayoutParams newPassInputParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		newPassInputParams.addRule(RelativeLayout.RIGHT_OF, passTxt2.getId());
		newPassInputParams.addRule(RelativeLayout.ALIGN_BOTTOM, passTxt2.getId());
		newPassInputParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		newPassInputParams.width = BoomPlayNGoActivity.DPtoPixels(250);
		newPassInputParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		
		newPassInput.setLayoutParams(newPassInputParams);
		newPassInput.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		newPassInput.setTextSize(TypedValue.COMPLEX_UNIT_SP ,13);
		newPassInput.setHint("New Password (confirm)");
		newPassInput.setMaxLines(1);
		newPassInput.setGravity(Gravity.CENTER_VERTICAL);
		newPassInput.setTextColor(Color.BLACK);
		newPassInput.setEllipsize(TextUtils.TruncateAt.START);
		newPassInput.setPadding(BoomPlayNGoActivity.DPtoPixels(2),BoomPlayNGoActivity.DPtoPixels(0),0,0);
		newPassInput.setId(107404);
		newPassInput.setSingleLine(true);
		newPassInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		//InputType: textPassword
		newPassInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		contentLayout.addView(newPassInput);
		
		//checkbox
		newsletter = new CheckBox(instance);
		RelativeLayout.LayoutParams newsletterParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Placed BELOW the confirm input; the Update button's 45 top margin below the confirm row
		// leaves room for this 30-high box and its 5 margin.
		newsletterParams.addRule(RelativeLayout.BELOW, newPassInput.getId());
		newsletterParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		newsletterParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		newsletterParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(48);
		newsletterParams.width = BoomPlayNGoActivity.DPtoPixels(200);
		newsletter.setText("Recive our Newsletter");
		newsletter.setGravity(Gravity.CENTER);
		newsletter.setTextColor(Color.BLACK);
		newsletter.setPadding(BoomPlayNGoActivity.DPtoPixels(2),BoomPlayNGoActivity.DPtoPixels(0),0,0);
		newsletter.setId(107029384);
		newsletter.setLayoutParams(newsletterParams);
		newsletter.setChecked(User.getInstance().newsletter);
		contentLayout.addView(newsletter);
		
		//update button
		
		TextView updateButton = new TextView(instance);
		RelativeLayout.LayoutParams updateButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		updateButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		updateButtonParams.addRule(RelativeLayout.BELOW, passTxt2.getId());
		updateButtonParams.topMargin = BoomPlayNGoActivity.DPtoPixels(45);
		updateButtonParams.bottomMargin = BoomPlayNGoActivity.DPtoPixels(20);
		// Near centre: tablet 39% gives 179.4 + 50 = 229.4 of 460, phone 32% gives 102.4 + 50 =
		// 152.4 of 320, where 50 is half the 100-wide button.
		updateButtonParams.leftMargin = BoomPlayNGoActivity.DPtoPixels( BoomPlayNGoActivity.instance.isTablet ? 
				width*.39f
				:width*.32f);
		updateButtonParams.height = BoomPlayNGoActivity.DPtoPixels(40);
		updateButtonParams.width = BoomPlayNGoActivity.DPtoPixels(100);
		updateButton.setLayoutParams(updateButtonParams);
		updateButton.setTextSize(TypedValue.COMPLEX_UNIT_SP ,16);
		updateButton.setText("Update");
		
		updateButton.setGravity(Gravity.CENTER);
		updateButton.setTextColor(Color.WHITE);
		updateButton.setId(107407);
		// The click reads the inputs this method just created.
		updateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SetAccountDetails();
			}
		});
		updateButton.setBackgroundResource(R.drawable.button_bevel);
		contentLayout.addView(updateButton);
	}
	
	/**
	 * Sends the form as a userSetProfile request and reports the result in a dialog.
	 */
	public void SetAccountDetails()
	{
		JSONObject accDetails = new JSONObject();
		try {
			accDetails.put("firstName", firstNameInput.getText().toString());
			accDetails.put("lastName", lastNameInput.getText().toString());
			accDetails.put("screenName", screenNameInput.getText().toString());
			accDetails.put("bio", bioInput.getText().toString());
			accDetails.put("newsletterOptedIn", newsletter.isChecked());
			
			// The password is added only when both fields hold equal text; otherwise a dialog says
			// so and the rest of the profile is still sent, with no password key.
			if(passInput.getText().toString().equals(newPassInput.getText().toString()))
				accDetails.put("password", passInput.getText().toString());
			else
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(instance);
				alert.setTitle("Password Mismatch");
				alert.setMessage("Profile saved but your password has not been updated");
				alert.setNegativeButton("Ok", null);
				alert.show();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			// The emit runs even after a password mismatch; the acknowledgement's first element
			// carries status and, on failure, msg.
			SocketController.socketIO.emit("userSetProfile", accDetails, new AckCallback() {
				@Override
				public void callback(JSONArray data) throws JSONException {
					JSONObject status = data.getJSONObject(0);
					
					// Any status other than success is handled as a failure and shows msg.
					if(status.getString("status").equals("success"))
					{
						final AlertDialog.Builder alert = new AlertDialog.Builder(instance);
						alert.setTitle("Success");
						alert.setMessage("Profile Saved");
						alert.setNegativeButton("Ok", null);
						
						// Asks the main controller to fetch the user info again after a successful
						// save.
						BoomPlayNGoActivity.instance.mainVC.GetUserInfo();
						// Showing the dialog and renaming the chat user run on the UI thread; the
						// chat name is read from the screen-name input as it stands when this
						// runs.
						instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								alert.show();
								ChatController.getInstance().UserName = screenNameInput.getText().toString();
							}
						});
						
					} else
					{
						SocketController.getInstance();
						final AlertDialog.Builder alert = new AlertDialog.Builder(instance);
						alert.setTitle("Saving profile failed");
						alert.setMessage(status.getString("msg"));
						alert.setNegativeButton("Ok", null);
						
						instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								alert.show();
							}
						});
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws balanceHistory as a dated ledger: a fixed column-title row in headerInfo, then in the
	 * scroll content a date bar for each new calendar day and a four-cell row per record.
	 */
	public void LayoutBalanceHistory(){
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
		scrollParams.addRule(RelativeLayout.BELOW, buttonHeader.getId());
		scrollParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		scrollParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		scrollParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
		
		// headerInfo gets an id here so the scroll view can be placed BELOW it further down.
		headerInfo.setId(107106);
		headerInfo.setLayoutParams(scrollParams);
		
		RelativeLayout.LayoutParams timeTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		timeTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		timeTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		timeTitleParams.height = BoomPlayNGoActivity.DPtoPixels(20);
		// Columns take 11%, 53%, 11% and 22% of width, 97% in all; on a phone that is 35.2, 169.6,
		// 35.2 and 70.4 before scaling, and the row cells reuse the same widths so they line up
		// under these titles.
		timeTitleParams.width = BoomPlayNGoActivity.DPtoPixels(width*.11f);
		
		TextView timeTitle = new TextView(instance);
		timeTitle.setLayoutParams(timeTitleParams);
		timeTitle.setId(107100);
		
		timeTitle.setTextColor(Color.BLACK);
		timeTitle.setBackgroundResource(R.drawable.balance_bevel_rounded);
		timeTitle.setText(" Time");
		headerInfo.addView(timeTitle);
		
		//title2  
		RelativeLayout.LayoutParams descTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		descTitleParams.addRule(RelativeLayout.RIGHT_OF, timeTitle.getId());
		descTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		descTitleParams.height = BoomPlayNGoActivity.DPtoPixels(20);
		descTitleParams.width = BoomPlayNGoActivity.DPtoPixels(width*.53f);
		
		TextView descTitle = new TextView(instance);
		descTitle.setPadding(2,0,0,0);
		descTitle.setLayoutParams(descTitleParams);
		descTitle.setId(107101);
		
		descTitle.setTextColor(Color.BLACK);
		descTitle.setBackgroundResource(R.drawable.balance_bevel_square);
		descTitle.setText(" Description");
		headerInfo.addView(descTitle);
		
		//title3  
				RelativeLayout.LayoutParams BBTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				BBTitleParams.addRule(RelativeLayout.RIGHT_OF, descTitle.getId());
				BBTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				BBTitleParams.height = BoomPlayNGoActivity.DPtoPixels(20);
				BBTitleParams.width = BoomPlayNGoActivity.DPtoPixels(width*.11f);
				
				TextView BBtitle = new TextView(instance);
				BBtitle.setPadding(0,0,2,0);
				BBtitle.setGravity(Gravity.RIGHT);
				BBtitle.setLayoutParams(BBTitleParams);
				BBtitle.setId(107102);
				
				BBtitle.setTextColor(Color.BLACK);
				BBtitle.setBackgroundResource(R.drawable.balance_bevel_square);
				BBtitle.setText("BB ");
				headerInfo.addView(BBtitle);
		
		//title4
		RelativeLayout.LayoutParams balanceTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		balanceTitleParams.addRule(RelativeLayout.RIGHT_OF, BBtitle.getId());
		balanceTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		balanceTitleParams.height = BoomPlayNGoActivity.DPtoPixels(20);
		balanceTitleParams.width = BoomPlayNGoActivity.DPtoPixels(width*.22f);
		
		TextView balanceTitle = new TextView(instance);
		balanceTitle.setPadding(0,0,2,0);
		balanceTitle.setGravity(Gravity.RIGHT);
		balanceTitle.setLayoutParams(balanceTitleParams);
		balanceTitle.setId(107103);
		
		balanceTitle.setTextColor(Color.BLACK);
		balanceTitle.setBackgroundResource(R.drawable.balance_bevel_rounded_right);
		balanceTitle.setText("Balance ");
		headerInfo.addView(balanceTitle);
		
		
		//Layout ContentLayout
		RelativeLayout.LayoutParams scrollParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		scrollParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		scrollParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
		// The content starts under the titles, so the titles stay in place while the ledger
		// scrolls.
		scrollParams1.addRule(RelativeLayout.BELOW, headerInfo.getId());
		scrollParams1.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		scrollParams1.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		scrollParams1.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
		scrollView.setLayoutParams(scrollParams1);
		
		
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(contentParams);
		contentLayout.removeAllViews();
		
		JSONObject act;
		// topBHead counts date bars and topBVal counts rows; each item's top is cellGap times
		// their sum, so every bar or row takes one 30-unit slot.
		int topBHead = 0; 
		int topBVal = 0;
		int cellGap = 30;
		boolean odd = false;
		// Time zero as the previous date makes the first record start a new day unless it falls on
		// that same calendar day.
		Date prevDate = new Date(0);
		SimpleDateFormat date_format = new SimpleDateFormat("EEEE, MMM dd, yyyy");
		SimpleDateFormat time_format = new SimpleDateFormat("hh:mma");
		// Two calendars reused for every record to compare the year and day of year of this record
		// and the previous one.
		java.util.Calendar cal1 = Calendar.getInstance();
		java.util.Calendar cal2 = Calendar.getInstance();
		
		for(int i=0; i<balanceHistory.length(); i++) {
			try {
				act = balanceHistory.getJSONObject(i);
				// jtime goes straight into Date, so it is read as milliseconds since the epoch;
				// the double is truncated to long.
				double time = act.getDouble("jtime");
				Date thisDate = new Date((long)time);
				
				double dayDiff = Math.ceil(time/86400.0);
				
				cal1.setTime(thisDate);
				cal2.setTime(prevDate);
				// Only consecutive records are compared, in the default time zone, so a day that
				// appears again after a different day gets another bar.
				boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				                  cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
				
				// a date header starts each new day
				if(!sameDay)
				{
					RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					dateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
					dateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
					dateParams.addRule(RelativeLayout.BELOW, headerInfo.getId());
					dateParams.height = BoomPlayNGoActivity.DPtoPixels(cellGap); 
					// The bar takes the next free slot: the first record puts its bar at slot 0
					// and its row at slot 1, a second same-day record takes slot 2, and a record
					// on a new day then puts its bar at slot 3 and its row at slot 4.
					dateParams.topMargin = BoomPlayNGoActivity.DPtoPixels(cellGap)*topBHead+(BoomPlayNGoActivity.DPtoPixels(cellGap)*topBVal);
										
					TextView dateBar = new TextView(instance);
					dateBar.setText(date_format.format(cal1.getTime()));
					dateBar.setGravity(Gravity.CENTER);
					dateBar.setTextColor(Color.WHITE);
					dateBar.setBackgroundResource(R.drawable.balance_bevel_date);
					dateBar.setLayoutParams(dateParams);
					contentLayout.addView(dateBar);
					topBHead++;	
					// Each day restarts the striping, so its first row always uses #dde8f0.
					odd = false;
				}
				final String cellColor;
				if(!odd)
					cellColor = "#dde8f0";
				else
					cellColor = "#eeeeee";
				
				RelativeLayout.LayoutParams timeBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				timeBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
				// Uses topBHead after any increment above, so the row lands just under a new date
				// bar.
				timeBarParams.topMargin = BoomPlayNGoActivity.DPtoPixels(cellGap)*(topBHead)+(BoomPlayNGoActivity.DPtoPixels(cellGap)*topBVal); 
				timeBarParams.height = BoomPlayNGoActivity.DPtoPixels(cellGap); 
				timeBarParams.width = BoomPlayNGoActivity.DPtoPixels(width*.11f);
				timeBarParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
							
				TextView timeBar = new TextView(instance);
				timeBar.setLayoutParams(timeBarParams);
				timeBar.setId(107200);
				
				timeBar.setTextColor(Color.BLACK);
				timeBar.setGravity(Gravity.CENTER_VERTICAL);
				timeBar.setBackgroundColor(Color.parseColor(cellColor));
								
				timeBar.setText(time_format.format(thisDate));
				if(BoomPlayNGoActivity.instance.isTablet)
					timeBar.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10);
				else timeBar.setTextSize(TypedValue.COMPLEX_UNIT_SP ,8);
				contentLayout.addView(timeBar);
				
				//desc
				RelativeLayout.LayoutParams descBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				descBarParams.addRule(RelativeLayout.RIGHT_OF, timeBar.getId());
				descBarParams.height = BoomPlayNGoActivity.DPtoPixels(cellGap); 
				descBarParams.topMargin = BoomPlayNGoActivity.DPtoPixels(cellGap)*(topBHead)+(BoomPlayNGoActivity.DPtoPixels(cellGap)*topBVal); 
				descBarParams.width = BoomPlayNGoActivity.DPtoPixels(width*.53f);
				
				TextView descBar = new TextView(instance);
				descBar.setPadding(2,0,0,0);
				descBar.setLayoutParams(descBarParams);
				descBar.setId(107201);
				descBar.setGravity(Gravity.CENTER_VERTICAL);
				descBar.setTextColor(Color.BLACK);
				descBar.setBackgroundColor(Color.parseColor(cellColor));
			
				int sourceID = act.getInt("sourceId");
				Log.i("NewBoom", act.toString());
				// Descriptions by sourceId: 0, 100 and 900 carry a JSON string in data whose
				// optional message is appended, giving empty parentheses when absent; 1000 with
				// changeTypeId 1000 gives a card purchase summary; every other case appends
				// dataId.
				if(sourceID == 0 || sourceID == 100 || sourceID == 900)
				{
					// data holds JSON as a string, so it is parsed again here; a malformed string
					// throws and skips the rest of this record.
					JSONObject data = new JSONObject(act.getString("data"));
					String message = data.optString("message", "");
					descBar.setText(act.getString("desc")+" ("+message+")");
				} else
				{
					if(sourceID == 1000)
					{
						if(act.getInt("changeTypeId") == 1000)
						{
							JSONObject data = new JSONObject(act.getString("data"));
							int numCards = data.getInt("numCards");
							String cards; 
							// Singular only for exactly one card: numCards 1 gives card, 3 gives
							// cards, as in 3 cards at the AddComas form of cardCost followed by
							// BB.
							if(numCards > 1) cards = "cards"; else cards = "card";
							String message = data.getString("numCards") + " "+cards+" at " + BoomPlayNGoActivity.AddComas(data.getString("cardCost")) + " BB";
							descBar.setText(act.getString("desc")+" ("+message+")");
						}else
						{
							
							descBar.setText(act.getString("desc")+" ("+act.getString("dataId")+")");
						}
					}else
					{
						descBar.setText(act.getString("desc")+" ("+act.getString("dataId")+")");
					}
					
				}
				
				if(BoomPlayNGoActivity.instance.isTablet)
					descBar.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10);
				else descBar.setTextSize(TypedValue.COMPLEX_UNIT_SP ,8);
				contentLayout.addView(descBar);
				
				//BB change
				RelativeLayout.LayoutParams BBBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				BBBarParams.addRule(RelativeLayout.RIGHT_OF, descBar.getId());
				BBBarParams.height = BoomPlayNGoActivity.DPtoPixels(cellGap); 
				BBBarParams.topMargin = BoomPlayNGoActivity.DPtoPixels(cellGap)*(topBHead)+(BoomPlayNGoActivity.DPtoPixels(cellGap)*topBVal); 
				BBBarParams.width = BoomPlayNGoActivity.DPtoPixels(width*.11f);
				
				TextView BBBar = new TextView(instance);
				BBBar.setPadding(0,0,2,0);
				BBBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				BBBar.setLayoutParams(BBBarParams);
				BBBar.setId(107202);
				BBBar.setTextColor(Color.BLACK);
				BBBar.setBackgroundColor(Color.parseColor(cellColor));
								
				// The text uses the string form while the colour test reads the same field as an
				// int; a delta of -500 turns the cell red.
				BBBar.setText(BoomPlayNGoActivity.AddComas(act.getString("balanceDelta"))+" BB");
				if(act.getInt("balanceDelta") < 0)
					BBBar.setTextColor(Color.RED);
				if(BoomPlayNGoActivity.instance.isTablet)
					BBBar.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10);
				else BBBar.setTextSize(TypedValue.COMPLEX_UNIT_SP ,8);
				BBBar.setSingleLine(true);
				contentLayout.addView(BBBar);
				
				//Balance
				RelativeLayout.LayoutParams BalBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				BalBarParams.addRule(RelativeLayout.RIGHT_OF, BBBar.getId());
				BalBarParams.height = BoomPlayNGoActivity.DPtoPixels(cellGap); 
				BalBarParams.width = BoomPlayNGoActivity.DPtoPixels(width*.22f);
				BalBarParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
				BalBarParams.topMargin = BoomPlayNGoActivity.DPtoPixels(cellGap)*(topBHead)+(BoomPlayNGoActivity.DPtoPixels(cellGap)*topBVal); 
				
				TextView BalBar = new TextView(instance);
				BalBar.setPadding(0,0,2,0);
				BalBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				BalBar.setLayoutParams(BalBarParams);
				BalBar.setId(107203);
				BalBar.setTextColor(Color.BLACK);
				BalBar.setBackgroundColor(Color.parseColor(cellColor));
				if(BoomPlayNGoActivity.instance.isTablet)
					BalBar.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10);
				else BalBar.setTextSize(TypedValue.COMPLEX_UNIT_SP ,8);
				BalBar.setText(BoomPlayNGoActivity.AddComas(act.getString("newBalance"))+" BB");
				BalBar.setSingleLine(true);
				contentLayout.addView(BalBar);
				
				// Flips the stripe for the next row.
				if(!odd){
					odd = true;
				} else
				{
					odd = false;
				}
				
				// Reached only when the whole record succeeded; a JSONException part way through
				// leaves topBVal and prevDate unchanged, while views already added for that record
				// stay.
				topBVal++;	
									
				prevDate = thisDate;
				
				} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Whole days from d1 to d2, truncated toward zero, and 0 if either is null. For d2 36 hours
	 * after d1: 129,600,000 / 86,400,000 = 1; d2 before d1 gives a negative count. The divisor
	 * fits in an int and the subtraction is done in long.
	 */
	public static int getDaysDifference(Calendar d1, Calendar d2){
	      if(d1 == null || d2 == null) return 0;
	      return (int) ((d2.getTimeInMillis() - d1.getTimeInMillis()) / (1000 * 60 * 60 * 24));
	    }
	
	public void GetBalanceHistory()
	{
		// Clears the current tab and shows a placeholder until the ledger is drawn.
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(contentParams);
		contentLayout.removeAllViews();
		
		RelativeLayout.LayoutParams loadImgParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// The 300-square placeholder is centred on width*.5, so a phone's left margin is
		// DPtoPixels(160)-DPtoPixels(150); the top is DPtoPixels(80)-DPtoPixels(150) for height
		// 400, a negative margin that lifts it above the content's top edge.
		loadImgParams.topMargin = BoomPlayNGoActivity.DPtoPixels((height*.2f))-BoomPlayNGoActivity.DPtoPixels(150);
		loadImgParams.leftMargin =  BoomPlayNGoActivity.DPtoPixels((width*.5f))-BoomPlayNGoActivity.DPtoPixels(150);
		loadImgParams.width = BoomPlayNGoActivity.DPtoPixels(300);
		loadImgParams.height = BoomPlayNGoActivity.DPtoPixels(300);
		ImageView loadImg = new ImageView(instance);
		loadImg.setBackgroundResource(R.drawable.thumbnail_loading);
		loadImg.setLayoutParams(loadImgParams);
		
		contentLayout.addView(loadImg);
		try {
			// The request carries an empty object; the acknowledgement's first element holds the
			// activity array.
			SocketController.socketIO.emit("userGetBalanceHistory", new JSONObject(), new AckCallback() {
				
				@Override
				public void callback(JSONArray data) throws JSONException {
					// Must be stored before LayoutBalanceHistory runs, since that method loops
					// over it; the layout is posted only after this assignment.
					balanceHistory = data.getJSONObject(0).getJSONArray("activity");
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LayoutBalanceHistory();
						}
					});
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fetches the profile by the user's screen name, stores achievements, stats and inventory in
	 * shared objects, then builds the tab strip.
	 */
	public void GetBadges()
	{
		try {
			SocketController.socketIO.emit("userGetUserProfileIOS", new JSONObject().put("screenName", User.getInstance().screenName), new AckCallback() {
				
				@Override
				public void callback(JSONArray data) throws JSONException {
					// A missing userLevel makes this log line throw JSONException out of the
					// callback before anything is stored.
					Log.i("user", "level: "+data.getJSONObject(0).getJSONObject("resObj").getString("userLevel"));
					
					BadgeController.getInstance().badgeArray = data.getJSONObject(0).getJSONObject("resObj").getJSONObject("achievements");
					BadgeController.getInstance().statsArray = data.getJSONObject(0).getJSONObject("resObj").getJSONObject("stats");
					// inventoryData sets the tab count in LayoutHeader and the grid contents in
					// inventoryClicked.
					BoomPlayNGoActivity.instance.inventoryData = data.getJSONObject(0).getJSONObject("resObj").getJSONArray("inventory");
					
					// Posted after the three assignments above, so LayoutHeader sees the new
					// inventory.
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LayoutHeader();
						}
					});
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same request as GetBadges, but afterwards it redraws the selected tab and does not rebuild
	 * the strip, so the tab set stays as it was built even if the category count changed.
	 */
	public void RefreshInventory()
	{
		Log.i("Profile", "Referesh inventory");
		try {
			SocketController.socketIO.emit("userGetUserProfileIOS", new JSONObject().put("screenName", User.getInstance().screenName), new AckCallback() {
				
				@Override
				public void callback(JSONArray data) throws JSONException {
					
					BadgeController.getInstance().badgeArray = data.getJSONObject(0).getJSONObject("resObj").getJSONObject("achievements");
					BadgeController.getInstance().statsArray = data.getJSONObject(0).getJSONObject("resObj").getJSONObject("stats");
					BoomPlayNGoActivity.instance.inventoryData = data.getJSONObject(0).getJSONObject("resObj").getJSONArray("inventory");
					
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Re-running the selected tab's listener rebuilds its content from the
							// data just stored.
							currentCat.callOnClick();
						}
					});
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the content with one row per achievement from BadgeController, in achievementOrder's
	 * order.
	 */
	public void LayoutBadges(){
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
		scrollParams.addRule(RelativeLayout.BELOW, buttonHeader.getId());
		scrollParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		scrollParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		scrollParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
		scrollView.setLayoutParams(scrollParams);
		
		//layout contentLayout
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(contentParams);
		contentLayout.removeAllViews();
		
		
		
		// The loop count is the number of keys in badgeArray, while row i's key is
		// achievementOrder's i-th entry; a lookup that fails throws JSONException and only that
		// row is skipped.
		for(int i=0; i<BadgeController.getInstance().badgeArray.length(); i++)
		{
			try {
				// Each row is width*.98f wide and 50 high, both scaled, and receives its index i
				// with the achievement object.
				contentLayout.addView(BadgeController.getInstance().ReturnBadgeSelf(BoomPlayNGoActivity.DPtoPixels(width*.98f), BoomPlayNGoActivity.DPtoPixels(50), i, BadgeController.getInstance().badgeArray.getJSONObject(BadgeController.getInstance().achievementOrder.getString(i))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Loads a Drawable from the URL in an ImageView's tag on a background thread and sets it on
	 * that view on the UI thread.
	 */
	public class DownloadImageTask extends AsyncTask<ImageView, Void, Drawable> {

		ImageView imageView = null;

		@Override
		protected Drawable doInBackground(ImageView... imageViews) {

			// Only the first view is used; the field carries it to onPostExecute, and AsyncTask
			// makes fields written in doInBackground visible there.
			this.imageView = imageViews[0];
			// The tag must be a String URL, set by the caller before execute.
			return download_Image((String)imageView.getTag());
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// Runs on the UI thread; a null result removes the loading thumbnail set earlier.
			imageView.setImageDrawable(result);
		}

		private Drawable download_Image(String url) {

			Drawable drawable = null;

			// Try-with-resources closes the stream; getContent must return an InputStream for the
			// cast, and a failed cast is caught like any other exception, leaving drawable null.
			try (InputStream in = (InputStream) new URL(url).getContent()) {
				drawable = Drawable.createFromStream(in, "src name");
			} catch (Exception exception) {
				// a failed download leaves the image empty
			}

			return drawable;
		}
	}

}
