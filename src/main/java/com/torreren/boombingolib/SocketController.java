/*
 * Keeps one shared socket.io connection to the game backend and passes its events to listener
 * interfaces that the app sets. getInstance builds the single instance: it creates the proxy,
 * prepares a TLS context from the platform trust store and registers event handlers on a fresh
 * socket. SetActivity must run before any connection event, because the dialogs, UI-thread posts
 * and handshake all read the stored activity. On connect the client sends serverHandshake. A reply
 * with a current user and a channel list marks the user logged in and changes rooms; any other
 * reply goes to the notification listener. Disconnects and connection errors start reconnects
 * through UserController or Connect, count the attempts and show progress or failure dialogs.
 */
package com.torreren.boombingolib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import clwillingham.socket.io.AckCallback;
import clwillingham.socket.io.IOSocket;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.io.File;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; the socket and the proxy are static, so every caller
 * shares one connection.
 */
public class SocketController {
	public static IOSocket SIO;
	/**
	 * Socket built by the latest initSocket call and handed to socketIO; connecting, emitting and
	 * disconnecting all go through the proxy.
	 */
	public static Socket socket;
	public static SocketProxy socketIO;
	public OnSocketEventListeners mListener;
	public OnSocketGameEventListener gameListener;
	/**
	 * loggedIn, isPaused and loginShowing together decide whether a dropped or failed connection
	 * is retried: only when logged in, not paused and with no login screen showing.
	 */
	public boolean loggedIn;
	public boolean isPaused;
	public boolean loginShowing;
	/**
	 * One progress dialog shared by the connect, disconnect and failure handlers; each handler
	 * dismisses the one showing before it shows another, so they never stack.
	 */
	ProgressDialog LoadingDialog;
	public boolean isTablet;
	static SocketController instance;
	/**
	 * Used for UI-thread posts, dialogs and the package lookup; it stays null until SetActivity is
	 * called.
	 */
	private Activity activity;
	private Activity loginActivity;
	public OnNotificationEventListeners mNotificationEventListener;
	public OnStoreNotificationListener mStoreListener;
	public OnMinigameEventListener mMinigameEvent;
	public ServerNotifInterface mNotifListner;

	
	/**
	 * When true, onSocketDisconnect still reconnects but shows no reconnect dialog.
	 */
	public boolean isQuiting;
	public String cookie = "";
	/**
	 * Set only from a handshake reply without a logged-in user: a barkerURL of a and a
	 * barkerStream of b give a/b.
	 */
	public String barkerURL;
	/**
	 * Hands each entry of the app's data directory (the parent of the cache directory) to
	 * deleteDir with the age limit; the results are ignored, so a failure on one entry does not
	 * stop the next.
	 */
	public static void clearApplicationData(final Context context, int days) {

		File cache = context.getCacheDir();
		File appDir = new File(cache.getParent());

		if (appDir.exists()) {

				String[] children = appDir.list();

				for (final String s : children) {
					File f = new File(appDir, s);
					if (deleteDir(f,days)) {

					}
				}

		}
	}

	/**
	 * Deletes depth first: children go before their directory, and entries whose name contains the
	 * preferences file name are skipped. The first child that can't be deleted, including one
	 * newer than the cutoff, makes it return false at once, which leaves the directory and its
	 * remaining siblings in place.
	 */
	private static boolean deleteDir(File dir, int days) {

		if (dir != null && dir.isDirectory()) {

				String[] children = dir.list();

				for (int i = 0; i < children.length; i++) {

					if (!children[i].contains("com.torreren.android_prefrences.xml")) {
						boolean success = deleteDir(new File(dir, children[i]),days);
						if (!success) {
							return false;
						}
					}
				}

		}

		// The L suffix makes the product a long: with days = 30 it is 2,592,000,000, which would
		// overflow an int. An entry last modified before now minus that span is deleted, and a
		// newer one returns false.
		return dir.lastModified() < new Date().getTime() - days * 86400000L ? dir.delete() : false;
	}

	/**
	 * The SSL context must be set up before initSocket, because initSocket copies sslContext into
	 * the socket options when it builds them.
	 */
	protected SocketController() {
		socketIO = new SocketProxy();
		SetUpSSLContext();
		initSocket();
	}

