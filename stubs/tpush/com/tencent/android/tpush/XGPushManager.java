/*
 * Stand-in for the push service's SDK, which no registry serves (see README.md).
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

/**
 * Registration answers with this device's token; there is no push server behind it, so a
 * pushed notice is a broadcast to the app's XGPushBaseReceiver.
 */
public class XGPushManager {
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        callback.onSuccess(XGPushConfig.getToken(context), 0);
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
    }

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStoped(Activity activity) {
    }
}
