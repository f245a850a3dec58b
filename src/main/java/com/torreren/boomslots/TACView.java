/*
 * Activity that shows an HTML string from its starting intent in a JavaScript-enabled WebView on a
 * fixed-size panel, titled from the intent. onCreate picks the panel size, adds the WebView and
 * sizes it with LayoutView. It then loads the HTML and shows a loading dialog that closes when the
 * page finishes.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class TACView extends Activity {


    TACView instance;
    WebView view;
    int height,width;
    RelativeLayout mainLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boom_bingo);

        instance = this;

        Bundle extras = getIntent().getExtras();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tablets get a 450 by 400 dp panel and other devices 320 by 480 dp; height is kept for
        // LayoutView.
        if(BoomPlayNGoActivity.instance.isTablet == true)
        {
            params.width = BoomPlayNGoActivity.DPtoPixels(450);
            params.height = BoomPlayNGoActivity.DPtoPixels(400);
            width = BoomPlayNGoActivity.DPtoPixels(450);
            height = BoomPlayNGoActivity.DPtoPixels(400);
        }
        else
        {
            params.width = BoomPlayNGoActivity.DPtoPixels(320);
            params.height = BoomPlayNGoActivity.DPtoPixels(480);
            width = BoomPlayNGoActivity.DPtoPixels(320);
            height = BoomPlayNGoActivity.DPtoPixels(480);
        }
        mainLayout = (RelativeLayout)findViewById(R.id.MainView);
        mainLayout.setBackgroundResource(R.drawable.background_gradient);
        mainLayout.setLayoutParams(params);


        view = new WebView(instance);
        mainLayout.addView(view);
        view.getSettings().setJavaScriptEnabled(true);
        // Must run after height is set above, since LayoutView copies it into the WebView's
        // params.
        LayoutView();
        // getExtras is used without a check, so the starting intent must carry extras with data
        // and title strings.
        Log.i("NewBoom",extras.getString("data"));
        Log.i("NewBoom",extras.getString("title"));
        setTitle(extras.getString("title"));
        // The data extra is HTML markup, not a URL.
        view.loadData(extras.getString("data"),"text/html","UTF-8");

        // The indeterminate dialog stays up until onPageFinished dismisses it.
        final ProgressDialog loadingDialog = ProgressDialog.show(instance, "", "Loading. Please wait...", true);

        view.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
            }});
    }

    /**
     * Stretches the WebView to all four edges of mainLayout and sets its height to the panel
     * height.
     */
    public void LayoutView()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        params.height = height;
        view.setLayoutParams(params);
    }
}
