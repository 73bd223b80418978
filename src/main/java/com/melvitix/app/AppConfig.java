/*
 * get, set and remove all use the one private preferences file named by APP_CONFIG, through a
 * lazily created instance. quit is static and ends the session in order: the local user record,
 * the league list, the in-memory user, then every open screen, before starting the login screen.
 */
package com.melvitix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brinevik.applib.AppManager;
import com.melvitix.app.dao.LeagueInfoDao;
import com.melvitix.app.dao.UserDao;
import com.melvitix.app.dao.entity.LeagueInfo;
import com.melvitix.app.ui.login.LoginActivity;

import java.util.ArrayList;

/**
 * 应用配置，保存在SharedPreferences中。MelviTixApplication启动时创建，之后传入的context不再使用。
 */
public class AppConfig {

    /**
     * 异常日志保存目录，在SD卡根目录下
     */
    public final static String DEFAULT_EXCEPTION_SAVE_PATH = "melvitix/crash";

    /**
     * 图片缓存目录，在SD卡根目录下
     */
    public final static String DEFAULT_IMAGE_CACHE_SAVE_PATH = "melvitix/image";

    private final static String APP_CONFIG = "melvitix_config";

    private static AppConfig appConfig;

    private Context mContext;

    public static AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存时返回null
     */
    public String get(String key) {
        return getSharedPreferences(mContext).getString(key, null);
    }

    public void set(String key, String value) {
        // apply writes to disk in the background, but get sees the new value at once.
        getSharedPreferences(mContext).edit().putString(key, value).apply();
    }

    public void remove(String key) {
        getSharedPreferences(mContext).edit().remove(key).apply();
    }

    /**
     * 退出登录：删除本地保存的用户和组织，关闭所有界面，打开登录界面
     */
    public static void quit(Context context) {
        // Deletes the saved user stored under the current token.
        new UserDao(context).del(MelviTixApplication.getInstance().getToken());
        new LeagueInfoDao(context).saveCollection(new ArrayList<LeagueInfo>());
        MelviTixApplication.getInstance().setUserInfo(null);

        // This finishes only the activities that registered with AppManager and empties its stack;
        // the intent flags below reach the rest.
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(context, LoginActivity.class);
        // 清空任务栈: 关闭所有打开的界面, 不只是AppManager保存的
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as
        // the application.
        context.startActivity(intent);
    }
}
