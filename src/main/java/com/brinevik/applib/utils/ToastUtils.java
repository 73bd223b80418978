/*
 * Shows Android toasts from a string or a string resource id, using the short duration unless a
 * time is given. Every variant does nothing when the context is null, so callers need not check
 * for it.
 */
package com.brinevik.applib.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast包装类 ToastUtils.java
 */
public class ToastUtils {

	public static void toastMessage(Context context, String msg) {
		toastMessage(context, msg, Toast.LENGTH_SHORT);
	}

	public static void toastMessage(Context context, int refId) {
		toastMessage(context, refId, Toast.LENGTH_SHORT);
	}

	/**
	 * Centres the toast on screen with no offset; the other variants keep the default position.
	 */
	public static void toastMessageCenter(Context context, int refId, int time) {
		if (context != null) {
			Toast toast = Toast.makeText(context, refId, time);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * time is passed straight to Toast, so it should be LENGTH_SHORT or LENGTH_LONG.
	 */
	public static void toastMessage(Context context, String msg, int time) {
		if (context != null) {
			Toast.makeText(context, msg, time).show();
		}
	}

	public static void toastMessage(Context context, int refId, int time) {
		if (context != null) {
			Toast.makeText(context, refId, time).show();
		}
	}

}
