/*
 * Builds the app's main screen and keeps it in step with the game server. The constructor finds
 * the root layout, creates the header, program guide, game, friend and notification views, and
 * adds them. It lays a full-screen background over them and registers socket listeners. When the
 * server handshake arrives, the handshake listener closes the login screen, removes the background
 * and stores ad rules, room, badges and inbox data. It then emits profile, program guide,
 * inventory and image requests whose replies update the header, and shows the terms dialog if the
 * user has not accepted it. Accepting the terms reuses the stored terms reply.
 */
package com.torreren.boomslots;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.FriendController;
import com.torreren.boombingolib.SocketController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoomPlayNGoView implements MediaPlayer.OnErrorListener {
	
	/******************* BASIC VIEW VARIABLES *******************/
	ExtractedText outText = new ExtractedText();
	public RelativeLayout MainView;
	RelativeLayout selectedViewContent;
	ExtractedTextRequest request = new  ExtractedTextRequest();
	public ImageView backgroundView;
	BoomPlayNGoActivity instance;
	int gameWidth = 300;
	/**
	 * Holds the terms reply stored by getTermsAndConditions; acceptTermsAndConditions reads its
	 * tacId, so it must be set before the Accept button can act.
	 */
	JSONObject tac;
	/**
	 * Stays true after the first Accept click; nothing in this class resets it, so repeated clicks
	 * never send the acceptance twice.
	 */
	boolean acceptCliked = false;
	public float cardWidth;
	AlphaAnimation fadeIn;
	AlphaAnimation fadeInNextGame;
	AlphaAnimation fadeOut;
	AlphaAnimation fadeOutNextGame;
	Drawable profilePic;
	
/*******************MESSAGES********************/
	WebView messageView;
	PopUpMinigame popUpMinigame;
/*******************HEADER********************/
	StyleManager styleManager;
	FriendSlideView friendBar;
	public NotificationController notifController;
	AccountBarView accountBar;
	ProgramGuideView programGuide;
	PlayNGoGameView mainGameView;	
	
	/**
	 * Seconds until the next allowance, taken from the handshake reply; nothing in this class
	 * reads it afterwards.
	 */
	int allowanceTime;
	int currStringIndex;
	int nextStringIndex;
	public int spinsLeft;
/******************AD VARS********************/
	AdController adController;
	
	/**
	 * Dialog button handler for the terms dialog built in getTermsAndConditions.
	 */
	public DialogInterface.OnClickListener AcceptListener = new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, final int id) {
			if (!acceptCliked)
			{
				// Sends the acceptance before closing the dialog; the flag is set afterwards, so
				// the guard only blocks clicks after the first one finishes.
				acceptTermsAndConditions();
				dialog.cancel();
				acceptCliked = true;
			}
		}
	};
	
	/*********BASIC VIEW OBJECT**********/
	BoomPlayNGoView context;
	public BoomPlayNGoView(BoomPlayNGoActivity act) {
		instance = act;
		
	    MainView = (RelativeLayout) instance.findViewById(R.id.MainView);
	    
	    backgroundView = new ImageView(instance);
	    
	    selectedViewContent = new RelativeLayout(instance);
	    
		adController = new AdController(instance);
		
	    styleManager = new StyleManager(instance.gameType);
	   
		context = this;
		
		// The listeners below use accountBar, notifController and programGuide, which are created
		// only after this registration, so they rely on the handshake arriving after the
		// constructor returns.
		SocketController.getInstance().setCustomEventListener(new SocketController.OnSocketEventListeners() {
			
			@Override
			public void onVideoDataReceived(JSONObject bingoData) {
				
			}
			
			@Override
			public void onServerHandshakeDataReceived(JSONObject serverData) {
				// If a login screen is still open, dismiss its loading dialog and finish it, then
				// clear the socket controller's flag that marks login as showing.
				if (BoomPlayNGoLoginView.instance != null)
				{
					if (BoomPlayNGoLoginView.instance.loadingDialog != null)
						BoomPlayNGoLoginView.instance.loadingDialog.dismiss();
					BoomPlayNGoLoginView.instance.finish();
					SocketController.getInstance().loginShowing = false;
				}
				BoomPlayNGoActivity.instance.loggedIn = true;
				
				// Billing is set up only when the marketplace setting is 0; a failure there is
				// logged and does not stop the rest of the handshake handling.
				if (BackendConfigs.marketplace() == 0)
				{
					try {
						instance.setUpBilling();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// View changes must run on the UI thread, because the socket callback runs on
				// another thread; removing the background reveals the views added beneath it.
				instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						 MainView.removeView(backgroundView);
						 accountBar.mainView.setVisibility(View.VISIBLE);
					}
				
				});
				
				try {
					final JSONObject resObj = serverData.getJSONObject("resObj");
					// Ad rules are optional, so the controller is fed only when the array is
					// present.
					if (resObj.optJSONObject("curUser").optJSONArray("adRules") != null){
						Log.i("ADMOB", resObj.optJSONObject("curUser").optJSONArray("adRules").toString());
						adController.ProcessAdRules(resObj.optJSONObject("curUser").optJSONArray("adRules"));
					}	
				 		
					// getBoolean throws if tacAccepted is missing, which jumps to the outer catch
					// and skips every later handshake step.
					if(!resObj.getJSONObject("curUser").getBoolean("tacAccepted")){
						getTermsAndConditions();
					}
					// Default the stored room to the first primary game type if none is stored yet
					final SharedPreferences preferences = instance.getSharedPreferences("CurrentRoom", Context.MODE_PRIVATE);
					// -1 means no room was saved yet, so the first primary game type id is stored;
					// optInt(0) yields 0 when that entry is absent or not an int.
					if (preferences.getInt("room", -1) == -1)
					{
						preferences.edit().putInt("room", resObj.optJSONArray("primaryGameTypeIds").optInt(0)).commit();
					}
					instance.primaryGameTypeIds = resObj.optJSONArray("primaryGameTypeIds");
				
					// This inner try lets a missing achievements, stats or userLevel key fail
					// without aborting the inbox and later steps; fields set before the failing
					// key stay set.
					try{
						BadgeController.getInstance().setData(resObj.getJSONObject("achievements"), resObj.getJSONObject("achievements").getJSONArray("achievementOrder"), resObj.getJSONObject("curUser").getJSONObject("stats"));
						Log.i("debug", resObj.getJSONObject("curUser").toString());
						User.getInstance().level = resObj.getJSONObject("curUser").getString("userLevel");
						User.getInstance().notifCount = resObj.getJSONArray("inbox").length();
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					Log.i("Socket", "inbox: "+ resObj.getJSONArray("inbox").toString());
					notifController.SetNotificationData(resObj.getJSONArray("inbox"));
					// Copied into a final local so the UI-thread runnable below can capture it.
					final int notifSize = resObj.getJSONArray("inbox").length();
	
				
					BoomPlayNGoActivity.instance.runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							accountBar.UpdateNotifs(notifSize);
							notifController.ProcessNotification();
							 
						}
					
					});
					
					// These three requests are asynchronous; their replies update the views later
					// through their own callbacks.
					GetUserInfo();
					GetProgramGuide();
					FriendController.getInstance().UserGetFriendInfo();
					allowanceTime = resObj.getInt("secondsUntilAllowance");
					if (resObj.getJSONObject("curUser").getString("avatarUrl") != null)
					{
						// LoadImageFromWebOperations blocks on the network on this socket thread;
						// the header image itself is loaded separately by DownloadImageTask from
						// the URL put in the view's tag.
						profilePic = LoadImageFromWebOperations(resObj.getJSONObject("curUser").getString("avatarUrl")) ;
						accountBar.profilePic.setTag(resObj.getJSONObject("curUser").getString("avatarUrl"));
						new DownloadImageTask().execute(accountBar.profilePic);	
					}
					// A missing balance defaults to 0.
					User.getInstance().balance = resObj.getJSONObject("curUser").optInt("balance", 0);
					GetTopBarImages();
					try {
						// Two chained requests: first the inventory counts for five item ids, then
						// the outstanding game counts; the second reply only triggers the header
						// update.
						SocketController.socketIO.emit("userGetInventoryItemCounts", new JSONObject().put("itemIds", new JSONArray().put(17).put(16).put(15).put(14).put(18)), 
							new AckCallback() {
							@Override
							public void callback(JSONArray tokenCountMessage) throws JSONException {
									
								try {
										// Captured as final so the nested callback can sum it once
										// the second reply arrives.
										final JSONArray tokenCount = tokenCountMessage.getJSONObject(0).getJSONObject("data").getJSONArray("counts");
										try {
											SocketController.socketIO.emit("gameClientEvent", new JSONObject().put("gameTypeId", 10900).put("event", "getOutstandingGameCounts").put("eventObj", new JSONObject().put("gameTypeIds", new JSONArray().put(10903).put(10902).put(10901).put(10900).put(10950))), 
												new AckCallback() {
												@Override
												public void callback(JSONArray data) throws JSONException {
													data.getJSONObject(0).getJSONObject("gameInfo").getJSONArray("counts");
													int totalCounts = 0;
													// Sums the first five inventory counts, e.g. [2, 0,
													// 1, 3, 0] gives 6; a reply with fewer than five
													// entries throws JSONException out of the callback
													// before the header is updated.
													for (int i = 0; i < 5; i++)
													{
														int count = tokenCount.getInt(i) ;
														totalCounts += count;
													}
													accountBar.UpdateTokens(totalCounts);
												}
												
											});
										}catch (JSONException e) {
											e.printStackTrace();
										}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}

			@Override
			public void onChangeRoomDataReceived( JSONObject changeRoomData) {
				try{
					BoomPlayNGoActivity.instance.leaderboardData = changeRoomData.getJSONObject("resObj").getJSONArray("leaderboards");
					final SharedPreferences preferences = instance.getSharedPreferences("CurrentRoom", Context.MODE_PRIVATE);
					preferences.edit().putInt("room", BoomPlayNGoActivity.instance.gameType.getValue()).commit();	
					
					instance.runOnUiThread(new Runnable()
				    {
						@Override
						public void run() {
							
							// The background is removed only while it is still attached, because
							// the handshake may already have removed it.
							if( backgroundView.getParent()!=null ){
								MainView.removeView(backgroundView);
							}
						}
				    });
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				
			}
		});		
		// Views are created after the socket listener is registered and before addViews, which
		// needs all of them to exist.
		messageView = new WebView(instance);		
		popUpMinigame = new PopUpMinigame(instance, instance.ScreenHeight, instance.ScreenWidth);
		notifController = new NotificationController(instance);
		accountBar = new AccountBarView(instance);
		programGuide = new ProgramGuideView(instance);
		mainGameView = new PlayNGoGameView(instance);
		friendBar = new FriendSlideView(instance);
		// addViews runs first so the background, added last by LayoutBackground, draws above the
		// other children until it is removed.
		addViews();
		LayoutBackground();
	}

	/**
	 * Blocking download that opens the URL's content as a stream and decodes it into a Drawable;
	 * any failure (bad URL, network error, undecodable data, non-stream content) returns null. The
	 * stream is closed by try-with-resources. Call it off the UI thread.
	 */
	public static Drawable LoadImageFromWebOperations(String url)
	{
		try (InputStream is = (InputStream) new URL(url).getContent())
		{
			return Drawable.createFromStream(is, "src name");
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Removing the view before re-adding it avoids adding a child that already has a parent, which
	 * Android rejects with an exception; this lets the method run again on orientation changes.
	 */
	public void LayoutBackground() {		
		if( backgroundView.getParent()!=null ){
			MainView.removeView(backgroundView);
		}		

		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The four parent-alignment rules stretch the view to fill MainView despite WRAP_CONTENT.
		frameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		frameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		frameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backgroundView.setLayoutParams(frameParams);
		
		if (BoomPlayNGoActivity.instance.landscape)
		{
			backgroundView.setBackgroundResource(StyleManager.backgroundColorLandscape);
		}
		else
		{
			backgroundView.setBackgroundResource(StyleManager.backgroundColor);
		}
		
		// Added as the last child, so it covers the views added earlier.
		MainView.addView(backgroundView);		
	}
	
	
	/**
	 * The add order sets the drawing order in the RelativeLayout: later views draw above earlier
	 * ones.
	 */
	public void addViews(){
		MainView.addView(accountBar.mainView);
		MainView.addView(programGuide.mainView);
		MainView.addView(mainGameView.mainView);
		MainView.addView(friendBar.mainLayout);
	
		programGuide.visible = true;
		MainView.addView(messageView);
		MainView.addView(notifController.outsideLayout); 
		// Raises the notification layer above the other children added so far; a background added
		// later by LayoutBackground still covers it.
		MainView.bringChildToFront(notifController.outsideLayout);
	}
	
	/**
	 * Eight radii give an x and y radius of 12 px for each of the four corners; the null inset and
	 * inner radii make a solid shape with no hole.
	 */
	public ShapeDrawable RoundedRectDrawable(int color) {
		ShapeDrawable mDrawable = new ShapeDrawable(new RoundRectShape(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 }, null,
		        null));
		mDrawable.getPaint().setColor(color);
		mDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		return mDrawable;
	}
	
	
	/**
	 * Touches views, so it must run on the UI thread; GetUserInfo posts it there. A balance of
	 * 1234567 shows as two spaces plus the AddComas result.
	 */
	public void UpdateUserInfo(){
		accountBar.username.setText(User.getInstance().screenName + " ");
		accountBar.username.setPadding(BoomPlayNGoActivity.DPtoPixels(5), 0, 0, 0);

		accountBar.balance.setText("  " + BoomPlayNGoActivity.AddComas(User.getInstance().balance));
		accountBar.balance.setPadding(BoomPlayNGoActivity.DPtoPixels(5), 0, 0, 0);
		
		accountBar.level.setText(User.getInstance().level);
	}
	
	
	/**
	 * Requests the profile; on a success status it fills the User singleton and privileges, then
	 * refreshes the header on the UI thread. Other statuses are ignored, and a failed emit is only
	 * logged.
	 */
	public void GetUserInfo() {
		Log.i("UserInfo", "UserInfo");
		
		try {
			SocketController.socketIO.emit("userGetProfile", new JSONObject(), new AckCallback() {
				public void callback(JSONArray data) throws JSONException {
					Log.i("UserInfo", data.toString());
					if (data.getJSONObject(0).getString("status").equals("success")) {
						User.getInstance().SetUser(data.getJSONObject(0));
						
						BoomPlayNGoActivity.instance.privileges = data.getJSONObject(0).getJSONObject("privileges");
						BoomPlayNGoActivity.instance.getSharedPreferences("lastBuyAmount", Context.MODE_PRIVATE);	
						instance.runOnUiThread(new Runnable() {
							@Override public void run() {
								UpdateUserInfo();

							}
						});
					}

				}
			});
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Fetches the program guide; on success it marks it fetched at once on the socket thread, then
	 * sizes and loads it on the UI thread.
	 */
	public void GetProgramGuide() {
		try {
			SocketController.socketIO.emit("getProgramGuide", new JSONObject(), new AckCallback() {
				@Override
				public void callback(final JSONArray data) throws JSONException {					
					if (data.getJSONObject(0).getString("status").equals("success")) {
						
						programGuide.programGuideFetched = true;
						Log.i("programGuide", data.getJSONObject(0).getJSONObject("programGuide").toString());
						instance.runOnUiThread(new Runnable()
						{
							@Override
							public void run() {
								try{
									programGuide.Width = instance.ScreenWidth;
									// Height leaves 38 dp of the screen outside the guide.
									programGuide.Height = instance.ScreenHeight - BoomPlayNGoActivity.DPtoPixels(38);
									programGuide.LoadData(data.getJSONObject(0).getJSONObject("programGuide"), mainGameView);
									programGuide.portraitLayout = true;
									programGuide.LayoutLandscape();
									// The visibility is reset to VISIBLE only when the guide is
									// marked visible; a hidden guide stays hidden after loading.
									if (programGuide.visible){
										programGuide.mainView.setVisibility(View.INVISIBLE);
										programGuide.mainView.setVisibility(View.VISIBLE);
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
							
						});
						
					}
				}
			});
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
	}
	
	/**
	 * Each icon gets its asset URL in its tag before its task runs, because DownloadImageTask
	 * reads the URL from the tag.
	 */
	void GetTopBarImages()
	{
	    String packageName = instance.getPackageName();
		
		accountBar.logoBuldge.setTag(BackendConfigs.CalAssetName + "/images/common/logoBuldge.png");
	    new DownloadImageTask().execute(accountBar.logoBuldge);
	    
	    // The channel logo depends on the app's package name: two known names pick their own logo,
	    // and any other package gets the third.
	    if (packageName.equals("com.torreren.boomslots"))
		{
	    	accountBar.channelIcon.setTag(BackendConfigs.CalAssetName + "/images/common/channels/boomslots_channel_logo.png");
		    new DownloadImageTask().execute(accountBar.channelIcon);
		}
		else if(packageName.equals("com.torreren.boomcasino")){
			accountBar.channelIcon.setTag(BackendConfigs.CalAssetName + "/images/common/channels/casino_channel_logo.png");
		    new DownloadImageTask().execute(accountBar.channelIcon);
		}
		else
		{
			accountBar.channelIcon.setTag(BackendConfigs.CalAssetName + "/images/common/channels/poker_channel_logo.png");
		    new DownloadImageTask().execute(accountBar.channelIcon);
		}
	    
	    
	    accountBar.levelIcon.setTag(BackendConfigs.CalAssetName + "/images/common/icons/badge.png");
	    new DownloadImageTask().execute(accountBar.levelIcon);
	    
	    accountBar.balanceIcon.setTag(BackendConfigs.CalAssetName + "/images/common/icons/coins.png");
	    new DownloadImageTask().execute(accountBar.balanceIcon);
	    
	    accountBar.coinIcon.setTag(BackendConfigs.CalAssetName + "/images/common/icons/daily_dollar_coin.png");
	    new DownloadImageTask().execute(accountBar.coinIcon);
	    
	    accountBar.cartIcon.setTag(BackendConfigs.CalAssetName + "/images/common/icons/store.png");
	    new DownloadImageTask().execute(accountBar.cartIcon);
	    
	    accountBar.mailIcon.setTag(BackendConfigs.CalAssetName + "/images/common/icons/mail.png");
	    new DownloadImageTask().execute(accountBar.mailIcon);
	    
	    accountBar.menuIcon.setTag(BackendConfigs.CalAssetName + "/images/common/icons/menu.png");
	    new DownloadImageTask().execute(accountBar.menuIcon);
	}
	
	 /**
	  * Loads one ImageView's image: the URL comes from the view's tag in the background, and the
	  * result is set on the UI thread. Only the first view passed to execute is used, so each view
	  * needs its own task.
	  */
	 public class DownloadImageTask extends AsyncTask<ImageView, Void, Drawable> 
	    {
	        ImageView imageView = null;

	        @Override
	        protected Drawable doInBackground(ImageView... imageViews) {
	            this.imageView = imageViews[0];
	            return download_Image((String)imageView.getTag());
	        }

	        @Override
	        protected void onPostExecute(Drawable result) {
	            // A null result from a failed download clears the view's image.
	            imageView.setImageDrawable(result);
	        }

	        private Drawable download_Image(String url) 
	        {
	            try {
	                // Same decoding as LoadImageFromWebOperations, with any exception turned into
	                // null.
	                InputStream is = (InputStream) new URL(url).getContent();
	                return Drawable.createFromStream(is, "src name");
	            } catch (Exception e) {
	                return null;
	            }
	        }
	    }
	
	 /**
	  * Fetches the terms and shows them in a dialog that cannot be dismissed except through
	  * Accept. The reply is stored in tac before the status check, so acceptTermsAndConditions can
	  * read its tacId.
	  */
	 public void getTermsAndConditions()
     {
        try {

            SocketController.socketIO.emit("userGetTAC", new JSONObject(), 
                     new AckCallback() {
                         @Override 
                         public void callback(JSONArray data) throws JSONException {
                         	 try {
                         		tac = data.getJSONObject(0).getJSONObject("resObj");
								if (data.getJSONObject(0).getString("status").equals("success"))
								 {
									final JSONObject tacData = data.getJSONObject(0).getJSONObject("resObj");
									// The dialog is shown only for a non-empty terms string; an
									// empty one leaves the user without a prompt.
									if (tacData.getString("tac") != null && !tacData.getString("tac").equals("")){
										instance.runOnUiThread(new Runnable()
										{        
										    @Override
										    public void run() {
										    	String TAC = null;
										    	try {
													TAC = tacData.getString("tac");
												} catch (JSONException e) {
													e.printStackTrace();
												}
                                                String TACVersion = null;
                                                try {
                                                    TACVersion = tacData.getString("version");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
												// The Accept button uses AcceptListener, which sends
												// the acceptance and closes the dialog.
												AlertDialog alert = new AlertDialog.Builder(instance).setPositiveButton("Accept",  AcceptListener).create();  
                                                alert.setTitle("Terms and Conditions v"+TACVersion);
										        // The terms text is rendered from HTML.
										        alert.setMessage(Html.fromHtml(TAC));
										        alert.setCancelable(false);
										        instance.getLayoutInflater().inflate(R.layout.tac_layout, null);
												alert.show();
												
                                                // The window size is set after show(): 450×350 dp on
                                                // tablets, 320×350 dp otherwise.
                                                if(instance.isTablet){
                                                    alert.getWindow().setLayout(BoomPlayNGoActivity.DPtoPixels(450), BoomPlayNGoActivity.DPtoPixels(350));
                                                }
                                                else{
                                                    alert.getWindow().setLayout(BoomPlayNGoActivity.DPtoPixels(320), BoomPlayNGoActivity.DPtoPixels(350));
                                                }
										    }
										});
									}//end of if String tac is not empty
								}//end of if status was success
							} catch (JSONException e) {
							}
                        } //end of callback method                
              });  
         } catch (IOException e1) {
         }
     }
	 
	 
	 /**
	  * Sends the tacId from the stored terms reply; tac must be non-null. If tacId is missing, an
	  * empty object is still sent.
	  */
	 public void acceptTermsAndConditions()
	    {
	        JSONObject tacAccepted = new JSONObject();
	        
	        try {
	            tacAccepted.put("tacId",tac.getString("tacId"));
	        } catch (JSONException e1) {
	        }
	        try {
	            SocketController.socketIO.emit("userAcceptTAC", tacAccepted, 
	                     new AckCallback() {
	                         @Override
	                         public void callback(JSONArray tacMessage) throws JSONException {
	                             final JSONObject tacMsg = tacMessage.getJSONObject(0);
	                             
	                             // Any status other than success, in any letter case, shows a
	                             // dialog with the raw status text.
	                             if(!tacMsg.optString("status").equalsIgnoreCase("success"))
	                           {
	                                    instance.runOnUiThread(new Runnable()
	                                    {        
	                                        @Override
	                                        public void run() {
	                                             AlertDialog.Builder alert = new AlertDialog.Builder(instance); 
	                               alert.setTitle("Error Accepting Terms and Conditons:" );
	                               
		                               try {
		                                    alert.setMessage(tacMsg.getString("status")).setCancelable(false);
		                               } catch (JSONException e) {
		                                    e.printStackTrace();
		                               }
	                              alert.setNeutralButton("Continue", null);
	                               alert.show();
	                                        }
	                                    });
	                              }
	                         }
	                     });  
	       } catch (IOException e1) {
	                 // If the emit itself fails, a generic error dialog is shown on the UI thread
	                 // instead.
	                 instance.runOnUiThread(new Runnable()
	                            {        
	                                @Override
	                                public void run() {
	                                   AlertDialog.Builder alert = new AlertDialog.Builder(instance); 
	                                   alert.setTitle("Error Accepting Terms and Conditions!" );
	                                   alert.setMessage("The server encountered an error, please try logging in again shortly." );
	                                   alert.setNegativeButton("Continue", null);
	                                       alert.show();
	                                }
	                            });
	       }    
	    }
	 
	 /**
	  * Posted to the UI thread so it can be called from a media player callback thread. It adds a
	  * white, centered message to MainView; touching the message removes it.
	  */
	 public void displayErrorMessage() {
	    	try{
	    		instance.runOnUiThread(new Runnable()
			    {        
			        @Override
			        public void run() {
				    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
															   RelativeLayout.LayoutParams.WRAP_CONTENT);
					    TextView errorMessage = new TextView(instance);
					    errorMessage.setLayoutParams(params);
					    errorMessage.setTextColor(Color.WHITE);
					    errorMessage.setText("There was an error playing the video. Click Here to Restart");
					    errorMessage.setGravity(Gravity.CENTER);
					    errorMessage.setOnTouchListener(new View.OnTouchListener() 
						{					
							@Override public boolean onTouch(View v, MotionEvent event) {
								MainView.removeView(v);
								return true;
							}
						});
					   	MainView.addView(errorMessage);
			        }
			    });
	    	}catch(Exception e)
	    	{
	    		
	    	}
	     }
	 
	 /**
	  * Returning true tells MediaPlayer the error was handled, so it does not go on to call its
	  * completion listener.
	  */
	 @Override
	 public boolean onError(MediaPlayer mp, int what, int extra) {
		 displayErrorMessage();
	   	 return true;
	 }

	/**
	 * Sets the game width from the screen width: for example, 1280 px in landscape gives
	 * (int)(1280 × 0.475) = 608, and 720 px in portrait gives (int)(720 × 0.6) = 432.
	 */
	public void onOrientationChange(){
		if (instance.landscape)
		{
			gameWidth = (int)(instance.ScreenWidth * 0.475f);
		}
		else
		{
			gameWidth = (int)(instance.ScreenWidth * 0.600f);
		}
		
		// The background is re-laid out only on tablets, and only while it is still attached,
		// before the handshake removes it.
		if (backgroundView.getParent()!=null){
			if (BoomPlayNGoActivity.instance.isTablet)
				LayoutBackground();
		}
	}

	
	/**
	 * Returns the screen to its program guide state: it clears notifications, resets the game as
	 * not loaded, shows the guide with its featured scroll timer flag set, and hides the game
	 * view.
	 */
	public void ClearData() {
		notifController.ClearData();
		
		mainGameView.gameLoaded = false;
		
		mainGameView.LoadGame("");
		
		programGuide.visible = true;

		programGuide.mainView.setVisibility(View.VISIBLE);
		programGuide.featuredScroll.timerRunning = true;
		
		mainGameView.mainView.setVisibility(View.INVISIBLE);
	}
}
