/*
 * Builds a game guide from Android views: a paging carousel of featured games on top, a row of
 * category icons with a strip of that category's games, and boxes of top and recent games. Width
 * and Height must be set before LoadData, which runs once; it stores the server JSON in the l*
 * fields, creates every item view, starts a DownloadImageTask for each image and routes clicks to
 * LoadGame. LayoutPortrait and LayoutLandscape then resize and re-anchor those same views,
 * toggling portraitLayout so a repeated call in the same orientation does nothing. LoadGame plays
 * the game in the given PlayNGoGameView or opens another app or its store page.
 */
package com.torreren.boomslots;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view is a public field created once, in the constructor or in LoadData. The layout methods
 * only replace LayoutParams and ids, so the same view objects persist across orientation changes.
 * Every method here touches views and so belongs on the main thread; the one exception is
 * DownloadImageTask.doInBackground, which only fetches the image.
 */
public class ProgramGuideView {
	/*
	 * Color table, currently unused
	 */
	int[] colors = { Color.TRANSPARENT, Color.YELLOW, Color.BLUE, Color.RED, Color.GRAY, Color.GREEN, Color.CYAN, Color.LTGRAY, Color.WHITE, Color.DKGRAY, Color.BLACK,
			Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY,
			Color.DKGRAY };
	/**
	 * Each name matches the color one index later in colors: colorNames[0] is YELLOW and colors[1]
	 * is YELLOW, because colors starts with TRANSPARENT.
	 */
	String[] colorNames = { "YELLOW", "BLUE", "RED", "GRAY", "GREEN", "CYAN", "LTGRAY", "WHITE", "DKGRAY", "BLACK" };

	// Main background
	public RelativeLayout mainView;
	/**
	 * Kept from the constructor and used to create every child view, including those built later
	 * in LoadData and in the landscape close button.
	 */
	Context context;


	// Categories and featured
	public HorizontalScrollView categoriesScroll, gamesScroll;
	
	/**
	 * Paging carousel holding featuredContainer. LoadData sets its page width, index and
	 * indexLimit, and each layout method sets the page width again and resets index to 0.
	 */
	public PagingScrollView featuredScroll;

	/**
	 * categoriesContainer is the icon row inside categoriesScroll. gamesContainer sits inside
	 * gamesScroll and is emptied and refilled by every category click.
	 */
	public LinearLayout categoriesContainer, gamesContainer;

	/**
	 * innerContainer groups the category row, the games strip, its gray backdrop, the two titles
	 * and the fade strips. topGamesContainer and recentGamesContainer sit directly in mainView,
	 * beside or above it depending on orientation.
	 */
	public RelativeLayout featuredContainer, topGamesContainer, innerContainer, recentGamesContainer;

	// Images

	public ArrayList<ImageView[]> gameImages = new ArrayList<ImageView[]>();
	/**
	 * Index of the category selected first. LoadData picks it, and both layout methods click it
	 * again. It stays 0 when no category's first item targets this app's package.
	 */
	int currentCat;
	/**
	 * One view per featured entry, in lFeatured order, with ids from 200100.
	 */
	public ImageView[] featuredImages;
	/**
	 * Has one more slot than there are categories. Only the first lCategories.length() slots are
	 * filled, and every loop over it stops one short of the end, so the last slot is never read.
	 */
	public ImageView[] categoryImages;
	/**
	 * LoadData sizes this to at most ten, in lTop order, with ids 200500 + i; the matching
	 * topGamesText views use 200600 + i.
	 */
	public ImageView[] topGameImages;
	/**
	 * At most five, in lRecent order. These reuse the 200500 and 200600 id ranges of the top list,
	 * but they are children of recentGamesContainer, so their layout rules never meet the top
	 * list's views.
	 */
	public ImageView[] recentGameImages;
	public TextView[] topGamesText,recentGamesText;
	/**
	 * Narrow strips with the fade_left and fade_right backgrounds, aligned to the top and bottom
	 * of gamesScroll and added after it so they draw over its edges.
	 */
	public TextView leftFade, rightFade;

	// Text
	public TextView games, categories, recentGames; // Titles
	public TextView topGames;
	/**
	 * Light gray backdrop behind the games title and strip. Its height is gHeight plus a fixed
	 * extra so it covers both.
	 */
	public TextView grayBox;

	// Heights and Weights
	int fHeight, cHeight, gHeight, tgHeight;
	/**
	 * Pixel size of the whole guide. These must be set before LoadData or either layout method,
	 * since every size there is derived from them, mostly from Height.
	 */
	public int Width, Height;

	/**
	 * The JSON passed to LoadData, kept as received.
	 */
	public JSONObject serverData;

	/**
	 * Cleared by the close button on non-tablets; nothing in this class sets it back to true.
	 */
	public boolean visible;
	boolean boomBingo2;
	final double A_R = 0.5625; // height/width
	final double A_R_I = 1.777777; //width/height
	/**
	 * Height divided by width for featured images, so width = fHeight / A_R_FEATURE. For example,
	 * fHeight 250 gives an image (int)(250 / 0.28198) = 886 pixels wide.
	 */
	final double A_R_FEATURE = 0.2819843342036554;// height/width
	public boolean programGuideFetched = false;
	
	// Channel JSONObjects
	JSONArray lFeatured;
	/**
	 * Each entry carries a name, an image path and a content array of items with id and target.
	 * LoadData reads content[0].target of each entry to choose currentCat.
	 */
	JSONArray lCategories;
	/**
	 * Game records keyed by game id, read for featuredImg, thumbnail, smallThumbnail, name,
	 * provider and gameType.
	 */
	JSONObject lGames;
	/**
	 * Entries with id, target and an optional channel; the id keys into lGames. lRecent below has
	 * the same shape.
	 */
	JSONArray lTop;
	JSONArray lRecent;
	/**
	 * Nested first by provider, then by gameType, ending in an object whose baseUrl is passed to
	 * LoadGame.
	 */
	JSONObject lProviders;
	/**
	 * Creates the fixed views and nests them, but sets no sizes or layout rules; those come from
	 * LoadData. The per-item arrays such as featuredImages stay null until LoadData fills them.
	 */
	public ProgramGuideView(Context ctx) {

		// Context
		context = ctx;

		// Text
		categories = new TextView(context);
		games = new TextView(context);
		grayBox = new TextView(context);
		topGames = new TextView(context);
		recentGames = new TextView(context);
		leftFade = new TextView(context);
		rightFade = new TextView(context);

		// Layout
		mainView = new RelativeLayout(context);
		innerContainer = new RelativeLayout(context);
		categoriesContainer = new LinearLayout(context);
		featuredContainer = new RelativeLayout(context);
		topGamesContainer = new RelativeLayout(context);
		recentGamesContainer = new RelativeLayout(context);
		// Scroll
		categoriesScroll = new HorizontalScrollView(context);
		gamesScroll = new HorizontalScrollView(context);
		featuredScroll = new PagingScrollView(context,true);
		
		
		gamesContainer = new LinearLayout(context);
		
		gamesScroll.addView(gamesContainer);
		mainView.setBackgroundColor(Color.WHITE);
		

		categories.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		categories.setGravity(Gravity.CENTER);
		categories.setTextColor(Color.BLACK);
		categories.setText("Categories");
		games.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		games.setGravity(Gravity.CENTER);
		games.setTextColor(Color.BLACK);
		games.setText("Category Games");
		topGames.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		topGames.setGravity(Gravity.CENTER);
		topGames.setTextColor(Color.BLACK);
		topGames.setText("Top Games");
		recentGames.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		recentGames.setGravity(Gravity.CENTER);
		recentGames.setTextColor(Color.BLACK);
		recentGames.setText("My Recent Games");
		
		// A scroll view takes a single direct child, so each scroll holds one container, and the
		// item views go into that container.
		featuredScroll.addView(featuredContainer);
		categoriesScroll.addView(categoriesContainer);

		// A RelativeLayout draws its children in the order they were added, so grayBox goes first
		// to sit behind the games strip, and the two fades go last to sit over the strip's edges.
		mainView.addView(innerContainer);
		innerContainer.addView(grayBox);
		innerContainer.addView(gamesScroll);
		innerContainer.addView(categoriesScroll);
		innerContainer.addView(games);
		innerContainer.addView(categories);
		innerContainer.addView(leftFade);
		innerContainer.addView(rightFade);
		
		// featuredScroll is not added here; LoadData adds it to mainView once the carousel is
		// filled.
		mainView.addView(topGamesContainer);
		mainView.addView(recentGamesContainer);
		topGamesContainer.addView(topGames);
		recentGamesContainer.addView(recentGames);
		// Empty array so lRecent.length() is 0 until LoadData replaces it.
		lRecent = new JSONArray();
	}

