/*
 * Builds and drives an embedded minigame panel: a RelativeLayout holding a WebView and, on tablets
 * only, a tappable header with a plus or minus icon. Tapping the header flips maximized and calls
 * MinimizeMinigame or MaximizeMinigame, which resize the container, the header and the WebView.
 * LoadMinigame configures the WebView, keeps navigation on the CalHostname host and scheme, and
 * loads either the saved minigame URL or a default one. LayoutMinigame reapplies the layout for
 * the current state and reloads the default game.
 */
package com.torreren.boomslots;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingo.BackendConfigs.BackendConfigs.GameTypes;
import com.torreren.boombingolib.ChatController;

public class MinigameController {
	
	/**
	 * It is static, so every controller shares the activity of the most recently constructed one;
	 * the WebViewClient uses it to start external viewers.
	 */
	public static BoomPlayNGoActivity instance;
	public SlotsJavaScriptInterface jsInterface;
	/**
	 * Holds the last URL the WebView was sent to or allowed to open. LoadMinigame and
	 * shouldOverrideUrlLoading set it, and LayoutMinigame does not.
	 */
	public String mGameSave;
	
	TextView minimizeIcon;
	TextView minigameHeader;
	public RelativeLayout mainLayout;
	WebView minigameView;
	/**
	 * True while the WebView is shown at full height; both the header tap and LayoutMinigame
	 * branch on it.
	 */
	boolean maximized;
	public MinigameController(BoomPlayNGoActivity act)
	{
		mainLayout = new RelativeLayout(act);
		minigameHeader = new TextView(act);
		minimizeIcon = new TextView(act);
		minigameView = new WebView(act);
		jsInterface = new SlotsJavaScriptInterface(act);
		
		instance = act;
		
		// On non-tablets the header is never added, so its tap handler cannot fire and maximized
		// stays true.
		if(BoomPlayNGoActivity.instance.isTablet){
			mainLayout.addView(minigameHeader);
			mainLayout.addView(minimizeIcon);
		}
		
		mainLayout.addView(minigameView);
		mainLayout.setId(16000);
		maximized = true;

		minigameHeader.setOnClickListener(new View.OnClickListener() {

	        public void onClick(View v) {
	        	
	        	Log.i("Game", String.valueOf(v.getHeight()));
	         	// Collapsing hides the WebView and gives it height 0, while expanding shows it
	         	// again at 160 units.
	         	if(maximized)
	        	{
	        		maximized = false;
	        		
	        		minigameView.setVisibility(View.INVISIBLE);
	        		MinimizeMinigame(v.getHeight());
	        		// After MinimizeMinigame, which sets the header colour, so the collapsed header is gray
	         		v.setBackgroundColor(Color.GRAY);
	        		
	        		minimizeIcon.setText("+");
	        	}
	        	else
	        	{
	        		// MaximizeMinigame sets the background again right after this, choosing the
	        		// call by game type.
	        		v.setBackgroundColor(StyleManager.headerColor);
	        		maximized = true;
	        		
	        		minigameView.setVisibility(View.VISIBLE);
	        		MaximizeMinigame(v.getHeight());
	        		
	        		minimizeIcon.setText (Html.fromHtml ("&minus"));
	        	}
	        }
	        	
	    });

	    minigameHeader.setText("Minigame");
	    minigameHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
	    minigameHeader.setPadding(BoomPlayNGoActivity.DPtoPixels(5), 0, 0, 0);
	    minigameHeader.setTextColor(Color.WHITE);
	    // The id must be assigned before the icon's ALIGN_BOTTOM rule reads it a few lines below.
	    minigameHeader.setId(108101);
	    minigameHeader.setGravity(Gravity.CENTER_VERTICAL);
	    
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT,
	            RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // Aligned to the top right with its bottom matching the header's bottom, the icon overlays
	    // the right end of the header.
	    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    params.addRule(RelativeLayout.ALIGN_BOTTOM, minigameHeader.getId());
	    params.rightMargin = BoomPlayNGoActivity.DPtoPixels(4);

	    minimizeIcon.setTextColor(Color.WHITE);
	    minimizeIcon.setGravity(Gravity.CENTER);
	    minimizeIcon.setLayoutParams(params);
	    minimizeIcon.setText (Html.fromHtml ("&minus"));
	    minimizeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		
	}
	
