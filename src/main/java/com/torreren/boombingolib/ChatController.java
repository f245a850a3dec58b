/*
 * Runs the in-app chat as a shared object that owns a WebView showing a bundled chat page and an
 * EditText for input, and talks to the socket server through SocketController.socketIO. Callers
 * set an Activity, call SetUpChatController to build the views, then call ConnectToChat, which
 * connects, loads the room list and joins chatRoomName through SwitchRooms. Joining starts a timer
 * that polls room population for the listener. Outgoing text goes through SendMessage, which turns
 * slash commands into private messages. Incoming messages reach DisplayMessage, which keeps the
 * last 100, tracks who to reply to and renders them by calling JavaScript functions on the page.
 */
package com.torreren.boombingolib;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state lives on the instance from getInstance, though the public constructor also allows
 * other instances.
 */
public class ChatController{
	/**
	 * Callbacks for room population results and room switch acknowledgements; each receives the
	 * first object of the server's ack array.
	 */
	public interface OnChatEventListeners{
		public void onFetchUsers(JSONObject rooms);
		public void onRoomSwitch(JSONObject room);
	}
	
	OnChatEventListeners mListener;
    /**
     * Screen name from the latest displayed direct message sent by someone other than UserName; /r
     * and /reply send to it.
     */
    String replyScreenName;
	Activity context;
	public WebView chatWebView;
	public String UserName;
	public JSONArray chatRoomsArray;
	public EditText chatEntryField;
	public ArrayList<JSONObject> chatHistory;
	public boolean roomPopulationFetchTimerSet;
	private Timer roomPopulationFetchTimer = null;
    /**
     * Name of the room currently joined or about to be joined; SwitchRooms changes it only after
     * the server acknowledges chatJoinRoom.
     */
    public String chatRoomName = BackendConfigs.ChatRoom;
	
	/**
	 * Lazily creates the shared instance; synchronized so two threads cannot each create one.
	 */
	public static synchronized ChatController getInstance(){
		if(instance == null){
			instance = new ChatController();
		}
		return instance;
	} 
    //Chat variables
    public boolean connectedToChat = false;
	static ChatController instance;
    

	
	public ChatController(){
		roomPopulationFetchTimerSet = false;
	}
	
	public void setEventListener(OnChatEventListeners list){
		mListener = list;
	}

    OnJSAction jsListener;
    public interface OnJSAction{
        public void onJSAction(String action);
    }
    public void setJSEventListener(OnJSAction list){
        jsListener = list;
    }

	
	/**
	 * Cancels any population timer started under the previous activity and clears the flag, so the
	 * next successful room join schedules a new one.
	 */
	public void SetActivity(Activity act){
		roomPopulationFetchTimerSet = false;
        if(roomPopulationFetchTimer != null) {
            roomPopulationFetchTimer.cancel();
            roomPopulationFetchTimer = null;
        }
		context = act;
	}
	
	/**
	 * Needs SetUpChatController to have run, since it uses the entry field and WebView created
	 * there; the name is escaped with jsString before it goes into the script.
	 */
	public void SetUser(String screenName){
		UserName = screenName;
		chatEntryField.setHint(UserName);
        chatWebView.loadUrl("javascript:BM.setUserName('" + jsString(screenName) + "')");
	}
	