	/**
	 * Starts false, matching the wide layout that LoadData builds. As a result, LayoutLandscape
	 * does nothing until LayoutPortrait has run once.
	 */
	boolean portraitLayout = false;
	
	
	/**
	 * Re-anchors the existing views for a tall screen: featured strip on top, top and recent boxes
	 * side by side below it, and the category area at the bottom. It reads featuredImages,
	 * categoryImages, topGameImages, recentGameImages and the l* arrays, so LoadData must have run
	 * first.
	 */
	public void LayoutPortrait() {

		if (!portraitLayout) {
			portraitLayout = true;
			String packageName = this.context.getPackageName();

			// Main View
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.height = Height;
			params.width = Width;
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mainView.setLayoutParams(params);
			mainView.setId(2000000);
			// Using Height to base all sizes
			fHeight = (int) (this.Height * .15);
			cHeight = (int) (this.Height * .20) - (BoomPlayNGoActivity.DPtoPixels(15) + BoomPlayNGoActivity.DPtoPixels(32));
			gHeight = (int) (this.Height * .30) - (BoomPlayNGoActivity.DPtoPixels(55) + BoomPlayNGoActivity.DPtoPixels(32));
			tgHeight = (int) (((this.Height * .75) - (BoomPlayNGoActivity.DPtoPixels(32) + BoomPlayNGoActivity.DPtoPixels(50))) * .10);

			// featured

			featuredScroll.width = (int) (BoomPlayNGoActivity.DPtoPixels(5) + fHeight / A_R_FEATURE);

			// Featured images sit side by side, one page apart. A page is the image width plus
			// 5dp, which is the same value as featuredScroll.width.
			for (int i = 0; i < featuredImages.length; i++) {
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params1.height = fHeight;
				params1.width = (int) (fHeight / A_R_FEATURE);
				if (i == 0) {
					// The first image is centred in Width, and each later one shifts by i pages.
					// Example: Width 1080, fHeight 288 (image 1021 wide) and a 10-pixel gap put
					// image 0 at 29 and image 1 at (int)(29.5 + 10 + 1021) = 1060.
					params1.leftMargin = (int) ((this.Width - params1.width) * .5);
				} else {
					params1.leftMargin = (int) ((this.Width - params1.width) * .5 + BoomPlayNGoActivity.DPtoPixels(5) * i + (params1.width) * i);
				}
				featuredImages[i].setLayoutParams(params1);
			}
			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Sized to one page more than the item count, which leaves room for the centring
			// margin before the first image. Example: 3 images with a page of 10 + 1021.3 pixels
			// give (int)(1031.3 × 4) = 4125.
			fParams.width = (int) ((BoomPlayNGoActivity.DPtoPixels(5) + fHeight / A_R_FEATURE) * (lFeatured.length() + 1));
			fParams.height = fHeight;
			this.featuredContainer.setLayoutParams(fParams);
			this.featuredContainer.setBackgroundResource(R.drawable.white_to_black);
			this.featuredContainer.setId(2000001);

			// Featured Scroll
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.width = Width;
			params1.height = fHeight;
			params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			this.featuredScroll.setLayoutParams(params1);
			this.featuredScroll.isChannelCarousel = true;
			this.featuredScroll.setBackgroundColor(Color.WHITE);
			this.featuredScroll.setId(200005);
			this.featuredScroll.setHorizontalScrollBarEnabled(false);
			this.featuredScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
			
			
			featuredScroll.index = 0;
			// Top games
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.BELOW, featuredScroll.getId());
			// The top box takes the full width less margins when there are no recent games,
			// otherwise half. Example: Width 1080 and DPtoPixels(10) = 20 give 1060 pixels alone,
			// or 540 − 30 = 510 pixels beside the recent box.
			params2.width = (lRecent.length()<=0) ? Width - BoomPlayNGoActivity.DPtoPixels(10): Width/2 - BoomPlayNGoActivity.DPtoPixels(15) ;
			params2.height = (int)(this.Height * .36f);
			params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params2.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params2.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
			params2.bottomMargin = BoomPlayNGoActivity.DPtoPixels(25);
			this.topGamesContainer.setLayoutParams(params2);
			this.topGamesContainer.setBackgroundColor(Color.LTGRAY);
			this.topGamesContainer.setId(200002);

			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params3.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params3.height = BoomPlayNGoActivity.DPtoPixels(32);
			this.topGames.setLayoutParams(params3);
			this.topGames.setId(200006);

			// Recent games
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params4.addRule(RelativeLayout.BELOW, featuredScroll.getId());
			params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// RIGHT_OF the top box together with ALIGN_PARENT_RIGHT and a fixed half width places
			// the recent box in the right half, level with the top box.
			params4.addRule(RelativeLayout.RIGHT_OF,topGamesContainer.getId());
			 params4.width = Width/2 - BoomPlayNGoActivity.DPtoPixels(15);
			params4.height = (int)(this.Height * .36f);
			params4.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params4.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			params4.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
			params4.bottomMargin = BoomPlayNGoActivity.DPtoPixels(25);
			
			this.recentGamesContainer.setLayoutParams(params4);
			this.recentGamesContainer.setBackgroundColor(Color.LTGRAY);
			this.recentGamesContainer.setId(210002);

			RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params5.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params5.height = BoomPlayNGoActivity.DPtoPixels(32);
			this.recentGames.setLayoutParams(params5);
			this.recentGames.setId(210006);
			
			// With no recent games the box is hidden, and params2 has already widened the top box
			// to span both halves.
			if(lRecent.length()<=0){
				recentGamesContainer.setVisibility(View.INVISIBLE);
			}else
			{
				recentGamesContainer.setVisibility(View.VISIBLE);			
			}
			
			
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params6.addRule(RelativeLayout.BELOW, topGamesContainer.getId());
			params6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// In portrait the category area fills mainView from under the top box down to the
			// bottom edge.
			this.innerContainer.setLayoutParams(params6);
			this.innerContainer.setId(200003);

			RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params7.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params7.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params7.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
			params7.height = BoomPlayNGoActivity.DPtoPixels(32);
			this.categories.setLayoutParams(params7);
			this.categories.setId(200004);

			RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params8.height = cHeight;
			params8.addRule(RelativeLayout.BELOW, categories.getId());
			params8.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params8.leftMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params8.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			this.categoriesScroll.setLayoutParams(params8);
			this.categoriesScroll.setHorizontalScrollBarEnabled(false);
			this.categoriesScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
			this.categoriesScroll.setId(200005);


			// Category Games

			RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The backdrop is 66dp taller than the strip so that it also covers the games title
			// placed above the strip.
			params9.height = gHeight + BoomPlayNGoActivity.DPtoPixels(66);
			params9.addRule(RelativeLayout.BELOW, categoriesScroll.getId());
			params9.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params9.leftMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params9.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params9.bottomMargin = BoomPlayNGoActivity.DPtoPixels(10);

			grayBox.setBackgroundColor(Color.LTGRAY);
			this.grayBox.setLayoutParams(params9);
			this.grayBox.setId(2000006);

			RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params10.addRule(RelativeLayout.BELOW, categoriesScroll.getId());
			params10.leftMargin = BoomPlayNGoActivity.DPtoPixels(50);
			params10.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
			params10.height = BoomPlayNGoActivity.DPtoPixels(32);
			this.games.setLayoutParams(params10);
			this.games.setId(200007);

			RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params11.height = gHeight;
			params11.addRule(RelativeLayout.BELOW, games.getId());
			params11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params11.bottomMargin = BoomPlayNGoActivity.DPtoPixels(20);
			params11.leftMargin = BoomPlayNGoActivity.DPtoPixels(50);
			params11.rightMargin = BoomPlayNGoActivity.DPtoPixels(50);
			this.gamesScroll.setBackgroundColor(Color.parseColor("#A3A3A3"));
			this.gamesScroll.setLayoutParams(params11);
			this.gamesScroll.setHorizontalScrollBarEnabled(false);
			this.gamesScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
			this.gamesScroll.setId(2000008);



			RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params13.width = BoomPlayNGoActivity.DPtoPixels(5);
			params13.height = 987987;
			params13.addRule(RelativeLayout.ALIGN_LEFT, gamesScroll.getId());
			params13.addRule(RelativeLayout.ALIGN_TOP, gamesScroll.getId());
			params13.addRule(RelativeLayout.ALIGN_BOTTOM, gamesScroll.getId());
			rightFade.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			rightFade.setHeight(9876);
			rightFade.setBackgroundResource(R.drawable.fade_right);
			rightFade.setLayoutParams(params13);
			rightFade.setId(2000010);

			RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params12.width = BoomPlayNGoActivity.DPtoPixels(5);
			params12.height = BoomPlayNGoActivity.DPtoPixels(105);
			params12.addRule(RelativeLayout.ALIGN_RIGHT, gamesScroll.getId());
			params12.addRule(RelativeLayout.ALIGN_TOP, gamesScroll.getId());
			params12.addRule(RelativeLayout.ALIGN_BOTTOM, gamesScroll.getId());
			leftFade.setBackgroundResource(R.drawable.fade_left);
			leftFade.setLayoutParams(params12);
			leftFade.setId(2000009);

			
			// Every category icon shares this single params object, so the width, height and
			// margin set in the loop apply to all of them. The height given to the constructor is
			// overwritten in the loop before any icon is laid out.
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Math.round(this.Width
					* BoomPlayNGoActivity.DPtoPixels(120) * this.categoryImages.length));
			for (int i = 0; i < categoryImages.length - 1; i++) {
				lParams.width = cHeight;
				lParams.height = cHeight;
				lParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(10);
				this.categoryImages[i].setLayoutParams(lParams);
				// The click handler subtracts 200200 from these ids to find the category, so each
				// id must stay equal to 200200 plus the array index.
				this.categoryImages[i].setId(200200 + i);
			}
			FrameLayout.LayoutParams fParams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The container width is the category count times DPtoPixels(round(Width × 0.084375)).
			// With Width 1080 that is DPtoPixels(91) per category.
			fParams1.width = lCategories.length() * BoomPlayNGoActivity.DPtoPixels(Math.round(this.Width * 0.084375));
			this.categoriesContainer.setLayoutParams(fParams1);
			// The click that follows rebuilds the selected category's strip, so its thumbnails
			// take the new gHeight and the highlight is set again.
			this.categoriesContainer.setId(2000011);
			// Select current category
			this.categoryImages[currentCat].callOnClick();

