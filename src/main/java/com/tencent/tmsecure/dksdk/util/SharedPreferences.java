package com.tencent.tmsecure.dksdk.util;

import android.content.Context;

/**
 * One preferences file holding the trial counts and installed-package marks, as strings.
 */
public class SharedPreferences {
    private final android.content.SharedPreferences mPreferences;

    private SharedPreferences(Context context) {
        // Application context, so holding this never keeps an activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences("dksdk", Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper over the application's file, so it always follows the current application.
     */
    public static SharedPreferences getInstance(Context context) {
        return new SharedPreferences(context);
    }

    public String getString(String key) {
        // Missing keys read as "", never null.
        return mPreferences.getString(key, "");
    }

    public void saveString(String key, String value) {
        // commit writes synchronously, so the value is stored when this returns.
        mPreferences.edit().putString(key, value).commit();
    }
}
