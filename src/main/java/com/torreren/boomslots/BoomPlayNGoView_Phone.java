/*
 * Builds the phone version of the play-and-go main screen on top of BoomPlayNGoView, placing the
 * account bar, main game view, notification panel and pop-up minigame. The constructor lays these
 * out and attaches click handlers to the account-bar icons. Those handlers, along with several
 * held as fields, either launch other activities through Intents carrying small int or string
 * extras or switch between in-place panels. The coin icon runs a chained socket exchange:
 * inventory counts, then outstanding-game counts, then a minigame path chosen from both and shown
 * on the UI thread. The shared activity instance supplies screen size, orientation and launch
 * extras, and onOrientationChange re-runs the layout methods.
 */
package com.torreren.boomslots;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingolib.ChatController;
import com.torreren.boombingolib.SocketController;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoomPlayNGoView_Phone extends BoomPlayNGoView {

	/**
	 * Copied from instance.ScreenWidth once, when the field initializer runs, so it does not
	 * follow later orientation changes.
	 */
	int gameWidth = instance.ScreenWidth;

	/**
	 * Launches the phone store with param1 = 1 and sets storeOpened to true on the shared activity
	 * before startActivity, the same flag the menu and social handlers set.
	 */
	View.OnClickListener storeClicked2 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Bundle bundle = new Bundle();
			bundle.putInt("param1", 1);
			Intent myIntent = new Intent(instance, BoomStore_Phone.class);
			myIntent.putExtras(bundle);
			instance.storeOpened = true;
			instance.startActivity(myIntent);
		}
	};

	/**
	 * Identical to storeClicked2 except that it targets BoomStore_Tablet.
	 */
	View.OnClickListener storeClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Bundle bundle = new Bundle();
			bundle.putInt("param1", 1);
			Intent myIntent = new Intent(instance, BoomStore_Tablet.class);
			myIntent.putExtras(bundle);
			instance.storeOpened = true;
			instance.startActivity(myIntent);
		}
	};

	View.OnClickListener menuClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Bundle bundle = new Bundle();
			bundle.putInt("param1", 1);
			Intent myIntent = new Intent(instance, MenuController.class);
			myIntent.putExtras(bundle);
			instance.storeOpened = true;
			instance.startActivity(myIntent);
		}
	};

	/**
	 * Unlike the other launchers, it passes roomToOpenTo = 0 instead of param1.
	 */
	View.OnClickListener socialClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Bundle bundle = new Bundle();
			bundle.putInt("roomToOpenTo", 0);
			Intent myIntent = new Intent(instance, SocialController.class);
			myIntent.putExtras(bundle);
			instance.storeOpened = true;
			instance.startActivity(myIntent);
		}
	};

	boolean minigameMaximized;

	public BoomPlayNGoView_Phone(BoomPlayNGoActivity context) {
		super(context);

		LayoutMainGame();
		LayoutAccountBar();
		LayoutNotification();
		LayoutAccountBar();
		minigameMaximized = false;

		// The level icon, profile picture and username all open ProfileViewController with param1
		// = 1 and an empty param2.
		accountBar.levelIcon.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Bundle bundle = new Bundle();
	   	     	bundle.putInt("param1", 1);
	   	     	bundle.putString("param2","");
	   	     	Intent myIntent = new Intent(instance, ProfileViewController.class);
	   	     	myIntent.putExtras(bundle);
	   	     	instance.startActivity(myIntent);
	        }
		});
		accountBar.profilePic.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Bundle bundle = new Bundle();
	   	     	bundle.putInt("param1", 1);
	   	     	bundle.putString("param2","");
	   	     	Intent myIntent = new Intent(instance, ProfileViewController.class);
	   	     	myIntent.putExtras(bundle);
	   	     	instance.startActivity(myIntent);
	        }
		});
		accountBar.username.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Bundle bundle = new Bundle();
	   	     	bundle.putInt("param1", 1);
	   	     	bundle.putString("param2","");
	   	     	Intent myIntent = new Intent(instance, ProfileViewController.class);
	   	     	myIntent.putExtras(bundle);
	   	     	instance.startActivity(myIntent);
	        }
		});
		// The balance icon and balance text open the same profile screen but pass "balancehistory"
		// in param2.
		accountBar.balanceIcon.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Bundle bundle = new Bundle();
	   	     	bundle.putInt("param1", 1);
	   	     	bundle.putString("param2","balancehistory");
	   	     	Intent myIntent = new Intent(instance, ProfileViewController.class);
	   	     	myIntent.putExtras(bundle);
	   	     	instance.startActivity(myIntent);
	        }
		});
		accountBar.balance.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Bundle bundle = new Bundle();
	   	     	bundle.putInt("param1", 1);
	   	     	bundle.putString("param2","balancehistory");
	   	     	Intent myIntent = new Intent(instance, ProfileViewController.class);
	   	     	myIntent.putExtras(bundle);
	   	     	instance.startActivity(myIntent);
	        }
		});
		accountBar.cartIcon.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        		Bundle bundle = new Bundle();
					bundle.putInt("param1", 1);
					Intent myIntent = new Intent(instance, BoomStore_Tablet.class);
					myIntent.putExtras(bundle);
					instance.storeOpened = true;
					instance.startActivity(myIntent);
	        }
	   	});
		accountBar.menuIcon.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
        		Bundle bundle = new Bundle();
				bundle.putInt("param1", 1);
				Intent myIntent = new Intent(instance, MenuController.class);
				myIntent.putExtras(bundle);
				instance.storeOpened = true;
				instance.startActivity(myIntent);
	        }
	   	});
		
		// Opens the notification panel in place rather than starting another activity.
		accountBar.mailIcon.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	notifController.Open();
	        }
	   	});
		
		// Does nothing until the main game has loaded. After that, each click swaps which of the
		// program guide and the game view is visible, keeping programGuide.visible in step with
		// the guide's view visibility.
		accountBar.channelIcon.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	           if(mainGameView.gameLoaded) {	 
	        	   if(programGuide.visible) {
	        		   programGuide.visible = false;
	        		   programGuide.mainView.setVisibility(View.INVISIBLE);
	        		   mainGameView.mainView.setVisibility(View.VISIBLE);
	        		  
	        	   } else {
	        		   programGuide.visible = true;
	        		   programGuide.mainView.setVisibility(View.VISIBLE);
	        		   // Restarts the featured scroller's timer only when the guide is being
	        		   // shown.
	        		   programGuide.featuredScroll.timerRunning = true;
	        		   mainGameView.mainView.setVisibility(View.INVISIBLE);
	        	   }
	        		   
				}
	        }
	    });
		
		accountBar.coinIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					// Requests counts for five inventory item ids. The reply's counts are read by
					// index 0 to 4, so this order must match the gameTypeIds order in the second
					// request and the switch cases below.
					SocketController.socketIO.emit("userGetInventoryItemCounts", new JSONObject().put("itemIds", new JSONArray().put(18).put(14).put(15).put(16).put(17)), new AckCallback(){

						@Override
						public void callback(JSONArray inventoryCountResObj) throws JSONException {
							try {
								// Expects the first acknowledgement element to hold data.counts. A
								// missing key throws JSONException, which the IOException catch
								// below does not handle.
								JSONArray tokenCount = inventoryCountResObj.getJSONObject(0).getJSONObject("data").getJSONArray("counts");

								// Emitted inside the first acknowledgement, so it runs only after
								// the token counts arrive; tokenCount is captured by the inner
								// callback.
								SocketController.socketIO.emit("gameClientEvent", new JSONObject().put("gameTypeId", 10900).put("event", "getOutstandingGameCounts").put("eventObj", new JSONObject().put("gameTypeIds", new JSONArray().put(10950).put(10900).put(10901).put(10902).put(10903))), new AckCallback(){
									@Override
									public void callback(JSONArray outstandingGameCountResObj) throws JSONException {
										JSONArray outstandingCountArray = outstandingGameCountResObj.getJSONObject(0).getJSONObject("gameInfo").getJSONArray("counts");
										// Used when no slot has tokens or outstanding games;
										// spinsLeft is then left unchanged.
										String minigameToShow = "/minigames/daily_slots/index.html?bridge=android&gameTypeId=10900";
										// Show the first slot type that has tokens or outstanding games
										for(int i = 0; i < 5; i++) {
											// getInt throws JSONException if either counts array
											// has fewer than five entries.
											int inventoryItemCount = tokenCount.getInt(i);
											int outstandingCount = outstandingCountArray.getInt(i);
											if(inventoryItemCount > 0 || outstandingCount > 0) {
												// Only the token count is stored. For example, 0
												// tokens with 2 outstanding games at index 1 sets
												// spinsLeft to 0 and still shows the gameTypeId
												// 10900 path.
												spinsLeft = inventoryItemCount;
												switch(i) {
												case 0:
													minigameToShow = "/minigames/dollar_slots/index.html?bridge=android&gameTypeId=10950";
													break;
												case 1:
													minigameToShow = "/minigames/daily_slots/index.html?bridge=android&gameTypeId=10900";
													break;
												case 2:
													minigameToShow = "/minigames/daily_slots/index.html?bridge=android&gameTypeId=10901";
													break;
												case 3:
													minigameToShow = "/minigames/daily_slots/index.html?bridge=android&gameTypeId=10902";
													break;
												case 4:
													minigameToShow = "/minigames/daily_slots/index.html?bridge=android&gameTypeId=10903";
													break;
												}
												
												// Leaves the for loop, because the case breaks only
												// exit the switch, so the first matching index wins.
												break;
											} 
											
										}
										// Copied into a final local so the anonymous Runnable can
										// capture it.
										final String showThisMInigame = minigameToShow;
										// runOnUiThread runs the call at once if already on the UI
										// thread and otherwise posts it, so ShowMinigame touches
										// views only on the UI thread, whichever thread delivers
										// the acknowledgement.
										instance.runOnUiThread(new Runnable() { 
											@Override
											public void run() {
												popUpMinigame.ShowMinigame(showThisMInigame);
												
											}
										});

									}
								});
								
								
							} catch (IOException e) {
								// Catches only IOException from the second emit; a JSONException
								// still leaves the callback.
								Log.w("minigame","somethign went wrong on game open");
								e.printStackTrace();
							}
						}
					});
				} catch (IOException | JSONException e1) {
					
					// Failures from the first emit or from building its JSON are only printed; the
					// user sees no minigame.
					e1.printStackTrace();
				}
			}
		});
        
        // Adding the pop-up's layout after any existing MainView children makes it draw above
        // them.
        MainView.addView(popUpMinigame.mainLayout);
	}
	
	
	
	/**
	 * Fixes the notification panel at 320 by 300 dp in the top-left corner, whatever the
	 * orientation.
	 */
	public void LayoutNotification() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.height = BoomPlayNGoActivity.DPtoPixels(300);
		params.width = BoomPlayNGoActivity.DPtoPixels(320);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(0);
	    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		notifController.outsideLayout.setLayoutParams(params);
		
	}
	
	/**
	 * Landscape gives a 55 dp bar across the full screen width, brought to the front. Portrait
	 * gives a 70 dp bar whose width stays wrap_content. In both branches accountBar.Width is set
	 * before the orientation-specific layout call runs.
	 */
	public void LayoutAccountBar() {
		if(instance.landscape) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.height =  BoomPlayNGoActivity.DPtoPixels(55);
		    params.width = instance.ScreenWidth; 
		    
		    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    accountBar.Width = instance.ScreenWidth;
		    accountBar.mainView.setLayoutParams(params);
            // The fixed id lets sibling layout rules refer to the bar.
            accountBar.mainView.setId(R.id.account_bar);
            accountBar.mainView.bringToFront();
            accountBar.LayoutLandscape();
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.height =  BoomPlayNGoActivity.DPtoPixels(70);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			accountBar.Width = instance.ScreenWidth;
			accountBar.mainView.setLayoutParams(params);
			accountBar.mainView.setId(R.id.account_bar);
			accountBar.LayoutPortrait();
		}
	}
	
	/**
	 * Only the landscape branch does anything; in portrait the main game view is neither resized
	 * nor loaded here.
	 */
	public void LayoutMainGame() {
		if(instance.landscape) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    // The 55 dp landscape account bar height is converted to pixels before it is
		    // subtracted from the pixel screen height.
		    params.height =  instance.ScreenHeight - BoomPlayNGoActivity.DPtoPixels(55);
		    params.width = instance.ScreenWidth; 

		    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mainGameView.Width = instance.ScreenWidth;
            // Kept equal to params.height. For example, if DPtoPixels(55) returns 110 on a 720 px
            // high screen, both are 610 px, filling the space below the bar because the view is
            // aligned to the parent's bottom.
            mainGameView.Height = instance.ScreenHeight - BoomPlayNGoActivity.DPtoPixels(55); 
			mainGameView.mainView.setLayoutParams(params);
            mainGameView.mainView.setId(R.id.main_game);
            mainGameView.LayoutLandscape();
            String gameId = BoomPlayNGoActivity.instance.gameIdFromExtra;
			String baseUrl = BoomPlayNGoActivity.instance.baseUrlFromExtra;
			
			// Hides the game view only when both launch extras are empty; if just one is empty,
			// the game still loads.
			if(baseUrl.equals("") && gameId.equals("")) {
				mainGameView.mainView.setVisibility(View.INVISIBLE);
			} else {

			    // Appends with "&", so baseUrl is expected to already carry a query string. For
			    // example, "page?a=1" with gameId "42" loads "page?a=1&gid=42".
			    mainGameView.LoadGame(baseUrl+"&gid="+gameId);
			    // Hiding the guide on load means the channel icon's first click will show it.
			    programGuide.visible = false;
			    programGuide.mainView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Makes the friend bar 50 dp wide and aligns its top, bottom and left edges with the chat web
	 * view's id. These rules only take effect if that web view has an id and shares the bar's
	 * RelativeLayout parent.
	 */
	public void LayoutFriendBar() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.width = BoomPlayNGoActivity.DPtoPixels(50);
	    
	    params.addRule(RelativeLayout.ALIGN_TOP, ChatController.getInstance().chatWebView.getId());
	    params.addRule(RelativeLayout.ALIGN_BOTTOM, ChatController.getInstance().chatWebView.getId());
	    params.addRule(RelativeLayout.ALIGN_LEFT, ChatController.getInstance().chatWebView.getId());
	    
		friendBar.mainLayout.setLayoutParams(params);
		friendBar.LayoutFriends();
		
	}
	
	
	/**
	 * Re-runs only the account bar layout.
	 */
	public void RefreshView() {
		LayoutAccountBar();
	}


	@Override
	public ShapeDrawable RoundedRectDrawable(int color) {
		// The eight values are x and y radii for the four corners, 12 px each. The null inset and
		// inner radii give a solid shape with no hole.
		float outer[] = {12, 12, 12, 12, 12, 12, 12, 12};
		ShapeDrawable mDrawable = new ShapeDrawable(new RoundRectShape(outer , null, null));  
		mDrawable.getPaint().setColor(color);
		mDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		return mDrawable;
		
	}
	
	@Override
	public void onOrientationChange() {
		// Runs the base handler before re-laying out the game view, then the account bar, using
		// the updated screen size.
		super.onOrientationChange();
		
		LayoutMainGame();
		LayoutAccountBar();
		// Flip the state so the simulated tab click restores the current open state
		notifController.open = !notifController.open ;
		// callOnClick runs the tab's listener synchronously, so the flipped flag is toggled back
		// before the next line.
		notifController.pulldownTab.callOnClick();
		// Resizes the minigame pop-up to the current screen dimensions.
		popUpMinigame.RefreshView(instance.ScreenWidth, instance.ScreenHeight);
	}
	
}
