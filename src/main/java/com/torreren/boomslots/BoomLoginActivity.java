/*
 * Shows a login dialog over a given activity, restores a remembered email from private
 * preferences, and sends the entered email and password to the server over the shared socket
 * connection. Initialize builds the dialog, applies the shared typeface, restores saved values and
 * wires the two buttons. The login listener saves or clears the remembered email and emits a
 * userLogin event. Its acknowledgement either stores the session cookie and starts the server
 * handshake, or shows an alert that matches the failure status. The create-account listener hands
 * the activity to CreateAccountActivity and closes this dialog.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingolib.SocketController;
import com.torreren.boombingolib.UserController;

import java.io.IOException;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoomLoginActivity {

	/**
	 * Name of the preferences file that holds the remembered email and the rememberMe flag;
	 * LoadData reads it, SaveFile writes it and the login listener clears it.
	 */
	String FILENAME = "UserLogin";
	Button LoginButton;
	/**
	 * Static, and reassigned by each Initialize call, so it refers to the newest dialog's email
	 * field; the resend-validation callback reads the address from it.
	 */
	public static EditText emailAddressLoginField;
	public static EditText passwordLoginField;
	Activity activity;
	private RelativeLayout mainLayout;
	private CheckBox rememberMe;
	Button CreateAccount;
	private Dialog dialog;
	Activity mainActivity;

	/**
	 * The order matters: SetTypeFace and every findViewById need setContentView first, and
	 * LoadData needs rememberMe assigned because it sets the box from stored data.
	 */
	public void Initialize(Activity act) {
		activity = act;
		dialog = new Dialog(act);
		dialog.setTitle("Boom Login");
		// Resizes the dialog window when the soft keyboard opens so the fields stay visible.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.setContentView(R.layout.boom_login);
		SetTypeFace();

		emailAddressLoginField = (EditText) dialog.findViewById(R.id.UserName);

		rememberMe = (CheckBox) dialog.findViewById(R.id.RememberMe);
		rememberMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rememberMe.isChecked() == false)
					rememberMe.setChecked(false);
				else
					rememberMe.setChecked(true);
			}
		});

		// Restores the checkbox state and the email; this class never stores the password, so that
		// field always starts empty.
		LoadData();

		CreateAccount = (Button) dialog.findViewById(R.id.register_button);
		emailAddressLoginField = (EditText) dialog.findViewById(R.id.UserName);
		passwordLoginField = (EditText) dialog.findViewById(R.id.Password);

		LoginButton = (Button) dialog.findViewById(R.id.login_button);
		CreateAccount.setOnClickListener(accountCreationClickListener);
		LoginButton.setOnClickListener(loginBoomClickListener);
		dialog.show();
	}

	/**
	 * Walks the dialog's root layout up to three levels deep, setting the shared typeface on text
	 * views. The checks use ==, so only views whose runtime class is exactly EditText, TextView or
	 * Button match, and subclasses are skipped. Button extends TextView, which is why it needs its
	 * own branch.
	 */
	public void SetTypeFace() {
		mainLayout = (RelativeLayout) dialog.findViewById(R.id.BoomLogin);
		mainLayout.setBackgroundResource(R.drawable.background_gradient);
		for (int i = 0; i < mainLayout.getChildCount(); i++) {

			Object child = mainLayout.getChildAt(i);
			Class childClass = child.getClass();
			// A ViewFlipper is descended into: children of its RelativeLayout pages are styled,
			// and so are its direct EditText and TextView children.
			if (childClass == ViewFlipper.class) {
				for (int j = 0; j < ((ViewFlipper) child).getChildCount(); j++) {
					Object flipperChild = ((ViewFlipper) child).getChildAt(j);
					Class flipperChildClass = flipperChild.getClass();
					if (flipperChildClass == RelativeLayout.class) {
						for (int k = 0; k < ((RelativeLayout) flipperChild).getChildCount(); k++) {
							Object pageChild = ((RelativeLayout) flipperChild).getChildAt(k);
							Class pageChildClass = pageChild.getClass();
							if (pageChildClass == EditText.class) {
								((EditText) pageChild).setTypeface(BoomPlayNGoActivity.tf);
							} else if (pageChildClass == TextView.class) {
								((TextView) pageChild).setTypeface(BoomPlayNGoActivity.tf);

							} else if (pageChildClass == Button.class) {
								((Button) pageChild).setTypeface(BoomPlayNGoActivity.tf);
							}
						}
					}
					if (flipperChildClass == EditText.class) {
						((EditText) flipperChild).setTypeface(BoomPlayNGoActivity.tf);
					} else if (flipperChildClass == TextView.class) {
						((TextView) flipperChild).setTypeface(BoomPlayNGoActivity.tf);

					}
				}
			}
			if (childClass == EditText.class) {
				((EditText) child).setTypeface(BoomPlayNGoActivity.tf);
			} else if (childClass == TextView.class) {
				((TextView) child).setTypeface(BoomPlayNGoActivity.tf);

			} else if (childClass == Button.class) {
				((Button) child).setTypeface(BoomPlayNGoActivity.tf);
			}
		}
	}

	public View.OnClickListener loginBoomClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			// The progress dialog is shown before any network work; the failure branches and the
			// IOException path dismiss it, while the success branch leaves it open.
			BoomPlayNGoLoginView.instance.loadingDialog = ProgressDialog.show(BoomPlayNGoLoginView.instance, "", "Connecting. Please wait...", true);
			if (rememberMe.isChecked()) {
				// Email and the remember flag are written only when the box is checked. Otherwise
				// the stored values are cleared.
				SaveFile();
			} else {
				activity.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().clear().commit();
			}
			JSONObject user = null;
			try {
				// Builds {"email": ..., "password": ...} from the current field text as the
				// userLogin payload.
				user = new JSONObject().put("email", emailAddressLoginField.getText().toString()).put("password", passwordLoginField.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				SocketController.socketIO.emit("userLogin", user, new AckCallback() {
					@Override
					public void callback(JSONArray response) throws JSONException {
						// The acknowledgement carries its reply object as the first array element,
						// and its status field decides the branch.
						JSONObject reply = response.getJSONObject(0);
						if (reply.optString("msgcode") != "") {

						}

						// On success the UserController session cookie is saved as name=value
						// under the key sessionCookie; for example, a cookie named sid with value
						// abc becomes sid=abc. The handshake starts after that.
						if (reply.getString("status").equals("success")) {
							SharedPreferences prefs = BoomPlayNGoActivity.instance.getSharedPreferences("sessionCookie", Context.MODE_PRIVATE);
							Cookie ck = UserController.getInstance().sessionCookie;
							String cookieString = ck.getName() + "=" + ck.getValue();
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("sessionCookie", cookieString);
							editor.commit();

							SocketController.getInstance().ServerHandshake();
						} else {
							BoomPlayNGoLoginView.instance.loadingDialog.dismiss();
							// An unverified address clears the saved session cookie and offers to
							// resend the validation email to the address still in the email field.
							if (reply.getString("status").equalsIgnoreCase("user_invalid_email")) {
								SharedPreferences prefs = activity.getSharedPreferences("sessionCookie", Context.MODE_PRIVATE);
								prefs.edit().clear().commit();

								// Alerts are built inside runOnUiThread, so they are created on
								// the UI thread whatever thread delivers the acknowledgement.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder InvalidPassWordAlert = new AlertDialog.Builder(activity);
										InvalidPassWordAlert.setTitle("Invalid Email");
										InvalidPassWordAlert.setMessage("The email you have provided is not verified. Please check your email and complete  the verification process");
										InvalidPassWordAlert.setNegativeButton("Resend Email", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												try {
													// The resend acknowledgement is ignored, so the user
													// sees no confirmation either way.
													SocketController.socketIO.emit("userSendValidationEmail", new JSONObject().put("email", emailAddressLoginField.getText().toString()), new AckCallback() {
														@Override
														public void callback(JSONArray sendingReply) throws JSONException {

														}
													});
												} catch (IOException e) {
													e.printStackTrace();
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});

										InvalidPassWordAlert.show();
									}
								});
							}

							else {
								// Every other non-success status gets the generic
								// wrong-credentials alert.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder InvalidPassWordAlert = new AlertDialog.Builder(activity);
										InvalidPassWordAlert.setTitle("Invalid Email / Password");
										InvalidPassWordAlert.setMessage("The username and password entered is not correct");
										InvalidPassWordAlert.setPositiveButton("Continue", null);

										InvalidPassWordAlert.show();
									}
								});
							}

						}
					}
				});
			} catch (IOException e) {
				// If the emit itself throws, no acknowledgement will arrive, so the progress
				// dialog must be dismissed here.
				e.printStackTrace();
				BoomPlayNGoLoginView.instance.loadingDialog.dismiss();
			}
			// The login dialog closes right after the emit, before any reply; failures are
			// reported by alerts over the activity.
			dialog.dismiss();
		}
	};

	/**
	 * Starts the account-creation flow on the same activity and closes this dialog.
	 */
	public View.OnClickListener accountCreationClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			CreateAccountActivity createNewAccount = new CreateAccountActivity();
			createNewAccount.Initialize(activity);
			dialog.dismiss();
		}
	};

	/**
	 * Missing keys fall back to an unchecked box and an empty email, as on first launch.
	 */
	public void LoadData() {
		SharedPreferences prefs = activity.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		EditText emailAddressLoginField = (EditText) dialog.findViewById(R.id.UserName);
		rememberMe.setChecked(prefs.getBoolean("rememberMe", false));
		emailAddressLoginField.setText(prefs.getString("email", ""));
	}

	/**
	 * Called only when the box is checked, so rememberMe is written as true alongside the email.
	 */
	public void SaveFile() {
		SharedPreferences prefs = activity.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("rememberMe", rememberMe.isChecked());
		editor.putString("email", emailAddressLoginField.getText().toString());
		editor.commit();
	}

}
