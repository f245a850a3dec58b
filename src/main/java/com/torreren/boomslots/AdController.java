/*
 * Schedules in-app ads from a server rule list. ProcessAdRules sorts rules by their "trigger" into
 * adRules. For MINUTES rules it also starts a once-a-minute timer that hands each matching rule to
 * SetRulesForAd on the UI thread. SetRulesForAd either loads an interstitial for "fullscreen" or
 * places a new banner in the main view, sized by GetSize and placed by GetPosition.
 * DisplayAdsWithRules then shows that banner after "delay" seconds and hides it after "duration"
 * more. The adShowing flag is set when a banner is shown and cleared when it is hidden, and
 * SetRulesForAd ignores any rule that arrives while it is set.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows banner and interstitial ads according to server rules grouped by trigger in adRules;
 * customRules is created empty and not used here.
 */
public class AdController {
	Activity activity;
	/**
	 * True from the moment a banner is shown until HideAds runs; while true, SetRulesForAd does
	 * nothing.
	 */
	boolean adShowing;
	AdController instance;
	public JSONObject adRules;
	public JSONObject customRules;
	public AdView adView;
	public InterstitialAd interstitialAd;
	AdvertisingIdClient.Info androidInfo;
	/**
	 * Count of minutesTimer ticks so far; the first tick fires at once, so it reads 1 at start and
	 * 2 a minute later.
	 */
	int minutesPassed = 0;
	Timer minutesTimer;
	/**
	 * userAdID and isLATEnabled stay null and false until the constructor's background lookup
	 * finishes, and stay that way if the lookup fails.
	 */
	String userAdID;
	boolean isLATEnabled;
	public AdController(Activity act) {
		activity = act;
		adShowing = false;
		instance = this;
		adRules = new JSONObject();
		customRules = new JSONObject();
		
		// The advertising ID lookup blocks and is refused on the main thread by Play services, so
		// it runs on its own thread; IO and missing-service failures are dropped silently.
		new Thread(new Runnable() {
			public void run(){
				try {
					androidInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
					userAdID = androidInfo.getId();
					isLATEnabled = androidInfo.isLimitAdTrackingEnabled();
				} catch (IOException | GooglePlayServicesNotAvailableException e1) {
					
				}
				catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	public void ProcessAdRules(JSONArray rules){
		Log.i("ADMOB","rules"+ rules.toString());
		JSONArray minutesRules = new JSONArray();
		JSONArray wonRules = new JSONArray();
		JSONArray closeRules = new JSONArray();
		JSONArray openRules = new JSONArray();
		// Each rule lands in at most one group, by exact match on "trigger"; rules with any other
		// trigger are dropped.
		if(rules.length() > 0){
			for (int i = 0; i < rules.length(); i++) {
				JSONObject dict = rules.optJSONObject(i);
				if(dict.optString("trigger").equals("MINUTES")){
					minutesRules.put(dict);
				}
				if(dict.optString("trigger").equals("WON")){
					wonRules.put(dict);
				}
				if(dict.optString("trigger").equals("LOCKOUT")){
					closeRules.put(dict);
				}
				if(dict.optString("trigger").equals("OPEN")){
					openRules.put(dict);
				}
			}
		}
		// A group is written only when non-empty, so a later call with no rules for a trigger
		// leaves that trigger's earlier rules in adRules.
		if(minutesRules.length() > 0){
			try {
				adRules.put("MINUTES", minutesRules);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(wonRules.length() > 0){
			try {
				adRules.put("WON", wonRules);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(closeRules.length() > 0){
			try {
				adRules.put("LOCKOUT", closeRules);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(openRules.length() > 0){
			try {
				adRules.put("OPEN", openRules);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		
		// The first call that finds MINUTES rules starts the one timer; later calls only replace
		// the rules it reads each minute.
		if(adRules.optJSONArray("MINUTES") != null && minutesTimer == null){
			// Ticks once a minute; a rule fires whenever its "value" divides the minutes passed
			minutesTimer = new Timer();
			minutesTimer.scheduleAtFixedRate(new TimerTask() {
			    			@Override
			    			public void run() {
			    				minutesPassed++;
			    				final JSONArray rules = adRules.optJSONArray("MINUTES");
			    				for (int i = 0; i < rules.length(); i++) {
			    					// A rule fires whenever its "value" divides the tick count.
			    					// With value 5 it fires at ticks 5, 10 and so on, which is 4,
			    					// 9 and so on minutes after the timer starts, because tick 1
			    					// comes at once.
			    					if(minutesPassed % rules.optJSONObject(i).optInt("value") == 0){
			    						final JSONObject rule = rules.optJSONObject(i);
			    						// Timer threads cannot touch views, so each matching rule
			    						// is posted to the UI thread.
			    						activity.runOnUiThread(new Runnable() {
			    							public void run() {
			    								SetRulesForAd(rule);
			    							}
			    						});
			    					}
			    				}
			    			}
			}, 0, 1*60 * 1000);
		}
		
	}
	
	public void SetRulesForAd(final JSONObject rules){
		if(!adShowing){
			Log.i("ADMOB","processAds");
			// Drops the previous banner before adView is replaced; this happens even when the new
			// rule is fullscreen.
			BoomPlayNGoActivity.instance.mainVC.MainView.removeView(adView);
			// Any size other than "fullscreen" gives a banner; a fullscreen rule only loads an
			// interstitial, which this method never shows.
			if(!rules.optString("size").equals("fullscreen")){
		    	// Both branches build the banner the same way; the tablet case only matters inside
		    	// GetPosition.
		    	if(BoomPlayNGoActivity.instance.isTablet){
		    		adView = new AdView(activity);
		    		adView.setAdSize(GetSize(rules));
		            adView.setAdUnitId(rules.optString("adUnitID"));
		            adView.setLayoutParams(GetPosition(rules));
					
		        }else{
		        	adView = new AdView(activity);
		    		adView.setAdSize(GetSize(rules));
		            adView.setAdUnitId(rules.optString("adUnitID"));
		            adView.setLayoutParams(GetPosition(rules));
		        }
		    	// Kept hidden until StartAds makes it visible once the rule's delay has passed.
		    	adView.setVisibility(View.GONE);
				BoomPlayNGoActivity.instance.mainVC.MainView.addView(adView);
				BoomPlayNGoActivity.instance.mainVC.MainView.bringChildToFront(adView);
				DisplayAdsWithRules(rules);
			}
			else{
				interstitialAd = new InterstitialAd(activity);
				interstitialAd.setAdUnitId(rules.optString("adUnitID"));
				AdRequest adRequest = new AdRequest.Builder().build();
		    	interstitialAd.loadAd(adRequest);
			}
		}
	}
	
	public void StartAds(){
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	AdRequest request;
            	// With limited ad tracking on, the request registers userAdID, as read at this
            	// moment, as a test device.
            	if(isLATEnabled)
            		request = new AdRequest.Builder().addTestDevice(userAdID).build();
            	else
            		request = new AdRequest.Builder().build();
            	// Loads whichever banner SetRulesForAd built last.
            	adView.loadAd(request);
		        adView.setVisibility(View.VISIBLE);
            }
        });
	}
	public void HideAds(){
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	adShowing = false;
            	adView.setVisibility(View.GONE);
            }
        });
	}
	public void DisplayAdsWithRules(final JSONObject rules){
		Log.i("ADMOB","display");
		// The delay is in seconds and truncated, so "delay" 2.7 waits 2000 ms. A missing delay is
		// NaN, which casts to 0, so the banner shows at once.
		long delay = (long)rules.optDouble("delay");
		final Timer showTimer = new Timer();
		showTimer.schedule(new TimerTask() {
		    			@Override
		    			public void run() {
		    				JSONObject object = rules;
		    				// Set on the timer thread before the show is posted, so SetRulesForAd
		    				// is already blocked from this point on.
		    				adShowing = true;
		    				Log.i("ADMOB","show");
		    				StartAds();
		    				
		    				// The hide countdown starts when the show is posted, not when the ad
		    				// has loaded. A missing "duration" gives 0, so the banner is hidden
		    				// right away.
		    				final Timer hideTimer = new Timer();
		    				hideTimer.schedule(new TimerTask() {
		    				    			@Override
		    				    			public void run() {
		    				    				Log.i("ADMOB","hide");
		    				    				HideAds();
		    				    			}
		    				}, rules.optLong("duration")*1000);
		    			}
		}, delay*1000);
		
		
	}
	
	public AdSize GetSize(JSONObject data){
		// Sizes are matched by exact string; an unknown or missing "size" falls back to the
		// standard banner.
		if (data.optString("size").equals("kGADAdSizeMediumRectangle")){
            return AdSize.MEDIUM_RECTANGLE;
        }else if (data.optString("size").equals("kGADAdSizeLeaderboard")){
                        return AdSize.LEADERBOARD;
        }
        else if (data.optString("size").equals("kGADAdSizeFullBanner")){
            return  AdSize.FULL_BANNER;
        }else{
	    	return AdSize.BANNER;
        }
	}
	public RelativeLayout.LayoutParams GetPosition(JSONObject data){
		// The rules added below anchor the banner inside the main RelativeLayout; if no position
		// matches, it sits at the layout's top-left.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Tablets use the whole "row-column" position; phones use only the row.
		if(BoomPlayNGoActivity.instance.isTablet){
			String position = data.optString("position");
			   if(position.equals("middle-left")){
				   params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				   params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				   // Middle rows put the banner's top edge at half the screen height, for example
				   // 960 px on a 1920 px screen, rather than centering the banner.
				   params.topMargin = BoomPlayNGoActivity.instance.ScreenHeight / 2;
	           }else if(position.equals("middle-center")){
	        	   params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				   params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				   // Center columns align the banner to both the left and right parent edges.
				   params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				   params.topMargin = BoomPlayNGoActivity.instance.ScreenHeight / 2;
	           }
	           else if(position.equals("middle-right")){
	        	   params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				   params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				   params.topMargin = BoomPlayNGoActivity.instance.ScreenHeight / 2;
	           }
	           else if(position.equals("top-left")){
	        	   params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				   params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	           }else if(position.equals("top-center")){
	        	   params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				   params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				   params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	           }
	           else if(position.equals("top-right")){
	        	   params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        	   params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	           }
	           else if(position.equals("bottom-left")){
	        	   params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	   params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	           }
	           else if(position.equals("bottom-center")){
	        	   params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				   params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				   params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	           }
	           else if(position.equals("bottom-right")){
	        	   params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				   params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	           }
		}else{
			// Only the part before the first dash counts, so "bottom-right" becomes "bottom" and
			// the banner keeps the default left alignment.
			String position = data.optString("position").split("-")[0];
			if(position.equals("middle")){
		        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.topMargin = BoomPlayNGoActivity.instance.ScreenHeight / 2;
			}
			else if(position.equals("top")){
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			else if(position.equals("bottom")){
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
		}
		return params;
	}
}
