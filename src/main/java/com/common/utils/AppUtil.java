/*
 * Static helpers over Android system services: one hides the soft keyboard for an activity, and
 * one tells whether a network is connected.
 */
package com.common.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AppUtil {

    /** hides the soft keyboard of the activity's focused view */
    public static void hideImm(Activity act) {
        View v = act.getCurrentFocus();
        // Without a focused view there is no window token to close the keyboard for, so nothing
        // happens.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network counts as unavailable, as does one that is present but not yet
        // connected.
        return info != null && info.isConnected();
    }
}
