/*
 * Static helpers that fetch Android system services from a Context and query external storage.
 * Each method is one call into the platform with no state kept between calls.
 */
package com.brinevik.applib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.Map;

/** 
* AndroidSysUtils.java
* Android系统相关包装
*/
public class AndroidSysUtils {

	/**
	 * 获取网络连接管理器
	 * @param context
	 * @return
	 */
	public static ConnectivityManager getConnectivityManager(Context context) {
		// Each getSystemService result is cast to its manager type, so the name and the cast must
		// match.
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 获得当前App的包名
	 * @return
	 */
	public static String getCurrAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 关闭当前应用的后台进程
	 * @param context
	 */
	public static void killBackgroundProcesses(Context context) {
		ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Passes this app's own package name to ActivityManager.restartPackage.
		activityMgr.restartPackage(context.getPackageName());

	}

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * 获取Input Method Manager输入法管理器
	 * @param context
	 * @return
	 */
	public static InputMethodManager getInputMethodManager(Context context) {
		return (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Reads the SECONDARY_STORAGE environment variable; returns null when the device does not
	 * define it.
	 */
	public static String getExternalSDRoot(){
	    Map<String, String> map = System.getenv();
	    return map.get("SECONDARY_STORAGE");
	}
	
	/**
	 * 检测SDCARD是否存在
	 * @return
	 */
	public static boolean checkSDExists(){
		String status = Environment.getExternalStorageState();
		// Only the fully mounted state counts, so a card mounted read-only or still being checked
		// gives false.
		return status.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 获取SD卡目录路径字串
	 * @return
	 */
	public static String getSDRoot() {
		// Same directory as getSDRootToFile, returned as an absolute path string.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * 获取SD卡目录路径File
	 * @return
	 */
	public static File getSDRootToFile() {
		return Environment.getExternalStorageDirectory();
	}
	
	/**
	 * inflate 一个布局
	 * @param context
	 * @param resId
	 * @param root
	 * @return
	 */
	public static View getLayoutInflater(Context context, int resId, ViewGroup root) {
		// When root is non-null, the layout is attached to it and root is returned rather than the
		// inflated view; with null the new view comes back unattached.
		return LayoutInflater.from(context).inflate(resId, root);
	}
}
