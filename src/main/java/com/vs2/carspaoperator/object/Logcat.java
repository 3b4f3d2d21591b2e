package com.vs2.carspaoperator.object;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class Logcat {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
