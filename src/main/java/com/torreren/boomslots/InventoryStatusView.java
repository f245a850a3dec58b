/*
 * Builds a bottom-anchored status panel for one inventory item from a JSON dictionary: an image
 * fetched in the background, the item's name and description, and one button per entry in its
 * "actions" array. The constructor creates the views and then calls LayoutSubview, which positions
 * them relative to the image and wires each button. A click goes one of three ways: an action with
 * "additionalData" opens a pop-up above the button; an action whose "serverAction" is false can
 * open a minigame; any other action asks for confirmation and then emits "userInventoryAction"
 * over the socket. The pop-up and success paths cast the activity to ProfileViewController, so the
 * panel must be built with that activity. Callers add mainLayout to their own view tree.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;
import com.torreren.boombingolib.SocketController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryStatusView {

    public RelativeLayout mainLayout;

    public TextView itemName;

    public TextView itemDesc;

    public ImageView image;


    /**
     * Item data read by LayoutSubview for the image name, text, and actions, so it is set before
     * LayoutSubview runs.
     */
    JSONObject itemDict;

    /**
     * Context for the buttons and dialogs, and the target of the ProfileViewController casts in
     * the click handlers.
     */
    Activity activity;

    public InventoryStatusView(Activity mainAct, int height, JSONObject dict){

        mainLayout = new RelativeLayout(mainAct);

        image = new ImageView(mainAct);
        itemDesc = new TextView(mainAct);
        itemName = new TextView(mainAct);

        mainLayout.addView(image);
        mainLayout.addView(itemDesc);
        mainLayout.addView(itemName);

        itemDict = dict;

        activity = mainAct;

        RelativeLayout.LayoutParams mainLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mainLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The height is taken as given in pixels, unlike the dp sizes in LayoutSubview, which go
        // through DPtoPixels.
        mainLP.height = height;
        mainLayout.setLayoutParams(mainLP);
        mainLayout.setBackgroundResource(R.drawable.status_view_background);

        // Runs last because it reads itemDict and activity, which are assigned above.
        LayoutSubview();

    }

    public void LayoutSubview(){
        RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageLP.height = BoomPlayNGoActivity.DPtoPixels(80);
        imageLP.width = BoomPlayNGoActivity.DPtoPixels(80);
        imageLP.topMargin = BoomPlayNGoActivity.DPtoPixels(20);
        imageLP.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);
        image.setLayoutParams(imageLP);
        // DownloadImageTask reads the URL from this tag, so the tag has to be set before the task
        // is executed below.
        image.setTag(BackendConfigs.CalAssetName+"/images/common/inventory/" + itemDict.optString("imageLarge"));
        // The id gives the RIGHT_OF rules for the name, the description, and every button an
        // anchor to refer to.
        image.setId(125423554);
        // Runs off the UI thread; until it finishes the image view stays empty.
        new DownloadImageTask().execute(image);



        RelativeLayout.LayoutParams nameLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        nameLP.addRule(RelativeLayout.RIGHT_OF, image.getId());
        nameLP.height = BoomPlayNGoActivity.DPtoPixels(20);
        nameLP.width = BoomPlayNGoActivity.DPtoPixels(150);
        nameLP.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
        nameLP.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
        itemName.setText(itemDict.optString("name"));
        itemName.setTextColor(Color.BLACK);
        itemName.setLayoutParams(nameLP);
        // Set so the description can be placed BELOW the name.
        itemName.setId(153531525);



        RelativeLayout.LayoutParams descLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The left edge is tied to the image and the right edge to the parent, so the description
        // stretches across the remaining width.
        descLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        descLP.addRule(RelativeLayout.BELOW, itemName.getId());
        descLP.addRule(RelativeLayout.RIGHT_OF, image.getId());
        descLP.height = BoomPlayNGoActivity.DPtoPixels(60);
        descLP.topMargin = BoomPlayNGoActivity.DPtoPixels(2);
        descLP.leftMargin = BoomPlayNGoActivity.DPtoPixels(5);
        itemDesc.setText(itemDict.optString("desc"));
        itemDesc.setTextColor(Color.BLACK);
        itemDesc.setLayoutParams(descLP);

        // Buttons are laid out left to right along the bottom; for index i the left margin is 5dp
        // + i*(90dp + 5dp), e.g. the third button (i = 2) starts at 195dp, so each 90dp button
        // keeps a 5dp gap. An item with no "actions" array gets no buttons.
        for(int i = 0; itemDict.optJSONArray("actions") != null && i < itemDict.optJSONArray("actions").length(); i++){
            // Each action object supplies the button label, and it is also stored as the tag that
            // the click handler reads back.
            JSONObject item = itemDict.optJSONArray("actions").optJSONObject(i);
            RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            buttonLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonLP.addRule(RelativeLayout.RIGHT_OF, image.getId());
            buttonLP.height = BoomPlayNGoActivity.DPtoPixels(30);
            buttonLP.width = BoomPlayNGoActivity.DPtoPixels(90);
            // Sits 60dp above the panel's bottom edge rather than flush against it.
            buttonLP.bottomMargin = BoomPlayNGoActivity.DPtoPixels(60);
            buttonLP.leftMargin = BoomPlayNGoActivity.DPtoPixels(5) + (BoomPlayNGoActivity.DPtoPixels(90) * i) +(BoomPlayNGoActivity.DPtoPixels(5) * i);
            TextView button = new TextView(activity);
            button.setLayoutParams(buttonLP);
            button.setText(item.optString("buttonText"));
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.inventory_status_view_button);
            // Each button needs its own id because the pop-up for that button uses it in ABOVE and
            // ALIGN_LEFT rules.
            button.setId(152515828 +i);
            button.setTag(item);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is the action object stored as the tag at creation, so the listener
                    // needs no loop variable.
                    final JSONObject itemData = (JSONObject) view.getTag();
                    if(itemData.optJSONObject("additionalData") != null){
                        Log.i("Socket", itemData.toString());

                        RelativeLayout.LayoutParams popUpLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The pop-up is anchored just above the clicked button and shares its left
                        // edge.
                        popUpLP.addRule(RelativeLayout.ABOVE, view.getId());
                        popUpLP.addRule(RelativeLayout.ALIGN_LEFT, view.getId());
                        popUpLP.height = BoomPlayNGoActivity.DPtoPixels(85);
                        popUpLP.width = BoomPlayNGoActivity.DPtoPixels(200);
                        InventoryPopUpView popUpView = new InventoryPopUpView(activity, BoomPlayNGoActivity.DPtoPixels(200), BoomPlayNGoActivity.DPtoPixels(85), itemData,itemData.optString("buttonText"),(ProfileViewController) activity);
                        popUpView.mainLayout.setLayoutParams(popUpLP);
                        // The pop-up becomes a child of this panel, so it is positioned by the
                        // rules above.
                        mainLayout.addView(popUpView.mainLayout);

                    } else if(!itemData.optBoolean("serverAction", true)){

                        // Only this action name is handled here; any other name, or any minigame
                        // id not listed, does nothing.
                        if(itemData.optString("name").equals("openCentralMinigameModal")){
                            switch(itemData.optInt("minigame")){
                                case 10900:
                                    // Each listed id produces a page URL that carries the same id
                                    // as gameTypeId.
                                    BoomPlayNGoActivity.instance.mainVC.popUpMinigame.ShowMinigame("/minigames/daily_slots/index.html?bridge=android&gameTypeId=10900");
                                    // Closes this activity after the main view controller has been
                                    // asked to show the minigame.
                                    activity.finish();
                                    break;
                                case 10901:
                                    BoomPlayNGoActivity.instance.mainVC.popUpMinigame.ShowMinigame("/minigames/daily_slots/index.html?bridge=android&gameTypeId=10901");
                                    activity.finish();
                                    break;
                                case 10902:
                                    BoomPlayNGoActivity.instance.mainVC.popUpMinigame.ShowMinigame("/minigames/daily_slots/index.html?bridge=android&gameTypeId=10902");
                                    activity.finish();
                                    break;
                                case 10903:
                                    BoomPlayNGoActivity.instance.mainVC.popUpMinigame.ShowMinigame("/minigames/daily_slots/index.html?bridge=android&gameTypeId=10903");
                                    activity.finish();
                                    break;
                                case 10950:
                                    BoomPlayNGoActivity.instance.mainVC.popUpMinigame.ShowMinigame("/minigames/dollar_slots/index.html?bridge=android&gameTypeId=10950");
                                    activity.finish();
                                    break;
                            }
                        }


                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        Log.i("ADMOB", itemData.toString());
                        alert.setTitle(itemData.optString("buttonText"));
                        // The dialog uses the button text as its title and the action's "confirm"
                        // text as its message.
                        alert.setMessage(itemData.optString("confirm"));

                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // Only the action's "data" object is sent; the ack arrives as
                                    // a JSONArray whose first element holds "status".
                                    SocketController.socketIO.emit("userInventoryAction", itemData.optJSONObject("data"), new AckCallback() {
                                        @Override
                                        public void callback(final JSONArray data) throws JSONException {
                                            Log.i("Socket", data.toString());
                                            // Any status other than "success" shows nothing.
                                            if(data.getJSONObject(0).getString("status").equals("success")){
                                                // The ack may arrive off the UI thread, so the view
                                                // work is posted to it.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The profile activity's width and height go through
                                                        // DPtoPixels here, so they hold dp values.
                                                        SuccessNotification succNotif = new SuccessNotification(activity, BoomPlayNGoActivity.DPtoPixels(((ProfileViewController) activity).width), BoomPlayNGoActivity.DPtoPixels(((ProfileViewController) activity).height));
                                                        succNotif.LayoutMessage(data.optJSONObject(0));

                                                        ((ProfileViewController)activity).RefreshInventory();
                                                        ((ProfileViewController)activity).mainLayout.addView(succNotif.mainLayout);
                                                        ((ProfileViewController)activity).mainLayout.bringChildToFront(succNotif.mainLayout);
                                                    }
                                                });
                                            }
                                        }

                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Runs inside the dialog's click callback, which is already on
                                    // the UI thread, so the error alert can be shown directly.
                                    AlertDialog.Builder error = new AlertDialog.Builder(activity);
                                    error.setTitle("Error");
                                    error.setMessage("The server encountered an error, please try again shortly.");
                                    error.setNegativeButton("OK", null);
                                    error.show();
                                }

                            }
                        });

                        alert.setNegativeButton("Cancel", null);
                        alert.show();
                    }
                }
            });
            mainLayout.addView(button);


        }

    }
    /**
     * Loads the item image: doInBackground runs on a worker thread, and onPostExecute delivers the
     * result on the UI thread.
     */
    public class DownloadImageTask extends AsyncTask<ImageView,Void,Drawable> {

        ImageView imageView = null;

        @Override
        protected Drawable doInBackground(ImageView... imageViews) {
            // The view is kept in a field because onPostExecute receives only the drawable.
            this.imageView = imageViews[0];
            return download_Image((String)imageView.getTag());
        }


        @Override
        protected void onPostExecute(Drawable result) {
            // If the download failed, result is null and the image view is left without a
            // drawable.
            imageView.setImageDrawable(result);
        }

        private Drawable download_Image(String url) {


            Drawable drawable = null;

            // try-with-resources closes the stream. Any exception, including a bad URL or a failed
            // connection, is swallowed and leaves drawable null.
            try (InputStream in = (InputStream)new URL(url).getContent()) {
                drawable = Drawable.createFromStream(in, "src name");

            } catch (Exception e) {



            }
            return drawable;
        }
    }
}
