/*
 * Shows another player's profile screen, built in code inside the MainView of activity_boom_bingo,
 * from data fetched with a socket.io emit. onCreate creates the empty views and sends the profile
 * request. The ack stores the reply in userInfo, sets isFriend, replaces the shared badge data and
 * then posts LayoutSideBar to the UI thread. LayoutSideBar fills the left column and calls
 * LayoutHeader, which wires three tabs and selects Progress. Each tab clears and refills the same
 * mainContent container inside scrollView. Two AsyncTask subclasses load images from URLs that
 * were first stored in a view's tag.
 */
package com.torreren.boomslots;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views as fields because they are created in onCreate but only filled and positioned
 * once the profile reply arrives.
 */
public class FriendInfoView extends Activity
{
	TextView userName;
	TextView userLevel;
	TextView subscriberLabel;
	TextView adminLabel;
	TextView bioLabel;
	ImageView profilePic;
	
	/**
	 * These TextViews act as the tab buttons in buttonHeader; prevButton tracks which one is
	 * highlighted.
	 */
	TextView badgeButton;
	TextView giftButton;
	TextView buddyStatusButton;
	
	RelativeLayout mainLayout;
	RelativeLayout sideContent;
	RelativeLayout mainContent;
	RelativeLayout buttonHeader;
	ScrollView scrollView;
	String Username;
	/**
	 * Set to this in onCreate so anonymous listeners and callbacks can use it as a Context and to
	 * reach runOnUiThread.
	 */
	FriendInfoView instance;
	/**
	 * Null until the first tab is selected, which happens at the end of LayoutHeader through
	 * badgeButton.callOnClick().
	 */
	TextView prevButton;
	/**
	 * Written by the profile ack and set to false after a removal; setUpBuddyStatus reads it to
	 * choose the label, the button text and the listener.
	 */
	boolean isFriend;
	
	/**
	 * The "resObj" part of the profile reply; it stays null until the ack runs, so LayoutSideBar
	 * and everything it triggers must run after that.
	 */
	JSONObject userInfo;
	
	/**
	 * Recreated each time the gift tab is shown with canGift true; sendGift reads both, so they
	 * are null if that form was never built.
	 */
	EditText bbAmount;
	EditText messageField;
	
