/*
 * Activity that loads a URL from its starting intent into a JavaScript-enabled WebView on a
 * fixed-size panel, titled from the intent, with sideways scrolling suppressed. onCreate sizes the
 * panel by device type, adds the WebView and installs a touch listener that holds each gesture at
 * its starting x position. It then sizes the view with LayoutView, starts the load and shows a
 * loading dialog that the page-finished callback dismisses.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;

public class WebViewinfoView extends Activity {


    WebViewinfoView instance;
    WebView view;
    private int height,width;
    RelativeLayout mainLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boom_bingo);

        instance = this;

        Bundle extras = getIntent().getExtras();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tablets get a 450 by 400 dp panel and other devices 320 by 480 dp.
        if(BoomPlayNGoActivity.instance.isTablet == true)
        {
            params.width = BoomPlayNGoActivity.DPtoPixels(450);
            params.height = BoomPlayNGoActivity.DPtoPixels(400);
            width = BoomPlayNGoActivity.DPtoPixels(450);
            height = BoomPlayNGoActivity.DPtoPixels(450);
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
        view.setHorizontalScrollBarEnabled(false);
        // pin touches to the initial x position so the page cannot scroll sideways
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN records where the finger landed in m_downX. Later move, up and
                // cancel events have their x rewritten to that value, so only vertical movement
                // reaches the WebView.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        m_downX = event.getX();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        event.setLocation(m_downX, event.getY());
                        break;
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles taps using the adjusted coordinates.
                return false;
            }
        });
        LayoutView();

        // getExtras is used without a check, so the starting intent must carry title and url
        // extras.
        setTitle(extras.getString("title"));
        view.loadUrl(extras.getString("url"));

        // Shown after loadUrl has started; the indeterminate dialog stays up until onPageFinished
        // dismisses it.
        final ProgressDialog loadingDialog = ProgressDialog.show(instance, "", "Loading. Please wait...", true);

        view.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Bundle bundle = new Bundle();
                bundle.putString("url",((BackendConfigs.CalHostname + "/snippets/stylewrapper.html?snippet=about.html")));
                bundle.putString("url",((BackendConfigs.CalHostname + "/snippets/stylewrapper.html?snippet=faq-ios.html")));
                bundle.putString("url",((BackendConfigs.CalHostname + "/snippets/stylewrapper.html?snippet=howto-ios.html")));
                loadingDialog.dismiss();
            }});
    }

    /**
     * Shared between touch events: written on each ACTION_DOWN and read by every later event of
     * that gesture.
     */
    float m_downX = 0;

    /**
     * Stretches the WebView to all four edges of mainLayout with a fixed 450dp height, whatever
     * the device type.
     */
    public void LayoutView()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        params.height = BoomPlayNGoActivity.DPtoPixels(450);
        view.setLayoutParams(params);
    }
}
