/*
 * Receives callbacks from the Tencent XG push SDK and acts when a notification has been shown: if
 * a user is stored locally, it builds a notification from the pushed title and content and posts
 * it under a fixed id, with an intent that opens MainActivity. The remaining callbacks are
 * overridden to satisfy the base receiver.
 */
package com.melvitix.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.melvitix.app.AppConfig;
import com.melvitix.app.R;
import com.melvitix.app.dao.UserDao;
import com.melvitix.app.dao.entity.UserInfo;
import com.melvitix.app.ui.main.MainActivity;
import com.melvitix.app.utils.NotificationUtils;

public class MessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        // Both arguments are needed below, so a missing one ends the callback with nothing posted.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        // The stored user is read afresh on every shown push; nothing is cached between calls.
        UserDao userDao = new UserDao(context);
        UserInfo userInfo = userDao.getUserInfo();
        //有登录用户时，才会显示消息通知
        if (userInfo != null) {
            Intent openIntent = new Intent(context, MainActivity.class);
            // The extra notify=1 travels with the intent into MainActivity.
            openIntent.putExtra("notify", 1);
            String title = notifiShowedRlt.getTitle();
            String content = notifiShowedRlt.getContent();
            Notification notification = NotificationUtils.getNotification(context,
                    title, title, content, openIntent, 1, R.drawable.ic_launcher);
            // Posting under the fixed id 1 replaces any notification already shown with that id,
            // so only the latest push stays visible.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //消息指定id
            notificationManager.notify(1, notification);

            AppConfig.getSharedPreferences(context);
        }


    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String customContent = "收到消息:" + message.toString();
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {

    }
}
