/*
 * Runs a social screen with three tabs: one lists approved buddies, one lists incoming pending
 * requests, and one sends a new buddy request by screen name. onCreate builds a fixed-size panel,
 * a tab header, a scroll area and two paging arrows, then LayoutHeader clicks one tab in code,
 * which stores it in prevButton and draws its page. The list tabs read the shared arrays in
 * FriendController, show at most 25 cards per page in a grid placed by margins, and load avatars
 * with DownloadImageTask. Card buttons and the request button emit userSetRelationshipState over
 * SocketController.socketIO. The accept, reject and delete acks call getFriends, which reloads
 * both arrays and re-clicks prevButton on the UI thread to redraw the current tab.
 */
package com.torreren.boomslots;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingolib.FriendController;
import com.torreren.boombingolib.SocketController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One set of views serves all three tabs. Switching tabs re-lays out the same scrollView,
 * friendLayout and arrows rather than opening new screens, so each Layout method sets again the
 * params, contents and arrow listeners it relies on.
 */
public class SocialController extends Activity
{
	RelativeLayout mainLayout;
	
	// list of scrolling friends
		int offset = 0;
		LayoutInflater inflater;
		RelativeLayout friendLayout;
		ScrollView scrollView;
		
		// buttons
		TextView prevButton;
		/**
		 * Bar that holds the three tabs. LayoutHeader gives it id 100010, and the BELOW rules of
		 * the scroll area and of the add-buddy form point at that id.
		 */
		RelativeLayout buttonHeader;
		
		// manage paging
		int curPage;
		/**
		 * Zero-based index of the last page, not a page count: (length - 1) / 25. So 25 entries
		 * give 0, 26 give 1, and an empty array also gives 0 because Java division truncates
		 * toward zero. curPage runs from 0 to this value, and offset, the first array index shown,
		 * is curPage * 25.
		 */
		int numOfPages;
		/**
		 * Both list tabs share these arrows. Each Layout call replaces their click listeners, so
		 * they page whichever list was drawn last.
		 */
		ArrowButton pageUp;
		ArrowButton pageDown;
		
