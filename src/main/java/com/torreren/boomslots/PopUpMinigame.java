/*
 * Builds a dimmed full-screen overlay holding a WebView that shows a slots minigame page whenever
 * the socket reports minigame data. The constructor sizes the WebView from the given dimensions,
 * wires the JavaScript bridge and socket listener, then hides the overlay; RefreshView later
 * recomputes the same layout. Each socket event opens the page through ShowMinigame on the UI
 * thread and always forwards its data to jsInterface. The isShowing flag, shared by the socket
 * callback, ShowMinigame and HideMinigame, stops repeat events from reloading an open page until
 * HideMinigame clears it.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import org.json.JSONObject;

public class PopUpMinigame {
	
	//WebView
	WebView minigameView;
	
	//This view
	RelativeLayout mainLayout;
	
	//Toggle
	boolean isShowing;
	
	/**
	 * Registered with the WebView under the name "bridge"; the socket listener hands every payload
	 * to its PushNotification.
	 */
	public SlotsJavaScriptInterface jsInterface;
	
	public PopUpMinigame(Activity act, int heightOfView, int widthOfView)
	{
		//Set main layout
		mainLayout = new RelativeLayout(act);
		
		//WebView
		minigameView = new WebView(act);
		
		//Interface
		jsInterface = new SlotsJavaScriptInterface(act);
		
		//Main layout
		mainLayout.addView(minigameView);
		
		// The overlay pins all four parent edges so the semi-transparent black background covers
		// the whole parent.
		LayoutParams MG1 = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		MG1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		MG1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		MG1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		MG1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		mainLayout.setLayoutParams(MG1);
		mainLayout.setBackgroundColor(Color.parseColor("#88000000"));		
	    
	    // Swallow clicks on the dimmed background
	    mainLayout.setOnClickListener(new OnClickListener(){
	        // Setting any listener makes the layout clickable, so taps on the dim area stop here
	        // instead of reaching views beneath.
	        public void onClick(View view) {
	        }
	    });		
	    
	    LayoutParams MG = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	    MG.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    MG.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    
	    SocketController.getInstance().setCustomMinigameListener(new SocketController.OnMinigameEventListener() {
			
			@Override
			public void updateMinigameNums(JSONObject data) {
				
			}
			
			@Override
			public void onMinigameData(JSONObject data) {

				// Socket callbacks may arrive off the UI thread, so showing the view is posted to
				// the activity's UI thread. The isShowing check keeps a repeat event from
				// reloading a page that is already open or about to open.
				if(!isShowing) {
					isShowing = true;
					BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
						
						public void run () {
							ShowMinigame("/minigames/dollar_slots/index.html?bridge=android&gameTypeId=10950");															
						}
					});
				}
				
				// Runs for every event, including while the page is already open, so later data
				// still reaches the game.
				jsInterface.PushNotification(data);
			}
		});
	      
	    minigameView.setVisibility(View.INVISIBLE);
	    
  	    // Tablets get 12% side margins and a height of 0.75 × width × 0.674; phones get 1% and
  	    // 0.98. Example with width 1000 and height 800: tablet margins 120, height 505, top and
  	    // bottom 147; phone margins 10, height 660, top and bottom 69. If the computed height
  	    // exceeds heightOfView, the top margin goes negative. BoomPlayNGoActivity.instance must
  	    // already be set.
  	    if(BoomPlayNGoActivity.instance.isTablet) {
		    MG.leftMargin = (int) (widthOfView * .12f);
		    MG.rightMargin = (int) (widthOfView * .12f);
		    
		    //Keep with the ratio
		    float scaling = 0.75f;
		    
		    //Set height
		    MG.height = (int) (scaling * widthOfView * .674f);
		    
		    //Top and Bottom margins
		    MG.topMargin = (int) ((heightOfView - (scaling * widthOfView * .674f))/2);
		    MG.bottomMargin = MG.topMargin;	    	    	    
	    }
	    else {
	    	MG.leftMargin = (int) (widthOfView * .01f);
		    MG.rightMargin = (int) (widthOfView * .01f);
		    
		    //Keep with the ratio
		    float scaling = 0.98f;
		    
		    //Set height
		    MG.height = (int) (scaling * widthOfView * .674f);
		    
		    //Top and Bottom margins
		    MG.topMargin = (int) ((heightOfView - (scaling * widthOfView * .674f))/2);
		    MG.bottomMargin = MG.topMargin;	    	    	    	    	    	    
	    }

		
	    minigameView.setLayoutParams(MG);

		
		//Minigame View
	    minigameView.setPictureListener(new MyPictureListener());
		
	    minigameView.getSettings().setJavaScriptEnabled(true);
		
	    minigameView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	    
	    //Interface
	    minigameView.addJavascriptInterface(jsInterface, "bridge");
	    minigameView.getSettings().setDomStorageEnabled(true);
	    minigameView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
	    minigameView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
			}
	    	
			
	    });
	    
		minigameView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
		        // Grants this quota in bytes whenever the page exceeds its database allowance.
		        quotaUpdater.updateQuota(200*1024 + 1);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// ShowMinigame leaves the WebView invisible, so the page appears only once loading
				// completes.
				if(newProgress == 100) {
					minigameView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.i("Console", "Console Message");
				Log.i("Console", consoleMessage.message() + " " + consoleMessage.lineNumber() + " " + consoleMessage.sourceId());
				// Returning true marks the message as handled once it has been logged under the
				// "Console" tag.
				return true;
			}
	    });												    												
	    		// The overlay starts gone with isShowing false, so the first socket event opens
	    		// it.
	    		HideMinigame();
    }
	
	/**
	 * Takes width before height, the reverse of the constructor's order, and rebuilds only the
	 * layout params, leaving WebView settings and listeners untouched.
	 */
	public void RefreshView(int widthOfView, int heightOfView)
	{		
		LayoutParams MG1 = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		MG1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		MG1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		MG1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		MG1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mainLayout.setLayoutParams(MG1);
		mainLayout.setBackgroundColor(Color.parseColor("#88000000"));
		
		// Swallow clicks on the dimmed background
		mainLayout.setOnClickListener(new OnClickListener(){
	        public void onClick(View view) {
	        }
	    });
		
	    LayoutParams MG = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	    MG.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    MG.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
	    if(BoomPlayNGoActivity.instance.isTablet) {
		    MG.leftMargin = (int) (widthOfView * .12f);
		    MG.rightMargin = (int) (widthOfView * .12f);
		    
		    //Keep with the ratio
		    float scaling = 0.75f;
		    
		    //Set height
		    MG.height = (int) (scaling * widthOfView * .674f);
		    
		    //Top and Bottom margins
		    MG.topMargin = (int) ((heightOfView - (scaling * widthOfView * .674f))/2);
		    MG.bottomMargin = MG.topMargin;	    	    	    
	    }
	    else {
	    	MG.leftMargin = (int) (widthOfView * .01f);
		    MG.rightMargin = (int) (widthOfView * .01f);
		    
		    //Keep with the ratio
		    float scaling = 0.98f;
		    
		    //Set height
		    MG.height = (int) (scaling * widthOfView * .674f);
		    
		    //Top and Bottom margins
		    MG.topMargin = (int) ((heightOfView - (scaling * widthOfView * .674f))/2);
		    MG.bottomMargin = MG.topMargin;	    	    	    	    	    	    
	    }

	    
	    minigameView.setLayoutParams(MG);
		    				    	
	}
		
	public void ShowMinigame(String URL) {
		// Set here as well, so direct callers also block duplicate opens from the socket listener.
		isShowing = true;
        mainLayout.setVisibility(View.VISIBLE);
        LoadGame(URL);
        minigameView.setVisibility(View.INVISIBLE);
	}
	
	public void HideMinigame() {
		// Clearing the flag lets the next socket event reopen and reload the page.
		isShowing = false;
		 mainLayout.setVisibility(View.GONE);
		 
	}
	
	public void LoadGame(String toLoad) {
        // The path passed in is relative and is appended to BackendConfigs.CalHostname.
        minigameView.loadUrl(BackendConfigs.CalHostname + toLoad);
    }	
}
