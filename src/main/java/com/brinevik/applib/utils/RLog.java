package com.brinevik.applib.utils;

import android.util.Log;

/**
 * Log wrapper; the overloads without a tag use DEFAULT_TAG, which RabbitApplication sets to the
 * package name.
 */
public class RLog {
    public static String DEFAULT_TAG = "rabbit";

    public static void d(String msg) {
        Log.d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String msg) {
        Log.v(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(DEFAULT_TAG, msg, tr);
    }

    /**
     * msg may be null (callers pass an exception's getMessage()), which Log itself rejects.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
