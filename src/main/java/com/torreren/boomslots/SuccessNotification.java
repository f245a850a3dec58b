/*
 * Builds a pop-up card as a RelativeLayout that the caller adds to its own screen. The card is
 * filled either as a success or failure notice or as a purchase-complete notice with gift actions.
 * The constructor sizes and places the card and adds the shared title and message views. One of
 * LayoutMessage or LayoutGiftMessage is then called once to style those views from a JSON response
 * and add separators and buttons. Children are placed with RelativeLayout rules that refer to
 * fixed view ids, and the close buttons remove the card from its parent.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessNotification {

    /**
     * Root view of the card; the caller must attach it to a RelativeLayout parent, because the
     * close buttons cast the parent to that type.
     */
    public RelativeLayout mainLayout;

    public TextView title;

    public TextView message;
    /**
     * Full width passed to the constructor, not the card's 80% width; LayoutMessage uses it to
     * place the OK button.
     */
    int Width;
    /**
     * Context for the views created per bullet item or action, and for the gift pop-up.
     */
    Activity activity;
    /**
     * width and height describe the area the card sits in. The card takes 80% by 60% of it, with
     * 10% left and 15% top margins, so it is centred horizontally. Example: 1000 by 2000 px gives
     * an 800 by 1200 card at left 100, top 300.
     */
    public SuccessNotification (Activity act,final int width,final int height)
    {

        mainLayout = new RelativeLayout(act);

        title = new TextView(act);

        message = new TextView(act);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params.width = (int)(width * 0.8f);

        params.height = (int)(height *0.6f);

        mainLayout.setLayoutParams(params);

        Width = width;
        // The margins are written into the params object already handed to setLayoutParams, so
        // they still apply when the card is laid out.
        params.leftMargin = (int)(width*0.1f);

        params.topMargin = (int)(height*0.15f);

        // Title and message are added here while still empty; the layout methods only set their
        // text, params and ids, so neither view is added twice.
        mainLayout.addView(title);

        mainLayout.setBackgroundResource(StyleManager.popUpScreenColors);

        mainLayout.addView(message);

        activity = act;
    }

    /**
     * Fills the card as a result notice from a response that must contain data.messageObj. The
     * chained optJSONObject calls return null for a missing key, and the next call then throws
     * NullPointerException. Adds two separators, the message, optional bullet items and an OK
     * button; calling it again on the same card adds a second set of these views.
     */
    public void LayoutMessage(JSONObject data)
    {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        params.height = BoomPlayNGoActivity.DPtoPixels(40);

        params.leftMargin = BoomPlayNGoActivity.DPtoPixels(4);

        title.setLayoutParams(params);

        // Must be set before the rules below read title.getId(); without it getId returns
        // View.NO_ID and the BELOW rules would not anchor to the title.
        title.setId(15215515);

        title.setTextColor(Color.BLACK);

        title.setGravity(Gravity.CENTER_VERTICAL);

        // optString returns an empty string when status is absent, so anything other than exactly
        // "success", including a missing key, shows "Failure".
        if(data.optString("status").equals("success") == true)
        {
            title.setText("Success");
        }
        else
        {
            title.setText("Failure");
        }

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A 1dp line directly under the title, inset 4dp on each side.
        params1.addRule(RelativeLayout.BELOW, title.getId());
        params1.height = BoomPlayNGoActivity.DPtoPixels(1);

        params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(4);
        params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(4);
        TextView seperator1 = new TextView(BoomPlayNGoActivity.instance);

        seperator1.setLayoutParams(params1);
        seperator1.setId(1515825);
        seperator1.setBackgroundColor(Color.BLACK);
        mainLayout.addView(seperator1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The message also sits directly below the title; its 10dp top margin pushes it past the
        // 1dp separator.
        params2.addRule(RelativeLayout.BELOW,title.getId());
        params2.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
        params2.height = BoomPlayNGoActivity.DPtoPixels(80);

        params2.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);

        params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(10);
        message.setTextColor(Color.BLACK);

        // optString gives an empty message when the key is missing.
        message.setText(data.optJSONObject("data").optJSONObject("messageObj").optString("message"));

        message.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        message.setLayoutParams(params2);

        // Bullet items refer to this id in their BELOW rule, so it is set before the item loop.
        message.setId(15151585);

        // optJSONArray returns null when itemArray is absent or not an array, and then no bullets
        // are added.
        if(data.optJSONObject("data").optJSONObject("messageObj").optJSONArray("itemArray") != null)
        {
            for (int i=0;i<data.optJSONObject("data").optJSONObject("messageObj").optJSONArray("itemArray").length(); i++)
            {
                try {
                    TextView item = new TextView(activity);




                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);



                    params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    // Every item is anchored just below the message and stacked only by its top
                    // margin, 30dp times its index: item 0 at 0dp, item 1 at 30dp, item 2 at 60dp.
                    params3.addRule(RelativeLayout.BELOW,message.getId());
                    params3.topMargin = BoomPlayNGoActivity.DPtoPixels(30) * i;

                    params3.bottomMargin = BoomPlayNGoActivity.DPtoPixels(10);

                    params3.leftMargin = BoomPlayNGoActivity.DPtoPixels(60);

                    params3.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);
                    item.setLayoutParams(params3);

                    // getString throws JSONException for a missing value. Because addView has not
                    // run yet, the catch then skips only that one bullet.
                    item.setText("\u2022 "+data.optJSONObject("data").optJSONObject("messageObj").optJSONArray("itemArray").getString(i));
                    item.setTextColor(Color.BLACK);
                    mainLayout.addView(item);
                }
                catch (JSONException e)
                {
                    // The stack trace is printed and the loop moves on to the next item.
                    e.printStackTrace();
                }
            }
        }

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Bottom separator sits 40dp above the card's bottom edge, above the row where the OK
        // button goes.
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.height = BoomPlayNGoActivity.DPtoPixels(1);

        params3.bottomMargin = BoomPlayNGoActivity.DPtoPixels(40);
        params3.leftMargin = BoomPlayNGoActivity.DPtoPixels(4);
        params3.rightMargin = BoomPlayNGoActivity.DPtoPixels(4);
        TextView seperator2 = new TextView(BoomPlayNGoActivity.instance);

        seperator2.setLayoutParams(params3);
        seperator2.setId(15158125);
        seperator2.setBackgroundColor(Color.BLACK);
        mainLayout.addView(seperator2);



        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


        params4.height = BoomPlayNGoActivity.DPtoPixels(20);

        params4.bottomMargin = BoomPlayNGoActivity.DPtoPixels(10);
        // Positions the 40dp-wide button from the full Width rather than the card width: half of
        // Width, minus 50dp, minus 20dp. Example with DPtoPixels returning its argument and Width
        // 1000: 500 - 50 - 20 = 430, so the button spans 430 to 470 inside the card.
        params4.leftMargin = ((int)(Width*0.5f - BoomPlayNGoActivity.DPtoPixels(50)))-BoomPlayNGoActivity.DPtoPixels(20);

        params4.width = BoomPlayNGoActivity.DPtoPixels(40);
        TextView button = new TextView(BoomPlayNGoActivity.instance);

        button.setLayoutParams(params4);
        button.setId(15151234);
        button.setText("OK");
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        button.setBackgroundResource(R.drawable.button_bevel);

        button.setTextColor(Color.WHITE);

        // Removing mainLayout from its parent closes the card; the cast requires that parent to be
        // a RelativeLayout.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RelativeLayout)mainLayout.getParent()).removeView(mainLayout);
            }
        });

        mainLayout.addView(button);
    }

    /**
     * Fills the card as a purchase-complete notice from a response that must contain a data
     * object, logging the response first. Title, separators and message are laid out as in
     * LayoutMessage. It then adds one button per entry in data.actions, followed by a Gift Later
     * button that closes the card.
     */
    public void LayoutGiftMessage(JSONObject data)
    {
        Log.i("ADMOB", data.toString());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        params.height = BoomPlayNGoActivity.DPtoPixels(40);

        params.leftMargin = BoomPlayNGoActivity.DPtoPixels(4);

        title.setLayoutParams(params);

        title.setId(15215515);

        title.setTextColor(Color.BLACK);

        title.setGravity(Gravity.CENTER_VERTICAL);


            title.setText("Purchase Complete");

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.addRule(RelativeLayout.BELOW, title.getId());
        params1.height = BoomPlayNGoActivity.DPtoPixels(1);

        params1.leftMargin = BoomPlayNGoActivity.DPtoPixels(4);
        params1.rightMargin = BoomPlayNGoActivity.DPtoPixels(4);
        TextView seperator1 = new TextView(BoomPlayNGoActivity.instance);

        seperator1.setLayoutParams(params1);
        seperator1.setId(1515825);
        seperator1.setBackgroundColor(Color.BLACK);
        mainLayout.addView(seperator1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.BELOW,title.getId());
        params2.topMargin = BoomPlayNGoActivity.DPtoPixels(10);
        params2.height = BoomPlayNGoActivity.DPtoPixels(80);

        params2.leftMargin = BoomPlayNGoActivity.DPtoPixels(10);

        params2.rightMargin = BoomPlayNGoActivity.DPtoPixels(10);
        message.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        message.setTextColor(Color.BLACK);

        // Here the message text comes straight from data.message, with no messageObj level.
        message.setText(data.optJSONObject("data").optString("message"));

        message.setLayoutParams(params2);

        message.setId(15151585);


        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.height = BoomPlayNGoActivity.DPtoPixels(1);

        params3.bottomMargin = BoomPlayNGoActivity.DPtoPixels(40);
        params3.leftMargin = BoomPlayNGoActivity.DPtoPixels(4);
        params3.rightMargin = BoomPlayNGoActivity.DPtoPixels(4);
        TextView seperator2 = new TextView(BoomPlayNGoActivity.instance);

        seperator2.setLayoutParams(params3);
        seperator2.setId(15158125);
        seperator2.setBackgroundColor(Color.BLACK);
        mainLayout.addView(seperator2);

        // Both stay 0 when there is no actions array, which puts Gift Later at the card's left
        // edge.
        int widthMinusButtons = 0;

        int buttonCount = 0;
        if (data.optJSONObject("data").optJSONArray("actions") != null)
        {
            // Reserves 100dp per action button, plus one for Gift Later, and starts the row at
            // half of the width left over. Example with DPtoPixels returning its argument, Width
            // 1000 and two actions: 1000 - 3 * 100 = 700. The buttons then start at 350 and 415,
            // and Gift Later at 480. The value goes negative once the reserved widths exceed
            // Width.
            widthMinusButtons = Width - ((data.optJSONObject("data").optJSONArray("actions").length() + 1) * BoomPlayNGoActivity.DPtoPixels(100));
            for (int i = 0; i < data.optJSONObject("data").optJSONArray("actions").length(); i++)
            {
                TextView button2 = new TextView(activity);

                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                params4.width = BoomPlayNGoActivity.DPtoPixels(60);

                params4.height = BoomPlayNGoActivity.DPtoPixels(20);

                params4.topMargin = BoomPlayNGoActivity.DPtoPixels(5);

                params4.bottomMargin = BoomPlayNGoActivity.DPtoPixels(10);

                // Buttons are 60dp wide on a 65dp stride, leaving a 5dp gap between neighbours.
                params4.leftMargin = (widthMinusButtons/2) + BoomPlayNGoActivity.DPtoPixels(65) * i;

                params4.rightMargin = BoomPlayNGoActivity.DPtoPixels(5);


                button2.setLayoutParams(params4);
                // The label is the entry's data.action string; an entry without a data object
                // throws NullPointerException here.
                button2.setText(data.optJSONObject("data").optJSONArray("actions").optJSONObject(i).optJSONObject("data").optString("action"));



                button2.setBackgroundResource(R.drawable.button_bevel);
                button2.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                // Each action button gets its own id, so the pop-up opened in onClick is anchored
                // to v, the button that was clicked.
                button2.setId(151548458 + i);
                button2.setTextColor(Color.WHITE);

                // The action's JSON travels with the button as its tag, so the click handler reads
                // the entry from v rather than from the loop.
                button2.setTag(data.optJSONObject("data").optJSONArray("actions").optJSONObject(i));
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                        // The 170 by 85 dp pop-up opens directly above the tapped button, with
                        // left edges aligned; each tap adds another pop-up to the card.
                        params4.addRule(RelativeLayout.ABOVE, v.getId());
                        params4.addRule(RelativeLayout.ALIGN_LEFT, v.getId());

                        params4.height = BoomPlayNGoActivity.DPtoPixels(85);


                        params4.width = BoomPlayNGoActivity.DPtoPixels(170);


                        InventoryPopUpView view = new InventoryPopUpView(activity, BoomPlayNGoActivity.DPtoPixels(170),BoomPlayNGoActivity.DPtoPixels(85), (JSONObject) v.getTag(),((JSONObject) v.getTag()).optJSONObject("data").optString("action"),null);

                        view.mainLayout.setLayoutParams(params4);
                        mainLayout.addView(view.mainLayout);
                    }
                });

                // After the loop this equals the number of action buttons, so Gift Later lands in
                // the next slot on the same 65dp stride.
                buttonCount = i +1;
                mainLayout.addView(button2);
            }
        }

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


        params4.height = BoomPlayNGoActivity.DPtoPixels(20);

        params4.bottomMargin = BoomPlayNGoActivity.DPtoPixels(10);
        params4.leftMargin = (widthMinusButtons/2) + BoomPlayNGoActivity.DPtoPixels(65) * buttonCount;

        params4.width = BoomPlayNGoActivity.DPtoPixels(60);
        TextView button = new TextView(BoomPlayNGoActivity.instance);

        button.setLayoutParams(params4);
        button.setId(15151234);
        button.setText("Gift Later");
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        button.setBackgroundResource(R.drawable.button_bevel);

        button.setTextColor(Color.WHITE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RelativeLayout)mainLayout.getParent()).removeView(mainLayout);
            }
        });

        mainLayout.addView(button);
    }

}
