/*
 * Builds the tablet layout of the main play screen on top of BoomPlayNGoView. The constructor
 * sizes the game view, account bar, notification panel and friend bar for the current orientation,
 * then wires the account bar's icons. Most icons start another activity with a Bundle of extras,
 * and the store, menu and social paths set instance.storeOpened before starting it. The coin icon
 * chains two socket requests, inventory counts and then outstanding game counts, and shows the
 * first minigame either list reports as available in popUpMinigame. onOrientationChange reruns the
 * layout methods against the activity's current screen size.
 */
package com.torreren.boomslots;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingolib.SocketController;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoomPlayNGoView_Tablet extends BoomPlayNGoView {
    /**
     * Captured once at construction from the activity's screen width; it is not recomputed when
     * onOrientationChange runs.
     */
    int gameWidth = instance.ScreenWidth;

    /**
     * Opens the tablet store with param1 = 1 and sets instance.storeOpened before starting the
     * activity; storeClicked below builds the same intent.
     */
    View.OnClickListener storeClicked2=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();

            bundle.putInt("param1", 1);

            Intent myIntent = new Intent(instance, BoomStore_Tablet.class);


            myIntent.putExtras(bundle);

            instance.storeOpened = true;
            instance.startActivity(myIntent);
        }

    };


    View.OnClickListener storeClicked=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();

            bundle.putInt("param1", 1);

            Intent myIntent = new Intent(instance, BoomStore_Tablet.class);

            myIntent.putExtras(bundle);

            instance.storeOpened = true;
            instance.startActivity(myIntent);
        }

    };

    /**
     * Same pattern as the store listeners, but the target is MenuController.
     */
    View.OnClickListener menuClicked=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();

            bundle.putInt("param1", 1);

            Intent myIntent = new Intent(instance, MenuController.class);

            myIntent.putExtras(bundle);

            instance.storeOpened = true;
            instance.startActivity(myIntent);
        }

    };

    /**
     * Opens SocialController with roomToOpenTo set to 0 instead of param1, and still marks
     * storeOpened.
     */
    View.OnClickListener socialClicked=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();

            bundle.putInt("roomToOpenTo", 0);

            Intent myIntent = new Intent(instance, SocialController.class);

            myIntent.putExtras(bundle);

            instance.storeOpened = true;
            instance.startActivity(myIntent);
        }

    };

     boolean minigameMaximized ;

    /**
     * Layout runs before any listener is attached, and LayoutMainGame comes first, so in landscape
     * the game view is sized and may start loading before the account bar is placed.
     */
    public BoomPlayNGoView_Tablet(BoomPlayNGoActivity context) {
        super(context);

        LayoutMainGame();
        LayoutAccountBar();

        LayoutNotification();
        LayoutFriendBar();

        LayoutAccountBar();



        minigameMaximized = false;

        // The level icon, profile picture and username all open the profile screen with an empty
        // param2; unlike the store and menu paths they leave storeOpened untouched.
        accountBar.levelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();

                bundle.putInt("param1", 1);
                bundle.putString("param2", "");

                Intent myIntent = new Intent(instance, ProfileViewController.class);


                myIntent.putExtras(bundle);

                instance.startActivity(myIntent);
            }
        });

        accountBar.profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Bundle bundle = new Bundle();

                bundle.putInt("param1", 1);
                bundle.putString("param2", "");

                Intent myIntent = new Intent(instance, ProfileViewController.class);

                myIntent.putExtras(bundle);

                instance.startActivity(myIntent);
            }
        });

        accountBar.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();

                bundle.putInt("param1", 1);
                bundle.putString("param2", "");

                Intent myIntent = new Intent(instance, ProfileViewController.class);

                myIntent.putExtras(bundle);

                instance.startActivity(myIntent);
            }
        });

        // The balance icon and balance text differ from the profile listeners above only in
        // passing param2 = "balancehistory".
        accountBar.balanceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                bundle.putInt("param1", 1);
                bundle.putString("param2", "balancehistory");

                Intent myIntent = new Intent(instance, ProfileViewController.class);

                myIntent.putExtras(bundle);

                instance.startActivity(myIntent);
            }
        });

        accountBar.balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();

                bundle.putInt("param1", 1);
                bundle.putString("param2", "balancehistory");

                Intent myIntent = new Intent(instance, ProfileViewController.class);

                myIntent.putExtras(bundle);

                instance.startActivity(myIntent);
            }
        });



        accountBar.cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();

                bundle.putInt("param1", 1);

                Intent myIntent = null;

                // The cart is the one listener here that checks isTablet, choosing BoomStore_Phone
                // when the activity is not on a tablet.
                if (BoomPlayNGoActivity.instance.isTablet)
                    myIntent = new Intent(instance, BoomStore_Tablet.class);
                else
                    myIntent = new Intent(instance, BoomStore_Phone.class);




                myIntent.putExtras(bundle);

                instance.storeOpened = true;
                instance.startActivity(myIntent);
            }
        });

        accountBar.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();

                bundle.putInt("param1", 1);

                Intent myIntent = new Intent(instance, MenuController.class);

                myIntent.putExtras(bundle);

                instance.storeOpened = true;
                instance.startActivity(myIntent);
            }
        });

        // Opens the notification panel that LayoutNotification positions.
        accountBar.mailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                notifController.Open();

            }
        });

        accountBar.channelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a game has loaded. After that, each tap swaps which of the
                // program guide and the game view is visible, and keeps programGuide.visible in
                // step with the guide.
                if (mainGameView.gameLoaded) {
                    if (programGuide.visible) {
                        programGuide.visible = false;

                        programGuide.mainView.setVisibility(View.INVISIBLE);
                        mainGameView.mainView.setVisibility(View.VISIBLE);
                    } else {
                        programGuide.visible = true;

                        programGuide.mainView.setVisibility(View.VISIBLE);

                        // The featured scroll timer is switched on only when the guide is being
                        // shown.
                        programGuide.featuredScroll.timerRunning = true;

                        mainGameView.mainView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Chains two socket requests: the first asks for counts of the five listed item ids, and
        // its ack sends the second, which asks for outstanding game counts for five game type ids.
        // Showing the popup through runOnUiThread keeps the view change on the UI thread, whatever
        // thread the ack runs on.
        accountBar.coinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SocketController.socketIO.emit("userGetInventoryItemCounts", new JSONObject()
                            .put("itemIds", new JSONArray()
                                    .put(18)
                                    .put(14)
                                    .put(15)
                                    .put(16)
                                    .put(17)), new AckCallback() {
                        @Override
                        public void callback(JSONArray inventoryCountResObj) throws JSONException {

                            try {
                                // The counts come from data in the first ack element and are kept
                                // for the inner callback, which reads them by the same position as
                                // the outstanding counts.
                                JSONArray tokenCount = inventoryCountResObj.getJSONObject(0).getJSONObject("data").getJSONArray("counts");

                                SocketController.socketIO.emit("gameClientEvent", new JSONObject().put("gameTypeId", 10900)
                                        .put("event", "getOutstandingGameCounts")
                                        .put("eventObj", new JSONObject().put("gameTypeIds", new JSONArray()
                                                .put(10950)
                                                .put(10900)
                                                .put(10901)
                                                .put(10902)
                                                .put(10903))), new AckCallback() {
                                    @Override
                                    public void callback(JSONArray outstandingGameCountResObj) throws JSONException {
                                        JSONArray outstandingCountArray = outstandingGameCountResObj.getJSONObject(0).getJSONObject("gameInfo").getJSONArray("counts");
                                        // Used when no position has a positive count; spinsLeft is
                                        // then left unchanged.
                                        String minigameToShow = "/minigames/daily_slots/index.html?bridge=android&gameTypeId=10900";
                                        // Scans positions 0 to 4 and stops at the first one where
                                        // either the item count or the outstanding count is
                                        // positive. That position selects the URL, and spinsLeft
                                        // takes that position's item count. Example: item counts
                                        // [0, 2, 0, 0, 0] and outstanding [0, 0, 1, 0, 0] stop at
                                        // i = 1, so spinsLeft = 2 and the gameTypeId=10900 URL is
                                        // shown. Both arrays need at least five entries, or getInt
                                        // throws JSONException.
                                        for(int i = 0; i < 5; i++){
                                            int inventoryItemCount = tokenCount.getInt(i);
                                            int outstandingCount = outstandingCountArray.getInt(i);
                                            if(inventoryItemCount > 0 || outstandingCount > 0){
                                                spinsLeft = inventoryItemCount;
                                                switch(i){
                                                    case 0:
                                                        minigameToShow = "/minigames/dollar_slots/index.html?bridge=android&gameTypeId=10950";
                                                        break;
                                                    case 1:
                                                        minigameToShow = "/minigames/daily_slots/index.html?bridge=android&gameTypeId=10900";
                                                        break;
                                                    case 2:
                                                        minigameToShow = "/minigames/daily_slots/index.html?bridge=android&gameTypeId=10901";
                                                        break;
                                                    case 3:
                                                        minigameToShow = "/minigames/daily_slots/index.html?bridge=android&gameTypeId=10902";
                                                        break;
                                                    case 4:
                                                        minigameToShow = "/minigames/daily_slots/index.html?bridge=android&gameTypeId=10903";
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            }
                                        }
                                        // The anonymous Runnable can only capture an effectively
                                        // final local, and minigameToShow is reassigned in the
                                        // loop, so its final value is copied here.
                                        String showThisMInigame = minigameToShow;
                                        instance.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                popUpMinigame.ShowMinigame(showThisMInigame);
                                            }
                                        });
                                    }
                                });
                            } catch (IOException e) {
                                // Only an IOException from the second emit is caught here; a
                                // JSONException leaves through the callback's throws clause.
                                Log.w("minigame", "somethign went wrong on game open");
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    // Catches failures in building or sending the first request; no minigame is
                    // shown in that case.
                    e.printStackTrace();
                }
            }
        });


        // Added after everything else, so by default it draws above the children added earlier to
        // MainView.
        MainView.addView(popUpMinigame.mainLayout);
    }






    /**
     * Places the notification panel as a 350 by 400 dp box pinned to the top-left corner. The only
     * difference between orientations is the left margin: 300 dp in landscape and 100 dp in
     * portrait. The explicit width and height override the WRAP_CONTENT given to the constructor.
     */
    public void LayoutNotification(){

        RelativeLayout.LayoutParams params;

        if (instance.landscape) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.height = BoomPlayNGoActivity.DPtoPixels(400);
            params.width = BoomPlayNGoActivity.DPtoPixels(350);
            params.leftMargin = BoomPlayNGoActivity.DPtoPixels(300);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        }
        else
        {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.height = BoomPlayNGoActivity.DPtoPixels(400);
            params.width = BoomPlayNGoActivity.DPtoPixels(350);
            params.leftMargin = BoomPlayNGoActivity.DPtoPixels(100);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        notifController.outsideLayout.setLayoutParams(params);
    }

    /**
     * In landscape the bar gets a 55 dp height and the full screen width, and is raised above its
     * siblings. In portrait it is 70 dp tall, keeps a WRAP_CONTENT width, and its z-order is not
     * changed. The landscape 55 dp must match the height LayoutMainGame subtracts, or the game
     * view overlaps the bar or leaves a gap under it.
     */
    public void LayoutAccountBar()
    {
        RelativeLayout.LayoutParams params;
        if(instance.landscape) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.height = BoomPlayNGoActivity.DPtoPixels(55);
            params.width = instance.ScreenWidth;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            accountBar.Width = instance.ScreenWidth;
            accountBar.mainView.setLayoutParams(params);
            accountBar.mainView.setId(30000);
            accountBar.mainView.bringToFront();

            accountBar.LayoutLandscape();
        }
        else
        {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.height =  BoomPlayNGoActivity.DPtoPixels(70);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            accountBar.Width = instance.ScreenWidth;

            accountBar.mainView.setLayoutParams(params);
            accountBar.mainView.setId(30000);

            accountBar.LayoutPortrait();
        }
    }

    /**
     * Does nothing in portrait. In landscape it fills the space under the 55 dp account bar.
     */
    public void LayoutMainGame()
    {
        RelativeLayout.LayoutParams params;
        if(instance.landscape) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Example: with ScreenHeight at 1200 px and 55 dp converting to 110 px, the view is
            // 1090 px tall, and because it is aligned to the bottom it starts exactly where the
            // account bar ends.
            params.height = instance.ScreenHeight - BoomPlayNGoActivity.DPtoPixels(55);
            params.width = instance.ScreenWidth;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            mainGameView.Width = instance.ScreenWidth;
            mainGameView.Height = instance.ScreenHeight - BoomPlayNGoActivity.DPtoPixels(55);
            mainGameView.mainView.setLayoutParams(params);
            mainGameView.mainView.setId(31000);


            mainGameView.LayoutLandscape();

            String gameId = BoomPlayNGoActivity.instance.gameIdFromExtra;
            String baseUrl = BoomPlayNGoActivity.instance.baseUrlFromExtra;

            // The game view is hidden only when both extras are empty; if either one is present
            // the game loads. For example, baseUrl "page?x=1" with gameId "7" loads
            // "page?x=1&gid=7", so the appended "&" expects baseUrl to already carry a query
            // string.
            if(baseUrl.equals("") && gameId.equals("")) {
                mainGameView.mainView.setVisibility(View.INVISIBLE);
            }
            else {
                mainGameView.LoadGame(baseUrl + "&gid=" + gameId);

                // Loading a game hides the program guide so the game view is what shows; the
                // channel icon can swap them back later.
                programGuide.visible = false;
                programGuide.mainView.setVisibility(View.INVISIBLE);

            }
        }
    }


    /**
     * Fixes the friend bar at 50 dp wide with its height taken from its content, then has it lay
     * out its entries.
     */
    public void LayoutFriendBar()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.width = BoomPlayNGoActivity.DPtoPixels(50);

        friendBar.mainLayout.setLayoutParams(params);

        friendBar.LayoutFriends();

    }


    /**
     * Re-lays out only the account bar; the game view and the notification panel keep their
     * current params.
     */
    public void RefreshView()
    {
        LayoutAccountBar();
    }

    @Override
    public void onOrientationChange() {
        super.onOrientationChange();
        LayoutMainGame();
        LayoutAccountBar();

        // open is inverted before the tab's click handler is invoked in code, so that handler
        // starts from the opposite of the panel's current state.
        notifController.open=!notifController.open;
        notifController.pulldownTab.callOnClick();

        // The minigame popup is given the new screen size directly.
        popUpMinigame.RefreshView(instance.ScreenWidth, instance.ScreenHeight);

    }

    /**
     * Moves currentView to index 0 of its parent, the bottom of the default drawing order, by
     * sending the first child to the end once for each view ahead of it. Example: children [A, B,
     * C, D] with C at index 2 take two moves, [B, C, D, A] and then [C, D, A, B]. currentView must
     * already have a ViewGroup parent.
     */
    private void SendToBack(View currentView)
    {
        ViewGroup vg = ((ViewGroup) currentView.getParent());
        int index = vg.indexOfChild(currentView);
        for(int i = 0; i < index; i++)
            vg.bringChildToFront(vg.getChildAt(0));
    }
}