			// Top games: two columns of five when there are no recent games, otherwise one column
			int numTopGames = 0;
			// In portrait, either ten top games in two columns of five, or up to five in one column
			// when recent games are shown. With no recent games and fewer than ten top games, nothing
			// is laid out. The ten-item case also assumes LoadData created ten entries.
			if((lTop.length() >= 10 && lRecent.length() <= 0)) //if there are a lot of top games
			{
				numTopGames = 10;
			}
			else if(lRecent.length() > 0) //if there are recent games
			{
				// With recent games beside it the top box has one column, so at most five top
				// games are placed; Math.min also covers shorter lists.
				numTopGames = Math.min(5, lTop.length());
			}
			for (int i = 0; i < numTopGames;i++)
			{
				RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Items 0 to 4 form the left column, each below the previous image. Item 5 starts
				// a second column under the title, right of the first text. Later items sit below
				// the previous text and right of the text five rows up.
				if(i != 0 && i < 5)
				{
					params14.addRule(RelativeLayout.BELOW,topGameImages[i-1].getId());
					params14.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				else if(i ==5)
				{
					params14.addRule(RelativeLayout.BELOW,topGames.getId());
					params14.addRule(RelativeLayout.RIGHT_OF,topGamesText[0].getId());
				}
				else if(i >5)
				{
					params14.addRule(RelativeLayout.BELOW,topGamesText[i-1].getId());
					params14.addRule(RelativeLayout.RIGHT_OF,topGamesText[i-5].getId());
				}
				else
				{
				params14.addRule(RelativeLayout.BELOW, topGames.getId());
				params14.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
				} 
				params14.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
				params14.width = tgHeight;
				params14.height = tgHeight;
				topGameImages[i].setScaleType(ScaleType.FIT_XY);
				
				topGameImages[i].setId(200500 + i);
				topGameImages[i].setLayoutParams(params14);
		
				RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params15.height = tgHeight;
				if(lRecent.length() <= 0)
				{
					// This reads the params assigned to topGamesContainer earlier in this method,
					// so that assignment must stay above the loop. Example: container 1060,
					// tgHeight 127 and DPtoPixels(20) = 40 give each text 530 − 127 − 40 = 363
					// pixels in the two-column case.
					params15.width = topGamesContainer.getLayoutParams().width/2 - tgHeight - BoomPlayNGoActivity.DPtoPixels(20);
				}
				else
				{
					params15.width = topGamesContainer.getLayoutParams().width - tgHeight - BoomPlayNGoActivity.DPtoPixels(20);
				}
				if(i != 0 && i < 5)
				{
					params15.leftMargin = BoomPlayNGoActivity.DPtoPixels(20)+tgHeight;
					params15.addRule(RelativeLayout.BELOW, topGamesText[i-1].getId());
				}
				else if(i ==5)
				{
					params15.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
					params15.addRule(RelativeLayout.BELOW,topGames.getId());
					params15.addRule(RelativeLayout.RIGHT_OF,topGameImages[5].getId());
				}
				else if(i >5)
				{
					params15.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
					params15.addRule(RelativeLayout.BELOW,topGamesText[i-1].getId());
					params15.addRule(RelativeLayout.RIGHT_OF,topGameImages[i].getId());
				}
				else
				{
					params15.leftMargin = BoomPlayNGoActivity.DPtoPixels(20)+tgHeight;
					params15.addRule(RelativeLayout.BELOW, topGames.getId());
				}
				topGamesText[i].setGravity(Gravity.CENTER_VERTICAL);
				topGamesText[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				topGamesText[i].setTextColor(Color.BLACK);
				
				topGamesText[i].setId(200600 + i);
				topGamesText[i].setLayoutParams(params15);
			}
			int numRecentGames = 0;
			// Recent games are capped at five, with shorter lists laid out in full.
			if(lRecent.length()>=5)
			{
			 numRecentGames = 5;	
			}
			else
			{
				numRecentGames = lRecent.length();
			}
			for (int i = 0; i < numRecentGames;i++)
			{
				RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				

				if(i != 0)
				{
					params14.addRule(RelativeLayout.BELOW,recentGameImages[i-1].getId());
				}
				else
				{
				params14.addRule(RelativeLayout.BELOW, recentGames.getId());
				params14.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
				} 
				params14.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params14.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
				params14.width = tgHeight;
				params14.height = tgHeight;
				recentGameImages[i].setScaleType(ScaleType.FIT_XY);
				
				// These ids repeat the top list's 200500 range, but the BELOW rules resolve among
				// the children of recentGamesContainer, where each id appears once.
				recentGameImages[i].setId(200500 + i);
				recentGameImages[i].setLayoutParams(params14);
		
				RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params15.leftMargin = BoomPlayNGoActivity.DPtoPixels(20)+tgHeight;
				params15.height = tgHeight;
				params15.addRule(RelativeLayout.LEFT_OF,recentGameImages[i].getId());
				params15.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				
				if(i != 0)
				{
					params15.addRule(RelativeLayout.BELOW, recentGamesText[i-1].getId());
				}
				else
				{
					params15.addRule(RelativeLayout.BELOW, recentGames.getId());
					params15.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
				} 
				recentGamesText[i].setGravity(Gravity.CENTER_VERTICAL);
				recentGamesText[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				recentGamesText[i].setTextColor(Color.BLACK);
				
				recentGamesText[i].setId(200600 + i);
				recentGamesText[i].setLayoutParams(params15);
			}

		}
	
	}
	
	/**
	 * Re-anchors the views for a wide screen: featured strip on top, a 300dp top-games column
	 * above the recent box on the right, and the category area to their left. It runs only after
	 * LayoutPortrait has set portraitLayout, and it depends on the arrays LoadData built.
	 */
	public void LayoutLandscape() {

		if (portraitLayout) {
			portraitLayout = false;

			// Main View
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.height = Height;
			params.width = Width;
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mainView.setLayoutParams(params);
			mainView.setId(2000000);
			// Using Height to base all sizes
			fHeight = (int) (this.Height * .25);
			// Same fractions of Height as LoadData, so switching back restores the first-load
			// sizes; the worked example there applies here too.
			cHeight = (int) (this.Height * .25) - (BoomPlayNGoActivity.DPtoPixels(15) + BoomPlayNGoActivity.DPtoPixels(32));
			gHeight = (int) (this.Height * .5) - (BoomPlayNGoActivity.DPtoPixels(55) + BoomPlayNGoActivity.DPtoPixels(32));
			tgHeight = (int) (((this.Height * .75) - (BoomPlayNGoActivity.DPtoPixels(32) + BoomPlayNGoActivity.DPtoPixels(50))) * .10);

			// featured

			featuredScroll.width = (int) (BoomPlayNGoActivity.DPtoPixels(5) + fHeight / A_R_FEATURE);

			for (int i = 0; i < featuredImages.length; i++) {
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params1.height = fHeight;
				params1.width = (int) (fHeight / A_R_FEATURE);
				if (i == 0) {
					params1.leftMargin = (int) ((this.Width - params1.width) * .5);
				} else {
					params1.leftMargin = (int) ((this.Width - params1.width) * .5 + BoomPlayNGoActivity.DPtoPixels(5) * i + (params1.width) * i);
				}
				featuredImages[i].setLayoutParams(params1);
			}
			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fParams.width = (int) ((BoomPlayNGoActivity.DPtoPixels(5) + fHeight / A_R_FEATURE) * (lFeatured.length() + 1));
			fParams.height = fHeight;
			this.featuredContainer.setLayoutParams(fParams);
			this.featuredContainer.setBackgroundResource(R.drawable.white_to_black);
			this.featuredContainer.setId(2000001);

			// Featured Scroll
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.width = Width;
			params1.height = fHeight;
			params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			this.featuredScroll.setLayoutParams(params1);
			this.featuredScroll.isChannelCarousel = true;
			this.featuredScroll.setBackgroundColor(Color.WHITE);
			this.featuredScroll.setId(200005);
			this.featuredScroll.setHorizontalScrollBarEnabled(false);
			this.featuredScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
			
			
			featuredScroll.index = 0;
			
			// Recent games
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The recent box is pinned to the bottom-right corner with no fixed height, so it
			// wraps its rows. The top box is then placed above it, so the two boxes share the
			// right-hand column.
			params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 params4.width = BoomPlayNGoActivity.DPtoPixels(300);
			 params4.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params4.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
			params4.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params4.bottomMargin = BoomPlayNGoActivity.DPtoPixels(5);

			
			this.recentGamesContainer.setLayoutParams(params4);
			this.recentGamesContainer.setBackgroundColor(Color.LTGRAY);
			this.recentGamesContainer.setId(210002);

			RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params5.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params5.height = BoomPlayNGoActivity.DPtoPixels(32);
			this.recentGames.setLayoutParams(params5);
			this.recentGames.setId(210006);
			
			// INVISIBLE still takes part in layout, so the top box, anchored ABOVE this box, keeps
			// its position when there are no recent games.
			if(lRecent.length()<=0){
				recentGamesContainer.setVisibility(View.INVISIBLE);
			}else
			{
				recentGamesContainer.setVisibility(View.VISIBLE);			
			}
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params6.addRule(RelativeLayout.BELOW, featuredScroll.getId());
			params6.width = BoomPlayNGoActivity.DPtoPixels(300);
			// Bounded above by the featured strip and below by the recent box, so the top box's
			// height is whatever space remains between them.
			params6.addRule(RelativeLayout.ABOVE, recentGamesContainer.getId());
			params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params6.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
			params6.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params6.bottomMargin = BoomPlayNGoActivity.DPtoPixels(0);
			this.topGamesContainer.setLayoutParams(params6);
			this.topGamesContainer.setBackgroundColor(Color.LTGRAY);	
			this.topGamesContainer.setId(200002);
						
			RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params7.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params7.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
			params7.height = BoomPlayNGoActivity.DPtoPixels(32);
			this.topGames.setLayoutParams(params7);
			this.topGames.setId(200006);
			
			RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params8.addRule(RelativeLayout.BELOW, featuredScroll.getId());
			
			// LEFT_OF the top box keeps the category area clear of the 300dp right-hand column.
			params8.addRule(RelativeLayout.LEFT_OF, topGamesContainer.getId());
			params8.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			this.innerContainer.setLayoutParams(params8);
			this.innerContainer.setId(200003);

			RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params9.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params9.leftMargin = BoomPlayNGoActivity.DPtoPixels(50);
			params9.topMargin = BoomPlayNGoActivity.DPtoPixels(15);
			params9.height = BoomPlayNGoActivity.DPtoPixels(32);
			this.categories.setLayoutParams(params9);
			this.categories.setId(200004);

			RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params10.height = cHeight;
			params10.addRule(RelativeLayout.BELOW, categories.getId());
			params10.addRule(RelativeLayout.LEFT_OF, topGamesContainer.getId());
			params10.leftMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params10.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			this.categoriesScroll.setLayoutParams(params10);
			this.categoriesScroll.setHorizontalScrollBarEnabled(false);
			this.categoriesScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
			this.categoriesScroll.setId(200005);


			// Category Games

			RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// In landscape the backdrop is 86dp taller than the strip, versus 66dp in LoadData and
			// portrait.
			params11.height = gHeight + BoomPlayNGoActivity.DPtoPixels(86);
			params11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params11.leftMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params11.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
			params11.bottomMargin = BoomPlayNGoActivity.DPtoPixels(5);

			grayBox.setBackgroundColor(Color.LTGRAY);
			this.grayBox.setLayoutParams(params11);
			this.grayBox.setId(2000006);

			RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params12.addRule(RelativeLayout.BELOW, categoriesScroll.getId());
			params12.leftMargin = BoomPlayNGoActivity.DPtoPixels(50);
			params12.topMargin = BoomPlayNGoActivity.DPtoPixels(15);
			params12.height = BoomPlayNGoActivity.DPtoPixels(32);
			this.games.setLayoutParams(params12);
			this.games.setId(200007);

			RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params13.height = gHeight;
			params13.addRule(RelativeLayout.BELOW, games.getId());
			params13.addRule(RelativeLayout.LEFT_OF, topGamesContainer.getId());
			params13.leftMargin = BoomPlayNGoActivity.DPtoPixels(50);
			params13.rightMargin = BoomPlayNGoActivity.DPtoPixels(50);
			params13.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
			this.gamesScroll.setBackgroundColor(Color.parseColor("#A3A3A3"));
			this.gamesScroll.setLayoutParams(params13);
			this.gamesScroll.setHorizontalScrollBarEnabled(false);
			this.gamesScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
			this.gamesScroll.setId(2000008);


			RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params14.width = BoomPlayNGoActivity.DPtoPixels(5);
			params14.height =  BoomPlayNGoActivity.DPtoPixels(105);
			params14.addRule(RelativeLayout.ALIGN_RIGHT, gamesScroll.getId());
			params14.addRule(RelativeLayout.ALIGN_TOP, gamesScroll.getId());
			params14.addRule(RelativeLayout.ALIGN_BOTTOM, gamesScroll.getId());
			leftFade.setBackgroundResource(R.drawable.fade_left);
			leftFade.setLayoutParams(params14);
			leftFade.setId(2000009);

			RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params15.width = BoomPlayNGoActivity.DPtoPixels(5);
			params15.height =  BoomPlayNGoActivity.DPtoPixels(105);
			params15.addRule(RelativeLayout.ALIGN_LEFT, gamesScroll.getId());
			params15.addRule(RelativeLayout.ALIGN_TOP, gamesScroll.getId());
			params15.addRule(RelativeLayout.ALIGN_BOTTOM, gamesScroll.getId());
			params15.bottomMargin = BoomPlayNGoActivity.DPtoPixels(52);
			rightFade.setBackgroundResource(R.drawable.fade_right);
			rightFade.setLayoutParams(params15);
			rightFade.setId(2000010);
			

			
			// Same shared params object as in LayoutPortrait; only the width, height and margin
			// set in the loop reach the icons.
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Math.round(this.Width
					* BoomPlayNGoActivity.DPtoPixels(120) * this.categoryImages.length));
			for (int i = 0; i < categoryImages.length - 1; i++) {
				lParams.width = cHeight;
				lParams.height = cHeight;
				lParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(10);
				this.categoryImages[i].setLayoutParams(lParams);
				this.categoryImages[i].setId(200200 + i);
			}
			FrameLayout.LayoutParams fParams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fParams1.width = lCategories.length() * BoomPlayNGoActivity.DPtoPixels(Math.round(this.Width * 0.084375));
			this.categoriesContainer.setLayoutParams(fParams1);
			this.categoriesContainer.setId(2000011);
			// Select current category
			this.categoryImages[currentCat].callOnClick();

			// Top games, at most ten
			int numTopGames = 0;
			// Landscape always uses a single column of up to ten top games, whether or not there
			// are recent games.
			if(lTop.length() >= 10)
			{
				numTopGames = 10;
			}
			else
			{
				numTopGames = lTop.length();
			}
			// Each row anchors BELOW the previous row's image and text, whose ids were set on the
			// previous pass or by LoadData.
			for (int i = 0; i < numTopGames;i++)
			{
				RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				

				if(i != 0)
				{
					params16.addRule(RelativeLayout.BELOW,topGameImages[i-1].getId());
				}
				else
				{
				params16.addRule(RelativeLayout.BELOW, topGames.getId());
				params16.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
				} 
				params16.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params16.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
				params16.width = tgHeight;
				params16.height = tgHeight;
				topGameImages[i].setScaleType(ScaleType.FIT_XY);
				
				topGameImages[i].setId(200500 + i);
				topGameImages[i].setLayoutParams(params16);
		
				RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params17.leftMargin = BoomPlayNGoActivity.DPtoPixels(20)+tgHeight;
				params17.height = tgHeight;
				params17.addRule(RelativeLayout.LEFT_OF,topGameImages[i].getId());
				params17.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				
				if(i != 0)
				{
					params17.addRule(RelativeLayout.BELOW, topGamesText[i-1].getId());
				}
				else
				{
					params17.addRule(RelativeLayout.BELOW, topGames.getId());
					params17.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
				} 
				topGamesText[i].setGravity(Gravity.CENTER_VERTICAL);
				topGamesText[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				topGamesText[i].setTextColor(Color.BLACK);
				
				topGamesText[i].setId(200600 + i);
				topGamesText[i].setLayoutParams(params17);
			}
			int numRecentGames = 0;
			if(lRecent.length()>=5)
			{
			 numRecentGames = 5;	
			}
			else
			{
				numRecentGames = lRecent.length();
			}
			for (int i = 0; i < numRecentGames;i++)
			{
				RelativeLayout.LayoutParams params18 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				

				if(i != 0)
				{
					params18.addRule(RelativeLayout.BELOW,recentGameImages[i-1].getId());
				}
				else
				{
				params18.addRule(RelativeLayout.BELOW, recentGames.getId());
				params18.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
				}
				params18.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params18.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
				params18.width = tgHeight;
				params18.height = tgHeight;
				recentGameImages[i].setScaleType(ScaleType.FIT_XY);
				
				recentGameImages[i].setId(200500 + i);
				recentGameImages[i].setLayoutParams(params18);
		
				RelativeLayout.LayoutParams params19 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params19.leftMargin = BoomPlayNGoActivity.DPtoPixels(20)+tgHeight;
				params19.height = tgHeight;
				params19.addRule(RelativeLayout.LEFT_OF,recentGameImages[i].getId());
				params19.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				
				if(i != 0)
				{
					params19.addRule(RelativeLayout.BELOW, recentGamesText[i-1].getId());
				}
				else
				{
					params19.addRule(RelativeLayout.BELOW, recentGames.getId());
					params19.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
				} 
				recentGamesText[i].setGravity(Gravity.CENTER_VERTICAL);
				recentGamesText[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				recentGamesText[i].setTextColor(Color.BLACK);
				
				recentGamesText[i].setId(200600 + i);
				recentGamesText[i].setLayoutParams(params19);
			}
			// Phones get a close button in the top-right corner of mainView; tablets get none.
			if(!BoomPlayNGoActivity.instance.isTablet)
			{
				TextView closeButton = new TextView(context);
				RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				paramsClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				paramsClose.width =  BoomPlayNGoActivity.DPtoPixels(30);
				paramsClose.height =  BoomPlayNGoActivity.DPtoPixels(30);
				closeButton.setLayoutParams(paramsClose);
				closeButton.setText("X");
				closeButton.setBackgroundResource(R.drawable.closebevel);
				closeButton.setTextColor(Color.WHITE);		
				closeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Hides the guide without removing any views, so its contents and layout
						// stay in place.
						visible = false;
						mainView.setVisibility(View.INVISIBLE);	
					}
				});			
				// The button is created just above, so getParent() is null here and the add always
				// happens.
				if(closeButton.getParent()==null){
					mainView.addView(closeButton);	
				}
			}
		}
	}

	private int currCat = 0;

	/**
	 * Parses the server JSON and builds every item view, download and click listener, then applies
	 * the wide layout. The keys featured, categories, games, top, recent and providers are
	 * required: a missing key or a missing nested object throws JSONException out of this method,
	 * leaving the guide partly built. Width and Height must already be set.
	 */
	public void LoadData(JSONObject data, final PlayNGoGameView gameView) throws JSONException {
		// Parse Data
		serverData = data;
		// Used below to choose the first category: the one whose first item targets this app.
		final String packageName = this.context.getPackageName();
		// Main View
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.height = Height;
		params.width = Width;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainView.setLayoutParams(params);
		mainView.setId(2000000);

		// getJSONArray and getJSONObject throw JSONException when a key is absent or holds another
		// type, so every one of these six keys must be present.
		lFeatured = data.getJSONArray("featured");
		lCategories = data.getJSONArray("categories");
		lGames = data.getJSONObject("games");
		lTop = data.getJSONArray("top");
		lRecent = data.getJSONArray("recent");
		lProviders = data.getJSONObject("providers");

		// Using Height to base all sizes
		fHeight = (int) (this.Height * .25);
		// These match LayoutLandscape's sizes, so the first load lays out for a wide screen.
		// Example: Height 1080 and DPtoPixels(x) = 2x give fHeight 270, cHeight 270 − 94 = 176,
		// gHeight 540 − 174 = 366 and tgHeight (810 − 164) × 0.10 = 64.
		cHeight = (int) (this.Height * .25) - (BoomPlayNGoActivity.DPtoPixels(15) + BoomPlayNGoActivity.DPtoPixels(32));
		gHeight = (int) (this.Height * .5) - (BoomPlayNGoActivity.DPtoPixels(55) + BoomPlayNGoActivity.DPtoPixels(32));
		tgHeight = (int) (((this.Height * .75) - (BoomPlayNGoActivity.DPtoPixels(32) + BoomPlayNGoActivity.DPtoPixels(50))) * .10);

		// featured

		featuredImages = new ImageView[lFeatured.length()];
		// The last valid page index; an empty featured list gives −1.
		featuredScroll.indexLimit = lFeatured.length()-1;
		featuredScroll.width = (int) (BoomPlayNGoActivity.DPtoPixels(5) + fHeight / A_R_FEATURE);

		for (int i = 0; i < featuredImages.length; i++) {
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.height = fHeight;
			params1.width = (int) (fHeight / A_R_FEATURE);
			if (i == 0) {
				params1.leftMargin = (int) ((this.Width - params1.width) * .5);
			} else {
				params1.leftMargin = (int) ((this.Width - params1.width) * .5 + BoomPlayNGoActivity.DPtoPixels(5) * i + (params1.width) * i);
			}

			featuredImages[i] = new ImageView(context);
			featuredImages[i].setLayoutParams(params1);
			featuredImages[i].setImageResource(R.drawable.featured_loading);
			
			// The featured entry's id looks up the game in lGames. A missing featuredImg becomes
			// an empty string, so the tag below is CalAssetName alone.
			String imgUrl = lGames.getJSONObject(lFeatured.getJSONObject(i).getString("id")).optString("featuredImg", "");
			// DownloadImageTask reads its URL from the view's tag, so the tag must be set before
			// execute is called.
			featuredImages[i].setTag(BackendConfigs.CalAssetName+imgUrl);
			new DownloadImageTask().execute(featuredImages[i]);
			
			featuredImages[i].setId(200100 + i);
			final String gameId = lFeatured.getJSONObject(i).getString("id");
			// The base URL is found by provider, then by gameType, inside lProviders. A provider
			// or gameType that has no entry there makes getJSONObject throw, which stops LoadData.
			final String baseURL = lProviders.getJSONObject(lGames.getJSONObject(gameId).optString("provider", "")).getJSONObject(lGames.getJSONObject(gameId).optString("gameType", "")).optString("baseUrl","");
			final String target = lFeatured.getJSONObject(i).getString("target");
			featuredImages[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Featured clicks pass an empty game name, unlike the top and recent lists.
					LoadGame(gameView,v,baseURL, gameId, target,"");
				
			}
				
		});

