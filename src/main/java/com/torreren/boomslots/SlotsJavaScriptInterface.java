/*
 * Gives the minigame page in a WebView native calls through @JavascriptInterface methods. Most
 * calls forward a request over the shared SocketController socket, and when the server
 * acknowledges they switch to the main activity's UI thread and call back into the page with
 * loadUrl, passing the page's numeric callback id and the first element of the ack array to
 * nativeBridge.receiveEventAck. State is reached through the static BoomPlayNGoActivity.instance,
 * whose mainVC.popUpMinigame.minigameView is the page that gets the replies. Purchases either go
 * through a server-created transaction and then the Google billing flow, or straight to Amazon's
 * purchasing service.
 */
package com.torreren.boomslots;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import clwillingham.socket.io.AckCallback;

import com.amazon.device.iap.PurchasingService;
import com.torreren.android.util.IabHelper;
import com.torreren.android.util.IabResult;
import com.torreren.android.util.Purchase;
import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlotsJavaScriptInterface {

	Context mContext;
	SlotsJavaScriptInterface instance;
	
	
	JSONObject minigameObject;
	WebView activeWebView;
	
	SlotsJavaScriptInterface(Context c){
		mContext = c;
		instance = this;
	}
	
	@JavascriptInterface
    public void SetUpMinigame() 
    {
    }
	
	@JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
	
	@JavascriptInterface
    public boolean bridgeInterface(String obj, final int cbFuncId) {
    	try {
    		final JSONObject receivedObj = new JSONObject(obj);
	    	SocketController.socketIO.emit("gameClientEvent", receivedObj,
					new AckCallback() {
						@Override
						public void callback(final JSONArray data) throws JSONException {
							// Acks arrive off the UI thread and WebView calls belong on the UI
							// thread, so the reply is posted there; the ack object is concatenated
							// into the script as a JavaScript object literal.
							BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										BoomPlayNGoActivity.instance.mainVC.popUpMinigame.minigameView.loadUrl("javascript:nativeBridge.receiveEventAck("+cbFuncId+", " + data.getJSONObject(0) + ")");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					});
    	} catch(Exception e){
    		
    	}     	
        return true;
    }
	
	@JavascriptInterface 
	public void LoadPendingGames(final int gameType, final int cbFuncId)
	{
		try {
			
			// Takes two round trips: the first asks for the existing games of gameType, the second
			// asks for info on one of them, and only the second ack reaches the page.
			JSONObject emitObj = new JSONObject().put("gameTypeId", gameType).put("event", "getExistingGames"); 
			SocketController.socketIO.emit("gameClientEvent", emitObj,
					new AckCallback() {
						@Override
						public void callback(JSONArray data) throws JSONException {
							// resume one of the saved games, picked at random
							JSONArray savedIds = data.getJSONObject(0).getJSONObject("gameInfo").getJSONArray("savedGameIds");
							// The index is floor(random * length), so with 3 saved ids a random
							// value of 0.7 gives 2.1 and index 2; an empty list gives index 0 and
							// get throws JSONException out of this callback.
							JSONObject emitObj = new JSONObject().put("gameTypeId", gameType).put("event", "updateGameInfo").put("gameId", savedIds.get((int)Math.floor((Math.random() * savedIds.length())))).put("eventObj", new JSONObject());
							try {
								SocketController.socketIO.emit("gameClientEvent", emitObj,
										new AckCallback() {
											@Override
											public void callback(final JSONArray data) throws JSONException {
												BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {
															BoomPlayNGoActivity.instance.mainVC.popUpMinigame.minigameView.loadUrl("javascript:nativeBridge.receiveEventAck("+cbFuncId+", " + data.getJSONObject(0) + ")");
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
											}
										});
							} catch (IOException e) {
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
	
	@JavascriptInterface
    public void GetMinigames(final int callbackID) {
        BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject resObj = new JSONObject();
                try {
                    resObj = new JSONObject().put("privileges", BoomPlayNGoActivity.instance.privileges);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BoomPlayNGoActivity.instance.mainVC.popUpMinigame.minigameView.loadUrl("javascript:nativeBridge.receiveEventAck("+callbackID +", "+resObj+")");
            }
        });
    }

    /** The page passes the notification as JSON text, since the bridge hands objects over as null. */
    @JavascriptInterface
    public void PushNotification(final String data) throws JSONException {
        // Text that is not valid JSON throws JSONException back to the calling page before
        // anything is posted.
        PushNotification(new JSONObject(data));
    }

    public void PushNotification(final JSONObject data) {
        Log.i("Boom", "get minigames");
        BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // String.valueOf writes the object as JSON text, so the page receives it as an
                // object literal argument.
                BoomPlayNGoActivity.instance.mainVC.popUpMinigame.minigameView.loadUrl("javascript:Minigame.minigameNotification(" + String.valueOf(data)+")");
            }
        });
    }

    @JavascriptInterface
    public void SetPrivileges() {
        Log.i("Boom", "get minigames");
        BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject resObj = new JSONObject();
                try {
                    resObj = new JSONObject().put("privileges", BoomPlayNGoActivity.instance.privileges);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BoomPlayNGoActivity.instance.mainVC.popUpMinigame.minigameView.loadUrl("javascript:Minigame.updatePrivileges("+resObj+")");
            }
        });
    }
	
	@JavascriptInterface 
	public void OpenStore(int gameType)
	{
		Bundle b  = new Bundle();
		b.putInt("param1", 0);
	}
	

	@JavascriptInterface
	public void switchTo(int gameType)
	{
		Log.i("Boom", "SlotsJavaScriptInterface: switch to");
	}
	
	
	
	/*
    * payment processing
	 * */
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isSuccess()) {
				BoomPlayNGoActivity.mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
				{
							@Override
							public void onConsumeFinished(Purchase purchase, IabResult result) {
									Log.i("Purchases", "Consumed Minigame");
									Log.d("Purchases", "Purchase finished: " + result + ", purchase: " + purchase);
							}
				});
            }else {
            	Log.i("Boom", "failed");
            } 
        }
    };

    @JavascriptInterface
    public void BuyStoreItem(String productObj)
    {
        Log.i("Socket", productObj);

        JSONObject data = null;
        try {
            data = new JSONObject(productObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optString yields an empty string when productId is absent.
        final String productIdUnmodified = data.optString("productId");
        String productId = "";

        // 0 is the Google Play marketplace; anything else goes through Amazon
        if(BackendConfigs.marketplace() == 0)
        {
            try {
                // The server creates a transaction first; only a "success" status starts the
                // billing flow, which carries the server's transaction_id as its developer payload
                // so the purchase can be matched to it, and 10001 as its request code.
                SocketController.socketIO.emit("commerceCreateTransaction", new JSONObject()
                        .put("product_id", productIdUnmodified)
                        .put("amount", 1)
                        .put("payment_source", "Google")
                        .put("productSuffix", ""), new AckCallback() {
                    @Override
                    public void callback(JSONArray data) throws JSONException {
                        Log.i("IAP", data.toString());
                        if(data.getJSONObject(0).getString("status").equals("success"))
                        {
                            BoomPlayNGoActivity.instance.storeOpened = true;
                            final String DeveloperPayload = data.getJSONObject(0).getString("transaction_id");
                            BoomPlayNGoActivity.mHelper.launchPurchaseFlow(BoomPlayNGoActivity.instance, productIdUnmodified, 10001, mPurchaseFinishedListener, DeveloperPayload);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {

            final String productBaseId = productIdUnmodified;

            // Amazon product ids get a suffix for each game type: a base id "gold" becomes
            // "gold.dogbingo" under DogBingo, and other game types use the base id unchanged.
            if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.BeachBingo)
            {
                productId = productBaseId + ".beachbingo";
            }
            else if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.CharacterBingo)
            {
                productId = productBaseId + ".characterbingo";
            }
            else if(BoomPlayNGoActivity.instance.gameType == BackendConfigs.GameTypes.DogBingo)
            {
                productId = productBaseId + ".dogbingo";
            }
            else
            {
                productId = productBaseId;
            }

            PurchasingService.purchase(productId);
        }
    }
	
	@JavascriptInterface
	public void updateBalance(int newBalance, boolean isIncremental, int gametypeId)
	{
		
	}
	
	@JavascriptInterface
	public void CloseMinigame()
	{
		BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hides the popup first and then refreshes the account bar's token count from the
				// server; any failure building or sending the request is ignored, so the popup
				// still closes.
				BoomPlayNGoActivity.instance.mainVC.popUpMinigame.HideMinigame();
		        try{
		        	// refresh the token count shown in the account bar
		        	SocketController.socketIO.emit("userGetInventoryItemCounts", new JSONObject()
							.put("itemIds", new JSONArray()
									.put(17).put(16).put(15).put(14).put(18)),
									new AckCallback() {
										@Override
										public void callback(JSONArray data) throws JSONException {
											// Sums only the positive counts for items 17, 16, 15,
											// 14 and 18, so counts [3, 0, -1, 2, 0] give 5.
											int totalCounts = 0;
											for(int i = 0; i < data.getJSONObject(0).getJSONObject("data").getJSONArray("counts").length(); i++)
								    		{
								    			int count = data.getJSONObject(0).getJSONObject("data").getJSONArray("counts").getInt(i);
								    			if(count > 0)
								    				totalCounts += count;
								    		}
											BoomPlayNGoActivity.instance.mainVC.accountBar.UpdateTokens(totalCounts);
									}
							});
		        }
		        catch(Exception e){}
		        
			}
		});
		
	}
	
	
	@JavascriptInterface
	public void GetInventoryItemCounts(final String inventoryItems, final int callbackID)
	{
		Log.i("Console", "get item counts");
		Log.i("Console", "inventory "+ inventoryItems);
		try {
			
			
		    try{
			// The page's JSON text is sent unchanged as the request; text that is not valid JSON
			// is caught and logged, and no reply goes back to the page.
			SocketController.socketIO.emit("userGetInventoryItemCounts", new JSONObject(inventoryItems),
					new AckCallback() {
						@Override
						public void callback(final JSONArray data) throws JSONException {
							BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The page gets the raw ack first through optJSONObject, which
									// yields a literal null argument when the array holds no
									// object; then the token total is computed the same way as in
									// CloseMinigame.
									BoomPlayNGoActivity.instance.mainVC.popUpMinigame.minigameView.loadUrl("javascript:nativeBridge.receiveEventAck("+callbackID +", "+data.optJSONObject(0)+")");
									
								    int totalCounts = 0;
								    try{
								    		for(int i = 0; i < data.getJSONObject(0).getJSONObject("data").getJSONArray("counts").length(); i++)
								    		{
								    			int count = data.getJSONObject(0).getJSONObject("data").getJSONArray("counts").getInt(i);
								    			if(count > 0)
								    				totalCounts += count;
								    		}
												BoomPlayNGoActivity.instance.mainVC.accountBar.UpdateTokens(totalCounts);
								  } catch (JSONException e) {
										e.printStackTrace();
								  }
								}
							});
						}
					});
			
			
		    }catch(JSONException e) {
		    		e.printStackTrace();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
}
