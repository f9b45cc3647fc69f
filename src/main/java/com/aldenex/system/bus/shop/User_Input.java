/*
 * Form that takes the three scanned values from the intent, asks for mileage and quantity, and
 * sends them as one work order request through CallWebServiceAsyncTask. Each of the three save
 * buttons runs the same checks and passes its own name. The task calls onResultWebService back
 * only on a success reply, and that name decides whether to rescan one part, restart all scans or
 * close the scanner flow. It steers the scanner by writing SimpleScannerFragment.step before
 * finishing, and carries the mileage over to the next form through the "mileage" preference.
 */
package com.aldenex.system.bus.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class User_Input extends ActionBarActivity {
	Button save_btn;
	Button button_save_continue;
	Button button_exit;
	
	TextView vehical_no, part_no, service_type;
	EditText quantity;
	EditText mileage_edit_txt;
	TextView button_reset;
	ActionBar actionBar;
	Context context;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_form);

		actionBar = getSupportActionBar();
		actionBar.setTitle(AppConstants.MILEAGE);
		actionBar.setDisplayHomeAsUpEnabled(true);

		context = this;
		vehical_no = (TextView) findViewById(R.id.vehical_no);
		// A missing extra gives null, which the TextView shows as empty, so an empty value is then
		// sent.
		vehical_no.setText(getIntent().getStringExtra("vehical_no"));
		part_no = (TextView) findViewById(R.id.part_no);
		part_no.setText(getIntent().getStringExtra("part_no"));

		service_type = (TextView) findViewById(R.id.service_type);
		service_type.setText(getIntent().getStringExtra("service_type"));

		quantity = (EditText) findViewById(R.id.quantity);
		button_reset = (TextView) findViewById(R.id.button_reset);

		// edit-text
		mileage_edit_txt = (EditText) findViewById(R.id.mileage_edit_txt);
		mileage_edit_txt.requestFocus();

		Util.getStringPreferences(context, "URL", "");

		// Save button-----------------------------------------------------------
		save_btn = (Button) findViewById(R.id.button_next);
		// The Save button has the id button_next in this form's layout.
		save_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three save buttons use the same checks: mileage is not empty, quantity is
				// not empty, and quantity parsed as an int is at least 1 (a value too long for an int
				// counts as below 1).
				if (mileage_edit_txt.getText().toString().equals("")) {

					Toast.makeText(context, "Please enter mileage!",
							Toast.LENGTH_LONG).show();
				} else if (quantity.getText().toString().equals("")) {

					Toast.makeText(context, "Please enter quantity!",
							Toast.LENGTH_LONG).show();
				} else if (quantityValue() < 1) {
					// parseInt accepts a sign, so "-3" gives -3 and is rejected, while "abc" or
					// "2.5" gives 0 from quantityValue and is rejected too.
					Toast.makeText(context,
							"Quantity must be greater then zero!",
							Toast.LENGTH_LONG).show();
				} else {
					// The button name goes through the task unchanged and selects the follow-up
					// in onResultWebService.
					requestForSaveData("save_btn");
				}

			}
		});

		// End button------------------------------------------------------------
		button_exit = (Button) findViewById(R.id.button_exit);
		button_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mileage_edit_txt.getText().toString().equals("")) {

					Toast.makeText(context, "Please enter mileage!",
							Toast.LENGTH_LONG).show();
				} else if (quantity.getText().toString().equals("")) {

					Toast.makeText(context, "Please enter quantity!",
							Toast.LENGTH_LONG).show();
				} else if (quantityValue() < 1) {
					Toast.makeText(context,
							"Quantity must be greater then zero!",
							Toast.LENGTH_LONG).show();
				} else {
					// The End button sends the same request; its name makes the success callback
					// close the scanning flow.
					requestForSaveData("button_exit");

				}

			}
		});

		// Save and continue button-----------------------------------------------
		button_save_continue = (Button) findViewById(R.id.button_save_continue);
		button_save_continue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mileage_edit_txt.getText().toString().equals("")) {

					Toast.makeText(context, "Please enter mileage!",
							Toast.LENGTH_LONG).show();
				} else if (quantity.getText().toString().equals("")) {

					Toast.makeText(context, "Please enter quantity!",
							Toast.LENGTH_LONG).show();
				} else if (quantityValue() <1) {
					Toast.makeText(context,
							"Quantity must be greater then zero!",
							Toast.LENGTH_LONG).show();
				} else {
					requestForSaveData("button_save_continue");
					// Saved right after the request starts, whatever its reply, so the next form
					// opened after rescanning the part gets this mileage prefilled in onResume.
					Util.saveStringPreferences(context, "mileage", mileage_edit_txt.getText().toString());

				}

			}
		});

		// Reset button-----------------------------------------------------------
		button_reset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resetting step makes scanning restart at the vehicle step.
				SimpleScannerFragment.step = 0;
				// The scanner activity that started this form is below it, and its fragment's
				// onResume sees step 0 and restarts at the vehicle scan.
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back behaves like Reset and discards all three scans.
			SimpleScannerFragment.step = 0;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The mileage is handed over once: it is prefilled and then cleared, so a later form
		// starts empty unless save-and-continue stores it again.
		String save_strng = Util.getStringPreferences(context, "mileage", "");
		if (!save_strng.equals("")) {
			mileage_edit_txt.setText(save_strng);
			mileage_edit_txt.setSelection(mileage_edit_txt.getText().length());
			 Util.saveStringPreferences(context, "mileage", "");
		}
	}

	// ActionBar back----------------------------------------
	public boolean onSupportNavigateUp() {
		// Up also resets step, so returning to the scanner restarts at the vehicle scan.
		SimpleScannerFragment.step = 0;
		finish();
		return super.onSupportNavigateUp();
	}

	// show dialog
	public void showExitDialog() {
		final Dialog builder = new Dialog(context);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.exit_dailog);
		Button button_ok = (Button) builder.findViewById(R.id.button_ok);
		Button button_cancel = (Button) builder.findViewById(R.id.button_cancel);

		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(User_Input.this,
						SimpleScannerFragmentActivity.class);
				context.startActivity(intent);
				builder.cancel();

			}
		});

		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						SimpleScannerFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
				
				User_Input.super.finish();
				builder.cancel();
			}
		});
		builder.show();
	}

	// call_back method
	public void onResultWebService(String buttonName, boolean isException) {

		// With isException true nothing happens, and the form stays open with its input for
		// another try.
		if (isException == false) {

			if (buttonName.equals("button_save_continue")) {
				// Step 2 makes the fragment's onResume clear and rescan only the part, keeping the
				// vehicle and service type on screen for the next form.
				SimpleScannerFragment.step=2;
				super.finish();
				
			} else if (buttonName.equals("button_exit")) {

				// Clears back to the scanner activity with EXIT, which resets step and closes it.
				Intent intent = new Intent(getApplicationContext(),
						SimpleScannerFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);

				super.finish();
			} else if (buttonName.equals("save_btn")) {
				// Step 0 restarts the whole three-barcode scan for the next work order.
				SimpleScannerFragment.step = 0;
				finish();
			}
		}
	}

	// --------------Request for Save Data---------------
	public void requestForSaveData(String buttonName) {

		String v_no = vehical_no.getText().toString();
		String p_no = part_no.getText().toString();
		String qua = quantity.getText().toString();
		String ser = service_type.getText().toString();
		String mil = mileage_edit_txt.getText().toString();
		// Each value is URL-encoded before it is joined into the query, so "12 A&B" is sent as
		// 12+A%26B and cannot split into another parameter; the task appends this string to the
		// base URL and method path.
		new CallWebServiceAsyncTask(context, AppConstants.METHOD_WORK_ORDER, null, "?BusNo="
				+ encode(v_no) + "&Part=" + encode(p_no) + "&Qty=" + encode(qua) + "&Mileage=" + encode(mil)
				+ "&TypeServ=" + encode(ser), null,
				buttonName).execute();
	}

	// The quantity as an int, or 0 when it is not one, such as a number too long for an int
	private int quantityValue() {
		try {
			// Surrounding spaces also make the parse fail, so " 5" yields 0.
			return Integer.parseInt(quantity.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// Encodes a value for use in the query string
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this unencoded fallback is
			// not expected to be reached.
			return value;
		}
	}
}
