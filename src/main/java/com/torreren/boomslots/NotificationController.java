/*
 * Builds and drives a pull-down inbox panel: a title, an Accept All/Close button, a promo-code
 * redeem row and a scrolling list of NotificationView rows, all inside outsideLayout, whose layout
 * params decide where the panel sits and how tall it is. Rows arrive either in bulk, through
 * SetNotificationData followed by ProcessNotification, or one at a time from the socket listener's
 * AddInboxItem and RemoveInboxItem; notifsArray keeps them in display order. The open flag and
 * Open() toggle between a 30dp collapsed strip and an expanded panel. Callers set open to the
 * opposite of the state they want, then fire pulldownTab's click to reach it. A global-layout
 * listener, guarded by layedOut, re-applies the placement once after each Open call.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationController {
	//variables
	Activity activity;
	/**
	 * Always the same object as this, so anonymous listeners can hand the controller to each
	 * NotificationView they build.
	 */
	NotificationController instance;
	RelativeLayout mainLayout;
	/**
	 * Rows currently on screen, in order; its size drives the tab text, the account bar badge and
	 * the Accept All/Close label.
	 */
	ArrayList<NotificationView> notifsArray;
	/**
	 * Raw array stored by SetNotificationData and read only by ProcessNotification, so it must be
	 * set before that call.
	 */
	JSONArray notificationData;
	ScrollView content;
	TextView inboxTitle;
	TextView acceptAllButton;
	/**
	 * Outer wrapper around mainLayout; Open and the layout listener move and resize the panel by
	 * replacing this view's layout params.
	 */
	RelativeLayout outsideLayout;
	/**
	 * Sole child of the ScrollView; rows stack inside it through BELOW rules that point at each
	 * other's ids.
	 */
	RelativeLayout scrollViewContent;
	TextView pulldownTab;
	TextView redeemTitle;
	EditText redeemInputField;
	TextView backgroundView;
	TextView redeemButton;
	/**
	 * Pixel width used for the tablet panel: 350dp when marketplace() returns 1, 450dp otherwise.
	 */
	int inboxWidth;
	int screenWidth;
	/**
	 * Tells Open which way to go: true means the next call collapses, false means it expands;
	 * starts true.
	 */
	boolean open;
	/**
	 * Set to false by Open and back to true after one global layout pass, so the listener
	 * repositions the panel only once per toggle.
	 */
	boolean layedOut;
	
	/**
	 * Wires the view tree, registers the layout and socket listeners, then calls SetUpView;
	 * mainLayout stays invisible until that setup has run.
	 */
	public NotificationController(Activity act){
		activity = act;
		instance = this;
		notifsArray = new ArrayList<NotificationView>();
		mainLayout = new RelativeLayout(act);
		content = new ScrollView(act);
		inboxTitle = new TextView(act);
		acceptAllButton = new TextView(act);
		outsideLayout = new RelativeLayout(act);
		scrollViewContent = new RelativeLayout(act);
		pulldownTab = new TextView(act);
		redeemTitle = new TextView(act);
		redeemInputField = new EditText(act);
		backgroundView = new TextView(act);
		redeemButton = new TextView(act);

		open = true;
		layedOut = false;
		// The nesting order matters: content must sit in mainLayout before SetUpView adds rules
		// BELOW the dividers, and rows go into scrollViewContent, not into content directly.
		outsideLayout.addView(mainLayout);
		mainLayout.addView(content);
		content.addView(scrollViewContent);
		mainLayout.addView(acceptAllButton);
		mainLayout.addView(inboxTitle);
		mainLayout.setVisibility(View.INVISIBLE);

		inboxWidth = BackendConfigs.marketplace()==1?BoomPlayNGoActivity.DPtoPixels(350):BoomPlayNGoActivity.DPtoPixels(450);
		screenWidth = BoomPlayNGoActivity.instance.ScreenWidth;


		backgroundView.setPadding(0,0,BoomPlayNGoActivity.DPtoPixels(5),0);

		mainLayout.addView(backgroundView);
		mainLayout.addView(redeemTitle);
		mainLayout.addView(redeemInputField);
		mainLayout.addView(redeemButton);

		// consume touches so they don't fall through to views underneath the inbox
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event){
				return true;
			}
		});

		// Runs on every layout pass but acts only on the first pass after Open clears layedOut,
		// overriding Open's params with fixed dp positions.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout(){

				if(!layedOut){
					// open is read after Open has flipped it, so true here means the panel was
					// just expanded.
					if(open){
						final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);



						if(BoomPlayNGoActivity.instance.isTablet){
							params.topMargin = BoomPlayNGoActivity.DPtoPixels(40);

							if(BoomPlayNGoActivity.instance.landscape){
								params.leftMargin = BoomPlayNGoActivity.DPtoPixels(150);
							}
							else{
								params.leftMargin = BoomPlayNGoActivity.DPtoPixels(100);
							}
							// Height follows the list until the cap: rows 200dp tall give 200+100
							// = 300dp, while rows 260dp tall hit the fixed 320dp.
							if(scrollViewContent.getHeight() < BoomPlayNGoActivity.DPtoPixels(250)){
								params.height = scrollViewContent.getHeight()+BoomPlayNGoActivity.DPtoPixels(100);
							}						
							else{
								params.height = BoomPlayNGoActivity.DPtoPixels(320);
							}
							params.width = BoomPlayNGoActivity.DPtoPixels(650);
						}
						else{
							if(scrollViewContent.getHeight() < BoomPlayNGoActivity.DPtoPixels(250)){
								params.height = scrollViewContent.getHeight()+BoomPlayNGoActivity.DPtoPixels(100);
							}						
							else{
								params.height = BoomPlayNGoActivity.DPtoPixels(320);
							}
							params.width = BoomPlayNGoActivity.DPtoPixels(320);
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						}
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						outsideLayout.setLayoutParams(params);
					}
					else{
						// Collapsed case: only a 30dp strip of the panel stays placed, with the
						// same tablet/phone split as the expanded case.
						final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.width = BoomPlayNGoActivity.DPtoPixels(350);
						if(BoomPlayNGoActivity.instance.isTablet){
							if(BoomPlayNGoActivity.instance.landscape){
								params.leftMargin = BoomPlayNGoActivity.DPtoPixels(300);
							}
							else{
								params.leftMargin = BoomPlayNGoActivity.DPtoPixels(100);
							}
							params.height = BoomPlayNGoActivity.DPtoPixels(30);
							params.width = BoomPlayNGoActivity.DPtoPixels(350);
						}
						else{
							params.height = BoomPlayNGoActivity.DPtoPixels(30);
							params.width = BoomPlayNGoActivity.DPtoPixels(320);
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						}
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						outsideLayout.setLayoutParams(params);
					}
				}
				// Set even when nothing was changed, so later layout passes leave the params alone
				// until Open runs again.
				layedOut = true;
			}
		});

		// Socket callbacks add or remove single rows; every view change is posted with
		// runOnUiThread before it touches the tree.
		SocketController.getInstance().setOnNotificationEventListeners(new SocketController.OnNotificationEventListeners(){

			@Override
			public void AddInboxItem(final JSONObject Data){
				activity.runOnUiThread(new Runnable(){

					@Override
					public void run(){
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
						params.leftMargin = BoomPlayNGoActivity.DPtoPixels(3);
						params.rightMargin = BoomPlayNGoActivity.DPtoPixels(3);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

						NotificationView notifView = new NotificationView(Data, activity, instance);
						
						// A new row gets the last row's id plus one and sits BELOW it; with rows
						// 140000 and 140001 present, the new row becomes 140002.
						if(notifsArray.size() > 0){
							params.addRule(RelativeLayout.BELOW, notifsArray.get(notifsArray.size() - 1).getId());
							notifView.setId(notifsArray.get(notifsArray.size() - 1).getId()+1);
						}
						else{
							// First row: clears the "no new messages" placeholder left by an empty
							// list and starts the id chain at 140000.
							scrollViewContent.removeAllViews();
							notifView.setId(140000);
						}
						notifView.setLayoutParams(params);
						notifsArray.add(notifView);
						BoomPlayNGoActivity.instance.mainVC.accountBar.UpdateNotifs(notifsArray.size());
						scrollViewContent.addView(notifView);

						pulldownTab.setText(""+(notifsArray.size()));
						pulldownTab.setGravity(Gravity.CENTER);
						// Setting open to false before the click makes Open expand, so each new
						// item shows the panel.
						open = false;
						pulldownTab.callOnClick();
					}

				});
			}

			@Override
			public void RemoveInboxItem(final JSONObject data){
				// Uses optJSONObject/optInt, so this log line tolerates a missing id field but
				// needs the "data" object to be present.
				Log.i("Notif", "remove notif: "+data.optJSONObject("data").optInt("id"));
				// The list is changed on the UI thread, where rows are added and drawn.
				activity.runOnUiThread(new Runnable(){

					@Override
					public void run(){
						// Ids are compared as strings; i-- after a removal keeps the loop from
						// skipping the row that slides into slot i, so duplicate ids are all
						// removed.
						for(int i=0; i<notifsArray.size(); i++){
							if(notifsArray.get(i).notifServerID.equals(data.optJSONObject("data").optString("id"))){
								notifsArray.remove(i--);
							}
						}
					}

				});
				// Relayout also posts to the UI thread, so it runs after the removal above and
				// rebuilds the list from the trimmed array.
				Relayout();
			}

		});
		
		SetUpView();
		mainLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the list from notifsArray on the UI thread, renumbering ids 140000+i so the BELOW
	 * chain has no gaps after removals, then sets open and clicks the tab: expand when rows
	 * remain, collapse when empty.
	 */
	public void Relayout(){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				BoomPlayNGoActivity.instance.mainVC.accountBar.UpdateNotifs(notifsArray.size());
				scrollViewContent.removeAllViews();
				RelativeLayout.LayoutParams params;
				for(int i=0; i<notifsArray.size(); i++){
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
					params.leftMargin = BoomPlayNGoActivity.DPtoPixels(3);
					params.rightMargin = BoomPlayNGoActivity.DPtoPixels(3);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					if(i>0){
						// Row i points at row i-1, so the ids set below must match this numbering
						// for the chain to hold.
						params.addRule(RelativeLayout.BELOW, (140000+i-1));
					}
					notifsArray.get(i).setLayoutParams(params);
					notifsArray.get(i).setId(140000+i);
					scrollViewContent.addView(notifsArray.get(i));
				}

				// An empty list shows a centred placeholder instead of leaving the scroll area
				// blank.
				if(notifsArray.size()==0){
					TextView noMessages = new TextView(activity);
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.height = BoomPlayNGoActivity.DPtoPixels(20);
					noMessages.setLayoutParams(params);
					noMessages.setText("You have no new messages");
					noMessages.setGravity(Gravity.CENTER);
					scrollViewContent.addView(noMessages);
				}

				pulldownTab.setText(""+(notifsArray.size()));
				pulldownTab.setGravity(Gravity.CENTER);

				// open is set to the opposite of the target state because the tab click below
				// toggles it.
				if(notifsArray.size()>0){
					acceptAllButton.setText("Accept All");
					open = false;
				}
				else{
					acceptAllButton.setText("Close");
					open = true;
				}
				pulldownTab.callOnClick();
			}

		});
	}

	/**
	 * Applies layout params, ids, text and listeners to every panel child. It runs at construction
	 * and again on each expand, so each step replaces, rather than stacks, what an earlier run
	 * set.
	 */
	public void SetUpView(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = BoomPlayNGoActivity.DPtoPixels(30);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLayout.setLayoutParams(params);
		// Fixed ids let the sibling rules below (BELOW, RIGHT_OF) find their anchors within
		// mainLayout.
		mainLayout.setId(15000010);
		mainLayout.setBackgroundResource(StyleManager.notificationBorder);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = BoomPlayNGoActivity.DPtoPixels(20);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		inboxTitle.setText("Inbox");
		inboxTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		inboxTitle.setTextColor(StyleManager.textColor);
		inboxTitle.setId(1500000);
		inboxTitle.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = BoomPlayNGoActivity.DPtoPixels(1);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(2);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(2);
		params.addRule(RelativeLayout.BELOW, inboxTitle.getId());
		// Open() runs this again on every expand, so the divider from the last run goes first.
		mainLayout.removeView(mainLayout.findViewById(1500001));
		View bar = new View(activity);
		bar.setLayoutParams(params);
		bar.setId(1500001);
		bar.setBackgroundColor(Color.BLACK);
		mainLayout.addView(bar);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = BoomPlayNGoActivity.DPtoPixels(32);
		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(3);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(3);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, bar.getId());
		backgroundView.setLayoutParams(params);
		backgroundView.setBackgroundColor(Color.parseColor("#eeeeee"));
		backgroundView.setPadding(0,0,BoomPlayNGoActivity.DPtoPixels(10),0);
		backgroundView.setId(152515256);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = BoomPlayNGoActivity.DPtoPixels(28);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(2);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
		params.width = BoomPlayNGoActivity.DPtoPixels(205);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, bar.getId());
		redeemTitle.setLayoutParams(params);
		redeemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		redeemTitle.setText("Redeem a Boom Gaming promo code:");
		redeemTitle.setId(155518586);
		redeemTitle.setGravity(Gravity.CENTER);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = BoomPlayNGoActivity.DPtoPixels(25);
		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(6);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(2);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		params.width = BoomPlayNGoActivity.DPtoPixels(370);
		params.addRule(RelativeLayout.BELOW, bar.getId());
		params.addRule(RelativeLayout.RIGHT_OF, redeemTitle.getId());
		redeemInputField.setLayoutParams(params);
		redeemInputField.setPadding(BoomPlayNGoActivity.DPtoPixels(5), 0, 0, 0);
		redeemInputField.setId(158551855);
		redeemInputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = BoomPlayNGoActivity.DPtoPixels(25);
		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(4);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
		params.width = BoomPlayNGoActivity.DPtoPixels(60);
		params.addRule(RelativeLayout.BELOW, bar.getId());
		params.addRule(RelativeLayout.RIGHT_OF, redeemInputField.getId());
		redeemButton.setLayoutParams(params);
		redeemButton.setBackgroundResource(R.drawable.button_bevel);
		redeemButton.setText("Redeem");
		redeemButton.setTextColor(Color.WHITE);
		redeemButton.setGravity(Gravity.CENTER);

		// Each expand clears any code typed earlier.
		redeemInputField.setText("");
		redeemButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
		        Log.i("Socket", ""+ redeemInputField.getText().toString().length());
				// An empty field shows a local dialog and sends nothing to the server.
				if(!redeemInputField.getText().toString().equals("")){
					try {
						// Sends the code with an ack callback; an IOException from emit or a
						// JSONException from put is only printed, with no dialog.
						SocketController.socketIO.emit("userRedeemOffer", new JSONObject().put("offerString", redeemInputField.getText()), new AckCallback() {
							@Override
							public void callback(final JSONArray data) throws JSONException {
								Log.i("Socket", data.toString());
								// The reply's first element carries status; any value other than
								// "success" shows that element's msg text.
								if(data.getJSONObject(0).getString("status").equals("success")){
									// redeem succeeded
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											AlertDialog.Builder alert = new AlertDialog.Builder(activity);
											alert.setTitle("Redeem Successful");
											alert.setMessage("Your code was redeemed successfully");
											alert.setNegativeButton("Ok",null);
											alert.show();
										}
									});
								}else{

									// redeem failed, show the server's message
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											AlertDialog.Builder alert = new AlertDialog.Builder(activity);
											alert.setTitle("Redeem Failed");
											alert.setMessage(data.optJSONObject(0).optString("msg"));
											alert.setNegativeButton("Ok",null);
											alert.show();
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
				}else{
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("Redeem Failed");
					alert.setMessage("Please enter a redeem code");
					alert.setNegativeButton("Ok",null);
					alert.show();
				}
			}
		});

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = BoomPlayNGoActivity.DPtoPixels(1);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(2);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(2);
		params.addRule(RelativeLayout.BELOW, backgroundView.getId());
		// The lower divider under the redeem row is swapped the same way, using its own id.
		mainLayout.removeView(mainLayout.findViewById(150012312));
		bar = new View(activity);
		bar.setLayoutParams(params);
		bar.setId(150012312);
		bar.setBackgroundColor(Color.BLACK);
		mainLayout.addView(bar);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = BoomPlayNGoActivity.DPtoPixels(3);
		params.addRule(RelativeLayout.BELOW, bar.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The scroll area fills from the lower divider to the panel's bottom edge, less a 3dp
		// margin.
		content.setLayoutParams(params);
		content.setId(1500003);


		// FrameLayout params because a ScrollView lays out its child as a FrameLayout does;
		// MATCH_PARENT width lets rows stretch.
		FrameLayout.LayoutParams FrameParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollViewContent.setLayoutParams(FrameParams);


		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = BoomPlayNGoActivity.DPtoPixels(20);
		params.width = BoomPlayNGoActivity.DPtoPixels(60);
		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		acceptAllButton.setLayoutParams(params);
		acceptAllButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// In "Close" mode, open is true after an empty Relayout, so Open collapses the
				// panel and the badge is reset to 0.
				if(acceptAllButton.getText().equals("Close")){
					Log.i("notif", "Close");
					Open();
					BoomPlayNGoActivity.instance.mainVC.accountBar.UpdateNotifs(0);
				}
				else{
					// Runs the first action of each row; a failure on one row is printed and the
					// loop moves on to the next.
					for(int i=0; i<notifsArray.size(); i++){
						Log.i("notif", "Try to remove notif "+i);
						try {
							JSONObject notif = notifsArray.get(i).notifData;
							notifsArray.get(i).PerformAction(notif.optJSONArray("actions").optJSONObject(0));
							Log.i("notif", "remove notif "+i+" successful");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// After the actions, the data is dropped and Relayout shows the placeholder,
					// sets "Close" and collapses the panel.
					ClearData();
					Relayout();
				}
			}
		});
		acceptAllButton.setBackgroundResource(R.drawable.button_bevel);
		acceptAllButton.setGravity(Gravity.CENTER);
		acceptAllButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		if(notifsArray.size()>0){
			acceptAllButton.setText("Accept All");	
		}
		else{
			acceptAllButton.setText("Close");	
		}
		acceptAllButton.setTextColor(Color.WHITE);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = BoomPlayNGoActivity.DPtoPixels(30);
		params.width = BoomPlayNGoActivity.DPtoPixels(40);
		// On tablets the tab is shifted 155dp in from the left edge.
		if(BoomPlayNGoActivity.instance.isTablet){
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(155);
		}
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pulldownTab.setLayoutParams(params);	
		pulldownTab.setTextColor(Color.WHITE);
		pulldownTab.setBackgroundResource(R.drawable.notif_drop_down);
		pulldownTab.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Open();
			}
		});
	}

	/**
	 * Toggles by open: true collapses the panel to a 30dp strip with mainLayout at zero height;
	 * false expands it, sized from the current list height, and reruns SetUpView to restore
	 * mainLayout's params.
	 */
	public void Open(){
		// Makes the global layout listener reposition the panel once more after this change.
		layedOut = false;
		if(open){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.height = BoomPlayNGoActivity.DPtoPixels(30);
			if(BoomPlayNGoActivity.instance.isTablet){
				params.width = inboxWidth;
				if(BoomPlayNGoActivity.instance.landscape){
					// In tablet landscape the collapsed strip starts just right of the screen
					// centre: with screenWidth 1920 and inboxWidth 900, the margin is 960+450 =
					// 1410.
					params.leftMargin = (int) (screenWidth*.5 + inboxWidth*.5);
				}
				else{
					params.leftMargin = BoomPlayNGoActivity.DPtoPixels(100);
				}
				params.rightMargin = BoomPlayNGoActivity.DPtoPixels(100);
			}
			else{
				params.width = BoomPlayNGoActivity.DPtoPixels(320);
			}
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			outsideLayout.setLayoutParams(params);
			
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Zero height hides the inbox body while outsideLayout keeps the 30dp strip.
			params.height = BoomPlayNGoActivity.DPtoPixels(0);
			mainLayout.setLayoutParams(params);
			
			open = false;
		}
		else{
			open = true;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			if(BoomPlayNGoActivity.instance.isTablet){
				// Same cap as in the layout listener: below 250dp of rows the panel is rows plus
				// 100dp, otherwise 320dp.
				if(scrollViewContent.getHeight() < BoomPlayNGoActivity.DPtoPixels(250)){
					params.height = scrollViewContent.getHeight()+BoomPlayNGoActivity.DPtoPixels(100);
				}						
				else{
					params.height = BoomPlayNGoActivity.DPtoPixels(320);
				}
				params.width = inboxWidth;
				if(BoomPlayNGoActivity.instance.landscape){
					// Centres the panel: with screenWidth 1920 and inboxWidth 900, the margin is
					// 960-450 = 510.
					params.leftMargin = (int) (screenWidth*.5 - inboxWidth*.5);
				}
				else{
					params.leftMargin = BoomPlayNGoActivity.DPtoPixels(100);
				}
				params.rightMargin = BoomPlayNGoActivity.DPtoPixels(100);
			}
			else{
				// Phones add 70dp for the header and redeem row and use no height cap.
				params.height = scrollViewContent.getHeight()+BoomPlayNGoActivity.DPtoPixels(70);
				params.width = BoomPlayNGoActivity.DPtoPixels(320);
			}

			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			outsideLayout.setLayoutParams(params);

			SetUpView();
		}
	}

	/**
	 * Builds rows from notificationData, so it needs SetNotificationData first. It numbers ids
	 * 140000+i by array index, appends the rows to notifsArray, then sets open so the tab click
	 * expands a non-empty list and collapses an empty one.
	 */
	public void ProcessNotification(){
		scrollViewContent.removeAllViews();
		RelativeLayout.LayoutParams params;

		if(notificationData.length() > 0){
			JSONObject notif;

			for(int i=0; i<notificationData.length(); i++){
				try {
					// A JSONException on an entry is printed and that entry is skipped.
					notif = notificationData.getJSONObject(i);
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
					params.leftMargin = BoomPlayNGoActivity.DPtoPixels(3);
					params.rightMargin = BoomPlayNGoActivity.DPtoPixels(3);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					if(i>0){
						params.addRule(RelativeLayout.BELOW, (140000+i-1));
					}

					NotificationView notifView = new NotificationView(notif, activity, instance);
					notifView.setLayoutParams(params);
					notifView.setId(140000+i);
					scrollViewContent.addView(notifView);
					notifsArray.add(notifView);
					Log.i("NewBoom", "Notif size: "+notifView.getMeasuredHeight());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			TextView noMessages = new TextView(activity);
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.height = BoomPlayNGoActivity.DPtoPixels(20);
			noMessages.setLayoutParams(params);
			noMessages.setText("You have no new messages");
			noMessages.setGravity(Gravity.CENTER);
			scrollViewContent.addView(noMessages);
			acceptAllButton.setText("Close");
		}

		pulldownTab.setText(""+(notifsArray.size()));
		pulldownTab.setGravity(Gravity.CENTER);

		// open is set opposite to the target state, as in Relayout, because callOnClick toggles it
		// through Open.
		if(notifsArray.size()>0){
			open = false;
		}
		else{
			open = true;
		}
		pulldownTab.callOnClick();
	}

	/**
	 * Only stores the array and logs it; nothing is drawn until ProcessNotification runs.
	 */
	public void SetNotificationData(JSONArray data){
		Log.i("NewBoom", data.toString());
		notificationData = data;
	}

	/**
	 * Ends by swapping in a new empty array and list, so both are empty afterwards whatever the
	 * loop removed; the caller must run Relayout to update the views.
	 */
	public void ClearData(){
		for(int i=0; i<notifsArray.size(); i++){
			notifsArray.remove(i);
		}
		notificationData = new JSONArray();
		notifsArray = new ArrayList<NotificationView>();
	}

}
