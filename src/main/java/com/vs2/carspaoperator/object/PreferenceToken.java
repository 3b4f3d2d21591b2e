/*
 * The same typed get and set helpers as PreferenceData, but on a separate private
 * SharedPreferences file. PreferenceData.clearPreference therefore leaves these entries in place,
 * and clearPreference here leaves that file alone. Each setter commits synchronously, and getters
 * return false, 0 or null for a missing key.
 */
package com.vs2.carspaoperator.object;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceToken {

	/**
	 * Must differ from PreferenceData.PREFS_SETTINGS for the two stores to stay apart.
	 */
	public static final String PREFS_SETTINGS = "CarCleanToken";

	public static final String KEY_GCM_ID = "GCMId";
	public static final String KEY_LANGUAGE = "keylanguage";





	public static void setBooleanPref(String key, Context c, boolean value) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit blocks until the write finishes; its result is ignored.
		editor.commit();
	}


	public static boolean getBooleanPref(String key, Context c) {
		return c.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void setIntPref(String key, Context c, int value) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getIntPref(String key, Context c) {
		// A missing key reads as 0, the same as a stored 0.
		return c.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void setStringPref(String key, Context c, String value) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getStringPref(String key, Context c) {
		// A missing key reads as null.
		return c.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE).getString(key, null);
	}


	/**
	 * Empties only this file, including the entries under both key constants above.
	 */
	public static void clearPreference(Context c)
	{
		SharedPreferences settings = c.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	public static void setLongPref(String key, Context c, long value) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLongPref(String key, Context c) {
		return c.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE).getLong(key, 0);
	}

}
