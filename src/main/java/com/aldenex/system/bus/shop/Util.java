package com.aldenex.system.bus.shop;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings (server address, URL, carried-over mileage), kept in the default
 * SharedPreferences.
 */
public class Util {

	public static String getStringPreferences(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void saveStringPreferences(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
