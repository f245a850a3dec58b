/*
 * Builds the rows of an achievements list as RelativeLayouts. setData stores the badge
 * definitions, the display order of badge ids and the player's stat values. Each ReturnBadge call
 * maps a row position to a badge id through that order, looks up its definition with GetBadgeInfo
 * and lays out labels; ReturnBadgeSelf also adds one progress bar per requirement of the next
 * level. DownloadImageTaskTextView fetches the level label's background image off the UI thread,
 * using a URL kept in the view's tag. One shared controller is reached through getInstance.
 */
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

public class BadgeController {
	
	/**
	 * Badge definitions keyed by badge id, each read for type, stringId, name, desc and an
	 * optional divisor.
	 */
	public JSONObject badgeInfo;
	/**
	 * Badge ids in row order; a row's pos indexes into this array.
	 */
	public JSONArray achievementOrder;
	/**
	 * Stat values keyed by stat name. ReturnBadgeSelf looks up every key of a next-level
	 * requirement here, and a missing key ends that row early.
	 */
	public JSONObject statsArray;
	public JSONObject userBadgeArray;
	public JSONObject badgeArray;
	/**
	 * Created lazily by getInstance.
	 */
	static BadgeController instance = null;
	
	/**
	 * Must run before either ReturnBadge method, because both log achievementOrder outside their
	 * try block and a null there throws to the caller.
	 */
	public void setData(JSONObject info,JSONArray order,JSONObject stats)
	{
		badgeInfo = info;
		achievementOrder = order;
		statsArray = stats;
	}
	
