/*
 * Signs in through TestApp and checks that a log line reports push registration with the push
 * SDK's current token. It then sends the push action broadcast that the push service would deliver
 * and checks the notification it raises. Tapping that notification must open the home screen on
 * tab 3 and clear it. After quitting, a second broadcast must raise nothing. TestApp.reset runs
 * after the test so the database helper and AppConfig singletons start empty in the next one.
 */
package com.melvitix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.melvitix.app.ui.main.MainActivity;
import com.melvitix.app.ui.personal.PersonalAccountFragment;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push: registration after sign-in, and a pushed notice as the push service delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric keeps static fields between tests in one JVM, so the singletons are dropped
     * here.
     */
    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    private static void push(Context app) {
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("title", "新通知").putExtra("content", "周五下午三点开会"));
        // Broadcasts are queued on the main looper; idling it runs the receiver before the caller
        // reads the notification manager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushedNoticeNotifiesTheSignedInUserAndOpensThePersonalTab() throws Exception {
        TestApp.signIn("13800000002", "123456");
        Context app = RuntimeEnvironment.getApplication();
        boolean registered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The token is read back from XGPushConfig, so the check passes only if the logged
            // token matches it; |= keeps the flag once any line matches.
            registered |= item.msg.equals("+++ register push sucess. token:" + XGPushConfig.getToken(app));
        }
        assertTrue(registered);

        push(app);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notice is expected under id 1; a missing one gives null here and fails on the next
        // line.
        Notification notification = notifications.getNotification(1);
        assertEquals("新通知", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("周五下午三点开会", notification.extras.getString(Notification.EXTRA_TEXT));

        // tapping it opens the home screen on the personal tab, which clears it
        MainActivity opened = TestApp.start(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(3, opened.<TabHost>findViewById(android.R.id.tabhost).getCurrentTab());
        PersonalAccountFragment personal = (PersonalAccountFragment) opened.getSupportFragmentManager().findFragmentByTag("3");
        // Opening the screen from the tap must have cancelled id 1.
        assertNull(notifications.getNotification(1));
        TextView greeting = personal.getView().findViewById(R.id.txtUserName);
        // The user name arrives from the server asynchronously, so the test polls for up to 10 s
        // instead of reading it once.
        TestApp.waitFor(() -> greeting.getText().toString().startsWith("林晓燕"));

        // signed out, a pushed notice shows nothing
        personal.getView().findViewById(R.id.btnQuit).performClick();
        push(app);
        // Id 1 was already cleared, so any notification posted after quitting makes this fail.
        assertEquals(0, notifications.size());
    }
}