	public void LoadMinigame()
	{
		// JavaScript and the bridge interface are set up before either loadUrl in this method, so
		// the first page can already use them.
		minigameView.getSettings().setJavaScriptEnabled(true);
  
        minigameView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        minigameView.addJavascriptInterface(jsInterface, "bridge");
        
        minigameView.getSettings().setDomStorageEnabled(true);
        // The WebView fetches from the network every time and does not use cached copies.
        minigameView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE );

        minigameView.setWebViewClient(new WebViewClient() {
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url)
		        {
		            Log.d("BOOM", url);
		            // A URL off the CalHostname host or scheme goes to an external ACTION_VIEW
		            // handler, and returning true stops the WebView from loading it; if no app can
		            // handle it, the failure is only logged. A same-host URL returns false, so the
		            // WebView loads it and mGameSave records it.
		            if (!isMinigameUrl(url))
		            {
		            	try
		            	{
		            		instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		            	}
		            	catch (ActivityNotFoundException e)
		            	{
		            		Log.w("BOOM", "No activity for " + url);
		            	}
		            	return true;
		            }
		            mGameSave = url;
		            return false;
		        }
     	});

        minigameView.setWebChromeClient(new WebChromeClient() {
      	  //Used for html5 local storage
      	  @Override
      	  public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
      			long estimatedSize, long totalUsedQuota,
      			WebStorage.QuotaUpdater quotaUpdater) {
      		// Grants a fixed quota whatever estimatedSize the page requests.
      		quotaUpdater.updateQuota(204801L);
      	  }

      	  @Override
      	  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      		Log.i("Console", "Console Message");
      		  Log.i("minigame", consoleMessage.message() + " " + consoleMessage.lineNumber()
      			+ " " + consoleMessage.sourceId());
      		// Returning true marks the message as handled after its text, line and source are
      		// logged.
      		return true;
      	  }
       });
        
        SharedPreferences gamepreferences = instance.getSharedPreferences("CurrentMiniGame", Context.MODE_PRIVATE);
        // A missing key yields an empty string, which falls through to the default game.
        String minigame = gamepreferences.getString("mgame", "");
        Log.i("BOOM", "MinigameController: " + gamepreferences.getString("mgame", ""));
        
        // An empty or off-host saved URL is replaced by the default jackpot game, so the WebView
        // starts only on a CalHostname page.
        if("".equals(minigame) || !isMinigameUrl(minigame))
        {       
	        minigameView.loadUrl(BackendConfigs.CalHostname + "/minigames/jackpot_slots/index.html?bridge=android&gameTypeId=10110");
	        mGameSave = BackendConfigs.CalHostname + "/minigames/jackpot_slots/index.html?bridge=android&gameTypeId=10110";
        }
        else
        {
        	minigameView.loadUrl(minigame);
        	mGameSave = minigame;

		}
        
	}
	
	/**
	 * Compares only host and scheme, both ignoring case, so port, path and query don't matter. A
	 * null url or CalHostname gives false, and so does a url with no host, because
	 * equalsIgnoreCase(null) is false. For example, the right host under http returns false when
	 * CalHostname uses https.
	 */
	private static boolean isMinigameUrl(String url)
	{
		if (url == null || BackendConfigs.CalHostname == null)
			return false;
		Uri base = Uri.parse(BackendConfigs.CalHostname);
		Uri target = Uri.parse(url);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme());
	}
	
    
	
    public void setPrivilages() 
    {	
    }
	
	
	/**
	 * In portrait the container goes to the bottom right, right of the chat WebView,
	 * DPtoPixels(200) tall and 60% of ScreenWidth wide; a ScreenWidth of 1080 gives 648. In
	 * landscape the container's parameters stay as they are. Inside, a 40-unit header and a
	 * 160-unit WebView fill the 200 units.
	 */
	public void MaximizeMinigame(int height)
	{
		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	if(!BoomPlayNGoActivity.instance.landscape)
    	{
    		params0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	params0.addRule(RelativeLayout.RIGHT_OF, ChatController.getInstance().chatWebView.getId());
        	params0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	params0.height = BoomPlayNGoActivity.DPtoPixels(200);
        	params0.width = (int)(BoomPlayNGoActivity.instance.ScreenWidth * 0.6f);
    			
    		mainLayout.setLayoutParams(params0);
    	}
    		
    	// headerColor is used as a drawable resource for DogBingo and as a colour value otherwise.
    	if(BoomPlayNGoActivity.instance.gameType == GameTypes.DogBingo)
    		minigameHeader.setBackgroundResource(StyleManager.headerColor);
    	else
    		minigameHeader.setBackgroundColor(StyleManager.headerColor);
    		
    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT,
	    		RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	
	    params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    params1.height = BoomPlayNGoActivity.DPtoPixels(40);
	    minigameHeader.setLayoutParams(params1);
	    	
	    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT,
	    		RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	
	    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    params2.addRule(RelativeLayout.BELOW, minigameHeader.getId());
	    params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    params2.height = BoomPlayNGoActivity.DPtoPixels(160);
	    minigameView.setLayoutParams(params2);
		
	}
	

	/**
	 * In portrait the container shrinks to the 40-unit header height at the same 60% width. The
	 * header is pinned to all four sides so it fills the container, and the WebView gets height 0.
	 */
	public void MinimizeMinigame(int height)
	{
		if(BoomPlayNGoActivity.instance.gameType == GameTypes.DogBingo)
			minigameHeader.setBackgroundResource(StyleManager.headerColor);
		else
			minigameHeader.setBackgroundColor(StyleManager.headerColor);
		
		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	if(!BoomPlayNGoActivity.instance.landscape)
    	{
    		params0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	params0.addRule(RelativeLayout.RIGHT_OF, ChatController.getInstance().chatWebView.getId());
        	params0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	params0.width = (int)(BoomPlayNGoActivity.instance.ScreenWidth * 0.6f);
        	params0.height = BoomPlayNGoActivity.DPtoPixels(40);
    			
    		mainLayout.setLayoutParams(params0);
    		
    	}
    	
    	
    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params1.height = BoomPlayNGoActivity.DPtoPixels(40);
    	minigameHeader.setLayoutParams(params1);
    	
    	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params2.addRule(RelativeLayout.BELOW, minigameHeader.getId());
    	params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	params2.height = BoomPlayNGoActivity.DPtoPixels(0);
    	minigameView.setLayoutParams(params2);
	}
	
	
	/**
	 * Reapplies the header and WebView layout for the current maximized state without touching the
	 * container's own parameters. Both branches load the default jackpot URL, not the saved one,
	 * and mGameSave is left unchanged.
	 */
	public void LayoutMinigame()
	{
		if(maximized)
		{
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.WRAP_CONTENT,
	    			RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	
	    	params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	params1.height = BoomPlayNGoActivity.DPtoPixels(40);
	    	minigameHeader.setLayoutParams(params1);
	    	
	    	if(BoomPlayNGoActivity.instance.gameType == GameTypes.DogBingo)
	    		minigameHeader.setBackgroundResource(StyleManager.headerColor);
	    	else
	    		minigameHeader.setBackgroundColor(StyleManager.headerColor);
	    	
	    	minigameView.loadUrl(BackendConfigs.CalHostname + "/minigames/jackpot_slots/index.html?bridge=android&gameTypeId=10110");
	    	minigameView.setVisibility(View.VISIBLE);
	    	
	    	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.WRAP_CONTENT,
	    			RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	
	    	params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	params2.addRule(RelativeLayout.BELOW, minigameHeader.getId());
	    	params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	params2.height = BoomPlayNGoActivity.DPtoPixels(160);
	    	minigameView.setLayoutParams(params2);
		}
		else
		{
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.WRAP_CONTENT,
	    			RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	
	    	params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	
	    	// The collapsed branch ends in the same state the header tap produces: a gray header
	    	// filling the container and a hidden WebView of height 0.
	    	minigameView.setVisibility(View.INVISIBLE);
	    	
	    	params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	minigameHeader.setLayoutParams(params1);
	    	
	    	minigameHeader.setBackgroundColor(Color.GRAY);
	    	
	    	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.WRAP_CONTENT,
	    			RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	
	    	params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	params2.addRule(RelativeLayout.BELOW, minigameHeader.getId());
	    	params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	params2.height = BoomPlayNGoActivity.DPtoPixels(0);
	    	minigameView.setLayoutParams(params2);
	    	
	    	// The page loads even though the WebView is hidden at height 0.
	    	minigameView.loadUrl(BackendConfigs.CalHostname + "/minigames/jackpot_slots/index.html?bridge=android&gameTypeId=10110");
		}
	}
	
}