   	/**
   	 * Builds an empty view tree right away and fills it in later from the ack, so the screen shows
   	 * blank views until the server answers.
   	 */
   	public void onCreate(Bundle savedInstanceState) 
   	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boom_bingo);
		Bundle extra = getIntent().getExtras();
		instance = this;
		// On a tablet the main view gets a fixed 450 x 400 dp box; otherwise it takes the screen
		// width and height that BoomPlayNGoActivity holds.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		  
		  
 		 if (BoomPlayNGoActivity.instance.isTablet)
 		 {
 			 params.width= BoomPlayNGoActivity.DPtoPixels(450);
 			 params.height = BoomPlayNGoActivity.DPtoPixels(400);
 		 }else
 		 {
 			 params.width = BoomPlayNGoActivity.instance.ScreenWidth;
 			 params.height= BoomPlayNGoActivity.instance.ScreenHeight;
 		 }
 		 
 		// The intent must carry a "screenName" extra; it becomes the title, the profile query and
 		// the target of the buddy requests.
 		Username = extra.getString("screenName");
		mainLayout = (RelativeLayout)findViewById(R.id.MainView);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.setLayoutParams(params);
		setTitle("About "+extra.getString("screenName"));
		// Only created here, with no text or layout rules yet; LayoutSideBar and LayoutHeader
		// style and position them.
		userName = new TextView (instance);
		userLevel = new TextView (instance);
		scrollView = new ScrollView(instance);
		badgeButton = new TextView (instance);
		giftButton = new TextView (instance);
		buddyStatusButton = new TextView (instance);
		sideContent = new RelativeLayout(instance);
		// sideContent needs an ID because the header and the scroll view are placed RIGHT_OF it.
		sideContent.setId(1099900);
		mainContent = new RelativeLayout(instance);
		buttonHeader  = new RelativeLayout(instance);
		
		// mainContent is the one container every tab empties and refills; scrollView lets a long
		// badge list scroll.
		scrollView.addView(mainContent);
		mainLayout.addView(sideContent);
		mainLayout.addView(scrollView);
		mainLayout.addView(userName);
		mainLayout.addView(buttonHeader);
		
		profilePic = new ImageView(instance);

		subscriberLabel = new TextView(instance);
		adminLabel = new TextView(instance);
		bioLabel = new TextView(instance);
		
		buttonHeader.addView(badgeButton);
		buttonHeader.addView(giftButton);
		buttonHeader.addView(buddyStatusButton);

		
		sideContent.addView(profilePic);
		sideContent.addView(subscriberLabel);
		sideContent.addView(adminLabel);
		sideContent.addView(bioLabel);
		sideContent.addView(userLevel);
		// emit can throw IOException and JSONObject.put can throw JSONException; both are only
		// printed, so a failed request leaves the blank views in place.
		try {
			try {
				
				// The reply's parsing and field writes happen inside the ack callback itself, and
				// only the view work is passed to the UI thread.
				SocketController.socketIO.emit("userGetUserProfileIOS", new JSONObject().put("screenName", extra.getString("screenName")),new AckCallback(){
					@Override
					public void callback(JSONArray data) 	throws JSONException 
					{
						// The profile is expected at data[0].resObj; if it is missing, the
						// JSONException leaves the callback and LayoutSideBar is never posted.
						userInfo = data.getJSONObject(0).getJSONObject("resObj");
						
						// Only the exact state "APPROVED" counts as a buddy; any other value, such
						// as "PENDING" or "NONE", leaves isFriend false.
						if (userInfo.getJSONObject("relationship").getString("state").equals("APPROVED"))
						{
							isFriend = true;
						}
						else
						{
							isFriend = false;
						}
						
						// This replaces the shared BadgeController badge set with this user's
						// achievements. It must happen before LayoutSideBar runs, because
						// LayoutHeader ends by selecting the Progress tab, which iterates this
						// array. A user with no achievements object gets an empty one.
						JSONObject achievements = userInfo.optJSONObject("achievements");
						BadgeController.getInstance().userBadgeArray = achievements != null ? achievements : new JSONObject();
						// LayoutSideBar creates and changes views, so it is posted to the UI
						// thread rather than called from the callback.
						instance.runOnUiThread(new Runnable(){

							@Override
							public void run() 
							{
								
								LayoutSideBar();
							}
							
						});
					}
					
				});
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
	}
   	
   	/**
   	 * Lays out the 120 dp left column from userInfo: avatar at the top left, the level badge to
   	 * its right, then the subscriber, admin and bio labels stacked below. It ends by calling
   	 * LayoutHeader, so the header and first tab are built only after the side bar.
   	 */
   	public void LayoutSideBar()
   	{
   		
		RelativeLayout.LayoutParams sideContentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);     
		sideContentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		sideContentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sideContentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		sideContentParams.width = BoomPlayNGoActivity.DPtoPixels(120);
		sideContent.setLayoutParams(sideContentParams);
		
		//RELATIVE LAYPARAM FOR DOWNLOADING IMAGE		
		RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);     
		picParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		picParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		picParams.height = BoomPlayNGoActivity.DPtoPixels(50);
		picParams.width = BoomPlayNGoActivity.DPtoPixels(50);
		picParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		picParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		
		profilePic.setLayoutParams(picParams);
		// getId() is read when a rule is added, so each view's ID must be set before a later rule
		// refers to it; the same holds for subscriberLabel and adminLabel.
		profilePic.setId(109901);
		//DOWNLOAD IMAGE FROM URL
		
		try 
		{
			// DownloadImageTask reads the URL from this tag; if profile.avatarUrl is missing the
			// tag stays unset, the download fails quietly and the image stays empty.
			profilePic.setTag(userInfo.getJSONObject("profile").getString("avatarUrl"));
		} 
		catch (JSONException e2) 
		{
			e2.printStackTrace();
		}
		// Runs on a background thread; the avatar appears whenever the download finishes, after
		// the rest of the layout.
		new DownloadImageTask().execute(profilePic);
		
		

		//REALTIVE LAYPARAM FOR USER LEVEL IMAGE
		RelativeLayout.LayoutParams levelLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);     
		// Places the level label right of the avatar with matching tops, in a 40 x 20 dp box whose
		// background becomes the downloaded level image.
		levelLabelParams.addRule(RelativeLayout.RIGHT_OF, profilePic.getId());
		levelLabelParams.addRule(RelativeLayout.ALIGN_TOP,profilePic.getId());
		levelLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		levelLabelParams.height = BoomPlayNGoActivity.DPtoPixels(20);
		levelLabelParams.width = BoomPlayNGoActivity.DPtoPixels(40);
		levelLabelParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		levelLabelParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		userLevel.setLayoutParams(levelLabelParams);
		userLevel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		userLevel.setTextColor(StyleManager.secondarytextColor);
		userLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		userLevel.setId(109902);
		
		try
		{
			// The tag holds the image path built from CalAssetName; the level number is set as
			// text so it is drawn on top of that background.
			userLevel.setTag(BackendConfigs.CalAssetName+"/images/common/achievements/user_level.png");
			userLevel.setText(userInfo.getString("userLevel"));
		}
		catch(JSONException e2)
		{
			e2.printStackTrace();
		}
		new DownloadImageTaskTextView().execute(userLevel);

		
		
		
		// Starts as an empty array so the subscriber and moderator checks below still run when
		// profile.groups is missing.
		JSONArray groups = new JSONArray();
		try
		{
			groups = userInfo.getJSONObject("profile").getJSONArray("groups");
		}
		catch (JSONException e2) 
		{
			e2.printStackTrace();
		}

		RelativeLayout.LayoutParams subscriberParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);     
		subscriberParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		subscriberParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		subscriberParams.addRule(RelativeLayout.BELOW,profilePic.getId());
		subscriberParams.height = BoomPlayNGoActivity.DPtoPixels(20);
		subscriberLabel.setLayoutParams(subscriberParams);
	
		// Matches substrings of the serialized array, so the first hit in the order gold, silver,
		// platinum wins; for example ["PLATINUM_SUBSCRIBER","GOLD_SUBSCRIBER"] shows "Gold
		// Subscriber".
		if (groups.toString().contains("GOLD_SUBSCRIBER"))
		{
			subscriberLabel.setText("Gold Subscriber");
		}
		else if (groups.toString().contains("SILVER_SUBSCRIBER"))
		{
			subscriberLabel.setText("Silver Subscriber");
		}else if (groups.toString().contains("PLATINUM_SUBSCRIBER"))
		{
			subscriberLabel.setText("Platinum Subscriber");
		}
		else
		{
			subscriberLabel.setText("Not a Subscriber");
		}
		subscriberLabel.setTextColor(StyleManager.secondarytextColor);
		subscriberLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		subscriberLabel.setId(109903);
		
		
		RelativeLayout.LayoutParams adminParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);     
		adminParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		adminParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		adminParams.addRule(RelativeLayout.BELOW,subscriberLabel.getId());
		adminParams.height = BoomPlayNGoActivity.DPtoPixels(30);
		adminLabel.setLayoutParams(adminParams);
		// optBoolean gives false when isAdmin is absent; an admin is shown as admin even when the
		// moderator group is also present.
		if (userInfo.optJSONObject("profile").optBoolean("isAdmin"))
		{
			adminLabel.setText("Boom Admin");
		}
		else if (!userInfo.optJSONObject("profile").optBoolean("isAdmin") && groups.toString().contains("VOLUNTEER_CHAT_MODERATOR"))
		{
			adminLabel.setText("Volunteer Chat Moderator");
		}
		else
		{
			// Empty text still keeps the 30 dp row, so the bio's position below it does not
			// change.
			adminLabel.setText("");
		}
		adminLabel.setTextColor(StyleManager.secondarytextColor);
		adminLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		adminLabel.setId(109904);
		
		
		RelativeLayout.LayoutParams bioParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);     
		bioParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bioParams.addRule(RelativeLayout.BELOW,adminLabel.getId());
		bioParams.topMargin = BoomPlayNGoActivity.DPtoPixels(8);
		bioParams.height = BoomPlayNGoActivity.DPtoPixels(80);
		bioParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);	
		bioLabel.setLayoutParams(bioParams);
		// Up to 8 lines fit in the 80 dp box; ScrollingMovementMethod lets longer bios scroll
		// inside the label.
		bioLabel.setMaxLines(8);
		bioLabel.setMovementMethod(new ScrollingMovementMethod());
		
		// org.json's optString returns the text "null" for a JSON null value, so this check shows
		// just "Bio: " for a null bio; a missing key gives "" and the same result.
		if (!userInfo.optJSONObject("profile").optString("bio").equals("null"))
		{
			bioLabel.setText("Bio: "+userInfo.optJSONObject("profile").optString("bio",""));
		}
		else
		{
			bioLabel.setText("Bio: ");
		}
		bioLabel.setTextColor(StyleManager.secondarytextColor);
		bioLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		bioLabel.setId(109905);
		// A 1 dp black vertical line along the right edge of the side bar, dividing it from the
		// tab content.
		RelativeLayout .LayoutParams lineParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lineParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lineParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lineParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lineParams1.width = BoomPlayNGoActivity.DPtoPixels(1);
		View seperatorBar = new View (instance);
		seperatorBar.setLayoutParams(lineParams1);
		seperatorBar.setBackgroundColor(Color.BLACK);
		sideContent.addView(seperatorBar);
		
		// A 1 dp black horizontal line across the top of the side bar.
		RelativeLayout .LayoutParams lineParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lineParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lineParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lineParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lineParams2.height = BoomPlayNGoActivity.DPtoPixels(1);
		View seperatorBar1 = new View (instance);
		seperatorBar1.setLayoutParams(lineParams2);
		seperatorBar1.setBackgroundColor(Color.BLACK);
		sideContent.addView(seperatorBar1);
		
		LayoutHeader();
   	}
   	
   	
   	/**
   	 * Builds the 40 dp tab bar to the right of the side bar and wires the three tabs. Each tab is
   	 * DPtoPixels(310)/3 wide; integer division drops the remainder, so a value of 620 gives 206 px
   	 * per tab.
   	 */
   	public void LayoutHeader()
   	{			

   		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);     
		params.addRule(RelativeLayout.RIGHT_OF,sideContent.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.height = BoomPlayNGoActivity.DPtoPixels(40);
		buttonHeader.setBackgroundColor(Color.parseColor("#a5c1c9"));
		// Every tab method places scrollView BELOW this ID, so it must not change.
		buttonHeader.setId(100010);
		buttonHeader.setLayoutParams(params);
   		
		badgeButton.setText("Progress");
		badgeButton.setTextColor(Color.WHITE);
		badgeButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		badgeButton.setBackgroundResource(R.drawable.button_bevel);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
		params1.height = BoomPlayNGoActivity.DPtoPixels(30);
		params1.width= BoomPlayNGoActivity.DPtoPixels(310)/3;
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		badgeButton.setLayoutParams(params1);
		badgeButton.setId(100000);
		badgeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		
		buddyStatusButton.setText("Buddy Status");
		buddyStatusButton.setTextColor(Color.WHITE);
		buddyStatusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		buddyStatusButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		buddyStatusButton.setBackgroundResource(R.drawable.button_bevel);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Tabs run left to right as Progress, Buddy Status, Send BB; each one chains to the
		// previous tab's ID.
		params2.addRule(RelativeLayout.RIGHT_OF,badgeButton.getId());
		params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
		params2.height = BoomPlayNGoActivity.DPtoPixels(30);
		params2.width= BoomPlayNGoActivity.DPtoPixels(310)/3;
		params2.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		buddyStatusButton.setLayoutParams(params2);
		buddyStatusButton.setId(100001);
		
		

		giftButton.setText("Send BB");
		giftButton.setTextColor(Color.WHITE);
		giftButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		giftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		giftButton.setBackgroundResource(R.drawable.button_bevel);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.RIGHT_OF,buddyStatusButton.getId());
		params3.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
		params3.height = BoomPlayNGoActivity.DPtoPixels(30);
		params3.width = BoomPlayNGoActivity.DPtoPixels(310)/3;
		params3.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		giftButton.setLayoutParams(params3);
		giftButton.setId(100002);
		
		
		
		// All three listeners follow the same steps: restore the old tab's background, highlight
		// the clicked one, remember it, then rebuild mainContent.
		giftButton.setOnClickListener(new View.OnClickListener() 
  		{
			@Override
			public void onClick(View v)
			{
				if (prevButton != null)
				{
					 prevButton.setBackgroundResource(R.drawable.button_bevel);
				}
				v.setBackgroundResource(R.drawable.button_selected);
	    		prevButton = (TextView)v;
	    		
	    		LayoutGifting();
	    		
			}
  		}	);
		
		buddyStatusButton.setOnClickListener(new View.OnClickListener() 
  		{
			@Override
			public void onClick(View v) 
			{
				if (prevButton != null)
				{
					 prevButton.setBackgroundResource(R.drawable.button_bevel);
				}
				v.setBackgroundResource(R.drawable.button_selected);
	    		prevButton = (TextView)v;
	    		
				setUpBuddyStatus();
			}
  		}	);
		
		badgeButton.setOnClickListener(new View.OnClickListener() 
  		{
			@Override
			public void onClick(View v)
			{
				if (prevButton != null)
				{
					 prevButton.setBackgroundResource(R.drawable.button_bevel);
				}
				v.setBackgroundResource(R.drawable.button_selected);
	    		prevButton = (TextView)v;
				LayoutBadges();
				
			}
  		}	);
		
		
		
		
		// A 1 dp black line along the bottom of the header.
		RelativeLayout.LayoutParams lineParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lineParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lineParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lineParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lineParams1.height = BoomPlayNGoActivity.DPtoPixels(1);
		View seperatorBar = new View (instance);
		seperatorBar.setLayoutParams(lineParams1);
		seperatorBar.setBackgroundColor(Color.BLACK);
		buttonHeader.addView(seperatorBar);
		
		
		// A 1 dp black line along the top of the header.
		RelativeLayout .LayoutParams lineParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lineParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lineParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lineParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lineParams2.height = BoomPlayNGoActivity.DPtoPixels(1);
		View seperatorBar1 = new View (instance);
		seperatorBar1.setLayoutParams(lineParams2);
		seperatorBar1.setBackgroundColor(Color.BLACK);
		buttonHeader.addView(seperatorBar1);
		// Selects Progress as the first tab and makes it prevButton, so the first manual switch
		// resets its highlight.
		badgeButton.callOnClick();
   	}
   	
   	
   	
   	/**
   	 * Chooses between the gift form and a notice. The choice depends on the viewing player's own
   	 * privileges in BoomPlayNGoActivity, not on the profile shown.
   	 */
   	public void LayoutGifting()
   	{
   		
   		
   		boolean canGift = false;

   		// optInt returns 0 when gift_BB_daily_limit is absent, so a missing limit shows the notice
   		// instead of the form.
   		if (BoomPlayNGoActivity.instance.privileges.optJSONObject("global").optInt("gift_BB_daily_limit",0)> 0)
   			{
   				canGift = true;
   			}
    	   	
    	if (canGift)
        {
	   		// Every tab gives scrollView the same placement: right of the side bar, below the
	   		// header, stretched to the right edge, with 5 dp margins.
	   		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	   		params3.addRule(RelativeLayout.RIGHT_OF,sideContent.getId());
	   		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	   		params3.addRule(RelativeLayout.BELOW,buttonHeader.getId());
	   		params3.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		params3.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		params3.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		scrollView.setLayoutParams(params3);
	   		
	   		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	   		mainContent.setLayoutParams(params);
	   		// Drops the previous tab's views; bbAmount and messageField are new objects each time,
	   		// so text typed earlier is lost.
	   		mainContent.removeAllViews();
	   		
	   		RelativeLayout.LayoutParams giftMessageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	   		giftMessageParams.height= BoomPlayNGoActivity.DPtoPixels(140);
	   		giftMessageParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		giftMessageParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		giftMessageParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		giftMessageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	   		giftMessageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	   		giftMessageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	   		TextView giftMessage = new TextView(instance);
	   		// Read as strings for AddComas; if a key is missing the JSONException is printed and
	   		// the value stays null.
	   		String totalGift =  null;
			try 
			{
				totalGift = BoomPlayNGoActivity.instance.privileges.getJSONObject("global").getString("gift_BB_daily_limit");
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			String userGift =  null;
	   		try 
	   		{	
				userGift = BoomPlayNGoActivity.instance.privileges.getJSONObject("global").getString("gift_BB_daily_user_limit");
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
	   		
	   		// The text is HTML, shown through Html.fromHtml: <b> sets bold and <br> starts a new
	   		// line. Both limits are passed through AddComas before display.
	   		String text = "Sending allows you to send Boom Bucks to other users with a personilized message" + 
	   						"you are allowed to send <b>"+BoomPlayNGoActivity.AddComas(totalGift)+" BB per day</b>" +
	   						" with no more than <b>"+BoomPlayNGoActivity.AddComas(userGift)+" BB </b> going to any single user." +
	   						"These limits reset every day when the leaderboard rolls over" +
	   						" <br> <b> You can currently send up to "+BoomPlayNGoActivity.AddComas(userGift)+" BB to this user</b>";
	   		
	   		
	   		giftMessage.setLayoutParams(giftMessageParams);
	   		// The IDs set on these children are what the later siblings' BELOW, ALIGN_LEFT and
	   		// RIGHT_OF rules refer to inside mainContent.
	   		giftMessage.setId(19000);
	   		giftMessage.setText(Html.fromHtml(text));
	   		giftMessage.setTextColor(StyleManager.secondarytextColor);
	   		mainContent.addView(giftMessage);
	
	   		RelativeLayout.LayoutParams giftLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	   		giftLabelParams.addRule(RelativeLayout.ALIGN_LEFT,giftMessage.getId());
	   		giftLabelParams.addRule(RelativeLayout.BELOW,giftMessage.getId());
	   		giftLabelParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		giftLabelParams.height = BoomPlayNGoActivity.DPtoPixels(30);
	   		
	   		TextView bbMessage = new TextView(instance);
	   		bbMessage.setLayoutParams(giftLabelParams);
	   		bbMessage.setText("How much would you like to send this user?");
	   		bbMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
	   		bbMessage.setTextColor(StyleManager.secondarytextColor);
	   		bbMessage.setId(190005);
	   		bbMessage.setGravity(Gravity.CENTER_VERTICAL);
	   		mainContent.addView(bbMessage);
	   		
	   		RelativeLayout.LayoutParams bbAmountParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	   		// The 60 dp amount field sits on the same row as its prompt, to its right, under the
	   		// description.
	   		bbAmountParams.addRule(RelativeLayout.RIGHT_OF,bbMessage.getId());
	   		bbAmountParams.addRule(RelativeLayout.BELOW,giftMessage.getId());
	   		bbAmountParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		bbAmountParams.width = BoomPlayNGoActivity.DPtoPixels(60);
	   		bbAmountParams.height = BoomPlayNGoActivity.DPtoPixels(30);						   		
	   		bbAmount = new EditText(instance);
	   		bbAmount.setLayoutParams(bbAmountParams);
	   		bbAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
	   		bbAmount.setTextColor(Color.BLACK);
	   		bbAmount.setId(190006);
	   		mainContent.addView(bbAmount);
	   		
	   		RelativeLayout.LayoutParams optionMessageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	   		optionMessageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	   		optionMessageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	   		optionMessageParams.addRule(RelativeLayout.BELOW,bbAmount.getId());
	   		optionMessageParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		optionMessageParams.height = BoomPlayNGoActivity.DPtoPixels(30);
	   		TextView optMessage = new TextView(instance);
	   		optMessage.setLayoutParams(optionMessageParams);
	   		optMessage.setText("Personal Message (Optional)");
	   		optMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
	   		optMessage.setTextColor(StyleManager.secondarytextColor);
	   		optMessage.setId(190008);
	   		optMessage.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	   		mainContent.addView(optMessage);
	   		
	   		RelativeLayout.LayoutParams messageFieldParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	   		messageFieldParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	   		messageFieldParams.addRule(RelativeLayout.BELOW,optMessage.getId());
	   		messageFieldParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		messageFieldParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
	   		messageFieldParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(10);
	   		messageFieldParams.width = BoomPlayNGoActivity.DPtoPixels(330);
	   		messageFieldParams.height = BoomPlayNGoActivity.DPtoPixels(80);
	   		messageField = new EditText(instance);
	   		messageField.setLayoutParams(messageFieldParams);
	   		messageField.setGravity(Gravity.TOP);
	   		messageField.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
	   		messageField.setTextColor(Color.BLACK);
	   		messageField.setId(190009);
	   		mainContent.addView(messageField);
   		
	   		RelativeLayout.LayoutParams sendButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	   		sendButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	   		sendButtonParams.addRule(RelativeLayout.BELOW,messageField.getId());
	   		sendButtonParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		// A fixed 135 dp left margin centers the 60 dp button only for one content width; it
	   		// does not adjust to the screen.
	   		sendButtonParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(135);
	   		sendButtonParams.width = BoomPlayNGoActivity.DPtoPixels(60);
	   		sendButtonParams.height = BoomPlayNGoActivity.DPtoPixels(30);
	   		TextView sendButton = new TextView(instance);
	   		sendButton.setLayoutParams(sendButtonParams);
	   		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
	   		sendButton.setTextColor(Color.WHITE);
	   		sendButton.setId(190007);
	   		sendButton.setText("Send");
	   		sendButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	   		sendButton.setBackgroundResource(R.drawable.button_bevel);
	   		// Tapping Send runs sendGift, which reads the two fields created above.
	   		sendButton.setOnClickListener(sendGift);
	   		mainContent.addView(sendButton);
   	
        }else
        {
        	// Without a gift limit only a one-line notice is shown, and bbAmount and messageField
        	// keep whatever they held before.
        	RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	   		params4.addRule(RelativeLayout.RIGHT_OF,sideContent.getId());
	   		params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	   		params4.addRule(RelativeLayout.BELOW,buttonHeader.getId());
	   		params4.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		params4.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		params4.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);

	   		scrollView.setLayoutParams(params4);
	   		
	   		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	   		mainContent.setLayoutParams(params);
	   		mainContent.removeAllViews();
	   		
	   		
	   		RelativeLayout.LayoutParams defaultTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	   		defaultTextParams.height = BoomPlayNGoActivity.DPtoPixels(30);
	   		defaultTextParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		defaultTextParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		defaultTextParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
	   		defaultTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	   		defaultTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	   		defaultTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	   		TextView defaultGiftMessage = new TextView(instance);
	   		defaultGiftMessage.setLayoutParams(defaultTextParams);
	   		defaultGiftMessage.setText("Sending BB is currently only available to subscribers and VIP's");
	   		defaultGiftMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
	   		defaultGiftMessage.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	   		defaultGiftMessage.setTextColor(StyleManager.secondarytextColor);
	   		mainContent.addView(defaultGiftMessage);
        }
   	}
   			
   		
   	
   	/**
   	 * Fills mainContent with one row per badge from BadgeController. Each row is 310 dp wide and
   	 * 30 dp high and is built by ReturnBadgeUser from the index and the badge object.
   	 */
   	public void LayoutBadges()
   	{
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
   		params.addRule(RelativeLayout.RIGHT_OF,sideContent.getId());
   		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
   		params.addRule(RelativeLayout.BELOW,buttonHeader.getId());
   		params.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
   		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
   		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);

   		scrollView.setLayoutParams(params);
   		
   		
   		
   		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
   		mainContent.setLayoutParams(params1);
   		mainContent.removeAllViews();
   		
   		// The loop runs over achievementOrder, so the badges follow that order. A badge the user
   		// does not have throws a JSONException, which drops only that badge.
   		for (int i = 0; i < BadgeController.getInstance().achievementOrder.length(); i++)
   		{
   			try 
   			{
				
				mainContent.addView( BadgeController.getInstance().ReturnBadgeUser(BoomPlayNGoActivity.DPtoPixels(310), BoomPlayNGoActivity.DPtoPixels(30), i,BadgeController.getInstance().userBadgeArray.getJSONObject(BadgeController.getInstance().achievementOrder.getString(i))));
			} catch (JSONException e) {
				e.printStackTrace();
			}

   			
   		}
   	}
   	
   	/**
   	 * Shows the buddy state and a button that adds or removes the relationship. It runs on tab
   	 * click and again after a removal, so it always rebuilds from the current isFriend.
   	 */
   	public void setUpBuddyStatus()
   	{
   		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
   		params3.addRule(RelativeLayout.RIGHT_OF,sideContent.getId());
   		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
   		params3.addRule(RelativeLayout.BELOW,buttonHeader.getId());
   		params3.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
   		params3.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
   		params3.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
   		scrollView.setLayoutParams(params3);
   		
   		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
   		mainContent.setLayoutParams(params);
   		mainContent.removeAllViews();
   		
   		
   		TextView friendLabel = new TextView(instance);
   		RelativeLayout.LayoutParams friendLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
   		friendLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
   		friendLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
   		friendLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
   		friendLabel.setLayoutParams(friendLabelParams);
   		friendLabel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
   		friendLabel.setId(109906);
   		friendLabel.setTextColor(StyleManager.secondarytextColor);
   		
   		if (isFriend)
   		{
   			friendLabel.setText("You are their buddy");
   		}
   		else
   		{
   			friendLabel.setText("You are not their buddy");
   		}
   		mainContent.addView(friendLabel);
   		
   		
   		Button friendButton = new Button(instance);
   		RelativeLayout.LayoutParams friendButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
   		// The button is 80 dp wide and sits 10 dp below the label with a 130 dp left margin.
   		friendButtonParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(130);
   		friendButtonParams.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
   		friendButtonParams.addRule(RelativeLayout.BELOW,friendLabel.getId());
   	
   		friendButtonParams.width = BoomPlayNGoActivity.DPtoPixels(80);
   		friendButton.setLayoutParams(friendButtonParams);
   		friendButton.setId(109907);
   		friendButton.setTextColor(Color.WHITE);
   		friendButton.setBackgroundResource(R.drawable.button_bevel);
   		mainContent.addView(friendButton);
   		// The listener is chosen together with the text, so "Remove" always runs deleteListener
   		// and "Add" always runs addBuddyListener.
   		if (isFriend)
   		{
   	  		friendButton.setText("Remove");
   	  		friendButton.setOnClickListener(deleteListener);
   		}
   		else
   		{
   	  		friendButton.setText("Add");
   	  		friendButton.setOnClickListener(addBuddyListener);
   		}
   	}
   	
   	
   	/**
   	 * Integer.valueOf throws for an empty field, a non-digit, or a value past the int range such
   	 * as "2147483648", and the catch logs that case. A negative number such as "-5" parses and
   	 * counts as correct.
   	 */
   	View.OnClickListener sendGift = new View.OnClickListener() {
   		
		@Override
		public void onClick(View v)
		{
			
			try
			{
				// Only validates the amount and logs; nothing is sent yet
				Integer.valueOf(bbAmount.getText().toString());
				
				Log.i("NewBoom", "amout is correct");
				// The personal message is optional; an empty field only changes which line is
				// logged.
				if (messageField.getText().toString().length() > 0)
				{
					Log.i("NewBoom", "optional message present");
				}
				else
				{
					Log.i("NewBoom", "optional message not present");
				}
			}
			catch (Exception e)
			{
				Log.i("NewBoom", "amout is incorrect");
			}
		}
	};
   	
	 /**
	  * Asks for confirmation, then sends state "NONE" with the relationship ID from the profile
	  * reply. Any ack, whatever its content, sets isFriend to false and redraws the tab on the UI
	  * thread.
	  */
	 public View.OnClickListener deleteListener = new View.OnClickListener() 
     {
		@Override
		public void onClick(View v) 
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(FriendInfoView.this);
			alert.setTitle("Delete Confirmation");
			alert.setMessage("Do you wish to remove "+Username+" as a buddy");
			alert.setPositiveButton("Confirm",new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which)
				{
					
					try 
					{
						Log.i("TEST", userInfo.toString());
						// The relationship ID comes from userInfo, which is filled only once from
						// onCreate's request; a missing "id" throws a JSONException here and
						// nothing is sent.
						SocketController.socketIO.emit("userSetRelationshipState", new JSONObject().put("state", "NONE").put("screenName", Username).put("relationshipId", userInfo.getJSONObject("relationship").getString("id")), new AckCallback() 
						{
		
							@Override
							public void callback(JSONArray data) throws JSONException 
							{
								
								instance.runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										isFriend = false;

										setUpBuddyStatus();
									}
									
								});
							}
						});
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
							
				}
			});
			// A null listener means Cancel just dismisses the dialog.
			alert.setNegativeButton("Cancel", null);
			alert.show();
		}  
     };
     
 	/**
 	 * Sends state "PENDING" for Username without a relationship ID. A success dialog appears only
 	 * when data[0].status is exactly "success"; isFriend is not changed here, so the tab keeps its
 	 * current label and button.
 	 */
 	public View.OnClickListener addBuddyListener = new View.OnClickListener() 
 	{
		@Override
		public void onClick(View v) 
		{
			try 
			{
				SocketController.socketIO.emit("userSetRelationshipState", new JSONObject().put("state", "PENDING").put("screenName", Username), new AckCallback() 
				{
					@Override
					public void callback(JSONArray data) throws JSONException 
					{
						Log.i("NewBoom",data.toString());
						if (data.getJSONObject(0).getString("status").equals("success"))
						{
							// The dialog is built inside the callback but shown through
							// runOnUiThread, since show() touches views.
							final AlertDialog.Builder alert = new AlertDialog.Builder(FriendInfoView.this);
							alert.setTitle("Success");
							alert.setMessage("Your friend request has been processed");
							alert.setNegativeButton("OK", null);
							instance.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									alert.show();
								}
							});
								
						}
					}
					
				});
			} 
			
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	};

	
  	  /********** CLASSES************/


  	
  	 public class DownloadImageTask extends AsyncTask<ImageView, Void, Drawable>
	   {
	       ImageView imageView = null;
	       @Override
	       protected Drawable doInBackground(ImageView... imageViews)
	       {
	           this.imageView = imageViews[0];
	           return download_Image((String)imageView.getTag());
	       }
	       @Override
	       protected void onPostExecute(Drawable result)
	       {
	    	  imageView.setImageDrawable(result);
	       }
	       private Drawable download_Image(String url)
	       {
	    	   Drawable drawable = null;
	    	    // URL.getContent() is cast to an InputStream, and try-with-resources closes it;
	    	    // any failure, such as a null or malformed URL or a network error, is swallowed
	    	    // and returns null.
	    	    try (InputStream in = (InputStream)new URL(url).getContent())
	    	    {
	    	            drawable = Drawable.createFromStream(in, "src name");
	    	     }catch (Exception e) {}
	    	     
	    	     return drawable;
	       }
	   }  
    
     
     /**
      * Same download flow as DownloadImageTask, but the image becomes the TextView's background so
      * the level text stays drawn over it.
      */
     public class DownloadImageTaskTextView extends AsyncTask<TextView, Void, Drawable>
	   {
	       TextView textView = null;
	       @Override
	       protected Drawable doInBackground(TextView... textViews)
	       {
	           this.textView = textViews[0];
	           return download_Image((String)textView.getTag());
	       }
	       @SuppressLint("NewApi")
	       @Override
	       protected void onPostExecute(Drawable result)
	       {
	    	   // setBackground exists from API 16 (Jelly Bean); older devices use
	    	   // setBackgroundDrawable, and @SuppressLint keeps lint from flagging the newer call.
	    	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
	    		   textView.setBackground(result);
            } 
	    	   else
            {
            	textView.setBackgroundDrawable(result);
            }
	       }
	       /**
	        * Returns null on any failure, which leaves the TextView with no background.
	        */
	       private Drawable download_Image(String url)
	       {
	    	   Drawable drawable = null;
	    	    try (InputStream in = (InputStream)new URL(url).getContent())
	    	    {
	    	            drawable = Drawable.createFromStream(in, "src name");
	    	     }catch (Exception e) {}
	    	     
	    	     return drawable;
	       }
	   }
}
