/*
 * Stand-in for the push service's SDK, which no registry serves (see README.md).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {

    /**
     * This device's push token, made once and kept in the app's preferences.
     */
    public static String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
