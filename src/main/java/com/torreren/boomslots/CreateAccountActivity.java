/*
 * Shows a registration dialog over a given Activity, checks the entered details locally, and sends
 * them over the socket as one JSON object. Initialize builds and shows the dialog and wires the
 * listeners. The register listener validates the fields in a fixed order and only then calls
 * SendAccountDetails, whose acknowledgement callback posts back to the UI thread to show either
 * success or the server's message. The field views and the picked birth date are held in static
 * fields, so AccountReset and the date listener act on whichever dialog was built most recently.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import clwillingham.socket.io.AckCallback;

import com.torreren.boombingolib.SocketController;

import java.io.IOException;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity {

	private Dialog dialog;
	private RelativeLayout mainLayout;
	public static EditText emailAddressField;
	private static EditText firstNameField;
	private static EditText lastNameField;
	private static EditText screenNameField;
	private static EditText birthDayField;
	private static EditText passwordField;
	private static EditText passwordDoubleCheckField;
	public static TextView result;
	public static CheckBox newsletter;
	private Button RegisterAccount;
	private Button CancelAccountCreation;
	private DatePicker date_picker;
	static final int DATE_DIALOG_ID = 100;
	/**
	 * Starting date for the picker, updated by each pick. Months are zero-based as
	 * DatePickerDialog expects, so 2 means March.
	 */
	private static int mYear = 1976;
	private static int mMonth = 2;
	private static int mDay = 15;
	Activity context;
	/**
	 * True while a date picker is open, so touches on the birth date field do not stack further
	 * pickers.
	 */
	static boolean shown = false;

	/**
	 * SetTypeFace must run after setContentView, because it looks up the root layout inside the
	 * dialog.
	 */
	public void Initialize(Activity act) {

		dialog = new Dialog(act);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.setTitle("Register");
		dialog.setContentView(R.layout.create_account);
		dialog.setCanceledOnTouchOutside(false);
		context = act;

		SetTypeFace();

		emailAddressField = (EditText) dialog.findViewById(R.id.InputEmailAddress);
		// Prefills the email from the login screen's field, so that field must already exist when
		// this runs.
		emailAddressField.setText(BoomLoginActivity.emailAddressLoginField.getText());
		firstNameField = (EditText) dialog.findViewById(R.id.InputFirstName);
		lastNameField = (EditText) dialog.findViewById(R.id.InputLastName);
		screenNameField = (EditText) dialog.findViewById(R.id.InputScreenName);
		birthDayField = (EditText) dialog.findViewById(R.id.BirthDate);
		birthDayField.setOnTouchListener(dateListener);
		passwordField = (EditText) dialog.findViewById(R.id.InputPassword);
		passwordDoubleCheckField = (EditText) dialog.findViewById(R.id.InputPasswordDoubleCheck);
		result = (TextView) dialog.findViewById(R.id.Result);
		result.setTextColor(Color.WHITE);
		result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		RegisterAccount = (Button) dialog.findViewById(R.id.RegisterAccount);
		CancelAccountCreation = (Button) dialog.findViewById(R.id.CancelAccountCreation);
		RegisterAccount.setOnClickListener(registerAccountClickListener);
		CancelAccountCreation.setOnClickListener(cancelAccountCreationClickListener);

		// Force the Dialog to scroll to the top
		dialog.findViewById(R.id.ScrollView01).setScrollY(0);

		firstNameField.setFocusableInTouchMode(true);
		firstNameField.requestFocus();

		dialog.show();

	}

	/**
	 * Clears every field, including the birth date that cancel leaves alone, and shows a success
	 * message. It relies on Initialize having run first, or the static fields are still null.
	 */
	public static void AccountReset() {

		firstNameField.setText("");
		lastNameField.setText("");
		screenNameField.setText("");
		emailAddressField.setText("");
		birthDayField.setText("");
		passwordField.setText("");
		passwordDoubleCheckField.setText("");

		result.setText("Account successfully created!");

	}

	/**
	 * Walks the dialog's views to a fixed depth: the root's children, the children of any
	 * ViewFlipper among them, and the children of RelativeLayout pages inside that flipper.
	 * Classes are compared exactly, so subclasses such as CheckBox are not matched.
	 */
	public void SetTypeFace() {

		int i, j, k;

		mainLayout = (RelativeLayout) dialog.findViewById(R.id.AccountCreationScreen);
		mainLayout.setBackgroundResource(R.drawable.background_gradient);

		Class childClass, flipperChildClass, pageChildClass;
		View child, flipperChild, pageChild;

		// Figure out Views on main screen
		for (i = 0; i < mainLayout.getChildCount(); i++) {
			child = mainLayout.getChildAt(i);
			childClass = child.getClass();

			if (childClass == ViewFlipper.class) {
				for (j = 0; j < ((ViewFlipper) child).getChildCount(); j++) {
					flipperChild = ((ViewFlipper) child).getChildAt(j);
					flipperChildClass = flipperChild.getClass();

					// Figure out the views in each dialog layout
					if (flipperChildClass == RelativeLayout.class) {
						for (k = 0; k < ((RelativeLayout) flipperChild).getChildCount(); k++) {
							pageChild = ((RelativeLayout) flipperChild).getChildAt(k);
							pageChildClass = pageChild.getClass();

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

	/**
	 * Clears the text fields and the result message, then dismisses the dialog. The birth date
	 * text and the stored picker date are kept.
	 */
	public OnClickListener cancelAccountCreationClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Take back to login screen
			firstNameField.setText("");
			lastNameField.setText("");
			screenNameField.setText("");
			emailAddressField.setText("");
			passwordField.setText("");
			passwordDoubleCheckField.setText("");
			result.setText("");

			dialog.dismiss();

			firstNameField.setFocusableInTouchMode(true);
			firstNameField.requestFocus();
		}
	};

	/**
	 * Hides the keyboard, then runs the checks in order; the first failure writes its message to
	 * result and stops. For example, the screen name "big spender" passes both length checks but
	 * fails on its space. Nothing is sent until every check passes, and the birth date is not
	 * checked, so it may be sent empty.
	 */
	public OnClickListener registerAccountClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(RegisterAccount.getWindowToken(), 0);
			// Force the Dialog to scroll to the top
			dialog.findViewById(R.id.ScrollView01).setScrollY(0);

			if (firstNameField.getText().length() < 1) {
				result.setText("Please enter a first name");
			} else if (firstNameField.getText().length() > 200) {
				result.setText("First name is too long (200 characters max)");
			} else if (lastNameField.getText().length() < 1) {
				result.setText("Please enter a last name");
			} else if (lastNameField.getText().length() > 200) {
				result.setText("Last name is too long (200 characters max)");
			} else if (screenNameField.getText().length() < 1) {
				result.setText("Please enter a screen name");
			} else if (screenNameField.getText().length() > 32) {
				result.setText("Screen name is too long (32 characters max)");
			} else if (screenNameField.getText().toString().contains(" ")) {
				result.setText("Screen name cannot contain spaces");
			} else if (emailAddressField.getText().length() < 1) {
				result.setText("Please enter your email address");
			} else if (emailAddressField.getText().length() < 6 || !emailAddressField.getText().toString().contains("@")
					|| !emailAddressField.getText().toString().contains(".")) {
				result.setText("Please enter an actual email address");
			} else if (emailAddressField.getText().length() > 200) {
				result.setText("Email address is too long (200 characters max)");
			} else if (emailAddressField.getText().toString().contains(" ")) {
				result.setText("Email address cannot contain spaces");
			} else if (passwordField.getText().length() < 7) {
				result.setText("Password is too short (7 characters minimum)");
			} else if (!passwordField.getText().toString().equals(passwordDoubleCheckField.getText().toString())) {
				result.setText("Passwords do not match");
			} else {

				SendAccountDetails(firstNameField.getText().toString(), lastNameField.getText().toString(), screenNameField.getText().toString(),
						emailAddressField.getText().toString(), birthDayField.getText().toString(), passwordField.getText().toString());

			}
		}
	};

	/**
	 * Touches left of 150 dp open the picker and return false, so the field still handles them.
	 * Touches further right return true, which consumes them, so the field ignores them.
	 */
	public OnTouchListener dateListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Only touches on the left part of the field open the date picker
			if (event.getX() < BoomPlayNGoActivity.DPtoPixels(150)) {

				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(birthDayField.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

				// onTouch runs for each event of a gesture (down, moves, up). Without this flag,
				// one tap would open several pickers.
				if (!shown) {
					DatePickerDialog picker = new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
					// Closing the picker, with or without a date, lets the next touch open it again.
					picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface d) {
							shown = false;
						}
					});
					picker.show();
					shown = true;
				}

			} else {
				return true;
			}

			return false;

		}

	};

	/**
	 * Stores the picked date so the next picker opens on it, then writes it only if it lies before
	 * now. Picking 1990, monthOfYear 0, day 5 gives "5/1/1990", with the month made one-based. The
	 * chosen date is at midnight, so today is accepted; any later date clears the field.
	 */
	public static DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			shown = false;

			GregorianCalendar chosenDate = new GregorianCalendar(mYear, mMonth, mDay);
			GregorianCalendar now = new GregorianCalendar();

			if (chosenDate.before(now)) {
				birthDayField.setText((String.valueOf(mDay) + "/") + (String.valueOf(mMonth + 1) + "/") + String.valueOf(mYear));
			} else {
				birthDayField.setText("");
			}
		}
	};

	// create the account
	public void SendAccountDetails(String firstName, String lastName, String screenName, String emailAddress, String birthDate, String password) {

		// Payload keys sent with the userCreateAccount event. A JSONException is only printed, and
		// sending goes ahead with whatever was already put.
		JSONObject details = new JSONObject();
		try {
			details.put("firstName", firstName);
			details.put("lastName", lastName);
			details.put("screenName", screenName);
			details.put("email", emailAddress);
			details.put("birthDate", birthDate);
			details.put("password", password);
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		// A final copy of the email so the callback below can use it.
		final String email = emailAddress;

		try {

			// Nothing here waits for the server. The result arrives in the acknowledgement, and
			// both branches post their dialog work through runOnUiThread.
			SocketController.socketIO.emit("userCreateAccount", details, new AckCallback() {
				@Override
				public void callback(JSONArray data) throws JSONException {

					// Only a "status" of exactly "success" counts as success. Any other value
					// shows the server's "msg". A missing key throws JSONException out of the
					// callback.
					final JSONObject status = data.getJSONObject(0);

					if (status.getString("status").equals("success")) {
						context.runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();

								// The login screen is set up on BoomPlayNGoLoginView.instance
								// before its email field is filled with the registered address.
								BoomLoginActivity login = new BoomLoginActivity();
								login.Initialize(BoomPlayNGoLoginView.instance);

								AlertDialog.Builder alert = new AlertDialog.Builder(context);

								// Create account success alert
								alert.setTitle("Registration Success");
								alert.setMessage("Your account has been created. Please check your email for a verification email");
								alert.setPositiveButton("Continue", null);
								alert.show();

								BoomLoginActivity.emailAddressLoginField.setText(email);
								// Clears every entry in the sessionCookie preferences file.
								SharedPreferences pref = BoomPlayNGoActivity.instance.getSharedPreferences("sessionCookie", Context.MODE_PRIVATE);
								pref.edit().clear().commit();
							}
						});

					} else {
						context.runOnUiThread(new Runnable() {
							public void run() {
								try {
									AlertDialog.Builder alert = new AlertDialog.Builder(context);

									// Create account fail alert
									alert.setTitle("Registration Error");
									alert.setMessage(status.getString("msg"));
									alert.setPositiveButton("Continue", null);
									alert.show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			});

		} catch (IOException e1) {

		}

	} // end send

} // end class
