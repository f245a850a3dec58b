/*
 * Builds one notification row from a JSON object: an icon on the left, a title whose "[[" words
 * become a badge view beside it, an HTML body under the title, and a right-hand column with one
 * button per entry in "actions". The constructor creates and adds the child views, then calls
 * LayoutData, which sets every size and placement rule. RelativeLayout rules name siblings by id,
 * so each id is assigned before a later rule refers to it. Images are fetched by AsyncTask workers
 * and applied on the UI thread. A button tap sends its action to the server over the shared socket
 * and waits for an acknowledgement.
 */
package com.torreren.boomslots;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationView extends RelativeLayout
{
	Activity activity;
	ImageView icon;
	TextView title;
	TextView content;
	TextView inLineIcon;
	public String notifServerID;
	int notifID;
	/**
	 * Points at this view so the anonymous pre-draw listener can read its measured size.
	 */
	NotificationView instance;
	NotificationController controller;
	LinearLayout buttonLayout;
	JSONObject notifData;
	/**
	 * Last size recorded, by onMeasure and by the pre-draw listener added in LayoutData.
	 */
	int height;
	int width;
	public NotificationView(JSONObject Data,Activity act, NotificationController control)
	{
		super(act);
		controller  = control;
		icon = new ImageView(act);
		icon.setPadding(0, 0, (BoomPlayNGoActivity.DPtoPixels(5)), 0);
		title = new TextView(act);
		content = new TextView(act);
		instance = this;
		buttonLayout = new LinearLayout(act);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		activity = act;
		notifData = Data;
		// optString yields an empty string when the data has no "id".
		notifServerID = Data.optString("id");
		Log.i("Notif", "added notifData: " +Data.toString());
		Log.i("Notif", "added notifID: " +notifServerID);
		// Children are drawn in the order added, so the button column lies beneath the body, icon
		// and title wherever they overlap.
		addView(buttonLayout);
		addView(content);
		addView(icon);
		addView(title);
		this.setBackgroundColor(Color.parseColor("#c6e0ee"));
		this.setPadding((BoomPlayNGoActivity.DPtoPixels(3)), 0, (BoomPlayNGoActivity.DPtoPixels(2)), (BoomPlayNGoActivity.DPtoPixels(3)));
		LayoutData();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getWidth and getHeight give the size from the previous layout pass, not the size just
		// measured.
		width = this.getWidth();
		height = this.getHeight();
	}
	
	public void LayoutData()
	{
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		// The icon is a DPtoPixels(40) square pinned to the top left; the right padding set in the
		// constructor keeps it apart from the title.
		iconParams.height = BoomPlayNGoActivity.DPtoPixels(40);
		iconParams.width = (BoomPlayNGoActivity.DPtoPixels(40));
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		icon.setLayoutParams(iconParams);
		icon.setId(1600000);
		// The tag carries the full image address, BackendConfigs.CalAssetName followed by the
		// notification's "imageURL"; DownloadImageTask reads it back on its worker thread.
		icon.setTag(BackendConfigs.CalAssetName+notifData.optString("imageURL"));
		new DownloadImageTask().execute(icon);
		
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		// This margin keeps the title clear of the button column, which is DPtoPixels(65) wide.
		titleParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(50);
		titleParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		Log.i("notif","Title: "+notifData.optString("title"));
		title.setLayoutParams(titleParams);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		title.setId(1600001);
		// Splitting on runs of spaces turns "You  earned [[b]] badge" into four words; the "[["
		// word is left out, so the title becomes "You earned badge " with a trailing space.
		String titleWords[] = notifData.optString("title").split("[ ]+");
		String fullTitle = "";
		for(int i =0;i<titleWords.length;i++)
		{
			// Words starting with "[[" are replaced by an inline badge icon
			if(titleWords[i].startsWith("[["))
			{
				try
				{
					// The badge shows the "level" from "dataObj" as text, over a background image
					// whose path uses the "stringId" of the badge info looked up by dataObj's
					// "id".
					inLineIcon = new TextView(BoomPlayNGoActivity.instance);
					Log.i("notif",BadgeController.getInstance().GetBadgeInfo(notifData.getJSONObject("dataObj").optString("id")).toString());
					Log.i("notif",BackendConfigs.CalAssetName+"/images/common/achievements/"+BadgeController.getInstance().GetBadgeInfo(notifData.getJSONObject("dataObj").optString("id")).getString("stringId")+".png");
					inLineIcon.setTag(BackendConfigs.CalAssetName+"/images/common/achievements/"+BadgeController.getInstance().GetBadgeInfo(notifData.getJSONObject("dataObj").optString("id")).getString("stringId")+".png");
					new DownloadImageTaskTextView().execute(inLineIcon);
					RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					iparams.width = BoomPlayNGoActivity.DPtoPixels(50);
					iparams.height = BoomPlayNGoActivity.DPtoPixels(25);
					// Anchored right of the title, so it shifts with the title's text width.
					iparams.addRule(RelativeLayout.RIGHT_OF, title.getId());
					iparams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
					iparams.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
					inLineIcon.setLayoutParams(iparams);
					inLineIcon.setId(1600000+20+1);
					// The fourth word of the title picks the badge text colour: black when it is
					// exactly "User", white otherwise.
					if(titleWords[3].equals("User"))
						inLineIcon.setTextColor(Color.BLACK);
					else
						inLineIcon.setTextColor(Color.WHITE);

					inLineIcon.setShadowLayer(3,-1,1,Color.LTGRAY);
					inLineIcon.setTypeface(BoomPlayNGoActivity.tfBold);
					inLineIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
					this.addView(inLineIcon);
					inLineIcon.setText(notifData.getJSONObject("dataObj").optString("level"));
					inLineIcon.setGravity(Gravity.CENTER_HORIZONTAL);
				}catch(Exception e)
				{
					// A failure such as a missing "dataObj" is only printed; if it happens before
					// addView the badge never appears, and in every case the "[[" word stays out
					// of the title.
					e.printStackTrace();
				}
			}
			else
				fullTitle +=titleWords[i]+" ";
		}
		title.setText(fullTitle);
		
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentParams.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
		// The body keeps a wider margin than the title, clearing the 65-wide button column.
		contentParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(70);
		contentParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		contentParams.addRule(RelativeLayout.BELOW, title.getId());
		content.setLayoutParams(contentParams);
		// Markup in "body" becomes styled text; a missing body gives empty text.
		content.setText(Html.fromHtml(notifData.optString("body")));
		content.setId(1600003);
		
		
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.width = BoomPlayNGoActivity.DPtoPixels(65);
		// The button column is pinned to the right edge and centred vertically in the row.
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonLayout.setLayoutParams(buttonParams);
		// optJSONArray returns null when "actions" is missing; such a notification gets no
		// buttons.
		for(int i = 0;notifData.optJSONArray("actions") != null && i<notifData.optJSONArray("actions").length();i++)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.width = BoomPlayNGoActivity.DPtoPixels(60);
			params.height = BoomPlayNGoActivity.DPtoPixels(20);
			params.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			params.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
			TextView button = new TextView(activity);
			button.setLayoutParams(params); 
			// Each button's tag holds its own action object, so the click listener reads the
			// action from the clicked view rather than from the loop index.
			button.setTag(notifData.optJSONArray("actions").optJSONObject(i));
			button.setText(notifData.optJSONArray("actions").optJSONObject(i).optString("buttonText"));
			button.setBackgroundResource(R.drawable.button_bevel);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(Color.WHITE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			buttonLayout.addView(button);
			button.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					JSONObject action = (JSONObject) v.getTag();

					Log.i("ADMOB",action.toString());
					try
					{
						// The event name is the action's "action" string and the payload its
						// "data" object; a missing key raises JSONException before anything is
						// sent, and that or an IOException from emit is only printed.
						SocketController.socketIO.emit(action.getString("action"),action.getJSONObject("data"),new AckCallback()
						{

							@Override
							public void callback(JSONArray data) throws JSONException
							{
								// Only the first acknowledgement element's "status" is checked,
								// and on "success" the UI-thread task just logs.
								if(data.getJSONObject(0).getString("status").equals("success"))
								{
									activity.runOnUiThread(new Runnable()
									{
										
										@Override
										public void run()
										{
											Log.i("notif","wait whaaaat?");
										}
									});
								}
								
							}
						});
					} catch (IOException e)
					{
						e.printStackTrace();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
			
		}
		
		ViewTreeObserver vto = this.getViewTreeObserver();
		// Before each draw the measured size is stored; returning true lets the draw go ahead.
		// Every call to LayoutData adds one more listener.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
		    @Override
		    public boolean onPreDraw()
		    {
		        height = instance.getMeasuredHeight();
		        width = instance.getMeasuredWidth();
		        
		        return true;
		    }
		});
		
		
	}
	
	/**
	 * Sends an action object exactly as a button tap does, for callers that hold the action JSON
	 * rather than a button.
	 */
	public void PerformAction(JSONObject action)
	{
		try
		{
			SocketController.socketIO.emit(action.getString("action"),action.getJSONObject("data"),new AckCallback()
			{

				@Override
				public void callback(JSONArray data) throws JSONException
				{
					if(data.getJSONObject(0).getString("status").equals("success"))
					{
						activity.runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								Log.i("notif","wait whaaaat?");
							}
						});
					}
					
				}
			});
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the image addressed by the ImageView's tag on a worker thread and sets it on the UI
	 * thread in onPostExecute; only the first view passed is used.
	 */
	public class DownloadImageTask extends AsyncTask<ImageView, Void, Drawable>
	{
		ImageView imageView = null;

		@Override
		protected Drawable doInBackground(ImageView... imageViews)
		{
			this.imageView = imageViews[0];
			return download_Image((String)imageView.getTag());
		}


		@Override
		protected void onPostExecute(Drawable result)
		{
			// A failed download yields null, which clears the icon.
			imageView.setImageDrawable(result);
		}        


		private Drawable download_Image(String url)
		{
			Drawable drawable = null;

			// Any failure, whether a bad address, a network error, content that is not an
			// InputStream or undecodable data, is swallowed and returns null; the
			// try-with-resources closes the stream.
			try (InputStream in = (InputStream)new URL(url).getContent())
			{
				drawable = Drawable.createFromStream(in, "src name");  
			}catch(Exception e)
			{
				
			}
			return drawable;
		}        
	}
	/**
	 * Same download as DownloadImageTask, but the result becomes the TextView's background, which
	 * is how the badge gets its image.
	 */
	public class DownloadImageTaskTextView extends AsyncTask<TextView, Void, Drawable>
	{
		TextView textView = null;

		@Override
		protected Drawable doInBackground(TextView... textViews)
		{
			this.textView = textViews[0];
			return download_Image((String)textView.getTag());
		}


		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Drawable result)
		{
			textView.setBackground(result);
		}        


		private Drawable download_Image(String url)
		{
			Drawable drawable = null;

			try (InputStream in = (InputStream)new URL(url).getContent())
			{
				drawable = Drawable.createFromStream(in, "src name");  
			}catch(Exception e)
			{
			
			}
			return drawable;
		}        
	}
}
