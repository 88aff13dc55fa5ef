package com.lannotix.panorama.utils;

import android.util.Log;

/** Debug log under one tag. */
public class LogUtils {
    /**
     * Every message shares this tag, whatever class logs it.
     */
    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
