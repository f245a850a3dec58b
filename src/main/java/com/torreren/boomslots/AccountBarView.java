/*
 * Builds an account bar out of plain Android views and positions them in code. The constructor
 * creates every view, nests them in mainView and topBar, and leaves mainView invisible. A caller
 * then picks LayoutLandscape or LayoutPortrait to set sizes, margins and sibling rules.
 * LayoutLandscape reads the notification and token counts from the User singleton and hands them
 * to UpdateCounts, whose two methods write them back to User and show or hide each badge on the UI
 * thread. Width must be set before LayoutLandscape, and context must be an Activity.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class AccountBarView {
	public ImageView logoBuldge;
    public ImageView channelIcon;
	public ImageView profilePic;
	public ImageView levelIcon;
	public TextView username;
	public TextView balance;
	public TextView allowance;
	public TextView level;
    public TextView tokens;
    /**
     * Mirror of User's token count, written together with it by UpdateTokens; 0 keeps the tokens
     * badge hidden.
     */
    int tokenCount;
    public TextView notifs;
    /**
     * Mirror of User's notification count, written together with it by UpdateNotifs; 0 keeps the
     * notifs badge hidden.
     */
    int notifCount;
	public ImageView balanceIcon;
	public ImageView cartIcon;
	public ImageView coinIcon;
	public ImageView menuIcon;
	public ImageView mailIcon;
	/**
	 * Width in dp; LayoutLandscape converts it to pixels for topBar and border, so it must be set
	 * before that call.
	 */
	public float Width;
	public float Height;
	public ImageView border;
	
	/**
	 * Root view holding topBar, logoBuldge and channelIcon; in portrait it also carries the
	 * gradient background.
	 */
	public RelativeLayout mainView;
	public RelativeLayout topBar;
	
	Context context;
	
	private AlphaAnimation fadeOut;
	private AlphaAnimation fadeIn;
	boolean isSpinsShowing;
	
	
	
    /**
     * Creates every view and builds the hierarchy but sets no layout params; sizes and positions
     * come only from LayoutLandscape or LayoutPortrait.
     */
    public AccountBarView(Context context) {
    	this.context = context;
    	
    	
    	this.mainView = new RelativeLayout(context);
    	this.topBar = new RelativeLayout(this.context);
    	this.profilePic = new ImageView(this.context);
    	this.logoBuldge = new ImageView(this.context);
    	this.channelIcon = new ImageView(this.context);
    	this.levelIcon = new ImageView(this.context);
    	this.border = new ImageView(this.context);
    	this.balanceIcon = new ImageView(this.context);
    	this.coinIcon = new ImageView(this.context);
    	this.cartIcon = new ImageView(this.context);
    
    	this.mailIcon = new ImageView(this.context);
    	this.menuIcon = new ImageView(this.context);
    	this.username = new TextView(this.context);
    	this.balance = new TextView(this.context);
    	this.allowance = new TextView(this.context);
    	this.level = new TextView(this.context);
        this.tokens = new TextView(this.context);
        this.notifs = new TextView(this.context);

    	this.allowance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
    	this.allowance.setGravity(Gravity.CENTER);

    	this.balance.setTextColor(Color.WHITE);
    	this.balance.setGravity(Gravity.CENTER_HORIZONTAL);
    	this.username.setTextColor(Color.WHITE);
	
    	this.level.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		this.level.setGravity(Gravity.CENTER);
		this.level.setTextColor(Color.WHITE);
        this.level.setText("?");

        this.tokens.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        this.tokens.setGravity(Gravity.CENTER);
        this.tokens.setTextColor(Color.WHITE);
        // Starting badge texts; LayoutLandscape replaces both through UpdateCounts with the counts
        // taken from User.
        this.tokens.setText("3");

        this.notifs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        this.notifs.setGravity(Gravity.CENTER);
        this.notifs.setTextColor(Color.WHITE);
        this.notifs.setText("18");

		// Child order sets drawing order, so logoBuldge and channelIcon, added after topBar, are
		// drawn over the bar.
		mainView.addView(topBar);
		mainView.addView(logoBuldge);
		mainView.addView(channelIcon);
		// Starts hidden and this class never makes it visible, so a caller has to.
		mainView.setVisibility(View.INVISIBLE);

        // Within topBar, level follows levelIcon so the number is drawn on the icon, and notifs
        // and tokens come last so the badges sit above the mail and coin icons.
        topBar.addView(levelIcon);
        topBar.addView(level);
		topBar.addView(profilePic);
		topBar.addView(username);
		topBar.addView(balance);
		topBar.addView(balanceIcon);
		topBar.addView(coinIcon);
		topBar.addView(cartIcon);
        topBar.addView(mailIcon);
		topBar.addView(menuIcon);
		topBar.addView(allowance);
		topBar.addView(border);
        topBar.addView(notifs);
        topBar.addView(tokens);

		isSpinsShowing = false;

        // Keeps a long balance on one line instead of wrapping inside its bevel.
        this.balance.setSingleLine(true);
	}
    
	
	/**
	 * Lays out the landscape bar: one topBar row, Width dp wide and 41 dp high, with level,
	 * profile, username and balance running from the left, logo and channel icon centered, and
	 * menu, mail, cart and coin icons chained in from the right. Each view gets its id right after
	 * its params, because later RIGHT_OF and LEFT_OF rules read that id with getId. Moving a setId
	 * below its first use would leave that rule pointing at no view.
	 */
	public void LayoutLandscape() {
        tokenCount = User.getInstance().tokenCount;
        notifCount = User.getInstance().notifCount;
		
		

		LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		
		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.width = BoomPlayNGoActivity.DPtoPixels(Width);
		params1.height = BoomPlayNGoActivity.DPtoPixels(41);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar.setLayoutParams(params1);
		
		topBar.setBackgroundResource(StyleManager.userGradient);
		topBar.setId(30005);
		
		
		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.width = BoomPlayNGoActivity.DPtoPixels(Width);
		params1.height = BoomPlayNGoActivity.DPtoPixels(1);
		// A 1 dp dark line pinned to the bottom of topBar as its lower edge.
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		border.setLayoutParams(params1);
		border.setBackgroundColor(Color.rgb(20, 20, 20));
		border.setId(30020);
		

		
		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.width = BoomPlayNGoActivity.DPtoPixels(36);
		params1.height = BoomPlayNGoActivity.DPtoPixels(36);
		params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(4.0f);
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(2.0f);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		levelIcon.setLayoutParams(params1);
		levelIcon.setBackgroundColor(Color.TRANSPARENT);
		levelIcon.setId(30006);
		
		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.width = BoomPlayNGoActivity.DPtoPixels(36);
		params1.height = BoomPlayNGoActivity.DPtoPixels(36);
        params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(4.0f);
        params1.topMargin = BoomPlayNGoActivity.DPtoPixels(2.0f);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Same 36 dp box and 4 dp left margin as levelIcon, so the centered level text lands on
        // the icon rather than beside it.
        params1.addRule(RelativeLayout.CENTER_VERTICAL);

		level.setLayoutParams(params1);
		level.setBackgroundColor(Color.TRANSPARENT);
		level.setId(30021);
		
		
		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.width = BoomPlayNGoActivity.DPtoPixels(36);
		params1.height = BoomPlayNGoActivity.DPtoPixels(36);
		params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(6.0f);
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(2.0f);
		// This rule reads levelIcon's id, which is why that id is set above.
		params1.addRule(RelativeLayout.RIGHT_OF, levelIcon.getId());
	params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		profilePic.setLayoutParams(params1);
		profilePic.setBackgroundColor(Color.WHITE);
		profilePic.setId(30007);
		
		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		params1.addRule(RelativeLayout.RIGHT_OF, profilePic.getId());
	params1.addRule(RelativeLayout.CENTER_VERTICAL);
		username.setLayoutParams(params1);
		username.setBackgroundResource(StyleManager.userBevel);
		username.setId(30008);
		
		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.width = BoomPlayNGoActivity.DPtoPixels(36);
		params1.height = BoomPlayNGoActivity.DPtoPixels(36);
		params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(6.0f);
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(2.0f);
		params1.addRule(RelativeLayout.RIGHT_OF, username.getId());
	params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		balanceIcon.setLayoutParams(params1);
        balanceIcon.setBackgroundColor(Color.TRANSPARENT);
		balanceIcon.setId(30009);
		
		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
        // The negative margin pulls balance back over balanceIcon. The icon spans 36 dp from its
        // left edge, so the text starts 23 dp past that edge and overlaps the icon's last 13 dp.
        params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(-13.0f);
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		params1.addRule(RelativeLayout.RIGHT_OF, balanceIcon.getId());
	    params1.addRule(RelativeLayout.CENTER_VERTICAL);
		balance.setLayoutParams(params1);
	balance.setBackgroundResource(StyleManager.userBevel);
		balance.setId(300010);

		

		// Full width of mainView and 55 dp high, 14 dp more than the 41 dp topBar, so the logo
		// reaches below the bar.
		params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params1.height = BoomPlayNGoActivity.DPtoPixels(55);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		logoBuldge.setLayoutParams(params1);
		logoBuldge.setBackgroundColor(Color.TRANSPARENT);
		logoBuldge.bringToFront();
		logoBuldge.setId(30011);

        // 3.5 icon widths: 36 × 3.5 = 126.0, rounded to 126 dp for channelIcon's width.
        double width = 36 * 3.5;

        params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.height = BoomPlayNGoActivity.DPtoPixels(45);
        params1.width = BoomPlayNGoActivity.DPtoPixels((int) Math.round(width));
        params1.topMargin = BoomPlayNGoActivity.DPtoPixels(2.0f);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        channelIcon.setLayoutParams(params1);
        channelIcon.setBackgroundColor(Color.TRANSPARENT);
        // Raised after logoBuldge's bringToFront, so channelIcon ends up drawn on top of the logo.
        channelIcon.bringToFront();
        channelIcon.setId(30012);

		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.width = BoomPlayNGoActivity.DPtoPixels(36);
		params1.height = BoomPlayNGoActivity.DPtoPixels(36);
		params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(5.0f);		
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(2.0f);
		
		// menuIcon anchors the right-hand chain; mailIcon, cartIcon and coinIcon each sit LEFT_OF
		// the previous one with a 10 dp gap.
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		menuIcon.setLayoutParams(params1);
		menuIcon.setBackgroundColor(Color.TRANSPARENT);
		menuIcon.setId(300013);

		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.width = BoomPlayNGoActivity.DPtoPixels(36);
		params1.height = BoomPlayNGoActivity.DPtoPixels(36);
		params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(10.0f);
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(2.0f);

		params1.addRule(RelativeLayout.LEFT_OF, menuIcon.getId());
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		mailIcon.setLayoutParams(params1);
		mailIcon.setBackgroundColor(Color.TRANSPARENT);
		mailIcon.setId(300014);

        ///Mail Notif text
        params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // LEFT_OF menuIcon with a 2 dp right margin puts the badge's right edge 2 dp short of the
        // menu icon, while mailIcon ends 10 dp short of it. The 16 dp badge therefore covers the
        // mail icon's top-right 8 dp.
        params1.width = BoomPlayNGoActivity.DPtoPixels(16);
        params1.height = BoomPlayNGoActivity.DPtoPixels(12);
        params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(2);
        params1.addRule(RelativeLayout.ALIGN_TOP, mailIcon.getId());
        params1.addRule(RelativeLayout.LEFT_OF, menuIcon.getId());
        notifs.setLayoutParams(params1);
        notifs.setBackgroundResource(R.drawable.info_bevel);
        // Hidden here; the UpdateCounts call at the end shows it only for a nonzero count.
        notifs.setVisibility(View.INVISIBLE);
        notifs.setId(300099);

		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.width = BoomPlayNGoActivity.DPtoPixels(36);
		params1.height = BoomPlayNGoActivity.DPtoPixels(36);
		params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(10.0f);
		params1.topMargin = BoomPlayNGoActivity.DPtoPixels(2.0f);
		
		params1.addRule(RelativeLayout.LEFT_OF, mailIcon.getId());
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cartIcon.setLayoutParams(params1);
		cartIcon.setBackgroundColor(Color.TRANSPARENT);
        cartIcon.setId(300015);

        params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.width = BoomPlayNGoActivity.DPtoPixels(36);
        params1.height = BoomPlayNGoActivity.DPtoPixels(36);
        params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(10.0f);
        params1.topMargin = BoomPlayNGoActivity.DPtoPixels(2.0f);

        params1.addRule(RelativeLayout.LEFT_OF, cartIcon.getId());
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        coinIcon.setLayoutParams(params1);
        coinIcon.setBackgroundColor(Color.TRANSPARENT);
        coinIcon.setId(300016);

        // Token count badge
        params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Same geometry as the notifs badge, one slot further left: aligned to coinIcon's top and
        // ending 2 dp short of cartIcon, so it overlaps coinIcon's top-right 8 dp.
        params1.width = BoomPlayNGoActivity.DPtoPixels(16);
        params1.height = BoomPlayNGoActivity.DPtoPixels(12);
        params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(2);
        params1.addRule(RelativeLayout.ALIGN_TOP, coinIcon.getId());
        params1.addRule(RelativeLayout.LEFT_OF, cartIcon.getId());
        tokens.setLayoutParams(params1);
        tokens.setBackgroundResource(R.drawable.info_bevel);
        tokens.setVisibility(View.INVISIBLE);
        tokens.setId(300099);
        // Shows the counts read from User above on the badges.
        UpdateCounts(notifCount, tokenCount);
	}
	
	/**
	 * Portrait layout: the gradient goes on mainView itself, with a 60 dp profile picture at top
	 * left and username, balance and allowance stacked to its right. It sets params only for these
	 * four views and neither reads nor updates the counts.
	 */
	public void LayoutPortrait(){

		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
		
		mainView.setBackgroundResource(StyleManager.userGradient);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = BoomPlayNGoActivity.DPtoPixels(60);
		params.height = BoomPlayNGoActivity.DPtoPixels(60);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(5.0f);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		profilePic.setLayoutParams(params);
		profilePic.setBackgroundColor(Color.WHITE);
		// Set before username's RIGHT_OF rule reads it; likewise username and balance get their
		// ids before the BELOW rules that follow them.
		profilePic.setId(30005);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.RIGHT_OF, profilePic.getId());
	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);

		username.setLayoutParams(params);
		username.setId(30006);
		username.setGravity(Gravity.CENTER);

		username.setBackgroundResource(StyleManager.userBevel);
			
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = BoomPlayNGoActivity.DPtoPixels(80);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	
		params.addRule(RelativeLayout.RIGHT_OF, profilePic.getId());
	
		params.addRule(RelativeLayout.BELOW, username.getId());
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		balance.setLayoutParams(params);
		balance.setId(30007);
		balance.setBackgroundResource(StyleManager.userBevel);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, profilePic.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.BELOW, balance.getId());
		params.leftMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		params.rightMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		params.topMargin = BoomPlayNGoActivity.DPtoPixels(3.0f);
		allowance.setLayoutParams(params);
		allowance.setBackgroundResource(R.drawable.allowance_bevel);
		allowance.setId(30008);
	}
	
	/**
	 * Posts the notifs update and then the tokens update; each also stores its count back into
	 * User.
	 */
	public void UpdateCounts(int notifCount, int tokenCount)
	{
		UpdateNotifs(notifCount);
		UpdateTokens(tokenCount);
	}

	/**
	 * context is cast to Activity, so any other Context throws ClassCastException. runOnUiThread
	 * runs the update at once when called on the UI thread and posts it otherwise, so callers on
	 * any thread may use this.
	 */
	public void UpdateNotifs(final int count)
	{
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The chained assignment stores count in User first and then in notifCount,
				// keeping the two equal.
				notifCount = User.getInstance().notifCount = count;
				notifs.setText("" + notifCount);
				// Only 0 hides the badge; any other value, negative included, shows it. For
				// example, 18 shows "18".
				if(notifCount == 0)
					notifs.setVisibility(View.INVISIBLE);
				else
					notifs.setVisibility(View.VISIBLE);
			}
		});

	}
	
	/**
	 * Same as UpdateNotifs, for the tokens badge and User's tokenCount; 0 hides the badge and any
	 * other count shows it.
	 */
	public void UpdateTokens(final int count)
	{
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tokenCount = User.getInstance().tokenCount = count;
				tokens.setText("" + tokenCount);
				if(tokenCount == 0)
					tokens.setVisibility(View.INVISIBLE);
				else
					tokens.setVisibility(View.VISIBLE);

			}
		});
	}
}
