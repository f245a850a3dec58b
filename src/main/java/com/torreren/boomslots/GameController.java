/*
 * Holds game-wide state behind a lazily created singleton. It stores the hosting activity and
 * registers a socket game-event listener, builds one-second fade animations whose fade-out end
 * steps an index through the pattern drawables, and fetches images by URL. CreatePatternGifs must
 * run before CleanUp, which clears and drops the pattern map and the activity reference; the
 * messageClick timer task checks for that dropped activity before posting to the UI thread.
 */
package com.torreren.boomslots;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GameController {
	
	
	static GameController instance = null;
	public static final String LOG_TAG = "Boom";
	int currentBalance;
	public Drawable[] dpattern;
	public Drawable[] nextDpattern;
	BoomPlayNGoActivity activity;
	public Map<String, int[]> patternsMap;
	public Map<String, Drawable[]> dpatternsMap;
	int numOfWinners = 0;
	int numOfOnes = 0;
	int numOfCardsToBuy = 0;
	WebView messageView;
	GameState state;
	int animationCounter = 0;
	int ballsDrawn = 0;
	public Timer t = new Timer();
	int TotalCards = 0;
	int TempCards = 0;
	boolean DrawReady = false;
	boolean isDrawn = false;
	private boolean GameSetUp = false;
	private Bitmap[] bingoTitle = new Bitmap[5];
	private int[] pattern = new int[0];
	boolean youWon = false;
	int openNumber = 0;
	int wonNumber = 0;
	int closeNumber = 0;
	/**
	 * Copied from BackendConfigs when the singleton is built; later changes to the config value
	 * are not seen here.
	 */
	public int GameTypeID = BackendConfigs.GameTypeID;
	AlphaAnimation fadeIn;
	AlphaAnimation fadeOut;
	/**
	 * Protected so callers go through getInstance and share the one instance.
	 */
	protected GameController() {
		
	
	}
	
	public void SetActivity(BoomPlayNGoActivity act, ImageView tempReference) {
		activity = act;
		SocketController.getInstance().setCustomGameEventListener(new SocketController.OnSocketGameEventListener() {
			
			@Override
			public void onGameDataRecieved(JSONObject data) {
				BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
					}
				});
			}
		});
	}
	public void CreatePatternGifs() {
		patternsMap = new HashMap<>();
		//Create the animations
		fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(1000);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animationCounter++;
				// Wraps the frame index. Example: with four pattern drawables it runs 0, 1, 2, 3,
				// 0. dpattern must be assigned before the first fade-out ends.
				if (animationCounter >= dpattern.length) {
					animationCounter = 0;
				}
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
		});
		
		BitmapFactory.Options options = new BitmapFactory.Options();															
		options.inSampleSize = 16;
		
	}
	public void SetUpGames() {
		
	}
	//set the pointer to the webviews so message boxes can change
	public void setMessageDisplayer(WebView view) {
		messageView = view;
	}
	/**
	 * Returns null on any failure (bad URL, network or decode error), so callers must handle a
	 * null drawable.
	 */
	public static Drawable LoadImageFromWebOperations(String url) {
    	Drawable drawable = null;

        try (InputStream in = (InputStream) new URL(url).getContent()) {
                drawable = Drawable.createFromStream(in, "src name");
        } catch (Exception e) {
        }
        return drawable;
	}
	
	public void CleanUp() {
		// patternsMap exists only after CreatePatternGifs, so calling CleanUp first would throw.
		patternsMap.clear();
		patternsMap = null;
		activity = null;
	}
	/**
	 * Synchronized so two threads calling at the same time for the first time cannot create two
	 * instances.
	 */
	public static synchronized GameController getInstance() {
		if(instance == null){
			instance = new GameController();
		}
		return instance;
	}
	
	class messageClick extends TimerTask {
		@Override
		public void run() {
			long downTime = SystemClock.uptimeMillis();
			// Builds an ACTION_UP event at (0, 0) whose event time is 100ms after its down time.
			long eventTime = SystemClock.uptimeMillis() + 100;
			float x = 0.0f;
			float y = 0.0f;
			int metaState = 0;
			MotionEvent motionEvent = MotionEvent.obtain(
			    downTime, 
			    eventTime, 
			    MotionEvent.ACTION_UP, 
			    x, 
			    y, 
			    metaState
			);
			
			// CleanUp sets activity to null, so the timer task checks it before posting to the UI
			// thread.
			if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					
				}
			});
			}
		}
	}
	
	public enum GameState {
		Open,
		Closed,
		Won
	}
}
