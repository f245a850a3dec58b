/*
 * Builds a pop-up for one inventory item from a JSON description: a title from the given name, a
 * text line from additionalData.text, and one row per entry of additionalData.fields, each an
 * input field with its own Submit button. Any Submit first requires every field in the pop-up to
 * be non-empty, then asks for confirmation with the item's confirm text. On OK it copies each
 * field's text under that field's fieldName into the item's data object and sends it as a
 * userInventoryAction socket event. A success reply shows a notification and replaces the
 * activity's inventory array. When a profile controller was given, it also re-runs that
 * controller's current category click handler.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingolib.SocketController;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryPopUpView {
    RelativeLayout mainLayout;
    PopUpShapeDrawable background;
    TextView title,close,desc,button;
    String name;
    JSONObject data;
    Activity activity;
    ProfileViewController controller;
    /**
     * Holds the input fields in the same order as additionalData.fields. Index i therefore pairs a
     * field's text with its fieldName when the request is built, and gives the anchor for the next
     * row.
     */
    ArrayList<EditText> inputs = new ArrayList<EditText>();
    /**
     * Static, so one listener is shared by every pop-up; setOnRefresh replaces it.
     */
    public static OnRefresh mRefreshListener;

    public static void setOnRefresh(OnRefresh eventListener) {
        mRefreshListener = eventListener;

    }
    public interface OnRefresh {
        public void onRefreshCalled();
    }




    /**
     * dict must hold an additionalData object with a fields array, because the layout code calls
     * methods on the results of optJSONObject and optJSONArray, which are null when a key is
     * absent; cont may be null.
     */
    public InventoryPopUpView(Activity act, int width, int height, JSONObject dict, String name, ProfileViewController cont){

        mainLayout = new RelativeLayout(act);
        background = new PopUpShapeDrawable(act, width, height);
        title = new TextView(act);
        close = new TextView(act);
        desc = new TextView(act);
        button = new TextView(act);
        this.name=name;

        data=dict;
        activity = act;
        controller=cont;

        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        background.setLayoutParams(backgroundParams);
        // The background is added first so every later child is drawn over it.
        mainLayout.addView(background);
        mainLayout.addView(button);
        mainLayout.addView(title);
        mainLayout.addView(close);
        mainLayout.addView(desc);

        // The children are already attached here; LayoutSubviews only gives them layout rules,
        // text and listeners, and creates the field rows.
        LayoutSubviews();
    }

    public void LayoutSubviews(){
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.width = 	BoomPlayNGoActivity.DPtoPixels(30);

        closeParams.height = 	BoomPlayNGoActivity.DPtoPixels(20);

        close.setLayoutParams(closeParams);
        close.setText("X");
        // A fixed id lets the title's LEFT_OF rule point at this view.
        close.setId(15265252);

        close.setBackgroundResource(R.drawable.pop_up_border);

        close.setGravity(Gravity.CENTER);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing casts the parent to RelativeLayout, so the pop-up must have been added
                // to one.
                RelativeLayout parent = ((RelativeLayout)mainLayout.getParent());
                parent.removeView(mainLayout);
            }
        });

        close.setTextColor(Color.WHITE);

        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);


        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Stretches the title from the left edge up to the close button, so the two share the top
        // strip.
        titleParams.addRule(RelativeLayout.LEFT_OF, close.getId());
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        titleParams.height = 	BoomPlayNGoActivity.DPtoPixels(20);


        title.setPadding(BoomPlayNGoActivity.DPtoPixels(5), 0, 0, 0);


        title.setLayoutParams(titleParams);
        title.setId(152525147);

        title.setText(" "+name);

        title.setBackgroundResource(R.drawable.pop_up_border);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);


        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        descParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        descParams.addRule(RelativeLayout.BELOW, title.getId());
        descParams.leftMargin = 	BoomPlayNGoActivity.DPtoPixels(5);
        descParams.height = 	BoomPlayNGoActivity.DPtoPixels(22);


        desc.setLayoutParams(descParams);
        desc.setId(1521247);
        // optString returns an empty string when additionalData has no text key, so the line is
        // then blank.
        desc.setText(data.optJSONObject("additionalData").optString("text"));
        desc.setTextColor(Color.WHITE);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // Each row's button and field sit BELOW the previous row's field (the first row below the
        // description), and each row's ids are offset by its index, so LEFT_OF finds its own button.
        for(int i= 0; i < data.optJSONObject("additionalData").optJSONArray("fields").length(); i++){
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            buttonParams.addRule(RelativeLayout.BELOW, i == 0 ? desc.getId() : inputs.get(i - 1).getId());


            buttonParams.leftMargin = BoomPlayNGoActivity.DPtoPixels(2);
            buttonParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
            buttonParams.width = 	BoomPlayNGoActivity.DPtoPixels(60);

            buttonParams.height = 	BoomPlayNGoActivity.DPtoPixels(30);

            final TextView button = new TextView(activity);
            button.setId(123123231 + i);
            button.setLayoutParams(buttonParams);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.WHITE);

            button.setText("Submit");

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // Hide the soft keyboard
                    final InputMethodManager imm = (InputMethodManager)BoomPlayNGoActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The tag is the row's own EditText, set when the row is built, so the
                    // keyboard is hidden for that field's window.
                    imm.hideSoftInputFromWindow(((EditText) v.getTag()).getWindowToken(), 0);

                    boolean filled = true;
                    // The check covers every row, not only this button's: with two fields and the
                    // second one empty, Submit on the first row still shows the error dialog.
                    for(EditText input : inputs) filled &= input.length()>0;
                    if(filled){
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                        alert.setTitle(name);
                        // optString yields an empty message when the item has no confirm key.
                        alert.setMessage(data.optString("confirm"));
                        alert.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // With no controller, the pop-up is removed once the request is
                                // confirmed, by walking three parents up from the button. This
                                // depends on the exact nesting of views it was shown in.
                                if(controller==null){
                                    RelativeLayout parent = ((RelativeLayout)v.getParent().getParent().getParent());
                                    parent.removeView((View)v.getParent().getParent());
                                }

                                // returnObj is the very object stored under data in dict, so the
                                // additionalData added below also changes dict; data must
                                // therefore be an object there.
                                JSONObject returnObj = data.optJSONObject("data");
                                JSONObject dataObj = new JSONObject();
                                for(int i= 0; i < data.optJSONObject("additionalData").optJSONArray("fields").length(); i++){
                                    try {
                                        // Maps fieldName to typed text by position: fields
                                        // [{fieldName:"code"}] with 1234 typed gives
                                        // {"code":"1234"}. A repeated fieldName keeps only the
                                        // later text.
                                        dataObj.put(data.optJSONObject("additionalData").optJSONArray("fields").optJSONObject(i).optString("fieldName"),inputs.get(i).getText().toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    returnObj.put("additionalData",dataObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    Log.i("Socket",returnObj.toString());
                                    Log.i("Socket",dataObj.toString());
                                    // The ack callback receives the reply array; only a first
                                    // element whose status is "success" leads to any visible
                                    // result, and any other status shows nothing.
                                    SocketController.socketIO.emit("userInventoryAction", returnObj, new AckCallback() {
                                        @Override
                                        public void callback(JSONArray data) throws JSONException{

                                            Log.i("Socket",data.toString());

                                            if(data.getJSONObject(0).getString("status").equals("success")) {
                                                // The reply is handled by posting to the activity's
                                                // UI thread because the work below adds views and
                                                // changes layouts.
                                                activity.runOnUiThread(new Runnable(){
                                                    public void run() {

                                                        SuccessNotification succNotif;

                                                        // Size follows the controller's width and height
                                                        // converted from dp; without a controller, a tablet
                                                        // gets 450 by 450 dp and a phone 320 by 400 dp.
                                                        if(controller!=null){
                                                            succNotif = new SuccessNotification(activity, BoomPlayNGoActivity.DPtoPixels(controller.width), BoomPlayNGoActivity.DPtoPixels(controller.height));
                                                        }else{
                                                            if(BoomPlayNGoActivity.instance.isTablet){

                                                                succNotif = new SuccessNotification(activity, BoomPlayNGoActivity.DPtoPixels(450), BoomPlayNGoActivity.DPtoPixels(450));
                                                            }else{
                                                                succNotif = new SuccessNotification(activity, BoomPlayNGoActivity.DPtoPixels(320), BoomPlayNGoActivity.DPtoPixels(400));

                                                            }
                                                        }



                                                        succNotif.LayoutMessage(data.optJSONObject(0));



                                                        // The notification goes over the controller's layout
                                                        // and is raised above its children; without a
                                                        // controller it is added to the tablet or phone
                                                        // store activity's layout.
                                                        if(controller!=null){
                                                            controller.mainLayout.addView(succNotif.mainLayout);
                                                            controller.mainLayout.bringChildToFront(succNotif.mainLayout);

                                                        }else{
                                                            if(BoomPlayNGoActivity.instance.isTablet){
                                                                BoomStore_Tablet.instance.mainLayout.addView(succNotif.mainLayout);

                                                            }else{
                                                                BoomStore_Phone.instance.mainLayout.addView(succNotif.mainLayout);

                                                            }
                                                        }
                                                        // Replaces the shared inventory array with the one
                                                        // returned under data.inventory in the reply.
                                                        BoomPlayNGoActivity.instance.inventoryData = data.optJSONObject(0).optJSONObject("data").optJSONArray("inventory");

                                                        if(controller!=null){
                                                            // Re-fires the current category's click handler
                                                            // after the inventory array has been replaced, so
                                                            // that handler reads the new array.
                                                            controller.currentCat.callOnClick();

                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // If the event cannot be sent, the user sees a generic server
                                    // error dialog; with no controller the pop-up has already been
                                    // removed by then.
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



                    }else{
                        // Shown when any field anywhere in the pop-up is empty; nothing is sent.
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                        alert.setTitle("Error");
                        alert.setMessage("Field cannot be empty");


                        alert.setNegativeButton("OK", null);

                        alert.show();
                    }
                }
            }
            );
            button.setBackgroundResource(R.drawable.inventory_status_view_button);


            mainLayout.addView(button);
            // The input takes the same BELOW anchor as its button and sits LEFT_OF it, so each
            // field and its Submit button share one row.
            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            inputParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            inputParams.addRule(RelativeLayout.LEFT_OF, button.getId());

            inputParams.addRule(RelativeLayout.BELOW, i == 0 ? desc.getId() : inputs.get(i - 1).getId());

            inputParams.leftMargin = 	BoomPlayNGoActivity.DPtoPixels(2);
            inputParams.height = 	BoomPlayNGoActivity.DPtoPixels(34);


            final EditText inputField = new EditText(activity);
            inputField.setLayoutParams(inputParams);
            // Links the button to its field for the keyboard hiding done on click.
            button.setTag(inputField);
            inputs.add(inputField);
            // Offsetting by the row index gives every field its own id, which the next row's BELOW
            // rules look up through inputs.
            inputField.setId(152251247 + i);

            // The hint shows the field's fieldName, the same key its text is sent under.
            inputField.setHint(data.optJSONObject("additionalData").optJSONArray("fields").optJSONObject(i).optString("fieldName"));


            mainLayout.addView(inputField);

            inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }
}
