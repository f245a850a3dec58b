/*
 * The slots app's main screen: it sets up the window, reads the "gameId" and "baseUrl" extras,
 * picks the stored room's game type, and wires billing, a Facebook session and the shared
 * SocketController. The server notification callback registered in onCreate keeps the user's
 * balance current and, once the socket connects, opens BoomPlayNGoLoginView and passes handshake
 * data to the login listener. Facebook session changes reach SessionStatusCallback, whose
 * CheckLogin either hands an open session to UserController or brings the login screen back. The
 * lifecycle methods share the flags loggingIn, isResumed and storeOpened with SocketController's
 * isPaused and loginShowing to decide when to reconnect from the saved cookie and when to
 * disconnect. onCreate must run first, because it sets the static instance that every callback
 * uses.
 */
package com.torreren.boomslots;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;

import clwillingham.socket.io.AckCallback;

import com.amazon.device.iap.PurchasingService;
import com.torreren.android.util.IabException;
import com.torreren.android.util.IabHelper;
import com.torreren.android.util.IabResult;
import com.torreren.android.util.Inventory;
import com.torreren.android.util.Purchase;
import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;
import com.torreren.boombingolib.UserController;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.oauth.OAuthService;

/**
 * Also serves as the click listener for the help popup menu, so onMenuItemClick below receives its
 * item ids.
 */
public class BoomPlayNGoActivity extends Activity implements PopupMenu.OnMenuItemClickListener {
    public SocketController socketController;
    public BoomPlayNGoView mainVC;
    /**
     * True from LoginFacebook until CheckLogin accepts an open session or a login fails; while it
     * is set, onResume skips the cookie reconnect, onStop keeps the socket, and CheckLogin will
     * not reopen the login screen.
     */
    boolean loggingIn;
    OAuthService authService;
    JSONObject privileges;
    JSONArray inventoryData , leaderboardData , primaryGameTypeIds;
    /**
     * isResumed is set at the end of onResume and cleared in onPause only when that method
     * disconnects; storeOpened, when true, stops onResume from reconnecting and onPause from
     * disconnecting.
     */
    boolean landscape , isResumed , storeOpened ;
    BackendConfigs.GameTypes gameType;

    /**
     * Receives Facebook session state changes: it is added in onStart, removed in onStop, and
     * passed to every open request this class makes, so each login attempt ends up here.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.i("NewBoom", "facebook callback: " + state.toString());

            // A failed login clears loggingIn so that CheckLogin below is allowed to bring the
            // login screen back.
            if (state.toString().equals("CLOSED_LOGIN_FAILED")) {
                loggingIn = false;
            }
            // A plain CLOSED session has its token wiped, so CheckFacebook will not find it cached
            // next time; every other state goes to CheckLogin, which either logs in or shows the
            // login screen.
            if (state.toString().equals("CLOSED")) {
                session.closeAndClearTokenInformation();
            } else {
                CheckLogin();
            }
            // loggedIn is set by CheckLogin once the session is handed over; the background view
            // is removed through runOnUiThread because this callback may not arrive on the UI
            // thread.
            if (loggedIn) {
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainVC.MainView.removeView(mainVC.backgroundView);
                    }
                });
            }
        }
    }

    public Session.StatusCallback statusCallback = new SessionStatusCallback();

    boolean loggedIn;
    /**
     * Set in onCreate; the anonymous callbacks, timers and dialogs in this class reach the
     * activity and its UI thread through this field.
     */
    public static BoomPlayNGoActivity instance;
    static Typeface tf, tfBold;
    public int ScreenHeight, ScreenWidth;
    public boolean isTablet;
    /**
     * Created in onCreate; setUpBilling must start its setup before inventory queries or purchase
     * consumption can work.
     */
    public static IabHelper mHelper;

/**
 * Both extras default to empty when the launching intent lacks them; gameIdFromExtra is appended
 * as boomgid to the store link in the update dialog.
 */
public String baseUrlFromExtra = "";

public String gameIdFromExtra = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The screen is locked to landscape, so the portrait branches below and in
        // onConfigurationChanged only matter if a portrait configuration still arrives.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


