/*
 * Builds a fixed-size login screen with a looping video at the top, three sign-in buttons with
 * labels beneath it, and About, Privacy Policy and Terms links at the bottom. The video path comes
 * from SocketController: once after a 5-second delay, again whenever the socket sends video data,
 * and again after each clip ends. The Google button either opens a web sign-in page in an embedded
 * WebView or shows a picker of device accounts, depending on BackendConfigs.marketplace(). The
 * static instance and the finish flag decide whether a pause closes the screen.
 * BoomPlayNGoActivity.instance must already exist, because onCreate reads its isTablet flag.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;
import com.torreren.boombingolib.SocketController.OnSocketLoginListeners;
import com.torreren.boombingolib.UserController;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Implements the media callbacks itself so SetUpVideo can register this activity as the prepared
 * and error listener of videoView.
 */
public class BoomPlayNGoLoginView extends Activity implements OnCompletionListener, OnPreparedListener,
		OnErrorListener {

	// Screen Size
	public int ScreenWidth, ScreenHeight;

	/**
	 * Covers the same rectangle as the video until onPrepared hides it; nothing in this class
	 * makes it visible again.
	 */
	ImageView bufferingImage; 
	

	/**
	 * Set in onCreate and set to null in onPause when the screen closes; the socket video callback
	 * drops its update while it is null.
	 */
	public static BoomPlayNGoLoginView instance;

	/**
	 * Created when a Google account is picked in the chooser; nothing in this class dismisses it.
	 */
	public ProgressDialog loadingDialog;

	// Video Objects and Strings
	String barkerURL;
	/**
	 * Its id 10000002 is the anchor that the button row and the "Log in with" text are placed
	 * below.
	 */
	VideoView videoView;
	RelativeLayout mainVC;

	// User Objects
	ImageView googleLoginButton;
	ImageView facebookLoginButton;
	ImageView boomLoginButton;

	// Boom Logic
	boolean viewOpened;

	/**
	 * Stays hidden until the web sign-in button is pressed; onBackPressed hides it again.
	 */
	WebView googleAuthView;
	/**
	 * Only read, as the argument to getAuthorizationUrl; this class assigns it nothing but its
	 * initial null.
	 */
	private Token accessToken = null;

	/**
	 * Index into UserController's accounts array of the account picked in the chooser dialog.
	 */
	int GoogleAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features are fixed once content is
		// added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		// isTablet chooses between StoreTheme and FullScreen, and between the 400x500 dp and
		// 320x480 dp frame sizes used below. The theme is set before the content view, which
		// builds the window from it.
		if (BoomPlayNGoActivity.instance.isTablet)
    		setTheme(R.style.StoreTheme);
    	else
    		setTheme(R.style.FullScreen);
		setContentView(R.layout.activity_boom_bingo);
		
		// Lets the screen follow the sensor in every orientation, while mainVC keeps its fixed dp
		// size.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		
		// Init Global Variables
		instance = this;

		// Init Flags
		viewOpened = false;

		// Init All Objects
		videoView = new VideoView(this);
		boomLoginButton = new ImageView(this);
		facebookLoginButton = new ImageView(this);
		googleLoginButton = new ImageView(this);
		googleAuthView = new WebView(this);
		googleAuthView.getSettings().setJavaScriptEnabled(true);
		// Without a cache, every load of the auth page is fetched from the network instead of a
		// stored copy.
		googleAuthView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Get Screen Height and Width
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Pixel size of the default display, kept in public fields; the layout below uses fixed dp
		// sizes instead.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// A touch outside this activity's window does not finish it.
		setFinishOnTouchOutside(false);

		ScreenWidth = displaymetrics.widthPixels;
		ScreenHeight = displaymetrics.heightPixels;

		// Set Up Views
		 Log.i("NewBoom", "login view");
		 // Uses instance, which was set to this activity a few lines above.
		 bufferingImage = new ImageView(instance);
		 // Marks on the shared SocketController that the login screen is up.
		 SocketController.getInstance().loginShowing = true;
		 
		// Fixed frame for mainVC: 400 x 500 dp on tablets and 320 x 480 dp on phones, whatever the
		// display size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (BoomPlayNGoActivity.instance.isTablet) {
			params.width = BoomPlayNGoActivity.DPtoPixels(400);
			params.height = BoomPlayNGoActivity.DPtoPixels(500);
		} else {
			params.width = BoomPlayNGoActivity.DPtoPixels(320);
			params.height = BoomPlayNGoActivity.DPtoPixels(480);
		}
		mainVC = (RelativeLayout) findViewById(R.id.MainView);
		mainVC.setBackgroundResource(R.drawable.background_gradient);
		mainVC.setLayoutParams(params);
		// Child order sets drawing order, so bufferingImage, added after videoView, is drawn above
		// it.
		mainVC.addView(videoView);
		mainVC.addView(bufferingImage);
		// These methods run after mainVC is found and the views are created, because they size
		// those views and add more children to mainVC; setUpLoginScreen adds googleAuthView last
		// so it draws over the rest.
		SetUpGoogleOAuth();
		SetUpVideo();
		SetUpLoginButtons();
		setUpLoginScreen();

		// This listener reacts only to video data; the other three events do nothing here.
		SocketController.getInstance().setCustomLoginListener(new OnSocketLoginListeners() {

			@Override
			public void onVideoDataRecieved(final JSONObject videoData) {
				// Skips the update once onPause has cleared instance, and moves the view work onto
				// this activity's UI thread.
				if (BoomPlayNGoLoginView.instance != null)
					BoomPlayNGoLoginView.instance.runOnUiThread(new Runnable() {
						public void run() {
							try {
								// Joins the two fields with a slash; for example, "a" and "b" give
								// "a/b". The local variable hides the field of the same name,
								// which keeps its value.
								String barkerURL = videoData.getString("barkerURL") + "/" + videoData.getString("barkerStream");

								 Log.i("NewBoom", videoData.toString());
								 Log.i("NewBoom", barkerURL);
								// A new path makes VideoView prepare again, and onPrepared then
								// starts playback.
								videoView.setVideoPath(barkerURL);
								mainVC.postInvalidate();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
			}

			@Override
			public void onServerHandshakeDataRecieved(JSONObject serverData) {

			}

			@Override
			public void onChangeRoomDataRecieved(JSONObject changeRoomData) {

			}

			@Override
			public void showLogin() {
				
			}
		});

	}

	/**
	 * The auth view gets 400 x 500 dp on phones too, which is larger than the 320 x 480 dp phone
	 * frame.
	 */
	public void SetUpGoogleOAuth() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		params.width = BoomPlayNGoActivity.DPtoPixels(400);
		params.height = BoomPlayNGoActivity.DPtoPixels(500);
		googleAuthView.setLayoutParams(params);
		googleAuthView.setVisibility(View.INVISIBLE);

	}

	public void SetUpVideo() {
		// The button row and the "Log in with" text use BELOW with this id, so the id and those
		// rules must change together.
		videoView.setId(10000002);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		int videoWidth;
		if (BoomPlayNGoActivity.instance.isTablet) {
			videoWidth = BoomPlayNGoActivity.DPtoPixels(400);
			// With both side rules, the video spans mainVC's width, which on tablets is the same
			// 400 dp.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else
			videoWidth = BoomPlayNGoActivity.DPtoPixels(320);
		params.width = videoWidth;
		// Height keeps a 16:9 ratio using integer division: 320 dp gives 180 dp and 400 dp gives
		// 225 dp. For a 641-pixel width, 641 * 9 / 16 truncates 360.56 to 360 pixels.
		params.height = videoWidth * 9 / 16;
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		videoView.setLayoutParams(params);
		videoView.setBackgroundColor(Color.BLACK);

		// Places the video surface above this activity's window instead of behind it.
		videoView.setZOrderOnTop(true);
		videoView.setOnPreparedListener(instance);
		videoView.setOnErrorListener(instance);
		// Replaces any earlier completion listener on videoView. Each time a clip ends, this
		// reloads SocketController's barkerURL and calls start, so the stream loops; if an
		// exception is thrown, it is only printed.
		videoView.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {			
				try {				
					videoView.setVideoPath(SocketController.getInstance().barkerURL);
					videoView.start();
					Log.i("login", "Restart Video");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// One-shot 5000 ms delay on a Timer thread. The work then moves to BoomPlayNGoActivity's
		// UI thread because views may only be changed there, and it loads whatever barkerURL the
		// SocketController holds at that moment.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						try {
							videoView.setVideoPath(SocketController.getInstance().barkerURL);
							mainVC.postInvalidate();
							videoView.requestFocus();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			}
		}, 5000);
		
		// Same size and top alignment as the video, plus both side rules, so the buffering image
		// covers exactly the video area.
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.width = videoWidth;
		params.height = videoWidth * 9 / 16;
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bufferingImage.setLayoutParams(params);
		bufferingImage.setBackgroundResource(R.drawable.buffering_img);

		
	}

	/**
	 * Three buttons sit in a row under the video, each followed by a label. On phones the row is
	 * 25 + 75 + 25 dp for Facebook, then 75 + 25 dp each for Google and Boom, so the Boom button
	 * ends at 300 of 320 dp. On tablets it ends at 375 of 400 dp.
	 */
	public void SetUpLoginButtons() {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		if (BoomPlayNGoActivity.instance.isTablet) {
			params.width = BoomPlayNGoActivity.DPtoPixels(100);
			params.height = BoomPlayNGoActivity.DPtoPixels(100);
			params.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(40);
		} else {
			params.width = BoomPlayNGoActivity.DPtoPixels(75);
			params.height = BoomPlayNGoActivity.DPtoPixels(75);
			params.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(60);
		}			
		// Both rules together put the Facebook button under the video at the left edge of mainVC.
		params.addRule(RelativeLayout.BELOW, 10000002);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		facebookLoginButton.setLayoutParams(params);
		facebookLoginButton.setImageResource(R.drawable.facebook_login);
		// 3001, 3002 and 3003 chain the row: each next button uses RIGHT_OF the previous id, and
		// each label is placed below its button.
		facebookLoginButton.setId(3001);
		facebookLoginButton.setOnClickListener(loginFacebookClickListener);

		mainVC.addView(facebookLoginButton);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		params.width = BoomPlayNGoActivity.DPtoPixels(100);
		params.height = BoomPlayNGoActivity.DPtoPixels(40);
		params.addRule(RelativeLayout.BELOW, 3001);
		// Aligning both edges to the button makes the label span the button's width, and the
		// centred two-line text sits under it.
		params.addRule(RelativeLayout.ALIGN_LEFT, 3001);
		params.addRule(RelativeLayout.ALIGN_RIGHT, 3001);

		TextView facebookText = new TextView(instance);
		facebookText.setText("Facebook\nAccount");
		facebookText.setMinLines(2);
		facebookText.setLines(2);
		facebookText.setGravity(android.view.Gravity.CENTER);
		facebookText.setTextColor(Color.DKGRAY);
		facebookText.setSingleLine(false);
		facebookText.setLayoutParams(params);
		mainVC.addView(facebookText);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		if (BoomPlayNGoActivity.instance.isTablet) {
			params.width = BoomPlayNGoActivity.DPtoPixels(100);
			params.height = BoomPlayNGoActivity.DPtoPixels(100);
			params.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(0);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(40);
		}
		else {
			params.width = BoomPlayNGoActivity.DPtoPixels(75);
			params.height = BoomPlayNGoActivity.DPtoPixels(75);
			params.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(0);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(60);
		}	
		params.addRule(RelativeLayout.BELOW, 10000002);

		// Google has a zero left margin and relies on Facebook's 25 dp right margin for the gap.
		params.addRule(RelativeLayout.RIGHT_OF, 3001);

		googleLoginButton.setLayoutParams(params);
		googleLoginButton.setImageResource(R.drawable.google_login);
		googleLoginButton.setId(3002);
		if(BackendConfigs.marketplace() == 1) // this marketplace logs in to Google through the web auth view
		{
			googleLoginButton.setOnClickListener(webViewLoginGoogleListener);
		} else {
			googleLoginButton.setOnClickListener(loginGoogleClickListener);
		}
		
		mainVC.addView(googleLoginButton);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		params.width = BoomPlayNGoActivity.DPtoPixels(100);
		params.height = BoomPlayNGoActivity.DPtoPixels(40);
		params.addRule(RelativeLayout.BELOW, 3002);
		params.addRule(RelativeLayout.ALIGN_LEFT, 3002);
		params.addRule(RelativeLayout.ALIGN_RIGHT, 3002);

		TextView googleText = new TextView(instance);
		googleText.setText("Google\nAccount");
		googleText.setMinLines(2);
		googleText.setLines(2);
		googleText.setGravity(android.view.Gravity.CENTER);
		googleText.setTextColor(Color.DKGRAY);
		googleText.setSingleLine(false);
		googleText.setLayoutParams(params);
		mainVC.addView(googleText);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (BoomPlayNGoActivity.instance.isTablet) {
			params.width = BoomPlayNGoActivity.DPtoPixels(100);
			params.height = BoomPlayNGoActivity.DPtoPixels(100);
			params.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(0);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(40);
		} else {
			params.width = BoomPlayNGoActivity.DPtoPixels(75);
			params.height = BoomPlayNGoActivity.DPtoPixels(75);
			//phones
			params.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(0);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(60);
		}
		params.addRule(RelativeLayout.BELOW, 10000002);

		// Placed right of the Google button, so the Boom button follows the same 25 dp spacing.
		params.addRule(RelativeLayout.RIGHT_OF, 3002);

		boomLoginButton.setLayoutParams(params);
		
		boomLoginButton.setImageResource(R.drawable.boom_account);
		boomLoginButton.setId(3003);
		// The Boom button does not stop the video before opening its login flow, unlike the other
		// two buttons.
		boomLoginButton.setOnClickListener(preloginBoomListener);
		
		mainVC.addView(boomLoginButton);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		params.width = BoomPlayNGoActivity.DPtoPixels(100);
		params.height = BoomPlayNGoActivity.DPtoPixels(40);
		params.addRule(RelativeLayout.BELOW, 3003);
		params.addRule(RelativeLayout.ALIGN_LEFT, 3003);
		params.addRule(RelativeLayout.ALIGN_RIGHT, 3003);
		
		TextView boomText = new TextView(instance);
		boomText.setText("Boom\nAccount");
		boomText.setMinLines(2);
		boomText.setLines(2);
		boomText.setGravity(android.view.Gravity.CENTER); 
		boomText.setTextColor(Color.DKGRAY);
		boomText.setSingleLine(false);
		boomText.setLayoutParams(params);
		mainVC.addView(boomText);
	}

	/**
	 * Builds the footer: a base image pinned to the bottom, the "Log in with" caption, and three
	 * links. Finally it adds the hidden auth WebView so it is the topmost child.
	 */
	public void setUpLoginScreen() {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		if (BoomPlayNGoActivity.instance.isTablet) {
			params.width = BoomPlayNGoActivity.DPtoPixels(400);
			params.height = BoomPlayNGoActivity.DPtoPixels(90);
		} else {
			params.width = BoomPlayNGoActivity.DPtoPixels(320);
			params.height = BoomPlayNGoActivity.DPtoPixels(70);
		}
		// The base image has id 4001. The About and Privacy links use ALIGN_TOP with 4001 and
		// offset their top margins from it.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		ImageView loginBaseImage = new ImageView(instance);
		loginBaseImage.setId(4001);

		loginBaseImage.setLayoutParams(params);
		loginBaseImage.setImageResource(R.drawable.login_base);
		mainVC.addView(loginBaseImage);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		params.width = BoomPlayNGoActivity.DPtoPixels(200);
		params.height = BoomPlayNGoActivity.DPtoPixels(20);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
		// Sits 10 dp below the video, inside the 40 or 60 dp top margin that separates the buttons
		// from the video.
		params.addRule(RelativeLayout.BELOW, 10000002);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		TextView accountText = new TextView(instance);
		accountText.setText("Log in with");
		accountText.setLayoutParams(params);
		accountText.setTextColor(Color.WHITE);
		mainVC.addView(accountText);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		params.width = BoomPlayNGoActivity.DPtoPixels(100);
		params.height = BoomPlayNGoActivity.DPtoPixels(20);
		if (BoomPlayNGoActivity.instance.isTablet) {
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(20);
		} else {
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
		}		
		params.addRule(RelativeLayout.ALIGN_TOP, 4001);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		TextView aboutBoomText = new TextView(instance);
		aboutBoomText.setText("About Boom   |");
		aboutBoomText.setLayoutParams(params);
		aboutBoomText.setId(5001);
		aboutBoomText.setTextColor(Color.GRAY);
		aboutBoomText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// viewOpened ignores repeated taps for 1500 ms, so one burst of taps starts only
				// one info activity.
				if (!viewOpened) {
					Bundle bundle = new Bundle();
					// Clearing finish before the new activity starts keeps onPause from closing
					// this screen; onResume sets it back to true when the user returns.
					finish = false;
					bundle.putString("title", " About Boom");
					// The URL is boomGamingURL + "/partial.html?partial=common/generalModal/" +
					// language + "/about-content.html".
					bundle.putString("url", String.format(
							"%s/partial.html?partial=common/generalModal/%s/about-content.html",
							BackendConfigs.boomGamingURL, BackendConfigs.language));
					Intent myIntent = new Intent(BoomPlayNGoActivity.instance, WebViewinfoView.class);
					myIntent.putExtras(bundle);
					BoomPlayNGoActivity.instance.startActivity(myIntent);

					// Ignore further taps for a short while
					viewOpened = true;
					// The reset runs on the Timer thread after 1500 ms.
					Timer t = new Timer();
					t.schedule(new TimerTask() {

						@Override
						public void run() {
							viewOpened = false;
						}
					}, 1500);

				}

			}
		});

		mainVC.addView(aboutBoomText);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		params.width = BoomPlayNGoActivity.DPtoPixels(100);
		params.height = BoomPlayNGoActivity.DPtoPixels(20);
		if (BoomPlayNGoActivity.instance.isTablet) {
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(20);
		} else {
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
		}		
		params.addRule(RelativeLayout.ALIGN_TOP, 4001);
		// Sits to the right of the About link (id 5001) on the same top edge of the base image.
		params.addRule(RelativeLayout.RIGHT_OF, 5001);

		TextView privacyText = new TextView(instance);
		privacyText.setText(" Privacy Policy");
		privacyText.setLayoutParams(params);
		privacyText.setTextColor(Color.GRAY);
		privacyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!viewOpened) {
					Bundle bundle = new Bundle();
					finish = false;
					bundle.putString("title", "Privacy Policy");
					// Same pattern as the About link, but the page is privacy-content.html and the
					// URL is built by concatenation.
					bundle.putString("url", BackendConfigs.boomGamingURL + "/partial.html?partial=common/generalModal/" + BackendConfigs.language + "/privacy-content.html");
					Intent myIntent = new Intent(BoomPlayNGoActivity.instance, WebViewinfoView.class);
					myIntent.putExtras(bundle);
					BoomPlayNGoActivity.instance.startActivity(myIntent);

					viewOpened = true;
					Timer t = new Timer();
					t.schedule(new TimerTask() {

						@Override
						public void run() {
							viewOpened = false;
						}
					}, 1500);

				}

			}
		});

		mainVC.addView(privacyText);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		params.width = BoomPlayNGoActivity.DPtoPixels(240);
		params.height = BoomPlayNGoActivity.DPtoPixels(20);
		if (BoomPlayNGoActivity.instance.isTablet) {
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(20);
		} else {
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
		}		
		// Placed on a second line under the About link.
		params.addRule(RelativeLayout.BELOW, 5001);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		TextView termsText = new TextView(instance);
		termsText.setText("Terms and Conditions");
		termsText.setLayoutParams(params);

		termsText.setTextColor(Color.GRAY);
		termsText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!viewOpened) {
					
					finish = false;
					// Terms content comes from the socket, so the TACView only opens later, when
					// the server's reply arrives.
					getTermsAndConditions();					
					
					viewOpened = true;
					Timer t = new Timer();
					t.schedule(new TimerTask() {

						@Override
						public void run() {
							viewOpened = false;
						}
					}, 1500);

				}

			}
		});

		mainVC.addView(termsText);
		// Added last so the WebView draws over every other child when it is made visible.
		mainVC.addView(googleAuthView);

	}

	/**
	 * Set to true by onResume. The link handlers set it to false before launching another
	 * activity; when it is true, onPause closes this screen.
	 */
	boolean finish;

	/**
	 * Used when marketplace() is 1. It stops and hides the video, then loads the authorization URL
	 * from BoomPlayNGoActivity's authService into the embedded WebView.
	 */
	public OnClickListener webViewLoginGoogleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			videoView.stopPlayback();
			videoView.setVisibility(View.INVISIBLE);
			
			String AuthURl = BoomPlayNGoActivity.instance.authService.getAuthorizationUrl(accessToken);
			googleAuthView.setVisibility(View.VISIBLE);
			
			googleAuthView.loadUrl(AuthURl);			
			Log.i("Socket", AuthURl);
		}
		
	};
	/**
	 * Used for other marketplaces. It lists the device accounts held by UserController. An empty
	 * array shows an explanatory alert instead of the chooser.
	 */
	public OnClickListener loginGoogleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (UserController.getInstance().accounts.length > 0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(instance);

				// The labels are the account names, in the order of the accounts array, so a
				// tapped position indexes straight into that array.
				CharSequence[] items = new CharSequence[UserController.getInstance().accounts.length];
				for (int i = 0; i < UserController.getInstance().accounts.length; i++) {
					items[i] = UserController.getInstance().accounts[i].name;
				}
				alert.setTitle("Select a Google Account");

				alert.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
							public void run() {
								// The "Connecting" dialog opens before the token request starts.
								loadingDialog = ProgressDialog.show(instance, "",
										"Connecting. Please wait...", true);
							}
						});
						videoView.stopPlayback();
						// The chosen account is stored on UserController and the socket is
						// disconnected before GetGoogleAuthToken runs.
						UserController.getInstance().account = UserController.getInstance().accounts[item];
						SocketController.getInstance().Disconnect();
						GoogleAccount = item;
						UserController.getInstance().GetGoogleAuthToken();
					}
				});
				alert.show();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(instance);
				alert.setTitle("No Accounts Detected");
				alert.setMessage("You dont have a google account on your phone. Please add or create one before proceeding");
				// The Okay button only closes the alert; the user stays on the login screen.
				alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});

				alert.show();
			}

		}
	};
	public OnClickListener preloginBoomListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hands this activity to a new BoomLoginActivity through Initialize.
			BoomLoginActivity login = new BoomLoginActivity();
			login.Initialize(instance);
		}
	};
	public OnClickListener loginFacebookClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stops the barker only if it is playing. loggingIn is set before LoginFacebook is
			// called.
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
			}
			BoomPlayNGoActivity.instance.loggingIn = true;
			BoomPlayNGoActivity.instance.LoginFacebook();
		}
	};

	/**
	 * Holds resObj from the last userGetTAC reply; it is stored before the status is checked.
	 */
	JSONObject tac;

	/**
	 * Sends "userGetTAC" with an empty JSON object and waits for the server's acknowledgement. An
	 * IOException from emit is swallowed, so nothing opens.
	 */
	public void getTermsAndConditions() {
		JSONObject jsonValue = new JSONObject();
		try {
			SocketController.socketIO.emit("userGetTAC", jsonValue, new AckCallback() {
				@Override
				public void callback(JSONArray data) throws JSONException {
					try {
						// A reply without resObj throws here, and the outer catch swallows it.
						tac = data.getJSONObject(0).getJSONObject("resObj");						
						if (data.getJSONObject(0).getString("status").equals("success")) {						
							final JSONObject tacData = data.getJSONObject(0).getJSONObject("resObj");
							// getString throws when "tac" is missing, which also ends in the
							// silent catch. An empty string returns early, so no TACView opens.
							if (tacData.getString("tac") == null || tacData.getString("tac").isEmpty())
								return;							
							// The acknowledgement arrives off the UI thread, so the activity
							// launch is moved onto it.
							BoomPlayNGoLoginView.instance.runOnUiThread(new Runnable() {
								public void run() {
									String TAC = null, TACVersion = null;
									// The two reads are caught separately, so a failed version
									// read still lets the terms text through.
									try {
										TAC = tacData.getString("tac");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										TACVersion = tacData.getString("version");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Bundle bundle = new Bundle();
									// The title is "Terms and Conditions v" followed by the
									// version; for version 3, it reads "Terms and Conditions v3".
									bundle.putString("title", "Terms and Conditions v" + TACVersion);
									bundle.putString("data", TAC);
									Intent myIntent = new Intent(BoomPlayNGoActivity.instance, TACView.class);
									myIntent.putExtras(bundle);
									BoomPlayNGoActivity.instance.startActivity(myIntent);
								}
							});

						}

					} catch (JSONException je) {
					}
				}
			});
		} catch (IOException e2) {

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the foreground re-arms the close-on-pause behaviour.
		finish = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// When finish is still true, any pause clears instance and finishes this screen, for
		// example when the user leaves the app. Only the links lower the flag first.
		if(finish){
			instance = null;
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Adds nothing to the default handling of configuration changes.
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	public void onBackPressed() {
		// With the web sign-in showing, Back hides it, restarts the video and returns to the login
		// buttons. Otherwise Back closes this screen and the BoomPlayNGoActivity behind it.
		if(BackendConfigs.marketplace() == 1 && googleAuthView.getVisibility() == View.VISIBLE){ //if showing web auth, revert to login view
			googleAuthView.setVisibility(View.INVISIBLE);
			videoView.setVisibility(View.VISIBLE);
			// Reloading the path makes VideoView prepare again, and onPrepared restarts playback.
			videoView.setVideoPath(SocketController.getInstance().barkerURL);
		}
		else{ //else just finish the view
			finish();
			// Also finishes BoomPlayNGoActivity, so Back from the login buttons leaves both
			// screens.
			BoomPlayNGoActivity.instance.finish();
		}
		
	}

	/**
	 * Restarts the same player without reloading the path.
	 */
	public void onCompletion(MediaPlayer mp) {
		videoView.start();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error unhandled, so VideoView's default error handling runs.
		return false;
	}

	/**
	 * Runs after each setVideoPath. It starts playback and hides the buffering image, which is not
	 * shown again.
	 */
	public void onPrepared(MediaPlayer mp) {
		Log.i("NewBoom", "prepared");
		videoView.start();
		bufferingImage.setVisibility(View.INVISIBLE);
	}

}
