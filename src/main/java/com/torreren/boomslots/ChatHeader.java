/*
 * Builds the header bar shown above the chat: a "Chat" label, a room picker button and a
 * chat-options icon inside one RelativeLayout. The constructor creates the views and registers
 * with the ChatController singleton, so room switches and user fetches rewrite the room button's
 * text on the UI thread. LayoutMinigame must run afterwards to give the views their sizes and
 * click handlers. The room button fetches the room list over the socket, stores it in
 * ChatController and shows it as a popup menu whose item ids are array indexes. Picking an item
 * sets chatIndex and asks ChatController to switch to that room.
 */
package com.torreren.boomslots;

import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.ChatController;
import com.torreren.boombingolib.SocketController;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHeader implements PopupMenu.OnMenuItemClickListener {

    public RelativeLayout mainLayout;
    TextView chatLabel;
    TextView minimizeIcon;
    TextView roomChanger;
    ImageView chatOptions;
    /**
     * Holds this header so that the anonymous callbacks, where this refers to the callback, can
     * register it as the popup menu's listener.
     */
    ChatHeader instance;
    /**
     * Index into ChatController.chatRoomsArray of the most recently picked room; every text update
     * reads the display name at this position.
     */
    int chatIndex;

    public ChatHeader(BoomPlayNGoActivity act)
    {

        mainLayout =  new RelativeLayout(act);

        chatLabel = new TextView(act);
        minimizeIcon = new TextView(act);
        roomChanger = new TextView(act);
        chatOptions = new ImageView(act);

        mainLayout.addView(chatLabel);
        mainLayout.addView(roomChanger);
        mainLayout.addView(chatOptions);

        instance = this;
        mainLayout.setId(1010105);
        chatIndex = 0;
        chatLabel.setText("Chat");
        chatLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        chatLabel.setPadding(BoomPlayNGoActivity.DPtoPixels(5), 0, 0, 0);
        chatLabel.setTextColor(Color.WHITE);
        chatLabel.setId(1010101);
        chatLabel.setGravity(Gravity.CENTER_VERTICAL);

        // Both events read chatRoomsArray at chatIndex. A JSONException, such as an index past the
        // end of a newer, shorter array, is printed and the button keeps its old text.
        ChatController.getInstance().setEventListener(new ChatController.OnChatEventListeners() {
            @Override
            public void onRoomSwitch(JSONObject chatData) {
                BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i("ChatHeader", String.format("Chat Rooms array: %s, Room Changer Text: %s", ChatController.getInstance().chatRoomsArray.toString(), String.format("%s (%d)", ChatController.getInstance().chatRoomsArray.getJSONObject(chatIndex).getString("displayName"),ChatController.getInstance().chatRoomsArray.getJSONObject(chatIndex).getInt("population") )));
                            // Example: an entry with displayName "Lobby" and population 12 gives
                            // "Lobby (12)".
                            roomChanger.setText(String.format("%s (%d)", ChatController.getInstance().chatRoomsArray.getJSONObject(chatIndex).getString("displayName"),ChatController.getInstance().chatRoomsArray.getJSONObject(chatIndex).getInt("population") ));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFetchUsers(final JSONObject activeUserData) {
                Log.i("NewBoom", activeUserData.toString());
                BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The count here comes from activeUserData.pops, keyed by the current
                            // room name, not from the stored array. Example: pops {"r1": 5} with
                            // chatRoomName "r1" and displayName "Lobby" shows "Lobby (5)".
                            roomChanger.setText(ChatController.getInstance().chatRoomsArray.getJSONObject(chatIndex).getString("displayName")+ " (" +activeUserData.getJSONObject("pops").getInt(ChatController.getInstance().chatRoomName) + ")");
                        } catch (JSONException e){ e.printStackTrace(); }
                    }
                });
            }
        });
    }

    /**
     * Lays the header out as a 40 dp bar. The room button is 30 dp tall with a 5 dp top margin,
     * which leaves 5 dp below it and centres it vertically.
     */
    public void LayoutMinigame()
    {
        RelativeLayout.LayoutParams params;
        //Layout for the header bar
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.height = BoomPlayNGoActivity.DPtoPixels(40);
        chatLabel.setLayoutParams(params);
        //background
        if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.DogBingo)
            chatLabel.setBackgroundResource(StyleManager.headerColor);
        else
            chatLabel.setBackgroundColor(StyleManager.headerColor);

        //"Rooms" button
        //Layout
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.height = BoomPlayNGoActivity.DPtoPixels(30);
        params.width = BoomPlayNGoActivity.DPtoPixels(100);
        params.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
        params.rightMargin = BoomPlayNGoActivity.DPtoPixels(3);
        //Text and style
        roomChanger.setText("Boom Bingo");
        roomChanger.setLayoutParams(params);
        roomChanger.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        roomChanger.setBackgroundResource(R.drawable.button_bevel);
        roomChanger.setTextColor(Color.WHITE);
        // The id must be set here, before the options icon's LEFT_OF rule below reads it through
        // getId().
        roomChanger.setId(1010102);
        roomChanger.setGravity(Gravity.CENTER);
        roomChanger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Each tap refetches the room list for the current game type and replaces
                    // ChatController.chatRoomsArray before building the menu, so menu ids and
                    // chatIndex refer to this newest array.
                    SocketController.socketIO.emit("chatGetRooms",
                            new JSONObject().put("gameTypeId", GameController.getInstance().GameTypeID), new AckCallback() {
                        @Override
                        public void callback(JSONArray data) throws JSONException {
                            ChatController.getInstance().chatRoomsArray = data.getJSONObject(0).getJSONArray("rooms");

                            BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PopupMenu popup = new PopupMenu(BoomPlayNGoActivity.instance, v);
                                    Menu menu = popup.getMenu();
                                    // Each room becomes a menu item whose id and order equal its
                                    // array index, which onMenuItemClick relies on. When a room's
                                    // display name matches the one at chatIndex, ignoring case,
                                    // the button text is refreshed with the fresh population. If
                                    // chatIndex is out of range, the exception is caught for each
                                    // room after that room's item has already been added.
                                    for(int i=0; i<ChatController.getInstance().chatRoomsArray.length() ;i++){
                                        try {
                                            menu.add(Menu.NONE, i, i, ChatController.getInstance().chatRoomsArray.getJSONObject(i).getString("displayName")+ " (" + ChatController.getInstance().chatRoomsArray.getJSONObject(i).getInt("population")+ ")");
                                            if(ChatController.getInstance().chatRoomsArray.getJSONObject(chatIndex).getString("displayName").equalsIgnoreCase(ChatController.getInstance().chatRoomsArray.getJSONObject(i).getString("displayName")))
                                                roomChanger.setText(ChatController.getInstance().chatRoomsArray.getJSONObject(chatIndex).getString("displayName")+ " (" + ChatController.getInstance().chatRoomsArray.getJSONObject(i).getInt("population")+ ")");
                                        } catch (JSONException e) { e.printStackTrace(); }
                                    }

                                    popup.setOnMenuItemClickListener(instance);
                                    popup.show();
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        //Chat options button
        //Layout
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Sits just left of the room button, with 6 dp between them.
        params.addRule(RelativeLayout.LEFT_OF, roomChanger.getId());
        params.height = BoomPlayNGoActivity.DPtoPixels(30);
        params.width = BoomPlayNGoActivity.DPtoPixels(30);
        params.topMargin = BoomPlayNGoActivity.DPtoPixels(5);
        params.rightMargin = BoomPlayNGoActivity.DPtoPixels(6);
        chatOptions.setLayoutParams(params);
        chatOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The javascript: URL runs BM.toggleChatOptions() in the page loaded in
                        // ChatController's chat web view.
                        ChatController.getInstance().chatWebView.loadUrl("javascript:BM.toggleChatOptions()");
                    }
                });
            }
        });
        chatOptions.setImageResource(R.drawable.chat_options);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Because menu item ids are array indexes, the chosen id becomes chatIndex, and the room's
        // name field, not its display name, is what goes to SwitchRooms. Returning false reports
        // the click as not consumed.
        chatIndex = item.getItemId();
        try {
            ChatController.getInstance().SwitchRooms(ChatController.getInstance().chatRoomsArray.getJSONObject(chatIndex).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