	/**
	 * Synchronized, so that concurrent first calls can't build two controllers, each with its own
	 * socket.
	 */
	public synchronized static SocketController getInstance() {
		if (instance == null) {
			instance = new SocketController();

		}
		return instance;
	}

	/**
	 * Receives the first payload of every gameEvent. It is called only when set, and failures are
	 * printed.
	 */
	public interface OnSocketGameEventListener {
		public void onGameDataRecieved(JSONObject data);
	}

	/**
	 * Connected gets the whole handshake reply when no user is logged in; onBalanceChange gets
	 * notifBalanceChanged payloads.
	 */
	public interface ServerNotifInterface{
		public void Connected(JSONArray data);
		public void onBalanceChange(JSONObject data);
	}
	
	public interface OnSocketLoginListeners {
		public void onServerHandshakeDataRecieved(JSONObject data);

		public void onChangeRoomDataRecieved(JSONObject data);

		public void onVideoDataRecieved(JSONObject data);

		public void showLogin();
	}

	public void setCustomGameEventListener(OnSocketGameEventListener eventListener) {
		this.gameListener = eventListener;
	}
	
	public void setServerNotifInterface(ServerNotifInterface eventListener){
		this.mNotifListner = eventListener;
	}

	public void setOnNotificationEventListeners(OnNotificationEventListeners eventListener) {
		this.mNotificationEventListener = eventListener;
	}

	/**
	 * Called by onNotification for the inboxNewItem and inboxRemoveItem types.
	 */
	public interface OnNotificationEventListeners {

		public void RemoveInboxItem(JSONObject messageJSON);

		public void AddInboxItem(JSONObject messageJSON);
		
	}

	public void setCustomMinigameListener(OnMinigameEventListener eventListener) {
		this.mMinigameEvent = eventListener;
	}

	public void setCustomStoreListener(OnStoreNotificationListener eventListener) {
		this.mStoreListener = eventListener;
	}
	
	public interface OnStoreNotificationListener {
		public void ShowMessage(JSONObject messageJSON);
	}

	/**
	 * Called for newInventoryItem notifications whose item has a non-zero minigame property.
	 */
	public interface OnMinigameEventListener {
		public void onMinigameData(JSONObject data);
		public void updateMinigameNums(JSONObject data);
	}

	public void setCustomEventListener(OnSocketEventListeners eventListener) {
		this.mListener = eventListener;
	}

	public void setCustomLoginListener(OnSocketLoginListeners eventListener) {
		this.mLoginListener = eventListener;
	}

	public OnSocketLoginListeners mLoginListener;

	/**
	 * Gets the handshake reply after a logged-in handshake, then the video object and the room
	 * reply from each changeRooms acknowledgement.
	 */
	public interface OnSocketEventListeners {
		public void onServerHandshakeDataReceived(JSONObject data);

		public void onChangeRoomDataReceived(JSONObject data);

		public void onVideoDataReceived(JSONObject data);
	}
	private SSLContext sslContext;