        // permitAll turns off thread policy checks, so work done on the main thread, such as
        // network access, raises no StrictMode violations.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        configs = new BackendConfigs(this);

        // requestWindowFeature has to come before setContentView; the platform throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_boom_bingo);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Stored statically for DPtoPixels, so every dp conversion uses the density of the current
        // display.
        logicalDensity = displaymetrics.density;
        ScreenWidth = displaymetrics.widthPixels;
        ScreenHeight = displaymetrics.heightPixels;
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
            if (BackendConfigs.marketplace() == 1) {
            }
        } else {
            // In portrait on marketplace 1, both the status bar and the navigation bar are hidden.
            if (BackendConfigs.marketplace() == 1) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getApplicationContext().setTheme(android.R.style.Theme_Light_NoTitleBar);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

        loggedIn = false;

        // Set before CheckFacebook and the socket callbacks below, since both use instance as
        // their context.
        BoomPlayNGoActivity.instance = this;

        try
        {
            //   Get The bundle
            Bundle bundle = getIntent().getExtras();

            if(bundle != null)
            {
                Log.i( "bundle" ,  String.format("extra: %s", bundle.toString()));
                // getString with a default returns "" for a missing key, so the fields never
                // become null here.
                this.gameIdFromExtra = bundle.getString("gameId", "");
                this.baseUrlFromExtra = bundle.getString("baseUrl", "");
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();

        }

        Log.i("NewBoom" , String.format("gameIdFromExtra: %s, baseUrlFromExtra: %s", this.gameIdFromExtra, this.baseUrlFromExtra));


        // The "CurrentRoom" preference stores the chosen room, with -1 meaning absent; on first
        // run BoomSlots is written with a synchronous commit, so the read on the next line finds a
        // stored value.
        SharedPreferences sharedPref = getSharedPreferences("CurrentRoom", Context.MODE_PRIVATE);
        if (sharedPref.getInt("room",-1) == -1){
            sharedPref.edit().putInt("room",BackendConfigs.GameTypes.BoomSlots.getValue()).commit();
        }
        gameType =  BackendConfigs.getGameType(sharedPref.getInt("room",-1));
        // Configuration is initialised for the chosen game type before CheckFacebook reads
        // BackendConfigs.FaceBookID.
        BackendConfigs.BackendConfigsInit(gameType);

        loggingIn = false;


        // Fonts are static, so views can share them without passing the activity around.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");
        tfBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        Log.i("NewBoom", "isTablet: " + String.valueOf(isTablet));


        // Marketplace 1 uses the Amazon purchasing service instead of IabHelper, and its listener
        // must be registered before onResume calls PurchasingService.getUserData.
        if (BackendConfigs.marketplace() == 1) {
            sampleIapManager = new IapManager();
            PurchasingService
                    .registerListener(this.getApplicationContext(), sampleIapManager);
            Log.d("IAP", "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
        }


        // CheckFacebook restores or builds the active session first; the SocketController setup
        // that follows can then trigger login flows that depend on it.
        CheckFacebook(savedInstanceState);
        SocketController.getInstance().SetActivity(this, null);
        SocketController.getInstance().isTablet = isTablet;
        SocketController.getInstance().isQuiting = false;
        SocketController.getInstance().setServerNotifInterface(new SocketController.ServerNotifInterface() {
            @Override
            public void onBalanceChange(JSONObject obj) {
                try {
                    User.getInstance().balance = obj.getInt("currentBalance");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainVC.UpdateUserInfo();
                    }
                });
            }

            @Override
            public void Connected(final JSONArray data) {
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BoomPlayNGoLoginView.instance == null && isResumed) {
                            SocketController.getInstance().loginShowing = true;
                            Bundle bundle = new Bundle();
                            bundle.putInt("param1", 1);
                            Intent myIntent = new Intent(instance, BoomPlayNGoLoginView.class);
                            myIntent.putExtras(bundle);
                            instance.startActivity(myIntent);
                            // After the login screen is up, warn if the server reports this app version as outdated
                            final Timer timer = new Timer();
                            // The dialog below uses BoomPlayNGoLoginView.instance as its context,
                            // so the version check runs one second after the login screen is
                            // started.
                            timer.schedule(
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            // The one check is all this timer runs, so its thread ends here.
                                            timer.cancel();

                                            try {

                                                // Reads data[0].resObj.appVersionRecency; a missing
                                                // key throws, the empty catch swallows it, and no
                                                // dialog appears.
                                                if (data.getJSONObject(0).getJSONObject("resObj").getString("appVersionRecency").equalsIgnoreCase("outdated") ) {
                                                    instance.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            AlertDialog.Builder alert = new AlertDialog.Builder(BoomPlayNGoLoginView.instance);
                                                            // The dialog cannot be cancelled, so the user must
                                                            // choose either the store or closing the app.
                                                            alert.setCancelable(false);
                                                            alert.setTitle("App Requires Update");
                                                            alert.setMessage("This app is being retired and will no longer be supported. Please install the new unified Casino App from store.");


                                                            alert.setPositiveButton("Open Store", new DialogInterface.OnClickListener() {
                                                               public void onClick(DialogInterface dialog, int whichButton) {

                                                                   // Package names containing "bingo" map to the bingo
                                                                   // app's package; any other package links to itself.
                                                                   String gameApp = instance.getPackageName();

                                                                   if(gameApp.contains("bingo")){
                                                                       gameApp = "com.torreren.boombingo";
                                                                   }


                                                                   if ( BackendConfigs.marketplace() == 0) {
                                                                       instance.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(String.format("http://play.google.com/store/apps/details?id=%s&boomgid=%s", gameApp ,  gameIdFromExtra))));
                                                                   } else {
                                                                       Intent goToAppstore = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("amzn://apps/android?p=%s&boomgid=%s", gameApp , gameIdFromExtra)));
                                                                       goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                       instance.startActivity(goToAppstore);
                                                                   }
                                                                   // Kill the app

                                                                   android.os.Process.killProcess(android.os.Process.myPid());
                                                                }
                                                        });

                                                            alert.setNegativeButton("Close",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                                            // Close finishes both the login screen and this
                                                                            // activity, which leaves nothing of the app on
                                                                            // screen.
                                                                            BoomPlayNGoLoginView.instance.finish();
                                                                            BoomPlayNGoActivity.instance.finish();
                                                                        }
                                                                    });

                                                            alert.show();
                                                        }

                                                    });
                                                }

                                            } catch (Exception e) {

                                            }
                                        }

                                    },
                                    1000
                            );
                        }

                        // Each delivery has its own try, so a reply without "videoStreams" still
                        // delivers the full handshake object from data[0].
                        if (SocketController.getInstance().mLoginListener != null) {
                            try {
                                SocketController.getInstance().mLoginListener.onVideoDataRecieved(data.getJSONObject(0).getJSONObject("resObj").getJSONObject("videoStreams"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                SocketController.getInstance().mLoginListener.onServerHandshakeDataRecieved(data.getJSONObject(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });
            }
        });

        // The tablet view is used for every device, whatever isTablet holds.
        mainVC = new BoomPlayNGoView_Tablet(instance);
        UserController.getInstance().SetActivity(this);
        UserController.getInstance().SetAccountManager(AccountManager.get(this));
        // The helper is built here but not started; setUpBilling runs startSetup.
        mHelper = new IabHelper(this, "");
        //Amazon
        if(BackendConfigs.marketplace() != 0 && BackendConfigs.marketplace() == 1) {
            PurchasingService.registerListener(this.getApplicationContext(), new IapManager());
        }
        GameController.getInstance().SetActivity(this , null );
        BadgeController.getInstance();
    }


    /**
     * When a Google purchase succeeds, it is consumed at once so the same SKU can be bought again,
     * and the success dialog is shown after consumption finishes; a failed purchase is only
     * logged.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {

            if (result.isSuccess()) {
                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {

                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        Log.i("Purchases", "Consumed");
                        Log.d("Purchases", "Purchase finished: " + result
                                + ", purchase: " + purchase);
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder alert = new AlertDialog.Builder(instance);

                                alert.setTitle("Purchase Successful");

                                alert.setMessage("Purcahse Successful your curent balance is:");


                                alert.setPositiveButton("Ok", null);

                                alert.show();

                            }
                        });
                    }
                });
            } else {
                Log.i("Boom" , "failed");
            }
        }
    };


    /**
     * Only logs the outcome of a consumption; nothing is provisioned here.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d("Boom", "Consumption finished. Purchase: " + purchase
                            + ", result: " + result);

                    if (result.isSuccess()) {
                        Log.d("Boom", "Consumption successful. Provisioning.");
                    }

                    Log.d("Boom", "End consumption flow.");
                }
            };


    /**
     * Starts billing, then queries owned purchases whether or not setup succeeded. Each owned SKU
     * is reported to the server as "commerceFinishGoogleTransaction". On "success" it is consumed
     * asynchronously; on msgcode "commerce_completed_transaction" it is consumed synchronously,
     * since the server already finished it; any other reply is shown raw in a dialog.
     */
    public void setUpBilling() {
        mHelper.enableDebugLogging(true, "Purchases");

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {


            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("Boom", "Problem setting up In-app Billing: " + result);
                }
                // Finish any owned purchases with the server, then consume them
                mHelper.queryInventoryAsync(false,  null ,new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
                        Log.i("Boom" , result.toString());
                        if(inv.getAllOwnedSkus().size() >0 ) {

                            for (int i = 0; i < inv.getAllOwnedSkus().size(); i++) {
                                try {

                                    // A final copy of the loop index is needed so the ack
                                    // callback, which runs later, can look up the same SKU.
                                    final int index = i;


                                    Log.i("TEST" , inv.getAllPurchases().toString());

                                    Log.i("TEST", "" + inv.getAllPurchases().size());


                                    JSONObject emitObj = new JSONObject();
                                    // The signature and the original signed JSON go to the server
                                    // so it can verify the purchase; StoreSuffix tells it which
                                    // product set the SKU belongs to.
                                    emitObj.put("signature", inv.getPurchase((String) inv.getAllOwnedSkus().get(index)).getSignature())
                                            .put("signedData", inv.getPurchase((String) inv.getAllOwnedSkus().get(index)).getOriginalJson())
                                            .put("productSuffix", BackendConfigs.StoreSuffix)
                                    ;

                                    try {
                                        SocketController.socketIO.emit("commerceFinishGoogleTransaction", emitObj, new AckCallback() {
                                            @Override
                                            public void callback(final JSONArray data) throws JSONException {
                                                Log.i("TEST", data.getJSONObject(0).toString());


                                                if (data.getJSONObject(0).getString("status").equals("success")) {

                                                    mHelper.consumeAsync(inv.getPurchase((String) inv.getAllOwnedSkus().get(index)),

                                                            new IabHelper.OnConsumeFinishedListener() {
                                                                @Override
                                                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                                    Log.i("Boom", "Consumed");
                                                                }
                                                            }
                                                    );
                                                } else {
                                                    if(data.getJSONObject(0).getString("msgcode").equals("commerce_completed_transaction")){
                                                        Log.i("TEST" , "TransComplete");
                                                        try {
                                                            // Consumed synchronously, so this call blocks the
                                                            // thread that delivered the ack until billing
                                                            // returns.
                                                            mHelper.consume(inv.getPurchase((String) inv.getAllOwnedSkus().get(index)));
                                                        } catch (IabException e) {
                                                            e.printStackTrace();
                                                        }

                                                    } else {
                                                        instance.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                AlertDialog.Builder alert = new AlertDialog.Builder(instance);

                                                                alert.setTitle("Purchase Successful");
                                                                alert.setMessage(data.toString());


                                                                alert.setPositiveButton("Ok", null);

                                                                alert.show();

                                                            }
                                                        });
                                                    }
                                                }

                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                } catch (JSONException e) {
                                }

                            }
                        }
                    }
                });
            }
        });
    }


    int extraSpace;
	/**
	 * Registered with PurchasingService in onCreate for marketplace 1; it receives Amazon purchase
	 * and user data responses.
	 */
	private IapManager sampleIapManager;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Log.i("NewBoom" , "changed orientation");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (BackendConfigs.marketplace() == 1) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (BackendConfigs.marketplace() == 1) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getApplicationContext().setTheme(android.R.style.Theme_Light_NoTitleBar);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // Metrics are read after the flags change, so ScreenWidth and ScreenHeight reflect the
        // window as just configured.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        logicalDensity = displaymetrics.density;
        ScreenWidth = displaymetrics.widthPixels;
        ScreenHeight = displaymetrics.heightPixels;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;

        }
        mainVC.onOrientationChange();
    }

    /**
     * Acts only when there is no active session: it restores one from saved state if possible,
     * otherwise builds one with FaceBookID, and then makes it active. A session with a cached
     * token is opened silently, so statusCallback can log in without showing the login screen.
     */
    public void CheckFacebook(Bundle savedInstanceState) {

        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(instance, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session.Builder(instance.getApplicationContext()).setApplicationId(BackendConfigs.FaceBookID).build();
            }
            Session.setActiveSession(session);

            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(instance).setCallback(statusCallback));
            }
        }
    }

    /**
     * An open session disconnects the socket and logs in to the server through UserController,
     * then marks the user as logged in and the login as finished. Without one, the login screen
     * opens only when no login is in progress, the socket is not logged in, no login view exists,
     * and the activity is resumed, which keeps duplicate login screens from stacking up.
     */
    public void CheckLogin() {
        final Session session = Session.getActiveSession();
        if (session.isOpened()) {
            Log.i("NewBoom", "facebook login connected");

            SocketController.getInstance().Disconnect();
            if (SocketController.socketIO.getVersion() != "0.9" || (!SocketController.socketIO.isConnected() && !SocketController.socketIO.isConnecting())) {
                Log.i("Socket", session.toString());
                SocketController.getInstance().loginShowing = false;
                // Facebook
                UserController.getInstance().logInFaceBook(session);

                loggedIn = true;
                loggingIn = false;
            }
        } else {
            if (!loggingIn && !SocketController.getInstance().loggedIn && BoomPlayNGoLoginView.instance == null && isResumed) {
                Bundle bundle = new Bundle();
                bundle.putInt("param1", 1);
                final Intent myIntent = new Intent(this, BoomPlayNGoLoginView.class);
                myIntent.putExtras(bundle);
                this.startActivity(myIntent);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("Socket" , "Resume");
        if(BackendConfigs.marketplace() == 1){
            PurchasingService.getUserData();
            Log.v("NewBoom", "Validating SKUs with Amazon");
        }
        if (!storeOpened && !loggingIn && !SocketController.socketIO.isConnected()) {
            //Connect shared Prefs
            Thread connectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because a connection may have come up between the check in
                    // onResume and the start of this thread.
                    if (!SocketController.socketIO.isConnected()) {
                        SharedPreferences sharedPref = instance.getSharedPreferences("sessionCookie", Context.MODE_PRIVATE);
                        UserController.getInstance().getCookie(sharedPref);
                    }
                }
            });
            connectThread.setPriority(Thread.MAX_PRIORITY);
            connectThread.start();
        }
        isResumed = true;
        SocketController.getInstance().isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!storeOpened && !SocketController.getInstance().loginShowing) {
            SocketController.getInstance().isPaused = true;
            SocketController.getInstance().Disconnect();

            isResumed = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            SocketController.getInstance().isPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Socket" , "F");
        }

        if (Session.getActiveSession() != null)
            Session.getActiveSession().addCallback(statusCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("Socket", "Stopped");
        SocketController.getInstance().isPaused = true;

        if (BoomPlayNGoLoginView.instance != null) {
            BoomPlayNGoLoginView.instance.finish();
        }
        if(!loggingIn) {
            SocketController.getInstance().Disconnect();
        }
        if (Session.getActiveSession() != null)
            Session.getActiveSession().removeCallback(statusCallback);
    }


    @Override
    public void onBackPressed() {

        exitApp();

    }



    /**
     * Disconnects and finishes, then kills the process, so the singletons used here start fresh on
     * the next launch.
     */
    private void exitApp() {

        SocketController.getInstance().Disconnect();

        this.finish();
        try {

            android.os.Process.killProcess(android.os.Process.myPid());
        } catch(Exception ex) {

        }
    }



    /**
     * Billing results are tried first; anything IabHelper does not claim goes to the active
     * Facebook session, which completes its login flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            Log.d("NewBoom", "onActivityResult handled by activity.");
            super.onActivityResult(requestCode, resultCode, data);
            Session.getActiveSession().onActivityResult(instance, requestCode, resultCode, data);
        }
        else {
            Log.d("IAP", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Saving the session lets CheckFacebook restore it with restoreSession when the activity is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
    }

    /**
     * Written in onCreate and onConfigurationChanged; it stays 0 until onCreate runs, so
     * DPtoPixels returns 0 before then.
     */
    static float logicalDensity;

    /**
     * Closes the login screen, clears loginShowing and marks a login as in progress. A session
     * that is neither opened nor closed is opened in place with the three permissions; otherwise a
     * new active session is opened. Either way, statusCallback then runs CheckLogin.
     */
    public void LoginFacebook() {
        BoomPlayNGoLoginView.instance.finish();
        SocketController.getInstance().loginShowing = false;
        loggingIn = true;

        Session session = Session.getActiveSession();
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("public_profile", "email", "user_friends"))
                    .setCallback(statusCallback));
        } else {
            Session.openActiveSession(this, true, Arrays.asList("public_profile", "email", "user_friends"), statusCallback);
        }
    }

    /**
     * Rounds up so small sizes never shrink to zero: at density 1.5, 15 dp gives 22.5, which
     * becomes 23 pixels.
     */
    public static int DPtoPixels(float dp) {
        return (int) Math.ceil(logicalDensity * dp);
    }

    /**
     * Uses the default locale's grouping: 1234567 becomes "1,234,567" under US English and
     * "1.234.567" under German.
     */
    public static String AddComas(int in) {
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(in);
    }
    /**
     * The string must parse as an int; an empty or non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static String AddComas(String in) {
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.parseInt(in));
    }

    BackendConfigs configs;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.boom_bingo, menu);
        return true;
    }

    /**
     * Item ids 1 to 3 open the how-to page, the feedback screen and the FAQ page; both pages are
     * built from CalHostname. The method returns false for every id.
     */
    public boolean onMenuItemClick(MenuItem item) {
        Log.i("Socket", "clicked" + item.getItemId());
        switch (item.getItemId()) {
            case 1:
                Bundle bundle = new Bundle();
                bundle.putString("title", "How to Play");
                bundle.putString("url", String.format("%s/snippets/stylewrapper.html?snippet=howto-ios.html", BackendConfigs.CalHostname));
                Intent myIntent = new Intent(instance, WebViewinfoView.class);
                myIntent.putExtras(bundle);
                instance.startActivity(myIntent);
                break;
            case 2:
                Bundle bundle2 = new Bundle();
                Intent myIntent2 = new Intent(instance, SendFeedBackView.class);
                myIntent2.putExtras(bundle2);
                instance.startActivity(myIntent2);
                break;
            case 3:
                Bundle bundle3 = new Bundle();
                bundle3.putString("title", "FAQ");
                bundle3.putString("url", String.format("%s/snippets/stylewrapper.html?snippet=faq-ios.html", BackendConfigs.CalHostname));
                Intent myIntent3 = new Intent(instance, WebViewinfoView.class);
                myIntent3.putExtras(bundle3);
                instance.startActivity(myIntent3);
                break;

            default:
                break;
        }
        return false;
    }


}