	/**
	 * Needs SetActivity first because the views are built with context. The page load is posted to
	 * the UI thread, and once it finishes, onPageFinished runs the page's initPage.
	 */
	public void SetUpChatController(){

        chatHistory = new ArrayList<JSONObject>();

        chatWebView = new WebView(context);
        chatEntryField = new EditText(context);

        chatEntryField.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        chatEntryField.setImeOptions(EditorInfo.IME_ACTION_SEND);

        chatWebView.setId(5001);
        chatEntryField.setId(5002);

        chatWebView.getSettings().setJavaScriptEnabled(true);

        chatRoomName = BackendConfigs.ChatRoom;

        chatWebView.getSettings().setDatabaseEnabled(true);
        // Exposes ChatInterface to the page's scripts as the global ChatBridge, so the page can
        // call back into chatTapped.
        chatWebView.addJavascriptInterface(new ChatInterface(), "ChatBridge");

        chatWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                chatWebView.loadUrl("javascript:initPage()");
            }
        });

        chatWebView.setWebChromeClient(new WebChromeClient(){
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.i("ChatController", String.format("Console Message: %s, Line Number: %d, SourceId: %s",
                        cm.message(), cm.lineNumber(), cm.sourceId()));
                // Returning true marks the console message as handled, so only this log line
                // records it.
                return true;
            }
        });

        context.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                chatWebView.loadUrl("file:///android_asset/chat_display.html");
            }
        });


    }

    public class ChatInterface{

        public void returnHTML(){

        }

        @JavascriptInterface
        public void chatTapped(String sName){
            Log.i("NewBoom", "in java 1");

            Log.i("NewBoom", "in java");
            jsListener.onJSAction(sName);
        }
    }
 
	
	/**
	 * When already connected, this only refreshes chatRoomsArray. Otherwise the calls chain
	 * through acks: chatConnect, then chatGetRooms for BackendConfigs.GameTypeID, then SwitchRooms
	 * to the current chatRoomName, which leaves and rejoins that same room and starts population
	 * polling.
	 */
	public void ConnectToChat(){
		
		try {
			if(connectedToChat){
				getChatRooms(BackendConfigs.GameTypeID);
			}else{ 
				SocketController.socketIO.emit("chatConnect",null, new AckCallback(){
					@Override
					public void callback(JSONArray data) throws JSONException {
						try {
							SocketController.socketIO.emit("chatGetRooms", new JSONObject().put("gameTypeId", BackendConfigs.GameTypeID), 
									new AckCallback(){			
										@Override
										public void callback(JSONArray data) throws JSONException {
											// The flag is set only after the room list arrives, so
											// if chatGetRooms fails, later calls still take the
											// full connect path.
											connectedToChat = true;
											chatRoomsArray = data.getJSONObject(0).getJSONArray("rooms");
											SwitchRooms(chatRoomName);
										}
								
									});
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Fetches the room list for the given game type and stores the rooms array from the first ack
	 * object; it does not join a room.
	 */
	public void getChatRooms(int gameTypeId){
		try{		
			SocketController.socketIO.emit("chatGetRooms", new JSONObject().put("gameTypeId", gameTypeId), new AckCallback(){			
				@Override
				public void callback(JSONArray data) throws JSONException {
                        Log.d("ChatController",
                                String.format("chatGetRooms chatGetRooms response: %s", data.getJSONObject(0).toString(2)));

                        // Writes into the instance from getInstance, which is this object whenever
                        // the shared instance is the one in use.
                        ChatController.getInstance().chatRoomsArray = data.getJSONObject(0).getJSONArray("rooms");

				}		
			});
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Called by the population timer; asks only for the current room's population and hands the
	 * first ack object to mListener, if one is set.
	 */
	public void fetchActiveUsers(){
		try {
			SocketController.socketIO.emit("chatGetRoomPops", new JSONObject().put("rooms",new JSONArray().put(chatRoomName)), new AckCallback(){
				@Override
				public void callback(JSONArray data) throws JSONException {
					if(mListener != null)mListener.onFetchUsers(data.getJSONObject(0));
				}		
			});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	
	/**
	 * The order is fixed: clear the page on the UI thread, emit chatLeaveRoom for the old name,
	 * and only after that ack clear chatHistory and emit chatJoinRoom. chatRoomName changes only
	 * after the join ack, so if either ack never arrives the old name stays.
	 */
	public void SwitchRooms(final String newChatRoom){
		try {
            context.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    chatWebView.loadUrl("javascript:BM.clearChat()");
                }
            });
			Log.d("ChatController",String.format("Switching from chat room [%s] to [%s]",chatRoomName, newChatRoom));
				SocketController.socketIO.emit("chatLeaveRoom", new JSONObject().put("room", chatRoomName), new AckCallback(){				
				@Override
				public void callback(JSONArray data) throws JSONException {
                    try {
                        Log.d("ChatController",
                                String.format("chatLeaveRoom Response: %s", data.toString(2)));
                        chatHistory.clear();
                        SocketController.socketIO.emit("chatJoinRoom", new JSONObject().put("room", newChatRoom), new AckCallback() {

                            @Override
                            public void callback(JSONArray data) throws JSONException {
                            	chatRoomName = newChatRoom;
                            	if(mListener != null)mListener.onRoomSwitch(data.getJSONObject(0));
                                // The timer is created once per activity: the first fetch comes
                                // after 100 ms, then one every 30000 ms. Later switches reuse it,
                                // and because fetchActiveUsers reads chatRoomName on each run, it
                                // polls the new room.
                                if(!roomPopulationFetchTimerSet){
                                	if(roomPopulationFetchTimer != null){
                                		roomPopulationFetchTimer.cancel();
                                		roomPopulationFetchTimer = null;
                                	}
                                	roomPopulationFetchTimer = new Timer();
                                	roomPopulationFetchTimer.scheduleAtFixedRate(new TimerTask(){
                                		@Override
                                		public void run() {
                                			fetchActiveUsers();
                                		}
                                	}, 100, 30000);
                                }
                                roomPopulationFetchTimerSet = true;
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Slash commands are parsed by the regex below, and any other text goes to the current room as
	 * a group message. For example, "/tell bob hi there" gives group 1 "tell", group 3 "bob hi
	 * there" and group 4 "bob".
	 */
	public void SendMessage(String Message){
		Message.split("/^/([w]+)([s]+(([S]+)?(.*)))?$/");
		 Pattern p = Pattern.compile("^/([\\w]+)([\\s]+(([\\S]+)?(.*)))?$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		 Matcher m = p.matcher(Message);
         JSONObject msg = new JSONObject();

		 if(m.find()){
			
			// For tell, the name in group 4 is the recipient and the rest of group 3 is the text.
			// Tracing "/tell bob hi there": splitting gives [bob, hi, there], the first piece is
			// blanked and the pieces are joined with a space after each, so msg is " hi there "
			// sent to "bob". "/tell bob" splits into one piece and gets the missing-message
			// dialog.
			if(m.group(1).equalsIgnoreCase("t") || m.group(1).equalsIgnoreCase("tell") || m.group(1).equalsIgnoreCase("whisper")
					|| m.group(1).equalsIgnoreCase("w")){
				// Group 4 is null for "/tell" or "/tell " with no name, which leads to the
				// username dialog.
				if(m.group(4)!= null){
                    Log.i("ADMOB",m.group(4));
					Log.i("ADMOB",m.groupCount()+"");
					String[] splitString = m.group(3).split(" ");
					if(splitString.length <= 1)
					{
					    // These dialogs are shown directly without runOnUiThread, unlike those in
					    // BanUser, so SendMessage has to run on a thread that may show dialogs,
					    // normally the UI thread.
					    AlertDialog alert = new AlertDialog.Builder(context).setPositiveButton("Ok", null).create();
						alert.setTitle("Error");
                        alert.setMessage("You must add a message for a tell");
                        alert.setCancelable(true);
                        alert.show();
                        Log.i("ADMOB","MEssage1");
                        Log.i("ADMOB","failed no message");
                        return;
		
					}else{
					try {
						msg.put("type", "user");
						msg.put("to", m.group(4));
                        splitString[0] = "";
                        String message = "";
                        for(String s : splitString){
                            message += s+" ";
                        }

						msg.put("msg", message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
					
				
				}else{

                        AlertDialog alert = new AlertDialog.Builder(context).setPositiveButton("Ok", null).create();
                        alert.setTitle("Error");
                        alert.setMessage("You must add a username to tell to");
                        alert.setCancelable(true);
                        alert.show();
                        Log.i("ADMOB","failed no username");
                        return;
				}
			}else if(m.group(1).equalsIgnoreCase("r") || m.group(1).equalsIgnoreCase("reply")){
				// replyScreenName is set by DisplayMessage, so until a direct message from someone
				// else has been displayed, /r shows the no-user dialog. For "/r thanks a lot", the
				// whole of group 3, "thanks a lot", becomes the message.
				if(replyScreenName != null && !replyScreenName.equalsIgnoreCase("")){	
					if(m.group(4)!= null){
						try {
							msg.put("type", "user");
							msg.put("to", replyScreenName);
							msg.put("msg", m.group(3));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{

                            AlertDialog alert = new AlertDialog.Builder(context).setPositiveButton("Ok", null).create();
                            alert.setTitle("Error");
                            alert.setMessage("Reply needs a message");
                            alert.setCancelable(true);
                            alert.show();
                            Log.i("ADMOB","failed no meessag");
                            return;

					}
				}else{

                        AlertDialog alert = new AlertDialog.Builder(context).setPositiveButton("Ok", null).create();
                        alert.setTitle("Error");
                        alert.setMessage("No user to reply to");
                        alert.setCancelable(true);
                        alert.show();
                        Log.i("ADMOB","failed no user to reply to");
                        return;

				}
			}else if(m.group(1).equalsIgnoreCase("b") || m.group(1).equalsIgnoreCase("ban")){
				if(m.group(4) != null){
					Log.i("ADMOB",m.group(4));
					return;
				}else{

                        AlertDialog alert = new AlertDialog.Builder(context).setPositiveButton("Ok", null).create();
                        alert.setTitle("Error");
                        alert.setMessage("You must provide a user to ban");
                        alert.setCancelable(true);
                        alert.show();
                        Log.i("ADMOB","failed no user to ban");
                        return;

				}
			}	
		 }else{
            // Text without a leading slash and word, such as "hello" or "/ hi", is sent unchanged
            // as a group message to chatRoomName.
            try {
                msg.put("type", "group");
                msg.put("to", chatRoomName);
                msg.put("msg", Message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
         }

        SocketController.getInstance().SendChatMessage(msg);

		 
	}


	/**
	 * Asks the server to ban a screen name. The ack's status, compared without case, picks the
	 * success or failure dialog, and both are posted with runOnUiThread.
	 */
	public void BanUser(String username){
		try {
			SocketController.socketIO.emit("chatBanUser", new JSONObject().put("screenName",username), new AckCallback(){

				@Override
				public void callback(JSONArray data) throws JSONException {
					 if(data.getJSONObject(0).getString("status").equalsIgnoreCase("success")){
						 
						 context.runOnUiThread(new Runnable(){					
							@Override
							public void run() {
								 AlertDialog alert = new AlertDialog.Builder(context).setPositiveButton("Ok", null).create();
								 alert.setTitle("Success");
		                         alert.setMessage("You have smited this user with thors banhammer");
		                         alert.setCancelable(true);
		                         alert.show();							
							}
						});
					 }else{
						 
						 context.runOnUiThread(new Runnable(){					
							@Override
							public void run() {
								 AlertDialog alert = new AlertDialog.Builder(context).setPositiveButton("Ok", null).create();
								 alert.setTitle("Failure");
		                         alert.setMessage("You lack the neccessary skill young padiwan");
		                         alert.setCancelable(true);
		                         alert.show();							
							}
						});
					 }
				}
				
			});
		} catch (IOException e) {
            e.printStackTrace();
		} catch (JSONException e) {
            e.printStackTrace();
		}
	}
	

	/** The value (null as "null", as before) as the inside of a single-quoted JavaScript string in a javascript: address, which is percent-decoded before it runs. */
	static String jsString(String value) {
		// For example, it's becomes it\'s and 50% becomes 50%25, so the decoded script sees the
		// original characters.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
	}

	/**
	 * Records, classifies and renders one received message. It needs chatHistory, so
	 * SetUpChatController must have run. name, avatarUrl, clientType and the to and type fields of
	 * data are escaped before use.
	 */
	public void DisplayMessage(final String name, String Message, final String avatarUrl, String timeStamp, final String clientType, final JSONObject data, String type){
        // Keeps at most 100 entries: at 100, the oldest is dropped before the new one is added, so
        // the size stays 100.
        if(chatHistory.size()<100){
            chatHistory.add(data);
        }else{
            chatHistory.remove(0);
            chatHistory.add(data);
        }


        // backslashes are escaped so the message cannot end the JavaScript string literal
        final String escapedMessage = jsString(Message.replace("'", "&#39;"));
        //set the reply username if it exists and the name is not equal to the current user
        if(data.optString("type").equalsIgnoreCase("user") && !data.optString("from").equalsIgnoreCase(UserName)){
            replyScreenName = data.optString("from");
        }

        final Date date = new Date();
        // timeStamp is read as milliseconds since the epoch, and when it is null the current time
        // is used; Long.valueOf throws NumberFormatException on non-numeric text.
        if(timeStamp!=null){
            date.setTime(Long.valueOf(timeStamp));
        }

        String chatMessageClasses = "chatmessage";


        List<String> groups = new ArrayList<String>();


        try {
            // groups is read as text and stripped of brackets and quotes, so
            // ["ADMINS","GOLD_SUBSCRIBER"] becomes the list ADMINS, GOLD_SUBSCRIBER. A missing key
            // is caught and leaves the list empty, and an empty array yields one empty string that
            // matches no group.
            String groupsString = data.getString("groups");
            groupsString = groupsString.replace("[", "");
            groupsString = groupsString.replace("]", "");
            groupsString = groupsString.replace("\"", "");

            String[] g = groupsString.split(",");
            for (int i = 0; i < g.length; i++){
                groups.add(g[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String extraUrlString = "";

        // Classes build on each other: a friend who is a gold subscriber gets "chatmessage goldsub
        // friendmessage". Only a volunteer chat moderator gets an icon address in extraUrlString,
        // and broadcasts skip all group and friend classes.
        if(!type.equals("broadcast")){
            for (String group : groups){
                if (group.equals("ADMINS")){
                    chatMessageClasses += " adminmessage";
                } else if (group.equals("VOLUNTEER_CHAT_MODERATOR")){
                    chatMessageClasses += " vcmmessage";
                    extraUrlString = BackendConfigs.CalAssetName + "/images/common/icons/chat-vcm.png";
                }else if (group.equals("GOLD_SUBSCRIBER")){
                    chatMessageClasses += " goldsub";
                } else if (group.equals("SILVER_SUBSCRIBER")){
                    chatMessageClasses += " silversub";
                }
            }

            // Admins get no relationship class; for everyone else, the friend check from
            // FriendController takes precedence over the own-message check.
            if (!groups.contains("ADMINS")){
                if(FriendController.getInstance().IsFriend(data.optString("userId")) == true){
                    chatMessageClasses += " friendmessage";
                } else if(data.optString("from").equals(UserName)){
                    chatMessageClasses += " youmessage";
                } else {
                    chatMessageClasses += " nonfriendmessage";
                }
            }


        } else {
            chatMessageClasses += " broadcast";
        }


        // hh:mma gives a 12-hour time with an AM/PM marker, so 15:05 shows as 03:05PM in an
        // English locale.
        final SimpleDateFormat time_format = new SimpleDateFormat("hh:mma");
        final String chatMessageClassesFinal = chatMessageClasses;
        final String extraStr = extraUrlString;

        // Both scripts run on the UI thread, and scrollToBottom follows printChatMessage so the
        // new line is in view. chatMessageClassesFinal goes in unescaped; it holds only the fixed
        // class names added above.
        context.runOnUiThread(new Runnable(){
                public void run() {
                    chatWebView.loadUrl("javascript:BM.printChatMessage('" + escapedMessage + "','" + jsString(name) + "','"
                                            + jsString(avatarUrl) + "','" + time_format.format(date) + "','" + jsString(clientType) + "','" + jsString(extraStr) + "','"
                                            + chatMessageClassesFinal + "','"+ jsString(data.optString("to")) + "','" + jsString(data.optString("type")) + "','" + jsString(UserName) + "')");
                    chatWebView.loadUrl("javascript:BM.scrollToBottom()");
                }
        });
	}
}
