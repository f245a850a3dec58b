/*
 * Builds and refreshes a sidebar of online friends: a scroll view holding a tile layout, plus a
 * small pull tab that shows how many friends are online. The constructor wires the views into
 * mainLayout and registers with FriendController, so each friend-data notice rebuilds the tiles on
 * the UI thread, as a vertical list on tablets or a horizontal strip on phones. LayoutFriends or
 * LayoutFriendsPhone places the scroll view and tab, then fills the tiles. Tapping the tab toggles
 * isMaximized, resizes mainLayout and reapplies the tablet layout. Avatar and badge images load
 * through the two AsyncTask classes, which read each image URL from the target view's tag.
 */
package com.torreren.boomslots;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.FriendController;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSlideView {
	/**
	 * Activity used as the Context for every view, for dp-to-pixel conversion and for starting the
	 * friend and social screens.
	 */
	BoomPlayNGoActivity instance;
	RelativeLayout mainLayout;
	RelativeLayout friendLayout;
	TextView pullTab;
	boolean created;
	/**
	 * Starts false, so the tablet list begins collapsed at zero width until the pull tab is
	 * tapped.
	 */
	boolean isMaximized;
	ScrollView friendScrollView;
	HorizontalScrollView friendScrollViewPhone;
	
	LayoutInflater inflater;
	
	public FriendSlideView(BoomPlayNGoActivity instance) {
		super();
		this.instance = instance;
		mainLayout = new RelativeLayout(instance);
		friendLayout = new RelativeLayout(instance);		
		pullTab = new TextView(instance);	
		friendScrollView = new ScrollView(instance);
		friendScrollViewPhone = new HorizontalScrollView(instance);
		// The scroll view is added before the tab, and the tile layout becomes the scroll view's
		// single direct child, which is all a ScrollView accepts.
		mainLayout.addView(friendScrollView);
		mainLayout.addView(pullTab);
		friendScrollView.addView(friendLayout);
		if(BoomPlayNGoActivity.instance.isTablet){
		}
		
		// Notices can arrive off the UI thread, so the rebuild below is posted with runOnUiThread;
		// touching views from another thread would throw.
		FriendController.getInstance().setServerNotifInterface(new FriendController.FriendNotifInterface() {
			
			@Override
			public void Connected() {
				
				
			}
			
			@Override
			public void friendData() {
				BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Chooses the builder from the static activity's isTablet flag, so the
						// tile arrangement follows the device type rather than the current layout.
						if(BoomPlayNGoActivity.instance.isTablet)
							PopulateFriends();
						else
							PopulateFriendsPhone();
					}
				});
				
			}
		});
		
	}
	public void ShowFriends() {
		if (isMaximized) {
			friendLayout.setVisibility(View.VISIBLE);
		} else {
			friendLayout.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Rebuilds the phone strip from scratch: removeAllViews drops the old tiles first, so repeated
	 * notices do not stack duplicates.
	 */
	public void PopulateFriendsPhone() {
		int unit = 0;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		friendLayout.setLayoutParams(params);
		friendLayout.removeAllViews();
		friendLayout.setLayoutParams(params);
		friendLayout.setBackgroundColor(StyleManager.friendBarColor);
		// Fixed id for the tile layout; the scroll view gets its own id in the layout methods.
		friendLayout.setId(150001);
		friendLayout.removeAllViews();
		inflater = (LayoutInflater) instance.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child = null;
		int onlineCount = 0;
		// Only friends with a non-empty onlineRooms array get a tile; onlineCount counts them and
		// drives both the invite fallback and the tab number.
		for (int i = 0; i < FriendController.getInstance().outgoingFriends.length(); i++) {
			JSONObject buddy = null;
			try {
				buddy = FriendController.getInstance().outgoingFriends.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(buddy.getJSONArray("onlineRooms").length() > 0) {
					onlineCount++;
					child = inflater.inflate(R.layout.boom_buddy, friendLayout, false);
					RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					par.width = instance.DPtoPixels(90);
					par.height = instance.DPtoPixels(70);
					// Tiles sit side by side at 3dp plus unit times (90dp wide tile plus 4dp gap).
					// Example: the third tile, unit 2, starts at 3 + 8 + 180 = 191dp; each term is
					// converted to pixels separately, so rounding is per term.
					par.leftMargin = instance.DPtoPixels(3)+ (instance.DPtoPixels(4) * unit) + instance.DPtoPixels(90)*unit;
					par.rightMargin = instance.DPtoPixels(3);
					par.topMargin = instance.DPtoPixels(2);
					par.bottomMargin = instance.DPtoPixels(2);
					child.setLayoutParams(par);		
					// The screen name is read back from the tile's ProfileName text rather than
					// the JSON, so the friend screen receives whatever the tile shows.
					child.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle data = new Bundle();
							data.putString("screenName", ((TextView)v.findViewById(R.id.ProfileName)).getText().toString());
							Intent myIntent = new Intent(instance, FriendInfoView.class);
							myIntent.putExtras(data);
							instance.startActivity(myIntent);
						}
					});
					friendLayout.addView(child);
					// unit advances as soon as the entry is placed, so an entry whose details
					// throw below still keeps its own slot.
					unit++;
					try {
						((TextView)child.findViewById(R.id.ProfileName)).setText(buddy.getString("screenName"));
						((TextView)child.findViewById(R.id.ProfileName)).setSingleLine(true);
						((TextView)child.findViewById(R.id.ProfileName)).setTextColor(Color.BLACK);
						// The tag carries the avatar URL to DownloadImageTask, which reads it on
						// its background thread, so it must be set before execute.
						child.findViewById(R.id.prodilePic).setTag(buddy.getString("avatarUrl"));
						new DownloadImageTask().execute((ImageView)child.findViewById(R.id.prodilePic));
						// The level number is drawn as text on top of a downloaded level icon that
						// becomes the TextView background.
						child.findViewById(R.id.userLevel).setTag(BackendConfigs.CalAssetName +"/images/common/achievements/user_level.png");
						((TextView)child.findViewById(R.id.userLevel)).setTextColor(Color.BLACK);
						new DownloadImageTaskTextView().execute((TextView)child.findViewById(R.id.userLevel));
						((TextView)child.findViewById(R.id.userLevel)).setText(buddy.getString("userLevel"));
						JSONArray usersBadges = buddy.getJSONArray("achievements");
						JSONObject achievement = null;
						// Only three badge slots exist; achievements past the third are not shown,
						// and slots with no achievement keep null url and level 0.
						String[] url = new String[3];
						int[] level = new int[3];
						// Bounded by both lengths. Example: with 5 achievements only slots 0 to 2
						// are filled; with 1, slot 0 is filled and slots 1 and 2 show level 0.
						for(int slot = 0; slot < usersBadges.length() && slot < url.length; slot++) {
							achievement = usersBadges.getJSONObject(slot);
							if (achievement != null) {
								// The badge image file name comes from the stringId that
								// BadgeController returns for the achievement id.
								JSONObject badgeInfo = BadgeController.getInstance().GetBadgeInfo(achievement.getString("id"));
								url[slot] = BackendConfigs.CalAssetName + "/images/common/achievements/" + badgeInfo.getString("stringId")+".png";
								level[slot] = achievement.getInt("level");
							} else {
								url[slot] = BackendConfigs.CalAssetName + "/images/common/achievements/default.png";
								level[slot] = 0;
							}							
						}
						// An empty slot passes a null tag; the download then fails and clears the
						// background, leaving only the text 0.
						child.findViewById(R.id.badge1).setTag(url[0]);
						new DownloadImageTaskTextView().execute((TextView)child.findViewById(R.id.badge1));
						((TextView)child.findViewById(R.id.badge1)).setText(String.valueOf(level[0]));
						child.findViewById(R.id.badge2).setTag(url[1]);
						new DownloadImageTaskTextView().execute((TextView)child.findViewById(R.id.badge2));
						((TextView)child.findViewById(R.id.badge2)).setText(String.valueOf(level[1]));
						child.findViewById(R.id.badge3).setTag(url[2]);
						new DownloadImageTaskTextView().execute((TextView)child.findViewById(R.id.badge3));
						((TextView)child.findViewById(R.id.badge3)).setText(String.valueOf(level[2]));
					} catch (JSONException e) {
						// A missing key stops filling the rest of that tile only; the tile stays
						// in the layout and the loop moves on to the next friend.
						e.printStackTrace();
					}
				}
			} catch (JSONException e4) {
				e4.printStackTrace();
			}
		}
		// With no friend online, a single invite tile is shown instead; tapping it sets
		// storeOpened on the activity and opens SocialController with roomToOpenTo 2.
		if(onlineCount <= 0) {
			RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			par.width = instance.DPtoPixels(120);
			par.height = instance.DPtoPixels(70);
			par.leftMargin = instance.DPtoPixels(3);
			par.rightMargin = instance.DPtoPixels(3);
			par.topMargin = instance.DPtoPixels(4);
			ImageView im = new ImageView(instance);
			im.setLayoutParams(par);
			im.setImageResource(R.drawable.profile_icon_invite);
			im.setBackgroundColor(Color.WHITE);
			im.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Bundle extras = new Bundle();
					extras.putInt("roomToOpenTo", 2);
					Intent myIntent = new Intent(instance, SocialController.class);
					myIntent.putExtras(extras);
					instance.storeOpened = true;
					instance.startActivity(myIntent);
				}
			});
			friendLayout.addView(im);
		}
		// The tab shows the online count, so it reads 0 whenever the invite tile is shown.
		pullTab.setText(String.valueOf(onlineCount));
		pullTab.setTextColor(Color.WHITE);
		pullTab.setGravity(Gravity.CENTER);
		
	}
	/**
	 * Same build as the phone strip, except tiles are 120dp wide and stacked vertically, and the
	 * name and level text colours are left as the layout defines them.
	 */
	public void PopulateFriends() {
		int unit = 0;
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		friendLayout.setLayoutParams(param);
		friendLayout.removeAllViews();
		friendLayout.setLayoutParams(param);
		friendLayout.setBackgroundColor(StyleManager.friendBarColor);
		friendLayout.setId(150001);
		friendLayout.removeAllViews();
		inflater = (LayoutInflater) instance.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child = null;
		int onlineCount = 0;
		for (int i = 0; i < FriendController.getInstance().outgoingFriends.length(); i++) {
			JSONObject buddy = null;
			try {
				buddy = FriendController.getInstance().outgoingFriends.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(buddy.getJSONArray("onlineRooms").length() > 0) {
					onlineCount++;
					child = inflater.inflate(R.layout.boom_buddy, friendLayout, false);
					RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					par.width = instance.DPtoPixels(120);
					par.height = instance.DPtoPixels(70);
					par.leftMargin = instance.DPtoPixels(3);
					par.rightMargin = instance.DPtoPixels(3);
					// Vertical stacking: tile n starts 2dp plus n times (70dp tall tile plus 4dp
					// gap) from the top. Example: unit 1 gives 2 + 4 + 70 = 76dp.
					par.topMargin = instance.DPtoPixels(2) + (instance.DPtoPixels(4) * unit) + instance.DPtoPixels(70)*unit;
					par.bottomMargin = instance.DPtoPixels(2);
					child.setLayoutParams(par);		
					child.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle data = new Bundle();
							data.putString("screenName", ((TextView)v.findViewById(R.id.ProfileName)).getText().toString());
							Intent myIntent = new Intent(instance, FriendInfoView.class);
							myIntent.putExtras(data);
							instance.startActivity(myIntent);
						}
					});
					friendLayout.addView(child);
					unit++;
					try {
						((TextView)child.findViewById(R.id.ProfileName)).setText(buddy.getString("screenName"));
						((TextView)child.findViewById(R.id.ProfileName)).setSingleLine(true);
						child.findViewById(R.id.prodilePic).setTag(buddy.getString("avatarUrl"));
						new DownloadImageTask().execute((ImageView)child.findViewById(R.id.prodilePic));
						child.findViewById(R.id.userLevel).setTag(BackendConfigs.CalAssetName+"/images/common/achievements/user_level.png");
						new DownloadImageTaskTextView().execute((TextView)child.findViewById(R.id.userLevel));
						((TextView)child.findViewById(R.id.userLevel)).setText(buddy.getString("userLevel"));
						JSONArray usersBadges = buddy.getJSONArray("achievements");
						JSONObject achievement = null;
						String[] url = new String[3];
						int[] level = new int[3];
						for(int slot = 0; slot < usersBadges.length() && slot < url.length; slot++) {
							achievement = usersBadges.getJSONObject(slot);
							if (achievement != null) {
								JSONObject badgeInfo = BadgeController.getInstance().GetBadgeInfo(achievement.getString("id"));
								url[slot] = BackendConfigs.CalAssetName + "/images/common/achievements/" + badgeInfo.getString("stringId")+".png";
								level[slot] = achievement.getInt("level");
							} else {
								url[slot] = BackendConfigs.CalAssetName + "/images/common/achievements/default.png";
								level[slot] = 0;
							}							
						}
						child.findViewById(R.id.badge1).setTag(url[0]);
						new DownloadImageTaskTextView().execute((TextView)child.findViewById(R.id.badge1));
						((TextView)child.findViewById(R.id.badge1)).setText(String.valueOf(level[0]));
						child.findViewById(R.id.badge2).setTag(url[1]);
						new DownloadImageTaskTextView().execute((TextView)child.findViewById(R.id.badge2));
						((TextView)child.findViewById(R.id.badge2)).setText(String.valueOf(level[1]));
						child.findViewById(R.id.badge3).setTag(url[2]);
						new DownloadImageTaskTextView().execute((TextView)child.findViewById(R.id.badge3));
						((TextView)child.findViewById(R.id.badge3)).setText(String.valueOf(level[2]));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e4) {
				e4.printStackTrace();
			}
			
		}
		if(onlineCount <= 0) {
			RelativeLayout.LayoutParams par2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			par2.width = instance.DPtoPixels(120);
			par2.height = instance.DPtoPixels(70);
			par2.leftMargin = instance.DPtoPixels(3);
			par2.rightMargin = instance.DPtoPixels(3);
			par2.topMargin = instance.DPtoPixels(4);
			ImageView im = new ImageView(instance);
			im.setLayoutParams(par2);
			im.setImageResource(R.drawable.profile_icon_invite);
			im.setBackgroundColor(Color.WHITE);
			im.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Bundle extras = new Bundle();
					extras.putInt("roomToOpenTo", 2);
					Intent myIntent = new Intent(instance, SocialController.class);
					myIntent.putExtras(extras);
					instance.storeOpened = true;
					instance.startActivity(myIntent);
				}
			});
			friendLayout.addView(im);
		}
		pullTab.setText(String.valueOf(onlineCount));
		pullTab.setTextColor(Color.WHITE);
		pullTab.setGravity(Gravity.CENTER);
		
	}
	/**
	 * Phone layout: the scroll view is pinned to the bottom and stretched between the left and
	 * right edges, then the strip is filled at once.
	 */
	public void LayoutFriendsPhone() {
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		friendScrollView.setLayoutParams(par);			
		friendScrollView.setBackgroundColor(StyleManager.friendBarColor);
		// The id must be set before the tab's RIGHT_OF rule below reads it with getId, or the rule
		// would point at no view.
		friendScrollView.setId(150000);
		
		par = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
		
		par.addRule(RelativeLayout.RIGHT_OF, friendScrollView.getId());
		par.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
		par.width = instance.DPtoPixels(40);
		par.height = instance.DPtoPixels(40);	
		pullTab.setLayoutParams(par);			
		pullTab.setBackgroundResource(R.drawable.square_shape);
		pullTab.setOnClickListener(tapListener);
		PopulateFriendsPhone();
	}
	/**
	 * Tablet layout: the scroll view spans the full height on the left, 80dp wide when open and 0
	 * when collapsed, so the tab still sits just to its right.
	 */
	public void LayoutFriends() {
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		par.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		if (isMaximized) {
			par.width = instance.DPtoPixels(80);
		} else {
			par.width = 0;
		}
				
		friendScrollView.setLayoutParams(par);			
		friendScrollView.setBackgroundColor(Color.parseColor("#777777"));
		friendScrollView.setId(150000);
		
		par = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		par.addRule(RelativeLayout.RIGHT_OF, friendScrollView.getId());
		par.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
		par.width = instance.DPtoPixels(40);
		par.height = instance.DPtoPixels(40);	
		pullTab.setLayoutParams(par);			
		pullTab.setBackgroundResource(R.drawable.square_shape);
		pullTab.setOnClickListener(tapListener);
		// Tiles are rebuilt only while open; a collapsed list keeps its old tiles until the next
		// open or friend notice.
		if(isMaximized)
			PopulateFriends();
	}
	/**
	 * Field initializers run before the constructor body, so this listener already exists when a
	 * layout method assigns it to the tab.
	 */
	View.OnClickListener tapListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			isMaximized = !isMaximized;
			// The cast requires mainLayout to be attached to a RelativeLayout parent before the
			// first tap; unattached, getLayoutParams returns null.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
			if(isMaximized)
				params.width = instance.DPtoPixels(190);
			else
				params.width = instance.DPtoPixels(50);
			mainLayout.setLayoutParams(params);
			LayoutFriends();
			// Runs after LayoutFriends so the tile layout's visibility matches the new isMaximized
			// state.
			ShowFriends();
		}
	};
	public class DownloadImageTask extends AsyncTask<ImageView, Void, Drawable> {
	     
		ImageView imageView = null;
	    
	    @Override
	    protected Drawable doInBackground(ImageView... imageViews) {
	        // Only the first view passed to execute is used; it is kept in a field so
	        // onPostExecute, on the UI thread, can reach it.
	        this.imageView = imageViews[0];
	        return download_Image((String)imageView.getTag()); 
	    }
	    
	    @Override
	    protected void onPostExecute(Drawable result) {
	        imageView.setImageDrawable(result);
	    }
	    
	    /**
	     * Any exception, whether a null tag, a bad URL or a network error, is swallowed and yields
	     * null, so onPostExecute then clears the image.
	     */
	    private Drawable download_Image(String url) {
	        
	        Drawable drawable = null;

	        // try-with-resources closes the stream even when decoding fails.
	        try (InputStream in = (InputStream) new URL(url).getContent()) {
	                drawable = Drawable.createFromStream(in, "src name");
	        } catch (Exception e) {
	        }
	        return drawable;
	    }   
	  }
	/**
	 * Downloads the URL in the TextView tag and sets it as the view's background, behind the
	 * level text; a failed download clears the background.
	 */
	public class DownloadImageTaskTextView extends AsyncTask<TextView, Void, Drawable> {
	     
		TextView textView = null;
	    
	    @Override
	    protected Drawable doInBackground(TextView... textViews) {
	        // As in DownloadImageTask, only the first TextView is used, and its tag must already
	        // hold the URL when execute is called.
	        this.textView = textViews[0];
	        return download_Image((String)textView.getTag()); 
	    }
	    
	    @Override
	    protected void onPostExecute(Drawable result) {
	        textView.setBackground(result);
	    }
	    
	    private Drawable download_Image(String url) {
	        
	        Drawable drawable = null;

	        try (InputStream in = (InputStream) new URL(url).getContent()) {
	                drawable = Drawable.createFromStream(in, "src name");
	        } catch (Exception e) {
	        }
	        return drawable;
	    }   
	  }
}
