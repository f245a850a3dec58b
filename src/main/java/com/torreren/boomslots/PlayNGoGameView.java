/*
 * Shows a game web page inside a WebView hosted by a RelativeLayout. Each of the three load
 * methods first asks the server for a token with "epCreateToken" over the shared socket; when the
 * acknowledgement arrives, the UI thread applies the web settings, hides the program guide, shows
 * this view and loads an address carrying the token and the current view size. The load methods
 * differ only in how that address is formed. The web client watches navigation, and when the game
 * heads to the lobby listener it reverses those visibility changes and restarts the featured
 * carousel's timer.
 */
package com.torreren.boomslots;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingolib.SocketController;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayNGoGameView
{
	WebView gameView;
	RelativeLayout mainView;
	public int Width;
	public int Height;
	/**
	 * Static, so all instances share it and each constructor overwrites it.
	 */
	public static BoomPlayNGoActivity instance;
	ImageView border;
	public String mGameSave;
	public boolean visible = true;
	public boolean gameLoaded = false;

	/**
	 * Token from the latest acknowledgement, appended to each game address.
	 */
	String ticket;
	public PlayNGoGameView(BoomPlayNGoActivity ctx)
	{
		instance = ctx;
		mainView = new RelativeLayout(instance);
		gameView = new WebView(instance);
		mainView.addView(gameView);
		
		mainView.setBackgroundColor(Color.rgb(55,55,55));
	}
	
	public void LayoutLandscape()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// Height goes through DPtoPixels after subtracting 10 while Width is used as given; both
		// must be set before this call.
		params.height = BoomPlayNGoActivity.DPtoPixels(Height-10);
		params.width = Width;
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
		gameView.setHorizontalScrollBarEnabled(false);
		gameView.setLayoutParams(params);
		gameView.setId(32002);
	}
	public void LoadGame()
	{
		try
		{
			// Nothing loads until the server acknowledges; an IOException from emit is only
			// printed and the view stays as it was.
			SocketController.socketIO.emit("epCreateToken",new JSONObject(),new AckCallback()
			{
				
				@Override
				public void callback(JSONArray data) throws JSONException
				{
					// A first element without "token" throws JSONException from the callback
					// before any view changes.
					String token = data.getJSONObject(0).getString("token");
					
					Log.i("PlayNGo",data.toString());
					PlayNGoGameView.this.ticket = token;
					
					// Android views may be changed only on the UI thread, so all of this is posted
					// there.
					instance.runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							
					    	// Settings come before loadUrl so JavaScript and DOM storage are on
					    	// when the page starts.
					    	PlayNGoGameView.this.LoadGameSettings();
							gameLoaded = true;
					    	BoomPlayNGoActivity.instance.mainVC.programGuide.visible = false;
					    	BoomPlayNGoActivity.instance.mainVC.programGuide.mainView.setVisibility(View.INVISIBLE);
					    	mainView.setVisibility(View.VISIBLE);
					    	// The size is read at this moment; a view not yet laid out reports 0
					    	// for both.
					    	gameView.loadUrl("https://custstage.playngonetwork.com/casino/PlayMobile?gid=jollyrogermobile&lang=en_GB&pid=165&demo=2&lobby=MyCustomListener&urlmode=1&ticket="+ticket+"&height="+mainView.getHeight()+"&width="+mainView.getWidth());
					    	
						}
					});
				}
			});
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The given url must already contain a query string, because every parameter is appended with
	 * "&".
	 */
	public void LoadGame(final String url)
	{
		try
		{
			SocketController.socketIO.emit("epCreateToken",new JSONObject(),new AckCallback()
			{
				
				@Override
				public void callback(JSONArray data) throws JSONException
				{
					String token = data.getJSONObject(0).getString("token");
					
					Log.i("PlayNGo",data.toString());
					PlayNGoGameView.this.ticket = token;
					
					instance.runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							
					    	PlayNGoGameView.this.LoadGameSettings();
							gameLoaded = true;
					    	BoomPlayNGoActivity.instance.mainVC.programGuide.visible = false;
					    	BoomPlayNGoActivity.instance.mainVC.programGuide.mainView.setVisibility(View.INVISIBLE);
					    	mainView.setVisibility(View.VISIBLE);
							
					    	gameView.loadUrl(url+"&ticket="+ticket+"&lobby=MyCustomListener&height="+mainView.getHeight()+"&width="+mainView.getWidth());
					    	Log.i("PlayNGo",url+"&ticket="+ticket+"&lobby=MyCustomListener&height="+mainView.getHeight()+"&width="+mainView.getWidth());
						}
					});
				}
			});
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as LoadGame, with the caller's game id placed in the address.
	 */
	public void LoadGameFromId(final String gameId)
	{
		try
		{
			SocketController.socketIO.emit("epCreateToken",new JSONObject(),new AckCallback()
			{
				
				@Override
				public void callback(JSONArray data) throws JSONException
				{
					String token = data.getJSONObject(0).getString("token");
					
					Log.i("PlayNGo",data.toString());
					PlayNGoGameView.this.ticket = token;
					
					instance.runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							
					    	PlayNGoGameView.this.LoadGameSettings();
							gameLoaded = true;
					    	BoomPlayNGoActivity.instance.mainVC.programGuide.visible = false;
					    	BoomPlayNGoActivity.instance.mainVC.programGuide.mainView.setVisibility(View.INVISIBLE);
					    	mainView.setVisibility(View.VISIBLE);
					    	
					    	gameView.loadUrl("https://custstage.playngonetwork.com/casino/PlayMobile?gid="+gameId+"&lang=en_GB&pid=165&demo=2&lobby=MyCustomListener&urlmode=1&ticket="+ticket+"&height="+mainView.getHeight()+"&width="+mainView.getWidth());
					    	
						}
					});
				}
			});
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void LoadGameSettings()
	{
    	// Runs on every load, so each load installs fresh web and chrome clients.
    	gameView.getSettings().setJavaScriptEnabled(true);
    	gameView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    	gameView.getSettings().setDomStorageEnabled(true);
    	gameView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    	
    	gameView.setWebViewClient(new WebViewClient()
		{
    		
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.i("BOOM",url);
				// Splitting on runs of "/" makes the last token the final path segment; returning
				// true stops the WebView from loading that address.
				String tokens[] = url.split("[/]+");
				// The game navigates to the lobby listener when the player leaves it
				if(tokens[tokens.length-1].equals("MyCustomListener"))
				{
					
			    	gameLoaded = false;
					BoomPlayNGoActivity.instance.mainVC.programGuide.visible = true;
			    	BoomPlayNGoActivity.instance.mainVC.programGuide.featuredScroll.timerRunning = true;
			    	BoomPlayNGoActivity.instance.mainVC.programGuide.mainView.setVisibility(View.VISIBLE);
			    	mainView.setVisibility(View.INVISIBLE);
					return true;
				}
				else
					return false;
				
			}
		});
    	
    	gameView.setWebChromeClient(new WebChromeClient() {

    		 @Override
    		  public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
    		        	long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
    		        	// Grants the same fixed quota whatever size the page asks for.
    		        	quotaUpdater.updateQuota(204801L);
    		 }

    	     @Override
    	     public boolean onConsoleMessage(ConsoleMessage cm)
    	     {
    	            Log.i("Console","Console Message");
    	            Log.i("PlayNGo",(cm.message() + " " + cm.lineNumber()+ " " + cm.sourceId()));
    	            // Returning true marks the message handled, so it is only logged here.
    	            return true;
    	       }
    	});
	}
}
