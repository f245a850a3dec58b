package com.torreren.boomslots;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds badge definitions, display order and player stats, and builds one RelativeLayout row per
 * badge from them. One shared copy is reached through getInstance().
 */
public class BadgeController {
	
	public JSONObject badgeInfo;
	public JSONArray achievementOrder;
	public JSONObject statsArray;
	public JSONObject userBadgeArray;
	public JSONObject badgeArray;
	static BadgeController instance = null;
	
	/**
	 * Must run before either Return method. Both dereference achievementOrder at once, and the
	 * progress rows also read statsArray.
	 */
	public void setData(JSONObject in,JSONArray in2,JSONObject in3)
	{
		badgeInfo = in;
		achievementOrder = in2;
		statsArray = in3;
	}
	
	/**
	 * Builds the full badge row: level, name, description, and one progress bar with labels for
	 * each requirement of the next level. A JSONException stops the build part way, and the row is
	 * returned with only the views added so far.
	 */
	public RelativeLayout ReturnBadgeSelf(float width,float height, int pos,JSONObject userBadges)
	{
		Log.i("NewBoom", achievementOrder.toString());
		RelativeLayout rl = new RelativeLayout(BoomPlayNGoActivity.instance);
		JSONObject badgeInfo;
		try {
			badgeInfo = GetBadgeInfo(achievementOrder.getString(pos));
		
		
		
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		rlParam.width = (int) width;
		rlParam.height = (int)height;
		
		// Rows stack vertically by margin alone. For example, with height 80px, pos 2 and 1dp =
		// 2px, the margin is 4 + 16 + 160 = 180px.
		rlParam.topMargin =(int)( BoomPlayNGoActivity.DPtoPixels(2) + (BoomPlayNGoActivity.DPtoPixels(4)*pos) + (height*pos));
		
		rl.setLayoutParams(rlParam);
		rl.setBackgroundResource(R.drawable.badge_bevel);
		
		
			
			TextView tv3 = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param3.width=BoomPlayNGoActivity.DPtoPixels(50);
			param3.height=(int)height/2;
			param3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param3.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			param3.topMargin =BoomPlayNGoActivity.DPtoPixels(5);
			tv3.setLayoutParams(param3);
			// These fixed ids let later views anchor with RIGHT_OF, BELOW and LEFT_OF. Each row
			// has its own parent, so reusing the ids across rows does not clash.
			tv3.setId(107000);
			tv3.setTextColor(Color.WHITE);
			tv3.setTypeface(BoomPlayNGoActivity.tfBold);
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if (badgeInfo.getString("type").equals("USER_LEVEL")) {
				tv3.setTextColor(Color.BLACK);
			}
			tv3.setText(userBadges.getJSONObject("currentLevel").getString("level"));
			tv3.setGravity(Gravity.CENTER);
			// The tag carries the image URL to DownloadImageTaskTextView, which reads it with
			// getTag(). It must be set before execute().
			tv3.setTag(BackendConfigs.CalAssetName+"/images/common/achievements/"+badgeInfo.getString("stringId")+".png");
			
			Log.i("debug", badgeInfo.getString("stringId"));
			
			new DownloadImageTaskTextView().execute(tv3);
			
			rl.addView(tv3);
		
			TextView tv1 = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param1.width=BoomPlayNGoActivity.DPtoPixels(150);
			// Tablets keep the description on the title line. Phones shrink the title to a third
			// of the row height so the description fits below it.
			if (BoomPlayNGoActivity.instance.isTablet) {
				param1.height=(int)height/2;
				param1.topMargin =BoomPlayNGoActivity.DPtoPixels(5);
			} else {
				param1.height=(int)height/3;
				param1.topMargin =BoomPlayNGoActivity.DPtoPixels(2);
			}
			
			param1.addRule(RelativeLayout.RIGHT_OF, tv3.getId());
			param1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param1.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			
			tv1.setLayoutParams(param1);
			rl.addView(tv1);
			tv1.setTypeface(BoomPlayNGoActivity.tfBold);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv1.setId(107002);
			tv1.setText(badgeInfo.getString("name"));
			
			
			TextView tv2 = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			param2.height=(int)height/2;
			param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			
			if (BoomPlayNGoActivity.instance.isTablet) {
				param2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				param2.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
			} else {
				param2.addRule(RelativeLayout.BELOW, tv1.getId());
				param2.addRule(RelativeLayout.RIGHT_OF, tv3.getId());
				param2.topMargin = BoomPlayNGoActivity.DPtoPixels(1);
				param2.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			}
			
			param2.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
			
			tv2.setLayoutParams(param2);
			rl.addView(tv2);
			tv2.setTypeface(BoomPlayNGoActivity.tf);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tv2.setId(107003);
			tv2.setText(badgeInfo.getString("desc"));
			
			// The coin reward is read under key "1". If nextLevel or this key is missing, a
			// JSONException abandons the rest of the row.
			JSONObject reward = userBadges.getJSONObject("nextLevel").getJSONObject("rewards");
			int coinReward = reward.getInt("1");
			
			// When the next level has no requirements, getJSONObject throws a JSONException and the
			// row is returned without progress bars.
			JSONObject requirments1 = userBadges.getJSONObject("nextLevel").getJSONObject("requirements");
			JSONObject requirments2 = new JSONObject();

			try {
				// getJSONObject throws rather than returning null, so this check only gates on the
				// key being present. requirments2 stays an empty object when the current level
				// lists no requirements, which makes every baseline 0.
				if (userBadges.getJSONObject("nextLevel").getJSONObject("requirements") != null) {
					try {
						requirments2 = userBadges.getJSONObject("currentLevel").getJSONObject("requirements");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
			int divisor = badgeInfo.optInt("divisor",1);
			// number of decimal places implied by the divisor
			int decimals = (int) Math.ceil(Math.log10(divisor));
			
			
			for (int i = 0; i < requirments1.length(); i++) {
				JSONArray dict = requirments1.names();
				float goal = 0;
				float current = 0;
				float nextGoal = 0;
				
				// Progress is measured from the current level's requirement. For example, with
				// stat 150, current requirement 100 and next requirement 300, the fill is
				// (150-100)/(300-100) = 0.25. The getInt calls truncate fractional values.
				goal = statsArray.getInt(dict.getString(i))- requirments2.optInt(dict.getString(i),0);
				
				nextGoal=requirments1.getInt(dict.getString(i))-requirments2.optInt(dict.getString(i),0);
				
				double currentValue = statsArray.getDouble(dict.getString(i))/divisor;
				double nextGoalValue = requirments1.getDouble(dict.getString(i))/divisor;
				
				// The ratio is capped at 1 once the stat passes the goal, and equal requirements
				// (nothing left to earn) count as a full bar.
				current = nextGoal > 0 ? Math.min(goal / nextGoal, 1f) : 1f;
				// width is already in pixels, as for the row.
				float totalSize = width * 0.95f;
				
				View v = new View(BoomPlayNGoActivity.instance);
				LayoutParams pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				pm.height = (int)height / 4;
				pm.width = (int)(totalSize * current);
				pm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				pm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				pm.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
				pm.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
				pm.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
				pm.bottomMargin = BoomPlayNGoActivity.DPtoPixels(5);
				v.setLayoutParams(pm);
				v.setBackgroundResource(R.drawable.badge_bar_bevel1);
				
				View v2 = new View(BoomPlayNGoActivity.instance);
				param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param3.height = (int)height / 4;
				// A partial fill widens the empty segment slightly so it meets the filled segment
				// with no gap. That is 3dp on tablets and 1dp on phones.
				if (current>0) {
					if (BoomPlayNGoActivity.instance.isTablet) {
						param3.width = (int)(totalSize - (totalSize * current))+BoomPlayNGoActivity.DPtoPixels(3);
						} else {
					param3.width = (int)(totalSize - (totalSize * current))+BoomPlayNGoActivity.DPtoPixels(1);
						}
				} else {
					param3.width = (int)(totalSize - (totalSize * current));
				}
				param3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				param3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param3.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param3.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param3.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param3.bottomMargin = BoomPlayNGoActivity.DPtoPixels(5);
				v2.setLayoutParams(param3);
				v2.setBackgroundResource(R.drawable.badge_bar_bevel2);
				
				// The empty track is added first so the filled bar draws on top of it.
				rl.addView(v2);
				
				rl.addView(v);
				
				TextView tv5 = new TextView(BoomPlayNGoActivity.instance);
				
				LayoutParams param5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param5.height=(int)height/4;
				param5.width=BoomPlayNGoActivity.DPtoPixels(50);
				param5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				param5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param5.leftMargin = BoomPlayNGoActivity.DPtoPixels(7);
				param5.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param5.bottomMargin = BoomPlayNGoActivity.DPtoPixels(7);
				
				tv5.setLayoutParams(param5);
				tv5.setId(107005);
				tv5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				// With no current-level requirements, the left label shows the baseline as 0.
				if (requirments2.length() <= 0) {
					tv5.setText("0");
				} else {
					// If requirments2 is not empty but lacks this stat's key, getDouble throws and
					// the row is cut short.
					tv5.setText(String.format("%."+decimals+"f", requirments2.getDouble(dict.getString(i))/divisor));
				}

				rl.addView(tv5);
				
				TextView tv6 = new TextView(BoomPlayNGoActivity.instance);
				
				LayoutParams param6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param6.height=(int)height/4;
				param6.width=BoomPlayNGoActivity.DPtoPixels(60);
				param6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				param6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param6.rightMargin = BoomPlayNGoActivity.DPtoPixels(7);
				param6.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param6.bottomMargin = BoomPlayNGoActivity.DPtoPixels(7);
				
				tv6.setLayoutParams(param6);
				tv6.setId(107006);
				tv6.setGravity(Gravity.RIGHT);
				tv6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				// The right label shows the coin reward and the scaled goal, formatted to the same
				// number of decimals as the other labels.
				tv6.setText(BoomPlayNGoActivity.AddComas(coinReward)+" BB at "+ String.format("%."+decimals+"f", nextGoalValue));
				
				rl.addView(tv6);
				
				TextView tv7 = new TextView(BoomPlayNGoActivity.instance);
				
				LayoutParams param7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				param7.height=(int)height/4;
				
				
				// The current value sits centred between the start and goal labels. This only
				// works because tv5 and tv6 already carry their ids.
				param7.addRule(RelativeLayout.LEFT_OF, tv6.getId());
				param7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param7.addRule(RelativeLayout.RIGHT_OF, tv5.getId());

				param7.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param7.bottomMargin = BoomPlayNGoActivity.DPtoPixels(7);
				
				tv7.setLayoutParams(param7);
				tv7.setId(107007);
				tv7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				
				tv7.setText(String.format("%."+decimals+"f", currentValue));
				
				tv7.setGravity(Gravity.CENTER);
				rl.addView(tv7);
			}
			
			
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rl;
	}
	
	/**
	 * A compact variant that shows level, name and description with no progress bars. It uses the
	 * same row stacking and ids as ReturnBadgeSelf.
	 */
	public RelativeLayout ReturnBadgeUser(float width,float height, int pos,JSONObject userBadges)
	{
		Log.i("NewBoom", achievementOrder.toString());
		RelativeLayout rl = new RelativeLayout(BoomPlayNGoActivity.instance);
		JSONObject badgeInfo;
		try {
		
		badgeInfo = GetBadgeInfo(achievementOrder.getString(pos));
		
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		rlParam.width = (int) width;
		rlParam.height = (int)height;
		
		rlParam.topMargin =(int)( BoomPlayNGoActivity.DPtoPixels(2) + (BoomPlayNGoActivity.DPtoPixels(4)*pos) + (height*pos));
		
		rl.setLayoutParams(rlParam);
		rl.setBackgroundResource(R.drawable.badge_bevel);
			
			TextView tv3 = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param3.width=BoomPlayNGoActivity.DPtoPixels(50);
			param3.height=BoomPlayNGoActivity.DPtoPixels(25);
			param3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param3.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			param3.topMargin =BoomPlayNGoActivity.DPtoPixels(2);
			tv3.setLayoutParams(param3);
			tv3.setId(107000);
			tv3.setTextColor(Color.WHITE);
			tv3.setTypeface(BoomPlayNGoActivity.tfBold);
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if (badgeInfo.getString("type").equals("USER_LEVEL")) tv3.setTextColor(Color.BLACK);
			
			tv3.setText(userBadges.getJSONObject("currentLevel").getString("level"));
			tv3.setGravity(Gravity.CENTER_HORIZONTAL);
			tv3.setTag(BackendConfigs.CalAssetName+"/images/common/achievements/"+badgeInfo.getString("stringId")+".png");
			
			new DownloadImageTaskTextView().execute(tv3);
			
			rl.addView(tv3);
		
			TextView tv1 = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param1.width=BoomPlayNGoActivity.DPtoPixels(150);
			param1.height=(int)height/2;
			param1.addRule(RelativeLayout.RIGHT_OF, tv3.getId());
			param1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param1.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			param1.topMargin =BoomPlayNGoActivity.DPtoPixels(10);
			tv1.setLayoutParams(param1);
			rl.addView(tv1);
			tv1.setTypeface(BoomPlayNGoActivity.tfBold);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			tv1.setId(107002);
			tv1.setText(badgeInfo.getString("name"));
			
			
			TextView tv2 = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			param2.height=(int)height/2;
			param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			param2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param2.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
			param2.topMargin = BoomPlayNGoActivity.DPtoPixels(7);
			
			tv2.setLayoutParams(param2);
			rl.addView(tv2);
			tv2.setTypeface(BoomPlayNGoActivity.tf);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
			tv2.setId(107003);
			tv2.setText(badgeInfo.getString("desc"));
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rl;
	}

	/**
	 * Never returns null. An unknown key or unset badgeInfo yields an empty object, so the
	 * caller's later getString calls throw a JSONException instead of a NullPointerException.
	 */
	public JSONObject GetBadgeInfo(String in) {
		JSONObject retVal = null;
		
		try {
			retVal = badgeInfo.getJSONObject(in);
		} catch (JSONException e) {
			e.printStackTrace();
			retVal = new JSONObject();
		} catch (NullPointerException e2) {
			retVal = new JSONObject();
		}
		return retVal;
	}
	
	/**
	 * Loads the image URL from the TextView's tag off the UI thread, then sets the image as the
	 * view's background.
	 */
	public class DownloadImageTaskTextView extends AsyncTask<TextView, Void, Drawable> {
	    TextView imageView = null;

	    protected Drawable doInBackground(TextView... imageViews) {
	    		    		
	    		// Only the first view is handled. The field is stored so onPostExecute can reach
	    		// the view on the UI thread.
	    		imageView = imageViews[0];
	    		return download_Image((String) imageView.getTag());
	    }

	    @SuppressLint("NewApi")
		protected void onPostExecute(Drawable result) {
	    	// If the download failed, result is null and the background is cleared.
	    	imageView.setBackground(result);
	            
	    }

	    private Drawable download_Image(String url) {
			    Drawable d = null;
				try (InputStream in = (InputStream)new URL(url).getContent()) {
					// Any failure, whether a bad URL, a network error or a decode error, is
					// swallowed and gives null.
					d = Drawable.createFromStream(in, "src name");
				} catch (Exception e) { }

				return d;
		}
	}
	
    /**
     * Lazy creation with no synchronisation, so it is meant to be called from a single thread.
     */
    public static BadgeController getInstance() {
        if(instance == null) {
           instance = new BadgeController();
        }
        return instance;
     }
}
