/*
 * Shows a feedback form: onCreate sizes the activity's root RelativeLayout to a panel 80% of the
 * screen wide and 170dp high, adds a text field and a text view used as a button, and LayoutViews
 * places both and attaches the click listener. A click emits the text over the shared socket, and
 * the server's acknowledgement opens a dialog whose OK button closes the activity.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingolib.SocketController;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendFeedBackView extends Activity {

	EditText inputField;
	TextView sendButton;
	
	/**
	 * Lets the anonymous listener, callback and runnable below reach the activity, where "this"
	 * would mean the inner object; it is set in onCreate before any of them can run.
	 */
	SendFeedBackView instance;
	
	RelativeLayout mainLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boom_bingo);
		
		instance = this;
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		// BoomPlayNGoActivity.instance must already exist here; a 1000 px screen gives an 800 px
		// wide panel.
		params.width = (int)(BoomPlayNGoActivity.instance.ScreenWidth * 0.8);
		params.height = BoomPlayNGoActivity.DPtoPixels(170);
		
		mainLayout = (RelativeLayout)findViewById(R.id.MainView);
		mainLayout.setBackgroundResource(R.drawable.background_gradient);
		mainLayout.setLayoutParams(params);
		inputField = new EditText(instance);
		sendButton = new TextView(instance);
		
		mainLayout.addView(inputField);
		mainLayout.addView(sendButton);
		
		LayoutViews();
		
	}
	
	public void LayoutViews()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The field spans the panel width and takes 145dp of its 170dp height, leaving the bottom
		// strip for the button.
		params.height = BoomPlayNGoActivity.DPtoPixels(145);
		inputField.setLayoutParams(params);
		inputField.setGravity(Gravity.TOP);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Centres the 120dp button in the panel: the panel's middle sits at 0.4 of the screen
		// width and half the button is 60dp, so a 1000 px screen puts its left edge at 400 px
		// minus 60dp.
		params1.leftMargin = ((int)(BoomPlayNGoActivity.instance.ScreenWidth * 0.4)) - BoomPlayNGoActivity.DPtoPixels(60);
		params1.bottomMargin = BoomPlayNGoActivity.DPtoPixels(5);
		params1.height = BoomPlayNGoActivity.DPtoPixels(20);
		params1.width = BoomPlayNGoActivity.DPtoPixels(120);
		sendButton.setLayoutParams(params1);
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setTextColor(Color.WHITE);
		sendButton.setBackgroundResource(R.drawable.button_bevel);
		sendButton.setText("Send Feedback");
		
		sendButton.setOnClickListener(sendFeedbackListener);
		
	}
	
	View.OnClickListener sendFeedbackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try{
				// Empty text sends nothing and shows nothing; sendEmail goes out as the string
				// "true".
				if(inputField != null && inputField.getText().toString().length() > 0){
			SocketController.socketIO.emit("serverSendFeedback",
					new JSONObject()
						.put("feedback", inputField.getText().toString())
						.put("sendEmail", "true"),
					new AckCallback() {
						@Override
						public void callback(JSONArray data) throws JSONException {
							
							
							// The dialog is built on the socket thread but shown through
							// runOnUiThread, so the form closes only after the server
							// acknowledges.
							AlertDialog.Builder alert = new AlertDialog.Builder(instance);
							alert.setTitle("Feedback Sent");
							alert.setMessage("Your feedback has been sent");
							alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									instance.finish();
								}
							});
							
							// the ack arrives on the socket thread
							instance.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									alert.show();
								}
							});
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				
			} catch (Exception e){
				
			}
			
			
		}
	};
	
	
}
