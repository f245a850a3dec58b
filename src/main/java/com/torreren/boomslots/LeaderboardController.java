/*
 * Activity that displays leaderboards: a drop-down text view lists the boards in
 * BoomPlayNGoActivity.instance.leaderboardData, and a WebView loads a local HTML page that draws
 * the rows. leaderboardIndex is shared state: it chooses the board named in the selector, the
 * board requested by GetLeaderboard, and the check that drops stale replies. GetLeaderboard emits
 * "userGetLeaderboard" with the selected board's "emitObj". Its ack stores the returned array, and
 * UpdateLeaderboard then clears the page and appends rows through javascript: URLs that call BM
 * functions. A fetch starts in onCreate and again each time the page finishes loading.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardController extends Activity implements PopupMenu.OnMenuItemClickListener {

   /**
    * Index into leaderboardData of the selected board; it is also the menu item id chosen in
    * onMenuItemClick.
    */
   int leaderboardIndex;
    /**
     * Refers to this activity so inner classes can use it as a context, as the menu listener, and
     * for runOnUiThread.
     */
    LeaderboardController instance;

    /**
     * These hold dp values (320 or 450), while the layout params get them converted to pixels.
     */
    private int width;
    private int height;

    RelativeLayout mainLayout;

    TextView dropDownSelector;

    WebView leaderboardDisplay;

    /**
     * Latest board from the server; it is assigned only on the UI thread, just before
     * UpdateLeaderboard reads it.
     */
    JSONArray leaderboard;

    ArrayAdapter leaderboardAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boom_bingo);
        instance = this;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Tablets get a wider 450dp panel; the pixel height set here is 400dp in both branches.
        if(BoomPlayNGoActivity.instance.isTablet){
            params.width = BoomPlayNGoActivity.DPtoPixels(450);
            params.height = BoomPlayNGoActivity.DPtoPixels(400);
            width = 450;
            height = 450;
        } else {
            params.width = BoomPlayNGoActivity.DPtoPixels(320);
            params.height = BoomPlayNGoActivity.DPtoPixels(400);
            width = 320;
            height = 400;
        }

        // Must be set before LayoutLeaderboards, which reads it to label the selector.
        leaderboardIndex = 0;

        mainLayout = (RelativeLayout) findViewById(R.id.MainView);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setLayoutParams(params);

        dropDownSelector = new TextView(instance);
        leaderboardDisplay= new WebView(instance);
        mainLayout.addView(leaderboardDisplay);
        leaderboardDisplay.getSettings().setJavaScriptEnabled(true);
        leaderboardDisplay.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        mainLayout.addView(dropDownSelector);
        // Layout loads the page before this fetch, and the page-finished callback set in
        // LayoutLeaderboards fetches again.
        LayoutLeaderboards();
        GetLeaderboard();

    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    public void LayoutLeaderboards(){
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
        lParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
        lParams.height = BoomPlayNGoActivity.DPtoPixels(40);


        dropDownSelector.setLayoutParams(lParams);
        dropDownSelector.setBackgroundResource(R.drawable.button_bevel);
        dropDownSelector.setGravity(Gravity.CENTER);

        dropDownSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(BoomPlayNGoActivity.instance, view);
                Menu menu = popup.getMenu();
                // Each item's id and order equal its index in leaderboardData, so onMenuItemClick
                // can use getItemId directly as leaderboardIndex. An entry that fails to parse is
                // skipped and leaves a gap.
                for(int i = 0; i < BoomPlayNGoActivity.instance.leaderboardData.length(); i++){
                    try {
                        menu.add(Menu.NONE, i, i, BoomPlayNGoActivity.instance.leaderboardData.getJSONObject(i).optString("name",""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                popup.setOnMenuItemClickListener(instance);
                popup.show();

            }
        });
        try {
            // The board name is followed by an HTML entity, which Html.fromHtml renders as the
            // selector's marker.
            dropDownSelector.setText(Html.fromHtml(BoomPlayNGoActivity.instance.leaderboardData.getJSONObject(leaderboardIndex).getString("name")+ " &#x25BC"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id lets the WebView be placed BELOW the selector.
        dropDownSelector.setId(100100);

        RelativeLayout.LayoutParams webLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        webLP.addRule(RelativeLayout.BELOW,dropDownSelector.getId());
            webLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            webLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            webLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            webLP.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);

        leaderboardDisplay.setLayoutParams(webLP);
        // A zero alpha makes the WebView background transparent, so the white layout shows
        // through.
        leaderboardDisplay.setBackgroundColor(Color.parseColor("#00ffffff"));
        leaderboardDisplay.loadUrl("file:///android_asset/leaderboard_display.html");
        leaderboardDisplay.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                // The BM calls in UpdateLeaderboard need the page to be loaded, so the board is
                // fetched again once loading finishes.
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GetLeaderboard();
                    }
                });
            }
        });
        // A WebView keeps one chrome client, so this one replaces the client set in onCreate and
        // logs page console output.
        leaderboardDisplay.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cmsg)
            {
                Log.i("Console", "Console Message");
                Log.i("Console", cmsg.message() + " " + cmsg.lineNumber() +" "+ cmsg.sourceId());
                return true;
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public void UpdateLeaderboard(){
        Log.i("NewBoom", "update leader");
        // Clearing first keeps repeated updates from piling duplicate rows onto the page.
        leaderboardDisplay.loadUrl("javascript:BM.clearLeaderboard()");
        Log.i("NewBoom", String.valueOf(leaderboard.length()));
        // The rank only advances after a row is appended, so an entry skipped by a JSONException
        // does not use up a rank.
        int place = 1;
            for(int i = 0; i < leaderboard.length(); i++) {
                Log.i("NewBoom", String.valueOf(i));
                try {
                    JSONObject player = leaderboard.getJSONObject(i);
                    // Only the first 50 entries are shown
                    if (i == 50) {
                        break;
                    }
                    // getInt and getString throw if a field is missing; the catch below then skips
                    // the entry.
                    int amt = player.getInt("val");
                    String name = player.getString("screenName");
                    String imageURL;
                    // A missing avatar, or one whose value reads as the text "null", falls back to
                    // the bundled profile icon.
                    if (player.optString("avatarUrl", "null").equals("null")) {
                        imageURL = BackendConfigs.CalAssetName+"/images/common/icons/profile_icon.png";
                    } else {
                        imageURL = player.optString("avatarUrl", "");
                    }
                    JSONArray badges = player.getJSONArray("achievements");
                    String badgeUrls = "";
                    String levels = "";
                    // Builds two comma-joined lists that line up by index; for example, badges
                    // with levels 1 and 3 give levels "1,3". A non-object badge adds an empty
                    // level so the positions stay aligned.
                    for (int j = 0; j < badges.length(); j++) {
                        JSONObject badge = badges.optJSONObject(j);
                        String badgeURL;
                        String badgeLevel;
                        if (badge != null) {
                            badgeURL = BackendConfigs.CalAssetName+"/images/common/achievements/default.png";
                            badgeLevel = badge.getString("level");
                        } else {
                            badgeURL = BackendConfigs.CalAssetName+"/images/common/achievements/default.png";
                            badgeLevel = "";
                        }
                        if (j != 0) {
                            badgeUrls += ",";
                            levels += ",";
                        }
                        badgeUrls += badgeURL;
                        levels += badgeLevel;
                    }
                    String clan = "";


                    // The numeric arguments need no escaping; every text argument goes through
                    // escapeJs before it is placed inside the quotes.
                    leaderboardDisplay.loadUrl("javascript:BM.appendLeaderboardWinner('" + String.valueOf(place) +
                            "','" + escapeJs(imageURL) + "','" + String.valueOf(amt) + "','"
                            + escapeJs(name) + "','" + escapeJs(badgeUrls) + "','" + escapeJs(clan) + "','" + escapeJs(levels) + "','" + String.valueOf(player.getInt("userLevel")) + "','" + escapeJs(BackendConfigs.CalAssetName)+"')");
                    place++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }

    public void GetLeaderboard(){
        // The index at send time is captured; for example, switching from board 0 to board 2
        // before board 0's ack arrives makes that reply fail the check below and be dropped.
        final int requested = leaderboardIndex;
        try {
            // Sends the selected board's "emitObj" as the request payload.
            SocketController.socketIO.emit("userGetLeaderboard", BoomPlayNGoActivity.instance.leaderboardData.getJSONObject(leaderboardIndex).getJSONObject("emitObj"), new AckCallback() {
                @Override
                public void callback(JSONArray data) throws JSONException {
                    Log.i("NewBoom", data.toString());
                    // The ack may run off the UI thread, so the field and the WebView are updated
                    // through runOnUiThread, and only while the requested board is still selected.
                    final JSONArray board = data.getJSONObject(0).getJSONObject("resObj").getJSONArray("leaderboard");
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (requested == leaderboardIndex) {
                                leaderboard = board;
                                UpdateLeaderboard();
                            }
                        }
                    });
                }
            });
        } catch (IOException e) {
            // An emit failure, or a board entry without "emitObj", is only logged and the display
            // stays unchanged.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The item id is the leaderboardData index assigned when the menu was built.
        leaderboardIndex = menuItem.getItemId();
        try {
            dropDownSelector.setText(Html.fromHtml(BoomPlayNGoActivity.instance.leaderboardData.getJSONObject(leaderboardIndex).getString("name") + " &#x25BC"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GetLeaderboard();
        // Returning false reports that the click was not consumed.
        return false;
    }
}
