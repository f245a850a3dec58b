/*
 * Activity that shows the activity_boom_bingo layout, gives its MainView the gradient background,
 * and fixes that view's size at 450 by 400 dp.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class FeedbackController extends Activity{
	
	FeedbackController instance;
	RelativeLayout mainLayout;
	EditText inputField;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boom_bingo);
        
        instance = this;
        
        getIntent().getExtras();
        
        // Width and height start as WRAP_CONTENT but are replaced with fixed sizes below, so the
        // wrap values never take effect.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	
		params.width = BoomPlayNGoActivity.DPtoPixels(450);
		params.height = BoomPlayNGoActivity.DPtoPixels(400);
        		
		mainLayout = (RelativeLayout) findViewById(R.id.MainView);
		mainLayout.setBackgroundResource(R.drawable.background_gradient);
		mainLayout.setLayoutParams(params);
	}

}
