/*
 * Static helpers that store and read typed values in one private SharedPreferences file named by
 * PREFS_SETTINGS. Each setter opens an editor, puts one value and commits it before returning.
 * Each getter returns false, 0 or null when the key is absent. The key constants name the entries
 * Operator.saveOperatorToPreference writes, plus a few others. clearPreference empties the whole
 * file at once.
 */
package com.vs2.carspaoperator.object;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceData {

    /**
     * Name of the preferences file; changing it leaves values saved under the old name unread.
     */
    public static final String PREFS_SETTINGS = "CarCleanPreference";

    public static final String KEY_IS_REQUEST_START = "requestStart";

    public static final String KEY_OPERATOR_NAME = "userName";
    public static final String KEY_ADDRESSS = "address";
    /**
     * Each constant is the stored key string, so renaming one orphans values saved under the old
     * text.
     */
    public static final String KEY_OPERATOR_ID = "Id";
    public static final String KEY_MOBILE_NO = "mobileNumber";
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static final String KEY_EMAIL = "email";

    public static final String KEY_STATUS = "status";

    public static final String KEY_DATE_TIME = "datetime";

    public static final String KEY_IMAGE_URL = "imageUrl";
    public static final String KEY_THUMB_URL = "thumbUrl";

    public static final String KEY_SESSION_ID = "usersessionkey";

    public static final String KEY_SIGN_IN = "signIn";



    public static void setBooleanPref(String key, Context c, boolean value) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }


    public static boolean getBooleanPref(String key, Context c) {
        // A missing key reads as false.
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

    /**
     * A missing key reads as 0, the same as a stored 0. Reading a key that was stored with another
     * type throws ClassCastException, so each key must keep one type.
     */
    public static int getIntPref(String key, Context c) {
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
     * Removes every entry in this file, including the session key and sign-in flag;
     * PreferenceToken's file is left untouched.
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

    /**
     * A missing key reads as 0.
     */
    public static long getLongPref(String key, Context c) {
        return c.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE).getLong(key, 0);
    }

}