	/**
	 * Builds a fresh socket to BackendConfigs.BackendURL and attaches every event handler. It does
	 * not call connect itself; the socket starts only when Connect hands a cookie to the proxy.
	 */
	public void initSocket() {
		try {
			Log.i("SocketController", "Attempt to connect socket");
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };
			IO.Options opts = new IO.Options();

			// forceNew gives a separate manager each time; with the library's own reconnection
			// off, retries come only from onSocketDisconnect and connectFailure; timeout is 10000
			// ms.
			opts.forceNew = true;
			opts.secure = true;
			opts.timeout = 10000;
			opts.reconnection = false;
			opts.sslContext = sslContext;
			socket = IO.socket(BackendConfigs.BackendURL,opts);
			socket.on("connect", new Emitter.Listener() {

				@Override
				public void call(Object... arg0) {
					Log.i("SocketController", "connected to connect socket");
					onSocketConnect();
				}

			}).on("disconnect", new Emitter.Listener() {

				@Override
				public void call(Object... arg0) {
					Log.i("SocketController", "Disconnect from connect socket");
					onSocketDisconnect();
				}

			}).on("connect_error", new Emitter.Listener() {

				@Override
				public void call(Object... data) {
					// Assumes the error event carries at least one argument to log.
					Log.e("SocketController", String.format("could not connect to socket: %s",data[0].toString()));
					try {
						connectFailure();
					} catch (Exception e) {
						// On failure the listener tries again with the same event; connectFailure
						// counts each try and shows Failed to Connect after the fourth.
						call(data);
						e.printStackTrace();
					}
				}

			}).on("connect_timeout", new Emitter.Listener() {

				@Override
				public void call(Object... data) {
					Log.e("SocketController", "connection timeout");
				}

			}).on("error", new Emitter.Listener() {

				@Override
				public void call(Object... data) {
					Log.e("SocketController", "some error: "+data[0].toString());
					try {
						connectFailure();
					} catch (Exception e) {
						call(data);
						e.printStackTrace();
					}
				}

			}).on("chatMsg", new Emitter.Listener() {

				@Override
				public void call(Object... data) {
					onChatMessage(data);
				}

			}).on("gameEvent",new Emitter.Listener() {

				@Override
				public void call(Object... data) {
					try {
						// A payload that is not a JSONObject throws ClassCastException, which is
						// caught and printed.
						if(gameListener!=null){
							gameListener.onGameDataRecieved((JSONObject) data[0]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			})
			.on("notifBalanceChanged",new Emitter.Listener() {
				
				@Override
				public void call(Object... data) {
					try {
						// With no listener set, the NullPointerException is caught here and
						// printed.
						mNotifListner.onBalanceChange((JSONObject)data[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).on("notification",new Emitter.Listener() {

				@Override
				public void call(Object... data) {
					onNotification(data);
				}

			});


			// For each transport the manager opens, a request-header hook adds the session cookie,
			// so every polling or websocket request carries it.
			socket.io().on("transport", new Emitter.Listener() {

				@Override
				public void call(Object... args) {
					Transport transport = (Transport)args[0];

					transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
						@Override
						public void call(Object... args) {
							// The cookie is sent as name=value taken from UserController's
							// sessionCookie, which must therefore be set before a transport opens.
							Map<String,List<String>> headers = (Map<String,List<String>>)args[0];
							// modify request headers
							headers.put("Cookie", Arrays.asList(UserController.getInstance().sessionCookie.getName()+"="+UserController.getInstance().sessionCookie.getValue()));
						}
					});

					transport.on(Transport.EVENT_RESPONSE_HEADERS, new Emitter.Listener() {
						@Override
						public void call(Object... args) {
							Map<String,List<String>> headers = (Map<String,List<String>>)args[0];
						}
					});
				}
			});
			socketIO.setSocket(socket);
		} catch (URISyntaxException e) {
			Log.e("SocketController", "Failed to connect socket");
			e.printStackTrace();
		}
	}

	/**
	 * Sends the handshake, then starts a timer on its own thread that first fires after 6 s and
	 * then every 4 s. Each tick while retry < 2 adds one to retry only if no acknowledgement has
	 * come; the acknowledgement sets retry back to 0. With no reply, the ticks at 6 s and 10 s
	 * raise retry to 2, and from the 14 s tick on the else branch runs.
	 */
	private void onSocketConnect() {
		hasConnected=true;
		if(LoadingDialog!=null && LoadingDialog.isShowing()){
			LoadingDialog.dismiss();
		}
		Log.i("SocketController", "Connected: onSocketConnect");
		ServerHandshake();
                    

		new Timer().schedule(new TimerTask() {          
			@Override
			public void run() {
				if(retry<2){
					if(!responseRecieved){
						retry++;

					}
				}else{
					// The timer runs off the main thread, so dialog work is posted to the
					// activity's UI thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AlertDialog.Builder alert = new AlertDialog.Builder(activity);
							alert.setTitle("Failed to Connect");
							alert.setMessage("Error Connecting. Please try again later");
							alert.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});

						}
					});
				}
			}
		}, 6000,4000);
	}
	boolean hasConnected;
	/**
	 * Set true by the handshake acknowledgement and false on every disconnect or connection
	 * failure; the timer reads it.
	 */
	boolean responseRecieved;
	int retry;
    /**
     * Counts reconnect tries made by connectFailure; onSocketDisconnect sets it back to 1.
     */
    int reconnectAttempts = 0;
    
	/**
	 * Clears the handshake flag, then either reconnects through UserController with a progress
	 * dialog, or, when the user is not in a reconnectable state, shuts the proxy down.
	 */
	private void onSocketDisconnect() {
		responseRecieved = false;
          
		if (loginShowing == false && loggedIn == true && !isPaused) {
                    Log.i("SocketController", "disconnect and need to recconect");
			// Setting 0 and then adding one counts this reconnect as the first attempt that
			// connectFailure sees.
			reconnectAttempts = 0;
			UserController.getInstance().Connect();
			reconnectAttempts++;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (LoadingDialog != null && LoadingDialog.isShowing()) {
						LoadingDialog.dismiss();
					}
					if(!isQuiting){
						// Canceling the dialog only dismisses it; the reconnect keeps going.
						LoadingDialog = ProgressDialog.show(activity, "", "Connection Error trying to reconnect please wait...",true);
						LoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

						  @Override
						  public void onCancel(DialogInterface arg0) {
						    LoadingDialog.dismiss();
						  }    
						});
					}
				}
			});
		}else{
			socketIO.disconnect();
		}
		Log.i("SocketController", "disconnect");
        
	}

	/**
	 * Dispatches on the payload's type field. inboxNewItem passes the nested data object, while
	 * inboxRemoveItem and inventory items pass the whole payload; other types are ignored.
	 */
	private void onNotification(Object... data) {

		if(((JSONObject)data[0]).optString("type").equals("inboxNewItem")){
			mNotificationEventListener.AddInboxItem(((JSONObject)data[0]).optJSONObject("data"));
		}else if(((JSONObject)data[0]).optString("type").equals("inboxRemoveItem")){
			mNotificationEventListener.RemoveInboxItem(((JSONObject)data[0]));
		}else if (((JSONObject)data[0]).optString("type").equals("newInventoryItem")){

			// optInt gives 0 when the minigame property is missing, and such an item goes to the
			// store listener instead.
			int minigameType = ((JSONObject)data[0]).optJSONObject("data").optJSONObject("itemProperties").optInt("minigame",0);
			if(minigameType != 0){
				// Only this value also triggers onMinigameData; every non-zero value then calls
				// updateMinigameNums.
				if (minigameType == 10950 ){
					mMinigameEvent.onMinigameData(((JSONObject)data[0]));
				}

				mMinigameEvent.updateMinigameNums((JSONObject)data[0]);

			}else{
				mStoreListener.ShowMessage(((JSONObject)data[0]));	
			}

		}
			
	}

	/**
	 * Builds the avatar and platform-icon URLs under BackendConfigs.CalAssetName and hands the
	 * message to ChatController. A missing key makes getString throw JSONException, which is
	 * printed, and the message is not shown.
	 */
	private void onChatMessage(Object... data) {
		
		String Source;
		try {
			// An empty avatarUrl falls back to the default profile icon under the asset root.
			if (((JSONObject)data[0]).getString("avatarUrl").equals("")){
				Source = String.format("%s/images/common/icons/icon_profile.gif", BackendConfigs.CalAssetName);
                    
			}else{
				Source = ((JSONObject)data[0]).getString("avatarUrl");
			}
			String client = "";
			// Each known platform maps to its icon; for example ios gives
			// CalAssetName/images/common/icons/chat-ios.png. Any other platform leaves the icon
			// empty.
			if (((JSONObject)data[0]).getString("platform").equals("web")){
				client = String.format("%s/images/common/icons/chat-web.png", BackendConfigs.CalAssetName);
			}else if(((JSONObject)data[0]).getString("platform").equals("android")){
				client = String.format("%s/images/common/icons/chat-android.png", BackendConfigs.CalAssetName);
                
			}else if (((JSONObject)data[0]).getString("platform").equals("facebook")){
				client = String.format("%s/images/common/icons/chat-facebook.png", BackendConfigs.CalAssetName);
				
			}else if (((JSONObject)data[0]).getString("platform").equals("ios")){
				client = String.format("%s/images/common/icons/chat-ios.png", BackendConfigs.CalAssetName);
				
			}
			ChatController.getInstance().DisplayMessage(((JSONObject)data[0]).get("from").toString(), "" + ((JSONObject)data[0]).get("msg").toString(), Source, ((JSONObject)data[0]).getString("timestamp"), client, (JSONObject)data[0],((JSONObject)data[0]).get("type").toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each failure either reconnects or, once the attempt count has passed 3, resets it and shows
	 * a dialog whose Quit button kills the process. From 0: failures one to four raise the count
	 * to 1, 2, 3 and 4, and the fifth sees 4 > 3 and shows the dialog.
	 */
	private void connectFailure() throws Exception {
		Log.i("Login", "connect failure");
		responseRecieved=false;
        
		if (reconnectAttempts > 3) {
			reconnectAttempts = 0;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("Failed to Connect");
					alert.setMessage("Could not establish connection to the server. Please try again later");
					alert.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
					alert.show();
				}
			});
		} else if (loginShowing == false && loggedIn == true && !isPaused) {
			reconnectAttempts++;
			// Reconnects with the session cookie in name=value form.
			Connect(UserController.getInstance().sessionCookie.getName()+"="+UserController.getInstance().sessionCookie.getValue());
			// Skips the progress dialog when the activity is finishing, since a dialog can't be
			// shown on it.
			if(!activity.isFinishing()){
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(LoadingDialog!=null && LoadingDialog.isShowing()){
							LoadingDialog.dismiss();
						}
						LoadingDialog = ProgressDialog.show(activity, "", "Reconnecting please wait...",true);
						LoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

						  @Override
						  public void onCancel(DialogInterface arg0) {
						    LoadingDialog.dismiss();
						  }
						});
						LoadingDialog.setCancelable(true);
					}
				});
			}
		}
	}

	/**
	 * Builds the handshake: clientType android; model kindle when marketplace() is 1, otherwise
	 * phone or tablet by isTablet; os 4 only on API 14 and up; appVersion from the package info.
	 * It is sent with an acknowledgement callback, and the outer catch drops any send error.
	 */
	public void ServerHandshake() {
		JSONObject msg = new JSONObject();
        
		try {
			PackageInfo myInfo = null;
			try {
				myInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
            
			if(BackendConfigs.marketplace()==1){
				msg.put("clientType", "android");
				msg.put("model", "kindle");
			}else{
				msg.put("clientType", "android");
				if(isTablet==false){
					msg.put("model", "android-phone");
                
				}else{
					msg.put("model", "android-tablet");
                
				}
			}
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			   msg.put("os", "4");
			}
			msg.put("appVersion", myInfo.versionName);            
            
		} catch (JSONException e) {
			e.printStackTrace();

		}
		try {
			Log.i("Socket", "sending server handshake ");
			socketIO.emit("serverHandshake", msg, new AckCallback() {

				@Override
				public void callback(JSONArray data) throws JSONException {
					// The reply stops the retry timer from counting further.
					responseRecieved=true;
					retry=0;
					Log.i("Login", "server handshake" + data.toString());
					// The user counts as logged in only when resObj has both a curUser object and
					// a channels array.
					if (data.getJSONObject(0).getJSONObject("resObj").optJSONObject("curUser") != null && data.getJSONObject(0).getJSONObject("resObj").optJSONArray("channels") != null) {
						loggedIn=true;
						
                        try{
                            // An outdated app gets a dialog whose two buttons both end the
                            // process. Open Store first opens the Google Play listing when
                            // marketplace() is 0, or else the Amazon listing, picking the bingo
                            // app if the package name contains bingo and the slots app otherwise.
                            // A missing appVersionRecency throws here; it is caught and the
                            // handshake goes on.
                            if(data.getJSONObject(0).getJSONObject("resObj").getString("appVersionRecency").equalsIgnoreCase("outdated")){
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                        alert.setTitle("Version Outdated");
                                        alert.setMessage("This app version is extremely outdated please update the app");
                                        alert.setPositiveButton("Open Store", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (BackendConfigs.marketplace() == 0){
                                                    String appName ="";
                                                    if(activity.getPackageName().contains("bingo")){
                                                    	appName = "com.torreren.boombingo";
                                                    }else{
                                                    	appName = "com.torreren.boomslots";
                                                    }
                                                	
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appName)));

                                                }else{
                                                	String appName ="";
                                                    if(activity.getPackageName().contains("bingo")){
                                                    	appName = "com.torreren.boombingo";
                                                    }else{
                                                    	appName = "com.torreren.boomslots";
                                                    }
                                                	
                                                    Intent goToAppstore = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p="+ appName));
                                                    goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    activity.startActivity(goToAppstore);
                                                }
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        });
                                        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												android.os.Process.killProcess(android.os.Process.myPid());
											}
										});
                                        alert.show();
                                    }
                                });


                            }
                        }catch(Exception e){
                            //nothing happens
                            
                        }
						
						// Rooms are changed only after a logged-in handshake, and the handshake
						// listener is told after the changeRooms request is sent.
						ChangeRooms();
						if (mListener != null) {
							mListener.onServerHandshakeDataReceived(data.getJSONObject(0));
						}

					} else {
						Log.i("Socket","show login page");
						mNotifListner.Connected(data);
						// barkerURL is built only when the HLS stream entry has both barkerURL and
						// barkerStream.
						if(data.getJSONObject(0).getJSONObject("resObj").getJSONObject("videoStreams").has("HLS") && data.getJSONObject(0).getJSONObject("resObj").getJSONObject("videoStreams").getJSONObject("HLS").has("barkerURL") && data.getJSONObject(0).getJSONObject("resObj").getJSONObject("videoStreams").getJSONObject("HLS").has("barkerStream") ) {
							barkerURL = data.getJSONObject(0).getJSONObject("resObj").getJSONObject("videoStreams").getJSONObject("HLS").getString("barkerURL")+ "/" +data.getJSONObject(0).getJSONObject("resObj").getJSONObject("videoStreams").getJSONObject("HLS").getString("barkerStream");
								
						}
					}
				}
			});
        
		} catch (Exception e) {
		}

	}

	/**
	 * Sends userLogout with no payload. Its acknowledgement disconnects, reloads the cookie from
	 * the given preferences through UserController.getCookie, and then reconnects with
	 * UserController's cookieString, which is read only after getCookie has run.
	 */
	public void Logout(final SharedPreferences preferences) {
		try {
			socketIO.emit("userLogout", null, new AckCallback() {                
				@Override
				public void callback(JSONArray args) throws JSONException {
                
                
					Disconnect();
					UserController.getInstance().getCookie(preferences);
					getInstance().Connect(UserController.getInstance().cookieString);

				}
			});

		} catch (Exception e) {

		}
	}

	/**
	 * Asks for the room of BackendConfigs.GameTypeID. The acknowledgement passes resObj.Video to
	 * onVideoDataReceived and then the whole first reply object to onChangeRoomDataReceived.
	 */
	public void ChangeRooms() {
		try {

            
			Log.i("NewBoom", String.format("Changing Rooms to: %d", BackendConfigs.GameTypeID));
            
			socketIO.emit("changeRooms", new JSONObject().put("gameTypeId", BackendConfigs.GameTypeID), new AckCallback() {

				@Override
				public void callback(JSONArray data) throws JSONException {
					Log.i("Socket", String.format("Change Rooms: %s", data.toString()));
					if (mListener != null) {
						mListener.onVideoDataReceived(data.getJSONObject(0).getJSONObject("resObj").getJSONObject("Video"));
						mListener.onChangeRoomDataReceived(data.getJSONObject(0));
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SetActivity(Activity act,Activity logAct) {
		this.activity = act;
		this.loginActivity = logAct;
	}

	/**
	 * Passing a null KeyStore makes the TrustManagerFactory use the platform's default trust
	 * store. The TLS context gets those trust managers and no key managers. If setup throws,
	 * sslContext stays null and initSocket passes null to the socket options.
	 */
	public void SetUpSSLContext(){

        try{
            TrustManager trustManagers[] = null;
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            trustManagers = tmf.getTrustManagers();

            // Creates the SSLContext
            sslContext = SSLContext.getInstance("TLS");

            // Uses the trust managers created above
            sslContext.init(null, trustManagers, new SecureRandom());

            System.out.println("SSLContext is: " + sslContext);
        }catch(Exception e){
            e.printStackTrace();
        }

        
	}

	/**
	 * Shuts the connection down through the proxy; Connect must be called to open it again.
	 */
	public void Disconnect() {
		socketIO.disconnect();

	}

	/**
	 * Hands the cookie string to the proxy to open the connection; any exception is swallowed.
	 */
	public void Connect(String cookie) {

		try {
			socketIO.connect(cookie);
		} catch (Exception e) {

		}

	}

	/**
	 * Sends the chat message with no acknowledgement callback, so no reply is handled, and send
	 * errors are swallowed.
	 */
	public void SendChatMessage(JSONObject msg) {
		try {
			
			
			socketIO.emit("chatSendMsg", msg, null);


		} catch (Exception e) {

		}

	}
}
