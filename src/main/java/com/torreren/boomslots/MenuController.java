/*
 * Shows a fixed-size menu screen with a tall Log Out button on the left and four stacked buttons
 * on the right: About Boom, Send Feedback, FAQ and How To Play. onCreate sizes the MainView
 * container, creates the five TextViews and adds them; LayoutMenu then gives each one its layout
 * rules, colours and click handler. Three buttons open WebViewinfoView with a title and URL, and
 * the feedback button opens SendFeedBackView. Log out resets state held by SocketController,
 * UserController, User and the main view through BoomPlayNGoActivity.instance, then finishes this
 * screen and starts the login view.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingo.BackendConfigs.BackendConfigs.GameTypes;
import com.torreren.boombingolib.SocketController;
import com.torreren.boombingolib.UserController;
import com.facebook.Session;

import java.io.File;

public class MenuController extends Activity {

    RelativeLayout mainLayout;
    /**
     * Set in onCreate and used by the anonymous listeners as their Context and as the activity to
     * finish.
     */
    MenuController instance;
    TextView helpButton;
    TextView faqButton;
    TextView feedbackButton;
    TextView aboutBoomButton;
    TextView logoutButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
			
		setContentView(R.layout.activity_boom_bingo);
		
		instance = this;
		 
		// The container is DPtoPixels(450) wide and DPtoPixels(200) tall, and LayoutMenu derives
		// its widths and heights from these same figures, so a change here needs matching changes
		// there.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	        	FrameLayout.LayoutParams.WRAP_CONTENT,
	            FrameLayout.LayoutParams.WRAP_CONTENT);
		params.width = BoomPlayNGoActivity.DPtoPixels(450); 
		params.height = BoomPlayNGoActivity.DPtoPixels(200);
		
		mainLayout = (RelativeLayout)findViewById(R.id.MainView);
		mainLayout.setBackgroundResource(R.drawable.background_gradient);
		mainLayout.setLayoutParams(params);
		
		// The views are only created and added here. Their positions come from the rules set in
		// LayoutMenu, so the add order only affects drawing order.
		logoutButton = new TextView(instance);
		helpButton = new TextView(instance);
		faqButton = new TextView(instance);
		feedbackButton = new TextView(instance);
		aboutBoomButton = new TextView(instance);
		
		mainLayout.addView(logoutButton);
		mainLayout.addView(aboutBoomButton);
		mainLayout.addView(helpButton);
		mainLayout.addView(faqButton);
		mainLayout.addView(feedbackButton);
		
    	// Must run after the five fields are assigned, because it dereferences every one of them.
    	LayoutMenu();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Works on the cache directory of BoomPlayNGoActivity.instance and removes the directory
	 * itself as well. Any exception is caught and dropped, and deleteDir's result is ignored, so a
	 * partial delete is never reported.
	 */
	public static void deleteCache(Context context) {
        try {
            File dir = BoomPlayNGoActivity.instance.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) 
        { 
        	
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It returns false at
     * the first child that cannot be removed and leaves the remaining children in place. A plain
     * file skips the loop and is deleted directly. For example, a directory holding a.txt and
     * sub/b.txt loses b.txt before sub, a.txt in list order, and finally itself.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
    
    /**
     * Each id is set before a later button's rules read it with getId. A view with no id returns
     * View.NO_ID, so a RIGHT_OF or BELOW rule built from it would not anchor to the intended
     * button.
     */
    public void LayoutMenu()
    {
    	RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// Pinned to the top and bottom with 50-unit margins, the button stretches to whatever
    	// height the margins leave. If DPtoPixels doubles its input, the 400 px container minus
    	// two 100 px margins gives 200 px.
    	params0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	params0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	params0.topMargin = BoomPlayNGoActivity.DPtoPixels(50);
    	params0.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
    	params0.bottomMargin = BoomPlayNGoActivity.DPtoPixels(50);
    	// Width is 35% of the container width; if DPtoPixels(450) is 900, the cast truncates 315.0
    	// to 315 px.
    	params0.width = (int) (BoomPlayNGoActivity.DPtoPixels(450) * 0.35f); 
    			
    	
    	logoutButton.setLayoutParams(params0);
    	logoutButton.setText("Log Out");
    	logoutButton.setGravity(Gravity.CENTER);
    	logoutButton.setBackgroundResource(StyleManager.buttonColor);
    	logoutButton.setTextColor(Color.WHITE);
    	// For DogBingo the white text is replaced by the style text colour, and every button
    	// repeats this check.
    	if(BoomPlayNGoActivity.instance.gameType == GameTypes.DogBingo) logoutButton.setTextColor(StyleManager.textColor);
    	logoutButton.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) {
    			AlertDialog.Builder alert = new AlertDialog.Builder(instance);

    			alert.setTitle("Log Out");
    			
    			// The wording is chosen from the running package name, and any package not listed
    			// gets the Bingo wording.
    			if(BoomPlayNGoActivity.instance.getPackageName().equals("com.torreren.boomslots"))
    				alert.setMessage("Log out from Boom Slots?");
    			else if(BoomPlayNGoActivity.instance.getPackageName().equals("com.torreren.boomcasino"))
    				alert.setMessage("Log out from Boom Casino?");
    			else if(BoomPlayNGoActivity.instance.getPackageName().equals("com.torreren.boompoker"))
    				alert.setMessage("Log out from Boom Poker?");
    			else
    				alert.setMessage("Log out from Boom Bingo?");

    			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				// The session cookie prefs are cleared and committed synchronously before the
    				// same object is passed to Logout and getCookie below.
    				SharedPreferences settings = BoomPlayNGoActivity.instance.getSharedPreferences("sessionCookie", Context.MODE_PRIVATE);
    				settings.edit().clear().commit();
    				
    				// This is SocketController's own clearApplicationData, not the method of the
    				// same name further down this class.
    				SocketController.clearApplicationData(BoomPlayNGoActivity.instance, 0);
    				SocketController.getInstance().loggedIn = false;
    				BoomPlayNGoActivity.instance.loggedIn = false;
    				SocketController.getInstance().loginShowing = true;
    				SocketController.getInstance().Logout(settings);
    				BoomPlayNGoActivity.instance.mainVC.ClearData();
    				User.getInstance().ClearInfo();
    				
                    // Closes the active SDK session and clears its token, but only when a session
                    // exists and is not already closed.
                    if (Session.getActiveSession() != null) 
                    {
                    	Session session = Session.getActiveSession();
                    	if (session != null) 
                    	{
                    	    if (!session.isClosed()) 
                    	    {
                    	        session.closeAndClearTokenInformation();
                    	    }	
                    	} 
                    	else 
                    	{
                    		Session newSession = new Session(instance);

                    		Session.setActiveSession(newSession);
                    		newSession.closeAndClearTokenInformation();
                    	}
                    }	
    				
    				UserController.getInstance().ResetHttpClient();   
    				
    				if(BoomPlayNGoLoginView.instance != null)
    				{
    					
    				}
    				MenuController.deleteCache(BoomPlayNGoActivity.instance);
    				
    				BoomPlayNGoActivity.instance.mainVC.LayoutBackground();
    				UserController.getInstance().getCookie(settings);
    				
    				// This screen finishes first, and then the login view starts with param1 set
    				// to 1.
    				instance.finish();
    				
    				
    				Bundle bundle = new Bundle();
    				bundle.putInt("param1", 1);	
    				Intent myIntent = new Intent(instance, BoomPlayNGoLoginView.class);
    				myIntent.putExtras(bundle);
    				instance.startActivity(myIntent);
    				}
    			});

    			// A null listener leaves only the dialog's default dismiss, so Cancel clears
    			// nothing.
    			alert.setNegativeButton("Cancel", null);
    			alert.show();
    		}
    			
    	});
    	
    	
    	// Must be set here, because params1 to params4 all read this id for their RIGHT_OF rule.
    	logoutButton.setId(105000);
    	
    	
    	
    	
    	//about boom
    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// Each right-column button sits right of the logout button and stretches to the parent's
    	// right edge, so it takes the width left after the logout button and the 10-unit margins.
    	params1.addRule(RelativeLayout.RIGHT_OF, logoutButton.getId());
    	params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	params1.topMargin = BoomPlayNGoActivity.DPtoPixels(17);
    	params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(10);
    	params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
    	// Each of the four buttons is a quarter of DPtoPixels(160). At 2 px per unit, a 34 px top
    	// margin, four 80 px buttons and three 4 px gaps use 366 of the 400 px container, which
    	// leaves 34 px below, matching the top margin.
    	params1.height = (int)(BoomPlayNGoActivity.DPtoPixels(160) / 4.0f); 
    	aboutBoomButton.setText("About Boom");
    	aboutBoomButton.setLayoutParams(params1);
    	aboutBoomButton.setId(105001);
    	aboutBoomButton.setGravity(Gravity.CENTER);
    	aboutBoomButton.setTextColor(Color.WHITE);
    	if(BoomPlayNGoActivity.instance.gameType == GameTypes.DogBingo) aboutBoomButton.setTextColor(StyleManager.textColor);
    	aboutBoomButton.setBackgroundResource(StyleManager.buttonColor);
    	aboutBoomButton.setOnClickListener(new View.OnClickListener()
    	{

    					@Override
    					public void onClick(View v) {
    						
    						Bundle bundle = new Bundle();

        					
        					bundle.putString("title", "About Boom");
    						// This page is built from boomGamingURL plus the language segment,
    						// while FAQ and How To Play use CalHostname.
    						bundle.putString("url", BackendConfigs.boomGamingURL + "/partial.html?partial=common/generalModal/" + BackendConfigs.language + "/about-content.html");	
        						
        					Intent myIntent = new Intent(BoomPlayNGoActivity.instance, WebViewinfoView.class);
        					myIntent.putExtras(bundle);
        					BoomPlayNGoActivity.instance.startActivity(myIntent);
    					}
    						
    					});
    					
    	
    	
    	//send feedback
    	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params2.addRule(RelativeLayout.RIGHT_OF, logoutButton.getId());
    	// Chains BELOW About Boom; FAQ and How To Play chain below the previous button the same
    	// way.
    	params2.addRule(RelativeLayout.BELOW, aboutBoomButton.getId());
    	params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	
    	params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(10);
    	params2.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
    	params2.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
    	params2.height = (int)(BoomPlayNGoActivity.DPtoPixels(160) / 4.0f); 
    	feedbackButton.setText("Send Feedback");
    	feedbackButton.setLayoutParams(params2);
    	feedbackButton.setGravity(Gravity.CENTER);
    	
    	feedbackButton.setTextColor(Color.WHITE);
    	if(BoomPlayNGoActivity.instance.gameType == GameTypes.DogBingo) feedbackButton.setTextColor(StyleManager.textColor);
    	feedbackButton.setBackgroundResource(StyleManager.buttonColor);
    	feedbackButton.setOnClickListener(new View.OnClickListener()
    	{
    					@Override
    					public void onClick(View v) {
    						
    						// The bundle carries no extras, unlike the bundles for the web-page
    						// buttons.
    						Bundle bundle = new Bundle();
    			
    						
    						Intent myIntent = new Intent(BoomPlayNGoActivity.instance, SendFeedBackView.class);
    						myIntent.putExtras(bundle);
							
    						BoomPlayNGoActivity.instance.startActivity(myIntent);
    					}
    						
    					});
    	// Set before params3 reads it for its BELOW rule.
    	feedbackButton.setId(105002);
    	
    	//faq
    	RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params3.addRule(RelativeLayout.RIGHT_OF, logoutButton.getId());
    	params3.addRule(RelativeLayout.BELOW, feedbackButton.getId());
    	params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	
    	params3.rightMargin = BoomPlayNGoActivity.DPtoPixels(10);
    	params3.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
    	params3.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
    	params3.height = (int)(BoomPlayNGoActivity.DPtoPixels(160) / 4.0f); 
    	faqButton.setText("FAQ");
    	faqButton.setLayoutParams(params3);
    	faqButton.setGravity(Gravity.CENTER);
    	faqButton.setBackgroundResource(StyleManager.buttonColor);
    	faqButton.setTextColor(Color.WHITE);
    	if(BoomPlayNGoActivity.instance.gameType == GameTypes.DogBingo) faqButton.setTextColor(StyleManager.textColor);
    	
    	faqButton.setId(105003);
    	faqButton.setOnClickListener(new View.OnClickListener()
    	{
    					@Override
    					public void onClick(View v) {
    						Bundle bundle = new Bundle();
    						
        					bundle.putString("title", "FAQ");
    						// For example, CalHostname H and language L give
    						// H/partialloader-mobile.html?partial=menuitems/L/faq-ios.html.
    						bundle.putString("url", String.format("%s/partialloader-mobile.html?partial=menuitems/%s/faq-ios.html", BackendConfigs.CalHostname, BackendConfigs.language));	
        						
        					Intent myIntent = new Intent(BoomPlayNGoActivity.instance, WebViewinfoView.class);
        					myIntent.putExtras(bundle);
        					BoomPlayNGoActivity.instance.startActivity(myIntent);
    					}		
    	});
    	
    	//how to play
    	RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params4.addRule(RelativeLayout.RIGHT_OF, logoutButton.getId());
    	params4.addRule(RelativeLayout.BELOW, faqButton.getId());
    	params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	
    	params4.rightMargin = BoomPlayNGoActivity.DPtoPixels(10);
    	params4.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
    	params4.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
    	params4.height = (int)(BoomPlayNGoActivity.DPtoPixels(160) / 4.0f); 
    	helpButton.setText("How To Play");
    	helpButton.setLayoutParams(params4);
    	helpButton.setGravity(Gravity.CENTER);
    	helpButton.setBackgroundResource(StyleManager.buttonColor);
    	helpButton.setTextColor(Color.WHITE);
    	
    	if(BoomPlayNGoActivity.instance.gameType == GameTypes.DogBingo)
    		helpButton.setTextColor(StyleManager.textColor);
    	else
    		helpButton.setBackgroundResource(StyleManager.buttonColor);
    	helpButton.setId(105004);
    	
    	helpButton.setOnClickListener(new View.OnClickListener()
    	{
    					@Override
    					public void onClick(View v) {
    						Bundle bundle;
    						
    						
    						bundle = new Bundle();
    						bundle.putString("title", "How to Play");
							// This URL has no language segment, so every language gets the same
							// page.
							bundle.putString("url",  String.format("%s/snippets/stylewrapper.html?snippet=howto-ios.html", BackendConfigs.CalHostname));								
	    						
							Intent myIntent = new Intent(BoomPlayNGoActivity.instance, WebViewinfoView.class);
							myIntent.putExtras(bundle);
							BoomPlayNGoActivity.instance.startActivity(myIntent);	
    					}		
    	});
    	
    }
    
    
    /**
     * Deletes every entry in the parent of the cache directory except one named lib, the cache
     * directory included. Each name is logged whether or not its deletion succeeded, and nothing
     * happens if the parent does not exist.
     */
    public void clearApplicationData() 
    {
		File cache = BoomPlayNGoActivity.instance.getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) 
		{
			String[] children = appDir.list();
			for (String s : children) 
			{
				if (!s.equals("lib")) 
				{
					deleteDir(new File(appDir, s));
					Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
			
				}
			}
		}
	}
	
	/**
	 * Has the same shape as deleteDir, but each child is removed through deleteDir, so the results
	 * match that method.
	 */
	public static boolean deleteDir2(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
    
}
