/*
 * Writes info logs under one tag, and only after init(true); until then every call is dropped.
 */
package com.common.utils;

import android.util.Log;

public class LogUtil {
    static final String TAG = "LogUtil";
    static boolean sDebug;

    public static void init(boolean debug) {
        sDebug = debug;
    }

    public static void i(String msg) {
        if (sDebug) {
            Log.i(TAG, "" + msg);
        }
    }
}