featuredContainer.addView(featuredImages[i]);

		}
		// Added here, after the carousel is filled. A second LoadData call would try to add it
		// again while it still has a parent, which Android rejects, so LoadData runs once per
		// instance.
		this.mainView.addView(featuredScroll);

		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fParams.width = (int) ((BoomPlayNGoActivity.DPtoPixels(5) + fHeight / A_R_FEATURE) * (lFeatured.length() + 1));
		fParams.height = fHeight;
		this.featuredContainer.setLayoutParams(fParams);
		this.featuredContainer.setBackgroundResource(R.drawable.white_to_black);
		this.featuredContainer.setId(2000001);

		// Featured Scroll
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.width = Width;
		params1.height = fHeight;
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.ALIGN_LEFT, topGamesContainer.getId());
		this.featuredScroll.setLayoutParams(params1);
		this.featuredScroll.isChannelCarousel = true;
		this.featuredScroll.setBackgroundColor(Color.WHITE);
		this.featuredScroll.setId(200005);
		this.featuredScroll.setHorizontalScrollBarEnabled(false);
		this.featuredScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);		
		featuredScroll.index = 0;
		
		// Recent games
				RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params4.addRule(RelativeLayout.BELOW, featuredScroll.getId());
				params4.width = BoomPlayNGoActivity.DPtoPixels(300);
				params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params4.topMargin = BoomPlayNGoActivity.DPtoPixels(25);
				params4.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
				params4.bottomMargin = BoomPlayNGoActivity.DPtoPixels(25);
				
				this.recentGamesContainer.setLayoutParams(params4);
				this.recentGamesContainer.setBackgroundColor(Color.LTGRAY);
				this.recentGamesContainer.setId(210002);

				RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params5.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
				params5.height = BoomPlayNGoActivity.DPtoPixels(32);
				this.recentGames.setLayoutParams(params5);
				this.recentGames.setId(210006);
				
				
				RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params6.addRule(RelativeLayout.BELOW, featuredScroll.getId());
				params6.width = BoomPlayNGoActivity.DPtoPixels(300);
				params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params6.topMargin = BoomPlayNGoActivity.DPtoPixels(25);
				params6.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
				params6.bottomMargin = BoomPlayNGoActivity.DPtoPixels(25);
				this.topGamesContainer.setLayoutParams(params6);
				this.topGamesContainer.setBackgroundColor(Color.LTGRAY);	
				this.topGamesContainer.setId(200002);
							
				RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params7.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params7.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
				params7.height = BoomPlayNGoActivity.DPtoPixels(32);
				this.topGames.setLayoutParams(params7);
				this.topGames.setId(200006);
				
				RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params8.addRule(RelativeLayout.BELOW, featuredScroll.getId());
				// The category area takes the space left of the 300dp top-games column, from under
				// the featured strip to the bottom.
				params8.addRule(RelativeLayout.LEFT_OF, topGamesContainer.getId());
				params8.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				this.innerContainer.setLayoutParams(params8);
				this.innerContainer.setId(200003);

				RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params9.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params9.leftMargin = BoomPlayNGoActivity.DPtoPixels(50);
				params9.topMargin = BoomPlayNGoActivity.DPtoPixels(15);
				params9.height = BoomPlayNGoActivity.DPtoPixels(32);
				this.categories.setLayoutParams(params9);
				this.categories.setId(200004);

				RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params10.height = cHeight;
				params10.addRule(RelativeLayout.BELOW, categories.getId());
				params10.addRule(RelativeLayout.LEFT_OF, topGamesContainer.getId());
				params10.leftMargin = BoomPlayNGoActivity.DPtoPixels(25);
				params10.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
				this.categoriesScroll.setLayoutParams(params10);
				this.categoriesScroll.setHorizontalScrollBarEnabled(false);
				this.categoriesScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
				this.categoriesScroll.setId(200005);


				// Category Games

				RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The backdrop is 66dp taller than the strip so it also covers the games title
				// above it.
				params11.height = gHeight + BoomPlayNGoActivity.DPtoPixels(66);
				params11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params11.leftMargin = BoomPlayNGoActivity.DPtoPixels(25);
				params11.rightMargin = BoomPlayNGoActivity.DPtoPixels(25);
				params11.bottomMargin = BoomPlayNGoActivity.DPtoPixels(25);

				grayBox.setBackgroundColor(Color.LTGRAY);
				this.grayBox.setLayoutParams(params11);
				this.grayBox.setId(2000006);

				RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params12.addRule(RelativeLayout.BELOW, categoriesScroll.getId());
				params12.leftMargin = BoomPlayNGoActivity.DPtoPixels(50);
				params12.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
				params12.height = BoomPlayNGoActivity.DPtoPixels(32);
				this.games.setLayoutParams(params12);
				this.games.setId(200007);

				RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params13.height = gHeight;
				params13.addRule(RelativeLayout.BELOW, games.getId());
				params13.addRule(RelativeLayout.LEFT_OF, topGamesContainer.getId());
				params13.leftMargin = BoomPlayNGoActivity.DPtoPixels(50);
				params13.rightMargin = BoomPlayNGoActivity.DPtoPixels(50);
				this.gamesScroll.setBackgroundColor(Color.parseColor("#A3A3A3"));
				this.gamesScroll.setLayoutParams(params13);
				this.gamesScroll.setHorizontalScrollBarEnabled(false);
				this.gamesScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
				this.gamesScroll.setId(2000008);

				// The strip named leftFade is aligned to the right edge of gamesScroll and
				// rightFade to its left edge, each with its own drawable; the same pairing is used
				// in both layout methods.
				RelativeLayout.LayoutParams paramsLeftFade = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				paramsLeftFade.width = BoomPlayNGoActivity.DPtoPixels(5);
				paramsLeftFade.height = BoomPlayNGoActivity.DPtoPixels(105);
				paramsLeftFade.addRule(RelativeLayout.ALIGN_RIGHT, gamesScroll.getId());
				paramsLeftFade.addRule(RelativeLayout.ALIGN_TOP, gamesScroll.getId());
				paramsLeftFade.addRule(RelativeLayout.ALIGN_BOTTOM, gamesScroll.getId());
				leftFade.setBackgroundResource(R.drawable.fade_left);
				leftFade.setLayoutParams(paramsLeftFade);
				leftFade.setId(2000009);

				RelativeLayout.LayoutParams paramsRightFade = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				paramsRightFade.width = BoomPlayNGoActivity.DPtoPixels(5);
				paramsRightFade.height = BoomPlayNGoActivity.DPtoPixels(105);
				paramsRightFade.addRule(RelativeLayout.ALIGN_LEFT, gamesScroll.getId());
				paramsRightFade.addRule(RelativeLayout.ALIGN_TOP, gamesScroll.getId());
				paramsRightFade.addRule(RelativeLayout.ALIGN_BOTTOM, gamesScroll.getId());
				paramsRightFade.bottomMargin = BoomPlayNGoActivity.DPtoPixels(52);
				rightFade.setBackgroundResource(R.drawable.fade_right);
				
				rightFade.setLayoutParams(paramsRightFade);
				rightFade.setId(2000010);

				

				
				// Sized one past the category count; the loop fills only indexes 0 to length − 1,
				// so the last slot stays null.
				categoryImages = new ImageView[lCategories.length() + 1];
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Math.round(this.Width
						* BoomPlayNGoActivity.DPtoPixels(120) * this.categoryImages.length));
				for (int i = 0; i < categoryImages.length - 1; i++) {
					lParams.width = cHeight;
					lParams.height = cHeight;
					lParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(10);
					categoryImages[i] = new ImageView(context);
					categoryImages[i].setImageResource(R.drawable.thumbnail_loading);
					// getString throws when a category has no image, which stops LoadData partway
					// through the category row.
					String imgUrl = lCategories.getJSONObject(i).getString("image");
					Log.d("programGuide",imgUrl);
					categoryImages[i].setTag(BackendConfigs.CalAssetName+imgUrl);
					new DownloadImageTask().execute(categoryImages[i]);

					categoryImages[i].setLayoutParams(lParams);
					categoryImages[i].setId(200200 + i);
					this.categoriesContainer.addView(categoryImages[i]);
					// Captured for the listener so each icon highlights itself; the game list
					// itself is chosen from the clicked view's id.
					final int index = i;
					final String name = lCategories.getJSONObject(i).getString("name");
					// Selects a category: it clears every highlight, highlights this icon,
					// retitles the games strip, scrolls it back to the start and rebuilds it from
					// the category's content array.
					categoryImages[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {

							for (int k = 0; k < categoryImages.length - 1; k++) {
								categoryImages[k].setBackgroundColor(Color.TRANSPARENT);
							}
							categoryImages[index].setBackgroundColor(Color.LTGRAY);
							games.setText(name + " Games");
							gamesScroll.scrollTo(0, 0);
							// Old game views are dropped before the rebuild, and the array stored
							// for this category is replaced below, so repeated clicks do not stack
							// views.
							gamesContainer.removeAllViews();

							try {

								// One array per category, kept at the category's index.
								while (gameImages.size() <= v.getId() - 200200) gameImages.add(null);
								// The clicked view's id minus 200200 is the category index. For
								// example, id 200203 selects category 3, whose content length
								// sizes the new array.
								gameImages.set(v.getId() - 200200, new ImageView[lCategories.getJSONObject(v.getId() - 200200).getJSONArray("content").length()]);
								LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								lParams.width = gHeight;
								// Game thumbnails are square at gHeight, so a layout method that
								// changes gHeight must click the category again to resize them.
								lParams.height = gHeight;
								

								for (int j = 0; j < gameImages.get(v.getId() - 200200).length; j++) {
									// Each content item supplies an id that keys into lGames and a
									// target that is passed to LoadGame.
									JSONObject cat = lCategories.getJSONObject(v.getId() - 200200).getJSONArray("content").getJSONObject(j);
									RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
									pParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	
									gameImages.get(v.getId() - 200200)[j] = new ImageView(context);
									gameImages.get(v.getId() - 200200)[j].setImageResource(R.drawable.thumbnail_loading);
									Log.i("Boom", lGames.getJSONObject(cat.getString("id")).toString());
									String imgUrl = lGames.getJSONObject(cat.getString("id")).optString("thumbnail", "");
									Log.d("programGuide", imgUrl);
									gameImages.get(v.getId() - 200200)[j].setTag(BackendConfigs.CalAssetName+imgUrl);									
									// Each click starts fresh downloads for every game in the
									// category; earlier downloads are not reused.
									new DownloadImageTask().execute(gameImages.get(v.getId() - 200200)[j]);

									gameImages.get(v.getId() - 200200)[j].setLayoutParams(lParams);
									// Ids 200300 + j are unique within gamesContainer only;
									// nothing here reads them back.
									gameImages.get(v.getId() - 200200)[j].setId((200300 + j));
									
									gamesContainer.addView(gameImages.get(v.getId() - 200200)[j]);
									
									final String gameId = cat.getString("id");
									final String baseURL = lProviders.getJSONObject(lGames.getJSONObject(gameId).optString("provider", "")).getJSONObject(lGames.getJSONObject(gameId).optString("gameType", "")).optString("baseUrl","");

									final String target = cat.getString("target");
									// Strip games pass the lGames name to LoadGame, while top and
									// recent games pass their entry's channel.
									final String name = lGames.getJSONObject(cat.getString("id")).optString("name","");

									gameImages.get(v.getId() - 200200)[j].setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											LoadGame(gameView,v,baseURL, gameId, target, name);
											
										}
									});
	

								}

							} catch (Exception e) {
								Log.e("programGuide", "category games", e);
							}

						}
					});
					// The category whose first item targets this app's package becomes currentCat;
					// if several match, the last wins. An empty content array makes
					// getJSONObject(0) throw, which stops LoadData.
					if (packageName.equals(lCategories.getJSONObject(i).getJSONArray("content").getJSONObject(0).getString("target"))) {
						currentCat = i;
						games.setText(name + " Games");
					}
				}
				// Start with current category
				categoryImages[currentCat].callOnClick();
				categoryImages[currentCat].setBackgroundColor(Color.LTGRAY);
				FrameLayout.LayoutParams fParams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Same per-category width as in the layout methods: the count times
				// DPtoPixels(round(Width × 0.084375)).
				fParams1.width = lCategories.length() * BoomPlayNGoActivity.DPtoPixels(Math.round(this.Width * 0.084375));
				this.categoriesContainer.setLayoutParams(fParams1);
				this.categoriesContainer.setId(2000011);
				
				// Top games, at most ten
				int numTopGames = 0;
				if(lTop.length() >= 10)
				{
					numTopGames = 10;
				}
				else
				{
					numTopGames = lTop.length();
				}
				// Sized to the capped count, so the layout methods can index up to ten entries
				// whenever lTop had ten or more.
				topGameImages = new ImageView[numTopGames];
				topGamesText = new TextView[numTopGames];
				for (int i = 0; i < numTopGames;i++)
				{
					RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					topGameImages[i] = new ImageView(context);
					topGamesText[i] = new TextView(context);
					// The previous row's id was set on the previous pass, so this BELOW rule can
					// anchor to it; moving setId after the rules would break the chain.
					if(i != 0)
					{
						params14.addRule(RelativeLayout.BELOW,topGameImages[i-1].getId());
					}
					else
					{
					params14.addRule(RelativeLayout.BELOW, topGames.getId());
					params14.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
					} 
					params14.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params14.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
					params14.width = tgHeight;
					params14.height = tgHeight;
					// The literal "null" marks a missing smallThumbnail, in which case the full
					// thumbnail is used; if both are absent the path is empty.
					String imgUrl = lGames.getJSONObject(lTop.getJSONObject(i).getString("id")).optString("smallThumbnail", "null");
					if (imgUrl.equals("null")){
						imgUrl = lGames.getJSONObject(lTop.getJSONObject(i).getString("id")).optString("thumbnail", "");
					}
					topGameImages[i].setTag(BackendConfigs.CalAssetName+imgUrl);
					new DownloadImageTask().execute(topGameImages[i]);
					
					topGameImages[i].setScaleType(ScaleType.FIT_XY);
					
					topGameImages[i].setId(200500 + i);
					topGameImages[i].setLayoutParams(params14);
			
					RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					params15.leftMargin = BoomPlayNGoActivity.DPtoPixels(20)+tgHeight;
					params15.height = tgHeight;
					// The image's id was set a few lines above, so this rule can already refer to
					// it.
					params15.addRule(RelativeLayout.LEFT_OF,topGameImages[i].getId());
					params15.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

					
					if(i != 0)
					{
						params15.addRule(RelativeLayout.BELOW, topGamesText[i-1].getId());
					}
					else
					{
						params15.addRule(RelativeLayout.BELOW, topGames.getId());
						params15.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
					} 
					topGamesText[i].setGravity(Gravity.CENTER_VERTICAL);
					topGamesText[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					topGamesText[i].setTextColor(Color.BLACK);
					topGamesText[i].setText(lGames.getJSONObject(lTop.getJSONObject(i).getString("id")).optString("name", ""));
					topGamesText[i].setId(200600 + i);
					topGamesText[i].setLayoutParams(params15);
					
					final String gameId = lTop.getJSONObject(i).getString("id");
					final String baseURL = lProviders.getJSONObject(lGames.getJSONObject(gameId).optString("provider", "")).getJSONObject(lGames.getJSONObject(gameId).optString("gameType", "")).optString("baseUrl","");
					final String target = lTop.getJSONObject(i).getString("target");
					// The name passed to LoadGame comes from the entry's channel, or empty when
					// the entry has none.
					final String name = lTop.getJSONObject(i).optString("channel","");
					topGamesText[i].setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LoadGame(gameView,v, baseURL, gameId, target, name);
							
						}
					});
					topGameImages[i].setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									LoadGame(gameView,v, baseURL, gameId, target, name);
									
								}
							});
					
					
					// Both views go into topGamesContainer, which resolves their rules by the ids
					// set above.
					topGamesContainer.addView(topGamesText[i]);
					topGamesContainer.addView(topGameImages[i] );
				}
				int numRecentGames = 0;
				if(lRecent.length()>=5)
				{
				 numRecentGames = 5;	
				}
				else
				{
					numRecentGames = lRecent.length();
				}
				// Sized to at most five, matching the cap the layout methods use.
				recentGameImages = new ImageView[numRecentGames];
				recentGamesText = new TextView[numRecentGames];
				for (int i = 0; i < numRecentGames;i++)
				{
					RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					recentGameImages[i] = new ImageView(context);
					recentGamesText[i] = new TextView(context);
					if(i != 0)
					{
						params14.addRule(RelativeLayout.BELOW,recentGameImages[i-1].getId());
					}
					else
					{
					params14.addRule(RelativeLayout.BELOW, recentGames.getId());
					params14.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
					} 
					params14.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params14.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
					params14.width = tgHeight;
					params14.height = tgHeight;
					String imgUrl = lGames.getJSONObject(lRecent.getJSONObject(i).getString("id")).optString("smallThumbnail", "null");
					if (imgUrl.equals("null")){
						imgUrl = lGames.getJSONObject(lRecent.getJSONObject(i).getString("id")).optString("thumbnail", "");
					}
					recentGameImages[i].setTag(BackendConfigs.CalAssetName+imgUrl);
					new DownloadImageTask().execute(recentGameImages[i]);
					
					recentGameImages[i].setScaleType(ScaleType.FIT_XY);
					
					recentGameImages[i].setId(200500 + i);
					recentGameImages[i].setLayoutParams(params14);
			
					RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					params15.leftMargin = BoomPlayNGoActivity.DPtoPixels(20)+tgHeight;
					params15.height = tgHeight;
					params15.addRule(RelativeLayout.LEFT_OF,recentGameImages[i].getId());
					params15.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

					
					if(i != 0)
					{
						params15.addRule(RelativeLayout.BELOW, recentGamesText[i-1].getId());
					}
					else
					{
						params15.addRule(RelativeLayout.BELOW, recentGames.getId());
						params15.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
					} 
					recentGamesText[i].setGravity(Gravity.CENTER_VERTICAL);
					recentGamesText[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					recentGamesText[i].setTextColor(Color.BLACK);
					recentGamesText[i].setText(lGames.getJSONObject(lRecent.getJSONObject(i).getString("id")).optString("name", ""));
					recentGamesText[i].setId(200600 + i);
					recentGamesText[i].setLayoutParams(params15);
					final String gameId = lRecent.getJSONObject(i).getString("id");
					final String baseURL = lProviders.getJSONObject(lGames.getJSONObject(gameId).optString("provider", "")).getJSONObject(lGames.getJSONObject(gameId).optString("gameType", "")).optString("baseUrl","");
					final String target = lRecent.getJSONObject(i).getString("target");
					// As with top games, the name passed on is the entry's channel, or empty.
					final String name = lRecent.getJSONObject(i).optString("channel","");	
					recentGamesText[i].setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Log.i("Boom", lRecent.toString());
							LoadGame(gameView,v, baseURL, gameId, target, name);
							
						}
					});
					recentGameImages[i].setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									LoadGame(gameView,v, baseURL, gameId, target, name);
									
								}
							});
					
					
					recentGamesContainer.addView(recentGamesText[i]);
					recentGamesContainer.addView(recentGameImages[i] );
				}
				// Same phone-only close button as in LayoutLandscape, with its label centred.
				if(!BoomPlayNGoActivity.instance.isTablet)
				{
					TextView closeButton = new TextView(context);
					RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					paramsClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					paramsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					paramsClose.width =  BoomPlayNGoActivity.DPtoPixels(30);
					paramsClose.height =  BoomPlayNGoActivity.DPtoPixels(30);
					closeButton.setLayoutParams(paramsClose);
					closeButton.setText("X");
					closeButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					closeButton.setBackgroundResource(R.drawable.closebevel);
					closeButton.setTextColor(Color.WHITE);		
					closeButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							visible = false;
							mainView.setVisibility(View.INVISIBLE);		
						}
					});			
					if(closeButton.getParent()==null){
						this.mainView.addView(closeButton);	
					}					
					
				}
	}
	/**
	 * Opens a game in one of three ways: inside gameView when this app is the slots package and
	 * the target has no "bingo" in it, by launching the target app when that is allowed, or by
	 * sending the user to a store page when the app is not installed. When both this app and the
	 * target are bingo, nothing happens.
	 */
	public void LoadGame (final PlayNGoGameView gameView, final View v, final String baseUrl, final String gameId, final String target, final String GameName){

		

		PackageManager manager = BoomPlayNGoActivity.instance.getPackageManager();
		String packageName = BoomPlayNGoActivity.instance.getPackageName();
		// The stored room is only read for the log line.
		SharedPreferences preferences = BoomPlayNGoActivity.instance.getSharedPreferences("CurrentRoom", Context.MODE_PRIVATE);
		preferences.edit();
		Log.i("Boom", String.valueOf(preferences.getInt("room", -1)));
		Intent intent =null;
		String newTarget = target;
		BackendConfigs.getGameType(gameId);
		
		// Collapses the listed package names to one of two launchable packages. Any other target
		// keeps its own package name.
		switch(target)
		{
		case "com.torreren.beachbingo2":
		case "com.torreren.characterbingo":
		case "com.torreren.dogbingo":
		case "com.torreren.animalbingo":
		case "com.torreren.kidbingo":
		case "com.torreren.spanishbingo":
		case "com.torreren.boombingo":
			 // Every listed bingo target launches the one bingo package, and every listed casino,
			 // poker or slots target launches the slots package; any other target keeps its own
			 // package.
			 newTarget = "com.torreren.boombingo";
			break;
		case "com.torreren.boomcasino":
		case "com.torreren.boompoker":
		case "com.torreren.boomslots":
			newTarget = "com.torreren.boomslots";
			break;
		
		}
		
		// This is the slots app and the target is not bingo: load the game in place
		
		if(packageName.equalsIgnoreCase("com.torreren.boomslots") && !target.contains("bingo")){

					// The game id is appended with &, which requires baseUrl to already carry a
					// query string. For example, game id 42 loads baseUrl + "&gid=42".
					gameView.LoadGame(baseUrl+"&gid="+gameId);
					gameView.mainView.setVisibility(View.VISIBLE);
					mainView.setVisibility(View.INVISIBLE);		
					
			
			
		}else
			// Unless both this app and the target are bingo, open the target app or its store page
			if(!packageName.equalsIgnoreCase("com.torreren.boombingo") || !target.contains("bingo"))
		{
			
			 // Reached when this app is not the bingo package, or when the target lacks "bingo".
			 // For example, the slots app clicking a bingo target, or the bingo app clicking a
			 // slots target, ends up here.
			 intent =manager.getLaunchIntentForPackage(newTarget);

			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher entry, so the user is sent to a store page instead.
			if (intent == null) {
				// Marketplace 0 opens the Play store page for newTarget, carrying the game id as
				// an extra query parameter.
				if (BackendConfigs.marketplace() == 0) {
					BoomPlayNGoActivity.instance.startActivity(
							new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format("http://play.google.com/store/apps/details?id=%s&boomgid=%s",newTarget,gameId))));
				} else {
					Bundle b = new Bundle();
					b.putString("gameId", gameId);
					b.putString("baseUrl", baseUrl);
					// Any other marketplace gets a store URI with the same package and game id,
					// plus the game id and base URL as extras.
					Intent goToAppstore = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(String.format("amzn://apps/android?p=%s&boomgid=%s",newTarget,gameId)));
					goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					goToAppstore.putExtras(b);
					BoomPlayNGoActivity.instance.startActivity(goToAppstore);
				}
			} else {
				// The launched app receives gameId and baseUrl as extras.
				Bundle bundle = new Bundle();
				bundle.putString("gameId", gameId);
				bundle.putString("baseUrl", baseUrl);
				intent.putExtras(bundle);
				// isQuiting is set before the launch and before Disconnect, so the socket
				// controller already sees this app as quitting when the connection drops.
				SocketController.getInstance().isQuiting = true;
				intent.addCategory("android.intent.category.LAUNCHER");
				BoomPlayNGoActivity.instance.startActivity(intent);
				
				SocketController.getInstance().loggedIn = false;
				SocketController.getInstance().Disconnect();
				// This activity ends once the other app starts, so the guide is not kept running
				// behind it.
				BoomPlayNGoActivity.instance.finish();
			}
		}		
	}
	
	
	
	/**
	 * Loads one image per task: the view's tag holds the URL, the fetch runs off the main thread,
	 * and the result is set on the view afterwards. Each task serves a single view, and a new task
	 * is created for each image.
	 */
	public class DownloadImageTask extends AsyncTask<ImageView, Void, Drawable> {

		ImageView imageView = null;

		@Override
		protected Drawable doInBackground(ImageView... imageViews) {
			// Kept so onPostExecute, which receives only the Drawable, knows which view to update.
			this.imageView = imageViews[0];

			return download_Image((String) imageView.getTag());
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// Clears the loading placeholder before the result is set. On a failed download the
			// result is null, so the view is left empty rather than showing the placeholder.
			imageView.setImageResource(0);
			imageView.setImageDrawable(result);
		}

		private Drawable download_Image(String url) {
			Drawable drawable = null;

			// The stream is closed automatically when the block exits. Any failure, including a
			// malformed URL or undecodable data, is caught, and the method returns null.
			try (InputStream in = (InputStream) new URL(url).getContent()) {
				drawable = Drawable.createFromStream(in, "src name");

			} catch (Exception e) {

				Log.e("error", "failed to load image");

			}

			return drawable;
		}

	}

}