	// add buddy
		EditText addBuddyField;
		TextView flavourText;
		TextView addButton;
		/**
		 * Set to this in onCreate. It is used as the Context for new views and to reach
		 * runOnUiThread from socket ack callbacks.
		 */
		SocialController instance;
		/**
		 * Panel width in dp, not pixels. Card columns and the add-buddy form are sized as
		 * fractions of it and then passed through DPtoPixels.
		 */
		private int width; 
		private int height;

		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boom_bingo);
		instance = this;
		
		// The panel is a fixed dp box, 320 x 400 on phones and 450 x 400 on tablets. The width
		// field keeps the chosen dp width for later fractional sizing.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		Bundle extra = getIntent().getExtras();
		// BoomPlayNGoActivity.instance must already be set. isTablet is read from it here and
		// again for every card that is laid out.
		if (BoomPlayNGoActivity.instance.isTablet)
		{
			params.width = BoomPlayNGoActivity.DPtoPixels(450);
			params.height = BoomPlayNGoActivity.DPtoPixels(400);
			width = 450;
			height = 450;
		}
		else
		{
			params.width = BoomPlayNGoActivity.DPtoPixels(320);
			params.height = BoomPlayNGoActivity.DPtoPixels(400);
			width = 320;
			height = 400;
		}
		// The launching intent must carry extras, because extra is used without a check. getInt
		// returns 0 when the key is absent, and 0 opens the manage tab, since only 2 selects the
		// add tab.
		pageToOpenTo = extra.getInt("roomToOpenTo");
		
		mainLayout = (RelativeLayout)findViewById(R.id.MainView);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.setLayoutParams(params);
		
		// Both arrows are 50 dp square and flagged for social paging. Where they sit and what they
		// do is set later by whichever list tab draws.
		this.pageUp = new ArrowButton(instance, BoomPlayNGoActivity.DPtoPixels(50), BoomPlayNGoActivity.DPtoPixels(50));
    	this.pageDown = new ArrowButton(instance, BoomPlayNGoActivity.DPtoPixels(50), BoomPlayNGoActivity.DPtoPixels(50));
    	this.curPage = 0;
    	
    	pageUp.socialPaging = true;
    	pageDown.socialPaging = true;
		
		// create layouts dynamically
				buttonHeader = new RelativeLayout(this);
				friendLayout = new RelativeLayout(this);
				scrollView = new ScrollView(this);
				
				// add buddy
				flavourText = new TextView(instance);
				addButton = new TextView(instance);
				addBuddyField = new EditText(instance);
				
				// The widgets of every tab are created once here and are only shown or hidden
				// afterwards. The add-buddy widgets start hidden until that tab is chosen.
				mainLayout.addView(buttonHeader);
				mainLayout.addView(scrollView);
				
				// A ScrollView takes a single child, so every card and every empty-list message
				// goes into friendLayout rather than into the scroll view itself.
				scrollView.addView(friendLayout);
				mainLayout.addView(addButton);
				mainLayout.addView(addBuddyField);
				mainLayout.addView(flavourText);
				mainLayout.addView(pageUp);
				mainLayout.addView(pageDown);
				
				// let's set some visibilities here
				addBuddyField.setVisibility(View.INVISIBLE);
				flavourText.setVisibility(View.INVISIBLE);
				addButton.setVisibility(View.INVISIBLE);
				
				
				
				// Runs last because it wires the tabs and clicks one of them, and that click needs
				// every widget created above.
				LayoutHeader(); 
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Builds the tab bar and its three tabs and sets their click handlers. It then clicks the tab
	 * chosen by pageToOpenTo, so the first page is drawn and prevButton is set before any refresh
	 * can use it.
	 */
	public void LayoutHeader()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.height = BoomPlayNGoActivity.DPtoPixels(40F);
		// button header
		buttonHeader.setBackgroundColor(Color.parseColor("#a5c1c9"));
		// Set before the tab click at the end of this method, because the list and add layouts
		// place their views BELOW this id.
		buttonHeader.setId(100010);
		buttonHeader.setLayoutParams(params);
		
		// add buddy
		TextView addBuddies = new TextView(instance);
		addBuddies.setText("Add a Boom Buddy");
		addBuddies.setTextColor(Color.WHITE);
		addBuddies.setGravity(Gravity.CENTER);
		addBuddies.setBackgroundResource(R.drawable.button_bevel);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(5F);
		params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(5F);
		params1.height = BoomPlayNGoActivity.DPtoPixels(30F);
		// Each tab gets a third of the panel width less 20 dp. On a phone that is DPtoPixels(300)
		// / 3, about 100 dp per tab; on a tablet it is DPtoPixels(430) / 3, about 143 dp.
		params1.width = BoomPlayNGoActivity.DPtoPixels(width-20)/3;
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(5F);
		addBuddies.setLayoutParams(params1);
		// Each id is set before the next tab's RIGHT_OF rule reads it, which chains the three tabs
		// from left to right.
		addBuddies.setId(100000);
		addBuddies.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
		buttonHeader.addView(addBuddies);
		
		// pending buddies
		TextView pendingBuddies = new TextView(instance);
		pendingBuddies.setText("Pending Boom Requests");
		pendingBuddies.setTextColor(Color.WHITE);
		pendingBuddies.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
		pendingBuddies.setGravity(Gravity.CENTER);
		pendingBuddies.setBackgroundResource(R.drawable.button_bevel);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.RIGHT_OF, addBuddies.getId());
		params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(5F);
		params2.height = BoomPlayNGoActivity.DPtoPixels(30F);
		params2.width = BoomPlayNGoActivity.DPtoPixels(width-20)/3;
		params2.topMargin = BoomPlayNGoActivity.DPtoPixels(5F);
		pendingBuddies.setLayoutParams(params2);
		pendingBuddies.setId(100001);
		buttonHeader.addView(pendingBuddies);
		
		// manage buddies
		TextView manageBuddies = new TextView(instance);
		manageBuddies.setText("Manage Boom Buddies");
		manageBuddies.setTextColor(Color.WHITE);
		manageBuddies.setGravity(Gravity.CENTER);
		manageBuddies.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
		
		manageBuddies.setBackgroundResource(R.drawable.button_bevel);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.RIGHT_OF, pendingBuddies.getId());
		params3.rightMargin = BoomPlayNGoActivity.DPtoPixels(5F);
		params3.height = BoomPlayNGoActivity.DPtoPixels(30F);
		params3.width = BoomPlayNGoActivity.DPtoPixels(width-20)/3;
		params3.topMargin = BoomPlayNGoActivity.DPtoPixels(5F);
		manageBuddies.setLayoutParams(params3);
		manageBuddies.setId(100002);
		// A tab click moves the highlight from prevButton to the clicked tab and stores that tab
		// in prevButton. getFriends later re-clicks the stored tab to redraw after a relationship
		// change.
		manageBuddies.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (prevButton != null)
				{
					prevButton.setBackgroundResource(R.drawable.button_bevel);
				}
				v.setBackgroundResource(StyleManager.buttonHightlight);
				// Because paging is reset here, a refresh or a tab switch always returns this list
				// to its first page.
				offset = 0;
				curPage = 0;
				prevButton = (TextView)v;
				addBuddyField.setVisibility(View.INVISIBLE);
				flavourText.setVisibility(View.INVISIBLE);
				addButton.setVisibility(View.INVISIBLE);
				pageUp.setVisibility(View.VISIBLE);
				pageDown.setVisibility(View.VISIBLE);
				LayoutManageBuddies();	
			}
		});
		
		pendingBuddies.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (prevButton != null)
				{
					prevButton.setBackgroundResource(R.drawable.button_bevel);
				}
				v.setBackgroundResource(StyleManager.buttonHightlight);
				prevButton = (TextView)v;
				offset = 0;
				curPage = 0;
				addBuddyField.setVisibility(View.INVISIBLE);
				flavourText.setVisibility(View.INVISIBLE);
				addButton.setVisibility(View.INVISIBLE);
				pageUp.setVisibility(View.VISIBLE);
				pageDown.setVisibility(View.VISIBLE);
				LayoutPendingBuddies();	
			}
		});
		
		// This handler leaves offset and curPage alone; the next list-tab click resets them
		// itself. It clears the card grid and hides the arrows because the form shares the panel
		// with the list area.
		addBuddies.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (prevButton != null)
				{
					prevButton.setBackgroundResource(R.drawable.button_bevel);
				}
				v.setBackgroundResource(StyleManager.buttonHightlight);
				prevButton = (TextView)v;
				friendLayout.removeAllViews();
				pageUp.setVisibility(View.INVISIBLE);
				pageDown.setVisibility(View.INVISIBLE);
				LayoutAddBuddy();
			}
		});
		
		buttonHeader.addView(manageBuddies);
		
		// A pageToOpenTo of 2 opens the add tab, and any other value, including the default 0,
		// opens the manage tab. callOnClick runs the listener directly, so this also sets
		// prevButton.
		if (pageToOpenTo == 2)
		{
			addBuddies.callOnClick();
		}
		else
		{
			manageBuddies.callOnClick();
		}
	}

	/**
	 * Draws one page of incoming pending requests from FriendController.incomingFriends, starting
	 * at offset. Each card gets accept and reject buttons.
	 */
	public void LayoutPendingBuddies()
	{
		// layout scroll
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.BELOW, buttonHeader.getId());
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(20F);
		params.bottomMargin = BoomPlayNGoActivity.DPtoPixels(30F);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(2F);
		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(2F);
		
		scrollView.setLayoutParams(params);
		
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		friendLayout.setLayoutParams(params1);
		// Old cards are removed first, so repeated calls from paging or refresh redraw the list
		// instead of stacking cards.
		friendLayout.removeAllViews();
		friendLayout.setBackgroundResource(R.drawable.button_bevel);
		inflater = (LayoutInflater) instance.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Example: 60 requests give 59 / 25 = 2. Pages 0, 1 and 2 then start at offsets 0, 25 and
		// 50, and the last page holds 10 cards.
		numOfPages = (FriendController.getInstance().incomingFriends.length() - 1)/25;
		
		int row = 0;
		int col = 0;
		for (int i = 0; i < 25; i++)
		{
			if (offset + i < FriendController.getInstance().incomingFriends.length())
			{
				View v = inflater.inflate(R.layout.social_buddy, friendLayout, false);
				
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
				
				params2.width = BoomPlayNGoActivity.DPtoPixels(BoomPlayNGoActivity.instance.isTablet ? 100F : 90F);
				params2.height = BoomPlayNGoActivity.DPtoPixels(75F);
				// Cards are placed by margins inside the RelativeLayout. Each column step is a
				// small gap plus 0.9 of the panel width split into 3 columns on phones or 4 on
				// tablets. On a phone, column 1 starts at 6 + 4 + 288/3 = 106 dp; on a tablet, at
				// 3 + 6 + 405/4, about 110 dp.
				params2.leftMargin = (BoomPlayNGoActivity.DPtoPixels(BoomPlayNGoActivity.instance.isTablet ? 3 : 6) + BoomPlayNGoActivity.DPtoPixels(BoomPlayNGoActivity.instance.isTablet ? 6 : 4)*col) + (BoomPlayNGoActivity.DPtoPixels(this.width*0.9F)/(BoomPlayNGoActivity.instance.isTablet ? 4 : 3)*col);
				params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(5F);
				// Rows step by the 75 dp card height plus 4 dp, so row 1 sits at 2 + 4 + 75 = 81
				// dp.
				params2.topMargin = (BoomPlayNGoActivity.DPtoPixels(2F) + BoomPlayNGoActivity.DPtoPixels(4F)*row) + (BoomPlayNGoActivity.DPtoPixels(75F)*row);
				params2.bottomMargin = BoomPlayNGoActivity.DPtoPixels(2F);
				
				v.setLayoutParams(params2);
				// The card is added before its fields are filled. Its buttons are wired next, and
				// they receive their relationshipId tags inside the try.
				friendLayout.addView(v);
				
				// buttons!
				((TextView)v.findViewById(R.id.accept)).setOnClickListener(rejectListener);
				((TextView)v.findViewById(R.id.product_id)).setText("Accept");
				((TextView)v.findViewById(R.id.product_id)).setOnClickListener(acceptListener);
				
				
				try
				{
					// Tags carry data to later callbacks. prodilePic holds the avatar URL that
					// DownloadImageTask reads, and both buttons hold relationshipId as a String,
					// which the listeners parse back with Integer.parseInt. In this tab the accept
					// view is wired to rejectListener, and product_id, relabelled Accept, is wired
					// to acceptListener.
					JSONObject friend = FriendController.getInstance().incomingFriends.getJSONObject(offset + i);
					((TextView)v.findViewById(R.id.ProfileName)).setText(friend.getString("screenName"));
					((TextView)v.findViewById(R.id.ProfileName)).setSingleLine(true);
					v.findViewById(R.id.prodilePic).setTag(friend.getString("avatarUrl"));
					((TextView)v.findViewById(R.id.product_id)).setTag(String.valueOf(friend.getInt("relationshipId")));
					((TextView)v.findViewById(R.id.accept)).setTag(String.valueOf(friend.getInt("relationshipId")));
					(new DownloadImageTask()).execute( (ImageView)v.findViewById(R.id.prodilePic));
					// col and row advance only after an entry is read. The grid wraps to the next
					// row after 3 cards on a phone or 4 on a tablet.
					col++;
					if (col >= (BoomPlayNGoActivity.instance.isTablet ? 4 : 3))
					{
						row++;
						col = 0;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// pageUp sits at the bottom right, 100 dp in from the edge, and pageDown at the bottom
		// left, 100 dp in. Both are 50 dp square.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params2.topMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	params2.bottomMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	params2.leftMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	params2.width = BoomPlayNGoActivity.DPtoPixels(50F);
    	params2.height = BoomPlayNGoActivity.DPtoPixels(50F);
    	params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(100F);
    	
    	pageUp.setLayoutParams(params2);
    	pageUp.isIncreasing = true;
    	pageUp.setOnClickListener(new View.OnClickListener() 
    	{
			
			@Override
			public void onClick(View v) 
			{
				// curPage stops at numOfPages, so the offset stays inside the array. Each step
				// redraws this tab with offset = curPage * 25.
				if (curPage < numOfPages)
				{
					curPage++;
					offset = (curPage) * 25;
					LayoutPendingBuddies();
				}
				
			}
		});
    	
    	RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params3.topMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	params3.bottomMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	params3.leftMargin = BoomPlayNGoActivity.DPtoPixels(100F);
    	params3.width = BoomPlayNGoActivity.DPtoPixels(50F);
    	params3.height = BoomPlayNGoActivity.DPtoPixels(50F);
    	params3.rightMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	
    	pageDown.setLayoutParams(params3);
    	pageDown.setOnClickListener(new View.OnClickListener() 
    	{
			
			@Override
			public void onClick(View v) 
			{
				if (curPage > 0)
				{
					curPage--;
					offset = (curPage) * 25;
					LayoutPendingBuddies();
				}
				
			}
		});
		
		if (numOfPages < 1)
		{
			pageUp.setVisibility(View.INVISIBLE);
			pageDown.setVisibility(View.INVISIBLE);
		}
		
		// When the array is empty a message replaces the grid. The paging check above has already
		// hidden the arrows, since (0 - 1) / 25 is 0.
		if (FriendController.getInstance().incomingFriends.length() <= 0)
		{
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params4.topMargin = BoomPlayNGoActivity.DPtoPixels(1F);
			params4.bottomMargin = BoomPlayNGoActivity.DPtoPixels(1F);
			params4.leftMargin = BoomPlayNGoActivity.DPtoPixels(5F);
			params4.width = BoomPlayNGoActivity.DPtoPixels(50F);
			params4.height = BoomPlayNGoActivity.DPtoPixels(20F);
			params4.rightMargin = BoomPlayNGoActivity.DPtoPixels(5F);
			TextView noBuddiesMessage = new TextView(instance);
			noBuddiesMessage.setLayoutParams(params4);
			noBuddiesMessage.setText("You don't currently have any pending buddy requests");
			noBuddiesMessage.setGravity(Gravity.CENTER);
			friendLayout.addView(noBuddiesMessage);
		}
	}
	
	/**
	 * Shows and places the request form: a label, the screen-name field to its right, and the
	 * request button beneath them, all sized from the panel width in dp. On a phone (width 320)
	 * the label is about 141 dp wide after a 21 dp margin, and the field is about 122 dp.
	 */
	public void LayoutAddBuddy()
	{
		addBuddyField.setVisibility(View.VISIBLE);
		flavourText.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, buttonHeader.getId());
		
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(this.width*0.067F);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(5F);
		params.height = BoomPlayNGoActivity.DPtoPixels(40F);
		params.width = BoomPlayNGoActivity.DPtoPixels(this.width*0.44F);
		flavourText.setText("Users Screen Name");
		flavourText.setTextColor(StyleManager.secondarytextColor);
		flavourText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		flavourText.setLayoutParams(params);
		// Ids 100011 and 100012 are set before the RIGHT_OF, BELOW and ALIGN rules that follow
		// read them.
		flavourText.setId(100011);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.RIGHT_OF, flavourText.getId());
		params1.addRule(RelativeLayout.BELOW, buttonHeader.getId());
		params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(5F);
		params1.width = BoomPlayNGoActivity.DPtoPixels(this.width*0.38F);
		params1.height = BoomPlayNGoActivity.DPtoPixels(40F);
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(10F);
		addBuddyField.setLayoutParams(params1);
		// Suggestions are switched off, so the keyboard offers no corrections while a screen name
		// is typed.
		addBuddyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		addBuddyField.setMaxLines(1);
		addBuddyField.setGravity(Gravity.CENTER_VERTICAL);
		addBuddyField.setId(100012);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.RIGHT_OF, flavourText.getId());
		params2.addRule(RelativeLayout.BELOW, flavourText.getId());
		// ALIGN_LEFT and ALIGN_RIGHT tie the button's edges to the label's left edge and the
		// field's right edge, and BELOW drops it under the label.
		params2.addRule(RelativeLayout.ALIGN_LEFT, flavourText.getId());
		params2.addRule(RelativeLayout.ALIGN_RIGHT, addBuddyField.getId());
		
		params2.leftMargin = BoomPlayNGoActivity.DPtoPixels(this.width*0.04F);
		params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(this.width*0.04F);
		params2.width = BoomPlayNGoActivity.DPtoPixels(this.width*0.56F);
		params2.height = BoomPlayNGoActivity.DPtoPixels(30F);
		addButton.setBackgroundResource(R.drawable.button_back);
		addButton.setText("Request a Boom Buddy");
		addButton.setGravity(Gravity.CENTER);
		addButton.setLayoutParams(params2);
		addButton.setOnClickListener(addBuddyListener);
	}

	
	/**
	 * Sends a PENDING relationship request for the typed screen name and reports the server's
	 * answer in a dialog. Each dialog is built in the ack callback and shown through
	 * runOnUiThread. The buddy lists are not reloaded after this request.
	 */
	public OnClickListener addBuddyListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Any exception raised while building the payload or emitting is caught and only
			// printed, so a failed send shows no dialog.
			try
			{
				SocketController.socketIO.emit("userSetRelationshipState", new JSONObject().put("state", "PENDING").put("screenName", addBuddyField.getText()), new AckCallback()
				{
					@Override
					public void callback(JSONArray data) throws JSONException
					{
						// Only the first element of the ack decides the outcome. A status of
						// success gives the Success dialog; any other status shows the server's
						// msg text in a Failure dialog, under either msgcode branch.
						if (data.getJSONObject(0).getString("status").equals("success"))
						{
							final AlertDialog.Builder alert = new AlertDialog.Builder(SocialController.this);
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
						else
						{
							// The msgcode is logged under the ADMOB tag before either failure
							// dialog is shown.
							Log.i("ADMOB", data.getJSONObject(0).getString("msgcode"));
							if (data.getJSONObject(0).getString("msgcode").equals("user_set_relationship_state_error"))
							{
								final AlertDialog.Builder alert = new AlertDialog.Builder(SocialController.this);
						    	alert.setTitle("Failure");
						    	alert.setMessage(data.getJSONObject(0).getString("msg"));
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
							else
							{
								final AlertDialog.Builder alert = new AlertDialog.Builder(SocialController.this);
						    	alert.setTitle("Failure");
						    	alert.setMessage(data.getJSONObject(0).getString("msg"));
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
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Approves a pending request. The screen name comes from the ProfileName found under the view
	 * three parents above the clicked button, so it depends on how social_buddy nests that button;
	 * relationshipId comes from the button's String tag. The ack content is ignored, and the lists
	 * are reloaded through RefreshFriends on the UI thread.
	 */
	public OnClickListener acceptListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			try 
			{
				Log.i("NewBoom", v.getTag().toString());
				SocketController.socketIO.emit("userSetRelationshipState", new JSONObject().put("state", "APPROVED").put("screenName", ((TextView)((View)v.getParent().getParent().getParent()).findViewById(R.id.ProfileName)).getText()).put("relationshipId",  Integer.parseInt((String)v.getTag())), new AckCallback()
				{
					@Override
					public void callback(JSONArray data) throws JSONException 
					{
						instance.runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								RefreshFriends();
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
	};
	
	/**
	 * Asks for confirmation, then sets the relationship to NONE. Unlike accept and reject, it
	 * reads ProfileName from the button's direct parent. v is final so the dialog's Confirm
	 * handler can still read its parent and tag. Cancel passes a null listener, so that button
	 * only dismisses the dialog.
	 */
	public OnClickListener deleteListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v) 
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(SocialController.this);

	    	alert.setTitle("Delete Confirmation");
	    	alert.setMessage("Do you wish to remove " + ((TextView)((View)v.getParent()).findViewById(R.id.ProfileName)).getText() + " as a buddy");
	    	
	    	alert.setPositiveButton("Confirm", new DialogInterface.OnClickListener() 
	    	{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try 
					{
						SocketController.socketIO.emit("userSetRelationshipState", new JSONObject().put("state", "NONE").put("screenName", ((TextView)((View)v.getParent()).findViewById(R.id.ProfileName)).getText()).put("relationshipId",  Integer.parseInt((String)v.getTag())), new AckCallback()
						{
							@Override
							public void callback(JSONArray data) throws JSONException 
							{
								instance.runOnUiThread(new Runnable()
								{
									@Override
									public void run() 
									{
										RefreshFriends();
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
	    	
	    	alert.setNegativeButton("Cancel", null);
	    	
	    	alert.show();			
	    	
		}
	};
	
	/**
	 * Declines a pending request by setting the state to NONE, using the same three-parent lookup
	 * and String tag as acceptListener. It reloads the lists when the ack arrives and, unlike
	 * deleteListener, asks for no confirmation.
	 */
	public OnClickListener rejectListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			try 
			{
				SocketController.socketIO.emit("userSetRelationshipState", new JSONObject().put("state", "NONE").put("screenName", ((TextView)((View)v.getParent().getParent().getParent()).findViewById(R.id.ProfileName)).getText()).put("relationshipId",  Integer.parseInt((String)v.getTag())), new AckCallback()
				{
					@Override
					public void callback(JSONArray data) throws JSONException 
					{
						instance.runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								RefreshFriends();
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
	};
	
	/**
	 * Delegates to getFriends. The relationship listeners call it once the server acknowledges a
	 * change.
	 */
	public void RefreshFriends()
	{
		this.getFriends();
	}
	
	/**
	 * Requests every relationship and replaces both shared arrays in FriendController, then
	 * redraws the current tab. prevButton is non-null here because LayoutHeader clicks a tab
	 * during onCreate.
	 */
	public void getFriends()
	{
    	try 
    	{
			SocketController.socketIO.emit("userGetAllRelationships", new JSONObject(), new AckCallback()
			{
				@Override
				public void callback(JSONArray data) throws JSONException 
				{
					// Reads relationships.outgoing.APPROVED and relationships.incomingPending from
					// the first ack element. getJSONObject and getJSONArray throw JSONException
					// when a key is missing, which ends the callback before the redraw.
					FriendController.getInstance().outgoingFriends = data.getJSONObject(0).getJSONObject("relationships").getJSONObject("outgoing").getJSONArray("APPROVED");
					FriendController.getInstance().incomingFriends = data.getJSONObject(0).getJSONObject("relationships").getJSONArray("incomingPending");
					instance.runOnUiThread(new Runnable()
					{
						@Override
						public void run() 
						{
							// Re-clicking the stored tab redraws it from the new arrays. For the
							// list tabs this also resets the view to page 0.
							prevButton.callOnClick();
						}								
					});				
				}
			});
		} 
    	catch (IOException e) 
    	{
			e.printStackTrace();
		}
	}
	
	/**
	 * Asynchronous task to operate off main thread, needed to grab image from internet
	 *
	 */
	public class DownloadImageTask extends AsyncTask<ImageView, Void, Drawable>
	{
	     /**
	      * Holds the target view from doInBackground so that onPostExecute, which runs on the UI
	      * thread, can set the image on it.
	      */
	     ImageView imageView = null;

	    @Override
	    protected Drawable doInBackground(ImageView... imageViews) 
	    {
	        // Only the first view passed to execute is used. Its tag must be the avatar URL String
	        // set by the list layouts.
	        this.imageView = imageViews[0];
	        return download_Image((String)imageView.getTag());
	    }

	    @Override
	    protected void onPostExecute(Drawable result) 
	    {
	        // After a failed download the result is null, which clears the image instead of
	        // throwing.
	        imageView.setImageDrawable(result);
	    }

	    /**
	     * Opens the URL, decodes the stream into a Drawable, and closes the stream through
	     * try-with-resources. Any exception, including one from a null or malformed URL, is
	     * swallowed and null is returned.
	     */
	    private Drawable download_Image(String url) 
	    {
	        Drawable drawable = null;
			try (InputStream in = (InputStream) new URL(url).getContent())
			{
				drawable = Drawable.createFromStream(in, "src name");
			} catch (Exception e) 
			{
			}
			return drawable;
		}
	}
	
	/**
	 * Asynchronous task to operate off main thread, needed to grab image from internet
	 *
	 */
	public class DownloadImageTaskTextView extends AsyncTask<TextView, Void, Drawable>
	{
	     /**
	      * Works like DownloadImageTask but targets a TextView: the view's tag holds the URL, and
	      * the downloaded image becomes its background.
	      */
	     TextView textView = null;

	    @Override
	    protected Drawable doInBackground(TextView... textViews) 
	    {
	        this.textView = textViews[0];
	        return download_Image((String)textView.getTag());
	    }

	    /**
	     * setBackground needs API 16, so the lint check for newer APIs is suppressed.
	     */
	    @SuppressLint("NewApi")
		@Override
	    protected void onPostExecute(Drawable result) 
	    {
	    	textView.setBackground(result);
	    }

	    private Drawable download_Image(String url) 
	    {
	        Drawable drawable = null;
			try (InputStream in = (InputStream) new URL(url).getContent())
			{
				drawable = Drawable.createFromStream(in, "src name");
			} catch (Exception e) 
			{
			}
			return drawable;
		}
	}
	/**
	 * Read from the roomToOpenTo extra in onCreate. A value of 2 opens the add tab, and any other
	 * value opens the manage tab.
	 */
	int pageToOpenTo;
	/**
	 * Draws one page of approved buddies from FriendController.outgoingFriends, starting at
	 * offset. It mirrors LayoutPendingBuddies, except that tapping a card opens a detail screen,
	 * the accept view is hidden, and product_id becomes a delete button.
	 */
	public void LayoutManageBuddies()
	{
		// layout scroll
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.BELOW, buttonHeader.getId());
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(20F);
		params.bottomMargin = BoomPlayNGoActivity.DPtoPixels(30F);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(5F);
		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(5F);
		
		scrollView.setLayoutParams(params);
	
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		friendLayout.setLayoutParams(params1);
		friendLayout.removeAllViews();
		friendLayout.setBackgroundResource(R.drawable.button_bevel);
		inflater = (LayoutInflater) instance.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		numOfPages = (FriendController.getInstance().outgoingFriends.length() - 1)/25;
	
		int row = 0;
		int col = 0;
		for (int i = 0; i < 25; i++)
		{
			// At most 25 cards are built per pass. Entries past the end of the array are skipped,
			// so a short final page leaves no empty cards.
			if (offset + i < FriendController.getInstance().outgoingFriends.length())
			{
				View v = inflater.inflate(R.layout.social_buddy, friendLayout, false);
				
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
				
				params2.width = BoomPlayNGoActivity.DPtoPixels(BoomPlayNGoActivity.instance.isTablet ? 100F : 90F);
				params2.height = BoomPlayNGoActivity.DPtoPixels(75F);
				// Uses the same grid formula as the pending list, so cards sit in the same
				// positions in both tabs.
				params2.leftMargin = (BoomPlayNGoActivity.DPtoPixels(BoomPlayNGoActivity.instance.isTablet ? 3 : 6) + BoomPlayNGoActivity.DPtoPixels(BoomPlayNGoActivity.instance.isTablet ? 6 : 4)*col) + (BoomPlayNGoActivity.DPtoPixels(this.width*0.9F)/(BoomPlayNGoActivity.instance.isTablet ? 4 : 3)*col);
				params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(5F);
				params2.topMargin = (BoomPlayNGoActivity.DPtoPixels(2F) + BoomPlayNGoActivity.DPtoPixels(4F)*row) + (BoomPlayNGoActivity.DPtoPixels(75F)*row);
				params2.bottomMargin = BoomPlayNGoActivity.DPtoPixels(2F);
				
				v.setLayoutParams(params2);
				
				// Inside this handler v is the tapped card itself, so ProfileName is found on that
				// card. The screen name is passed to FriendInfoView in the bundle, and storeOpened
				// is set on the main activity before the new screen starts.
				v.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Bundle bundle = new Bundle();
						bundle.putString("screenName", ((TextView)v.findViewById(R.id.ProfileName)).getText().toString());
						Intent myIntent = new Intent(instance, FriendInfoView.class);
						BoomPlayNGoActivity.instance.storeOpened = true;
						myIntent.putExtras(bundle);
						instance.startActivity(myIntent);
					}
				});
				
				friendLayout.addView(v);
				
				// buttons!
				((TextView)v.findViewById(R.id.accept)).setVisibility(View.INVISIBLE);
				((TextView)v.findViewById(R.id.product_id)).setOnClickListener(deleteListener);	
				
				// Only product_id gets the relationshipId tag here, because the accept view stays
				// hidden; deleteListener parses the tag back.
				try
				{
					JSONObject friend = FriendController.getInstance().outgoingFriends.getJSONObject(offset + i);
					((TextView)v.findViewById(R.id.ProfileName)).setText(friend.getString("screenName"));
					((TextView)v.findViewById(R.id.ProfileName)).setSingleLine(true);
					v.findViewById(R.id.prodilePic).setTag(friend.getString("avatarUrl"));
					((TextView)v.findViewById(R.id.product_id)).setTag(String.valueOf(friend.getInt("relationshipId")));
					(new DownloadImageTask()).execute( (ImageView)v.findViewById(R.id.prodilePic));
					col++;
					if (col >= (BoomPlayNGoActivity.instance.isTablet ? 4 : 3))
					{
						row++;
						col = 0;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    
    	params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params2.topMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	params2.bottomMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	params2.leftMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	params2.width = BoomPlayNGoActivity.DPtoPixels(50F);
    	params2.height = BoomPlayNGoActivity.DPtoPixels(50F);
    	params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(100F);
    	
    	pageUp.setLayoutParams(params2);
    	pageUp.isIncreasing = true;
    	pageUp.setOnClickListener(new View.OnClickListener()
    	{
			
			@Override
			public void onClick(View v) 
			{
				// Same bounds as the pending arrows, but the redraw calls this method, so the
				// arrows page the manage list until another tab replaces their listeners.
				if (curPage < numOfPages)
				{
					curPage++;
					offset = (curPage) * 25;
					LayoutManageBuddies();
				}
				
			}
		});
    	
    	RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params3.topMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	params3.bottomMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	params3.leftMargin = BoomPlayNGoActivity.DPtoPixels(100F);
    	params3.width = BoomPlayNGoActivity.DPtoPixels(50F);
    	params3.height = BoomPlayNGoActivity.DPtoPixels(50F);
    	params3.rightMargin = BoomPlayNGoActivity.DPtoPixels(5F);
    	
    	pageDown.setLayoutParams(params3);
    	pageDown.setOnClickListener(new View.OnClickListener()
    	{
			
			@Override
			public void onClick(View v) 
			{
				if (curPage > 0)
				{
					curPage--;
					offset = (curPage) * 25;
					LayoutManageBuddies();
				}
				
			}
		});
		
		// With numOfPages 0 the arrows are hidden. They become visible again only when a tab
		// click sets them visible.
		if (numOfPages < 1)
		{
			pageUp.setVisibility(View.INVISIBLE);
			pageDown.setVisibility(View.INVISIBLE);
		}
		
		// The empty-list message is added inside friendLayout, so it sits in the scroll area below
		// the header like the cards would.
		if (FriendController.getInstance().outgoingFriends.length() <= 0)
		{
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params4.topMargin = BoomPlayNGoActivity.DPtoPixels(1F);
			params4.bottomMargin = BoomPlayNGoActivity.DPtoPixels(1F);
			params4.leftMargin = BoomPlayNGoActivity.DPtoPixels(5F);
			params4.width = BoomPlayNGoActivity.DPtoPixels(50F);
			params4.height = BoomPlayNGoActivity.DPtoPixels(20F);
			params4.rightMargin = BoomPlayNGoActivity.DPtoPixels(5F);
			TextView noBuddiesMessage = new TextView(instance);
			noBuddiesMessage.setLayoutParams(params4);
			noBuddiesMessage.setText("You don't have any Boom Buddies");
			noBuddiesMessage.setGravity(Gravity.CENTER);
			friendLayout.addView(noBuddiesMessage);
		}
	}

}
