/*
 * Builds a horizontal bar of tabs from image resource ids and titles, each tab an icon over a
 * small caption. The constructor creates one TabBarItem per even-indexed image and adds it to a
 * LinearLayout. LayoutTabBar later gives every tab the same weight so they share the bar equally.
 * On tablets the width it works from excludes the video area.
 */
package com.torreren.boomslots;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabBar {

    LinearLayout mainLayout;
    ArrayList<TabBarItem> tabBarImages;
    /**
     * The owning activity, read for ScreenWidth in LayoutTabBar.
     */
    BoomPlayNGoActivity instance;
    /**
     * Width subtracted from the screen width on tablets.
     */
    int videoWidth;
    public TabBar(BoomPlayNGoActivity act,int[] images,int videoW, String[] titles)
    {
        instance = act;
        videoWidth = videoW;

        mainLayout = new LinearLayout(act);

        mainLayout.setId(60000);

        mainLayout.setBackgroundResource(R.drawable.tab_bar_gradient);

        tabBarImages = new ArrayList<TabBarItem>();

        int count = 0;

        // only every other image id gets a tab
        for(int i = 0; i < images.length; i++)
        {
            if(i %2 == 0)
            {
                // titles is indexed by tab count, not image index: images 0, 2 and 4 take titles
                // 0, 1 and 2. titles therefore needs at least half as many entries as images,
                // rounded up.
                TabBarItem view = new TabBarItem(images[i],titles[count],act);

                tabBarImages.add(view);
                mainLayout.addView(tabBarImages.get(count).mainView);
                count++;

            }
        }

    }

    /**
     * Must run after the constructor has added all tabs; with no tabs the loop does nothing and no
     * division happens.
     */
    public void LayoutTabBar()
    {
        int tabWidth = 0;

        if(BoomPlayNGoActivity.instance.isTablet == true)
        {
            tabWidth = instance.ScreenWidth - videoWidth;
        }
        else
        {
            tabWidth = instance.ScreenWidth;
        }
        for (int i = 0; i < tabBarImages.size(); i++)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each tab receives the same weight, the tab width divided by the tab count, so all
            // tabs take equal shares. Example: a phone with ScreenWidth 1080 and 4 tabs gives each
            // a weight of 270.
            params.weight = (float)Math.floor(tabWidth / tabBarImages.size());
            tabBarImages.get(i).mainView.setLayoutParams(params);

        }
    }

    /**
     * One tab: a caption pinned to the bottom across the full width, with the icon above it,
     * centred.
     */
    public class TabBarItem
    {
        public ImageView image;
        public TextView title;
        public RelativeLayout mainView;
        public TabBarItem(int ImageID, String Title, BoomPlayNGoActivity act)
        {
            image = new ImageView(act);
            title = new TextView(act);
            mainView = new RelativeLayout(act);
            mainView.addView(image);
            mainView.addView(title);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            title.setLayoutParams(params1);
            title.setText(Title);
            title.setTextColor(Color.WHITE);
            // Every tab uses id 150000 for its caption. The ABOVE rule below resolves among
            // siblings inside the tab's own RelativeLayout, so the repeated id does not clash
            // between tabs.
            title.setId(150000);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);



            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.ABOVE, title.getId());
            params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            image.setLayoutParams(params2);
            image.setImageResource(ImageID);

        }
    }
}
