package com.aldenex.system.bus.shop;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Tells how to use the app. Opened from the scanner's Help menu item.
 */
public class HelpActivity extends ActionBarActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
