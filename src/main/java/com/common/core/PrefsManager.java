/*
 * Keeps one process-wide wrapper around the private "prefs" SharedPreferences file, which reads
 * and writes string and long values. init must run before get, because get returns the instance
 * the last init stored and is null until init runs; each init replaces that instance.
 */
package com.common.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences; init() before get().
 */
public class PrefsManager {
    static PrefsManager mMy;
    SharedPreferences mPrefs;

    private PrefsManager(Context ctx) {
        mPrefs = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context ctx) {
        mMy = new PrefsManager(ctx);
    }

    public static PrefsManager get() {
        return mMy;
    }

    public String getString(String key) {
        return mPrefs.getString(key, "");
    }

    public long getLong(String key) {
        return mPrefs.getLong(key, 0);
    }

    public void save(String key, String value) {
        // apply queues the write to disk without waiting for it, while later reads through mPrefs
        // already see the new value.
        mPrefs.edit().putString(key, value).apply();
    }

    public void save(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }
}
