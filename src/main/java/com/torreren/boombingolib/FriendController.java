/*
 * Keeps a cached list of approved friends' user ids, refreshed by polling the socket server, so
 * that callers such as chat message styling can ask whether a user id belongs to a friend.
 * setFriendTimer starts a Timer that calls UserGetFriendInfo every 30 seconds. Each successful
 * reply replaces the incoming and outgoing arrays, rebuilds friendArray from the outgoing approved
 * list and then notifies the listener. IsFriend reads friendArray, which the polling rewrites.
 */
package com.torreren.boombingolib;

import android.util.Log;

import clwillingham.socket.io.AckCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendController {
	public JSONArray incomingFriends;
	public JSONArray outgoingFriends;
	Timer timer;
	boolean ifInitialized;
	FriendNotifInterface mNotifListner;

	public interface FriendNotifInterface {

		public void friendData();
		public void Connected();

	}

	static FriendController instance = null;

	public static FriendController getInstance() {
		if (instance == null) {

			instance = new FriendController();

		}

		return instance;

	}

	public void setServerNotifInterface(FriendNotifInterface eventListener) {
		mNotifListner = eventListener;
	}
	
	
	ArrayList<String> friendArray = new ArrayList<String>();
	public FriendController()
	{
		outgoingFriends  = new JSONArray();
		friendArray = new ArrayList<String>();
		timer = new Timer();
		ifInitialized = false;
	}
	public void setFriendTimer(){
		// The flag stops a second call from scheduling a duplicate task on the same Timer; the
		// first run comes after 1000 ms, then one every 30000 ms.
		if(ifInitialized ==false){

			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					UserGetFriendInfo();

				}
			}, 1000, 30000);
		ifInitialized = true;
		}
	}

	public void UserGetFriendInfo() {
		// usergetallRelationships

		try {
			// A poll is skipped rather than queued while the socket is disconnected, so the cache
			// keeps its last values until a later tick finds it connected.
			if (SocketController.socketIO.isConnected() == true) {
				Log.i("USER", "calling usr get all relationships from friend timer");
				
				SocketController.socketIO.emit("userGetAllRelationships",
						new JSONObject(), new AckCallback() {

							@Override
							public void callback(JSONArray data)
									throws JSONException {

								if (data.getJSONObject(0).getString("status")
										.equalsIgnoreCase("success") == true) {

									outgoingFriends = data.getJSONObject(0)
											.getJSONObject("relationships")
											.getJSONObject("outgoing")
											.getJSONArray("APPROVED");
									incomingFriends = data.getJSONObject(0)
											.getJSONObject("relationships")
											.getJSONArray("incomingPending");

									// Clearing before refilling means a friend missing from the
									// new APPROVED list stops counting for IsFriend; an entry
									// without a userId adds an empty string.
									friendArray.clear();
									for(int i = 0; i<outgoingFriends.length(); i++){
										friendArray.add(outgoingFriends.getJSONObject(i).optString("userId"));
									}
									if (mNotifListner != null) {

										mNotifListner.friendData();

									}

								}

							}

						});
			}
		} catch (IOException e) {
            e.printStackTrace();
		}
	}

	
	public boolean IsFriend(String UserID){							
		return friendArray.contains(UserID);
	}

}
