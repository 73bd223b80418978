/*
 * Builds notifications that play the default sound, disappear when tapped and open an activity
 * through the given intent. One variant shows a custom RemoteViews layout; the other shows a
 * standard title and text stamped with the current time.
 */
package com.melvitix.app.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class NotificationUtils {

	public static Notification getNotification(Context context, RemoteViews contentView, String ticket, Intent intent,
			int requestCode, int smallIconResId) {

		// With FLAG_UPDATE_CURRENT a later call with the same request code and an equal intent
		// replaces its extras, so separate notifications need distinct request codes.
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context);
		// Auto-cancel removes the notification once the user taps it.
		notificationCompat.setAutoCancel(true);
		notificationCompat.setContent(contentView);
		notificationCompat.setTicker(ticket);
		notificationCompat.setSmallIcon(smallIconResId);
		notificationCompat.setDefaults(Notification.DEFAULT_SOUND);
		notificationCompat.setContentIntent(contentIntent);
		return notificationCompat.build();
	}

	public static Notification getNotification(Context context, String ticket, String title, String content, Intent intent, int requestCode, int smallIconResId) {

		// The same request-code rule as in the custom-layout variant applies, since the flag and
		// call are identical.
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context);
		notificationCompat.setAutoCancel(true);
		notificationCompat.setTicker(ticket);
		notificationCompat.setContentText(content);
		notificationCompat.setContentTitle(title);
		// Stamps the current time as the notification's display time.
		notificationCompat.setWhen(System.currentTimeMillis());
		notificationCompat.setSmallIcon(smallIconResId);
		notificationCompat.setDefaults(Notification.DEFAULT_SOUND);
		notificationCompat.setContentIntent(contentIntent);

		return notificationCompat.build();
	}
}