	/**
	 * Builds the full row for position pos: level badge, name, description and, for each stat in
	 * userBadges.nextLevel.requirements, a progress bar with start, current and goal labels.
	 * userBadges must hold currentLevel and nextLevel objects, and width and height are in pixels.
	 * Any JSONException stops the build, and the row is returned with the views added so far.
	 */
	public RelativeLayout ReturnBadgeSelf(float width,float height, int pos,JSONObject userBadges)
	{
		Log.i("NewBoom", achievementOrder.toString());
		RelativeLayout rl = new RelativeLayout(BoomPlayNGoActivity.instance);
		// Shadows the badgeInfo field, which GetBadgeInfo still reads.
		JSONObject badgeInfo;
		try {
			// An unknown id yields an empty object from GetBadgeInfo, so the getString("type")
			// below throws and the row keeps only its size and background.
			badgeInfo = GetBadgeInfo(achievementOrder.getString(pos));
		
		
		
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		rlParam.width = (int) width;
		rlParam.height = (int)height;
		
		// Rows stack by top margin: 2dp plus pos times (row height + 4dp gap). With one pixel per
		// dp, pos 2 and height 100 give 2 + 8 + 200 = 210.
		rlParam.topMargin =(int)( BoomPlayNGoActivity.DPtoPixels(2) + (BoomPlayNGoActivity.DPtoPixels(4)*pos) + (height*pos));
		
		rl.setLayoutParams(rlParam);
		rl.setBackgroundResource(R.drawable.badge_bevel);
		
		
			
			TextView levelLabel = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param3.width=BoomPlayNGoActivity.DPtoPixels(50);
			param3.height=(int)height/2;
			param3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param3.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			param3.topMargin =BoomPlayNGoActivity.DPtoPixels(5);
			levelLabel.setLayoutParams(param3);
			// Fixed ids let the name, description and bar labels refer to these views in
			// RelativeLayout rules; they only need to be distinct within this row.
			levelLabel.setId(107000);
			levelLabel.setTextColor(Color.WHITE);
			levelLabel.setTypeface(BoomPlayNGoActivity.tfBold);
			levelLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if (badgeInfo.getString("type").equals("USER_LEVEL")) {
				levelLabel.setTextColor(Color.BLACK);
			}
			levelLabel.setText(userBadges.getJSONObject("currentLevel").getString("level"));
			levelLabel.setGravity(Gravity.CENTER);
			// The tag carries the image URL that DownloadImageTaskTextView reads, so it has to be
			// set before execute.
			levelLabel.setTag(BackendConfigs.CalAssetName+"/images/common/achievements/"+badgeInfo.getString("stringId")+".png");
			
			Log.i("debug", badgeInfo.getString("stringId"));
			
			// The image arrives later as the label's background, behind the level text.
			new DownloadImageTaskTextView().execute(levelLabel);
			
			rl.addView(levelLabel);
		
			TextView nameLabel = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param1.width=BoomPlayNGoActivity.DPtoPixels(150);
			// Tablets put the name and description side by side in the top half; phones give the
			// name a third of the height and stack the description below it.
			if (BoomPlayNGoActivity.instance.isTablet) {
				param1.height=(int)height/2;
				param1.topMargin =BoomPlayNGoActivity.DPtoPixels(5);
			} else {
				param1.height=(int)height/3;
				param1.topMargin =BoomPlayNGoActivity.DPtoPixels(2);
			}
			
			param1.addRule(RelativeLayout.RIGHT_OF, levelLabel.getId());
			param1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param1.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			
			nameLabel.setLayoutParams(param1);
			rl.addView(nameLabel);
			nameLabel.setTypeface(BoomPlayNGoActivity.tfBold);
			nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			nameLabel.setId(107002);
			nameLabel.setText(badgeInfo.getString("name"));
			
			
			TextView descLabel = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			param2.height=(int)height/2;
			param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			
			if (BoomPlayNGoActivity.instance.isTablet) {
				param2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				param2.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
			} else {
				param2.addRule(RelativeLayout.BELOW, nameLabel.getId());
				param2.addRule(RelativeLayout.RIGHT_OF, levelLabel.getId());
				param2.topMargin = BoomPlayNGoActivity.DPtoPixels(1);
				param2.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			}
			
			param2.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
			
			descLabel.setLayoutParams(param2);
			rl.addView(descLabel);
			descLabel.setTypeface(BoomPlayNGoActivity.tf);
			descLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			descLabel.setId(107003);
			descLabel.setText(badgeInfo.getString("desc"));
			
			// The coin reward is read from key "1" of nextLevel.rewards and shown on every goal
			// label of this row.
			JSONObject reward = userBadges.getJSONObject("nextLevel").getJSONObject("rewards");
			int coinReward = reward.getInt("1");
			
			// When the next level has no requirements, getJSONObject throws a JSONException and the
			// row is returned without progress bars.
			JSONObject nextRequirements = userBadges.getJSONObject("nextLevel").getJSONObject("requirements");
			JSONObject currentRequirements = new JSONObject();

			try {
				// getJSONObject throws rather than returning null, so this check only gates on the
				// key being present. currentRequirements stays an empty object when the current level
				// lists no requirements, which makes every baseline 0.
				if (userBadges.getJSONObject("nextLevel").getJSONObject("requirements") != null) {
					try {
						currentRequirements = userBadges.getJSONObject("currentLevel").getJSONObject("requirements");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
			// Stats are stored scaled by divisor and are divided by it only for display. Divisor 1
			// gives 0 decimals, 50 and 100 give 2, and 1000 gives 3, so with 100 a stat of 1250
			// shows as 12.50.
			int divisor = badgeInfo.optInt("divisor",1);
			// number of decimal places implied by the divisor
			int decimals = (int) Math.ceil(Math.log10(divisor));
			
			
			// names() supplies the requirement keys; its order decides which index maps to which
			// stat.
			for (int i = 0; i < nextRequirements.length(); i++) {
				JSONArray statKeys = nextRequirements.names();
				float progress = 0;
				float fill = 0;
				float nextGoal = 0;
				
				// Bar maths uses getInt and measures from the current level's requirement. Stat
				// 150, current requirement 100 and next requirement 200 give progress 50, nextGoal
				// 100 and a fill of 0.5.
				progress = statsArray.getInt(statKeys.getString(i))- currentRequirements.optInt(statKeys.getString(i),0);
				
				nextGoal=nextRequirements.getInt(statKeys.getString(i))-currentRequirements.optInt(statKeys.getString(i),0);
				
				// Labels use the double values scaled by divisor rather than the integer progress
				// figures.
				double currentValue = statsArray.getDouble(statKeys.getString(i))/divisor;
				double nextGoalValue = nextRequirements.getDouble(statKeys.getString(i))/divisor;
				
				// The ratio is capped at 1 once the stat passes the goal, and equal requirements
				// (nothing left to earn) count as a full bar.
				fill = nextGoal > 0 ? Math.min(progress / nextGoal, 1f) : 1f;
				// width is already in pixels, as for the row.
				float totalSize = width * 0.95f;
				
				View filledBar = new View(BoomPlayNGoActivity.instance);
				LayoutParams pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				pm.height = (int)height / 4;
				// With width 400, totalSize is 380, and a fill of 0.5 gives a 190px filled bar.
				pm.width = (int)(totalSize * fill);
				pm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				pm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				pm.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
				pm.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
				pm.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
				pm.bottomMargin = BoomPlayNGoActivity.DPtoPixels(5);
				filledBar.setLayoutParams(pm);
				filledBar.setBackgroundResource(R.drawable.badge_bar_bevel1);
				
				View emptyBar = new View(BoomPlayNGoActivity.instance);
				// Reassigning param3 leaves levelLabel's own params untouched; only the local name
				// is reused.
				param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param3.height = (int)height / 4;
				// When there is some progress, the empty bar widens by 3dp on tablets or 1dp on
				// phones beyond the unfilled share. With no progress, it spans the whole
				// totalSize.
				if (fill>0) {
					if (BoomPlayNGoActivity.instance.isTablet) {
						param3.width = (int)(totalSize - (totalSize * fill))+BoomPlayNGoActivity.DPtoPixels(3);
						} else {
					param3.width = (int)(totalSize - (totalSize * fill))+BoomPlayNGoActivity.DPtoPixels(1);
						}
				} else {
					param3.width = (int)(totalSize - (totalSize * fill));
				}
				param3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				param3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param3.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param3.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param3.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param3.bottomMargin = BoomPlayNGoActivity.DPtoPixels(5);
				emptyBar.setLayoutParams(param3);
				emptyBar.setBackgroundResource(R.drawable.badge_bar_bevel2);
				
				// The empty bar is added first, so the filled bar, added after it, draws on top
				// where they meet.
				rl.addView(emptyBar);
				
				rl.addView(filledBar);
				
				TextView startLabel = new TextView(BoomPlayNGoActivity.instance);
				
				LayoutParams param5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param5.height=(int)height/4;
				param5.width=BoomPlayNGoActivity.DPtoPixels(50);
				param5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				param5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param5.leftMargin = BoomPlayNGoActivity.DPtoPixels(7);
				param5.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param5.bottomMargin = BoomPlayNGoActivity.DPtoPixels(7);
				
				startLabel.setLayoutParams(param5);
				startLabel.setId(107005);
				startLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				// An empty currentRequirements, including the case where its lookup above failed,
				// shows 0 as the start value.
				if (currentRequirements.length() <= 0) {
					startLabel.setText("0");
				} else {
					// If currentRequirements is not empty but lacks this stat's key, getDouble throws and
					// the row is cut short.
					startLabel.setText(String.format("%."+decimals+"f", currentRequirements.getDouble(statKeys.getString(i))/divisor));
				}

				rl.addView(startLabel);
				
				TextView goalLabel = new TextView(BoomPlayNGoActivity.instance);
				
				LayoutParams param6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param6.height=(int)height/4;
				param6.width=BoomPlayNGoActivity.DPtoPixels(60);
				param6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				param6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param6.rightMargin = BoomPlayNGoActivity.DPtoPixels(7);
				param6.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param6.bottomMargin = BoomPlayNGoActivity.DPtoPixels(7);
				
				goalLabel.setLayoutParams(param6);
				goalLabel.setId(107006);
				goalLabel.setGravity(Gravity.RIGHT);
				goalLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				// Goal text is the reward passed through AddComas, then " BB at ", then the scaled
				// next requirement, for example 12.50 with divisor 100.
				goalLabel.setText(BoomPlayNGoActivity.AddComas(coinReward)+" BB at "+ String.format("%."+decimals+"f", nextGoalValue));
				
				rl.addView(goalLabel);
				
				TextView valueLabel = new TextView(BoomPlayNGoActivity.instance);
				
				LayoutParams param7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				param7.height=(int)height/4;
				
				
				// The current value sits centred between the start and goal labels. This only
				// works because startLabel and goalLabel already carry their ids.
				param7.addRule(RelativeLayout.LEFT_OF, goalLabel.getId());
				param7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param7.addRule(RelativeLayout.RIGHT_OF, startLabel.getId());

				param7.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
				param7.bottomMargin = BoomPlayNGoActivity.DPtoPixels(7);
				
				valueLabel.setLayoutParams(param7);
				valueLabel.setId(107007);
				valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				
				// Shows the player's whole stat, not the progress since the current level.
				valueLabel.setText(String.format("%."+decimals+"f", currentValue));
				
				valueLabel.setGravity(Gravity.CENTER);
				rl.addView(valueLabel);
			}
			
			
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rl;
	}
	
	/**
	 * Compact row for the same position: level badge, name and description only, with smaller text
	 * and no progress bars or tablet branch. From userBadges only currentLevel.level is read.
	 * Positioning and JSONException handling match ReturnBadgeSelf.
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
			
			TextView levelLabel = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param3.width=BoomPlayNGoActivity.DPtoPixels(50);
			// Fixed 25dp height here, unlike the half-row height in ReturnBadgeSelf.
			param3.height=BoomPlayNGoActivity.DPtoPixels(25);
			param3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param3.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			param3.topMargin =BoomPlayNGoActivity.DPtoPixels(2);
			levelLabel.setLayoutParams(param3);
			levelLabel.setId(107000);
			levelLabel.setTextColor(Color.WHITE);
			levelLabel.setTypeface(BoomPlayNGoActivity.tfBold);
			levelLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if (badgeInfo.getString("type").equals("USER_LEVEL")) levelLabel.setTextColor(Color.BLACK);
			
			levelLabel.setText(userBadges.getJSONObject("currentLevel").getString("level"));
			levelLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			levelLabel.setTag(BackendConfigs.CalAssetName+"/images/common/achievements/"+badgeInfo.getString("stringId")+".png");
			
			new DownloadImageTaskTextView().execute(levelLabel);
			
			rl.addView(levelLabel);
		
			TextView nameLabel = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param1.width=BoomPlayNGoActivity.DPtoPixels(150);
			param1.height=(int)height/2;
			param1.addRule(RelativeLayout.RIGHT_OF, levelLabel.getId());
			param1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param1.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			param1.topMargin =BoomPlayNGoActivity.DPtoPixels(10);
			nameLabel.setLayoutParams(param1);
			rl.addView(nameLabel);
			nameLabel.setTypeface(BoomPlayNGoActivity.tfBold);
			nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			nameLabel.setId(107002);
			nameLabel.setText(badgeInfo.getString("name"));
			
			
			TextView descLabel = new TextView(BoomPlayNGoActivity.instance);
			
			LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			param2.height=(int)height/2;
			param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			param2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param2.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
			param2.topMargin = BoomPlayNGoActivity.DPtoPixels(7);
			
			descLabel.setLayoutParams(param2);
			rl.addView(descLabel);
			descLabel.setTypeface(BoomPlayNGoActivity.tf);
			descLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
			descLabel.setId(107003);
			descLabel.setText(badgeInfo.getString("desc"));
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rl;
	}

	/**
	 * Returns the definition for badgeId. It returns a new empty object when the id is absent
	 * (JSONException) or badgeInfo is still null (NullPointerException). Callers therefore get an
	 * object but throw on their first getString.
	 */
	public JSONObject GetBadgeInfo(String badgeId) {
		JSONObject retVal = null;
		
		try {
			retVal = badgeInfo.getJSONObject(badgeId);
		} catch (JSONException e) {
			e.printStackTrace();
			retVal = new JSONObject();
		} catch (NullPointerException e2) {
			retVal = new JSONObject();
		}
		return retVal;
	}
	
	/**
	 * Loads one image for one TextView; as with any AsyncTask, each instance can be executed only
	 * once.
	 */
	public class DownloadImageTaskTextView extends AsyncTask<TextView, Void, Drawable> {
	    TextView textView = null;

	    protected Drawable doInBackground(TextView... textViews) {
	    		    		
	    		// Kept in a field so onPostExecute, which runs on the UI thread, knows which view
	    		// to update.
	    		textView = textViews[0];
	    		return download_Image((String) textView.getTag());
	    }

	    @SuppressLint("NewApi")
		protected void onPostExecute(Drawable result) {
	    	textView.setBackground(result);
	            
	    }

	    private Drawable download_Image(String url) {
			    Drawable d = null;
				// Any failure, such as a bad URL, a network error or an undecodable stream, leaves
				// d null, and onPostExecute then clears the label's background.
				try (InputStream in = (InputStream)new URL(url).getContent()) {
					d = Drawable.createFromStream(in, "src name");
				} catch (Exception e) { }

				return d;
		}
	}
	
    /**
     * Creates the controller on the first call and returns that same one afterwards; its data
     * stays until setData replaces it.
     */
    public static BadgeController getInstance() {
        if(instance == null) {
           instance = new BadgeController();
        }
        return instance;
     }
}
