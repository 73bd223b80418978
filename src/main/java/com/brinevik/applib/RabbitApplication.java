/*
 * Sets up process-wide state when the app starts. It stores the application context in a static
 * field, picks a cache directory for CacheManager, sets the default log tag to the package name,
 * and then hands off to the subclass's initCreate. getAppContext returns null until onCreate has
 * run.
 */
package com.brinevik.applib;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.brinevik.applib.http.CacheManager;
import com.brinevik.applib.utils.AndroidSysUtils;
import com.brinevik.applib.utils.RLog;

import java.io.File;

public abstract class RabbitApplication extends Application {
    private static Context appContext;
    public static int GLIDE_PLACEHOLDER = -1;
    public static int GLIDE_ERROR = -1;
    public static String IMAGE_CACHE_PATH = AndroidSysUtils.getSDRoot() + File.separator + "rabbit";

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because setHttpCachePath and the log tag below both read appContext.
        appContext = this.getApplicationContext();
        setHttpCachePath();
        RLog.DEFAULT_TAG = appContext.getPackageName();
        // Runs after the shared setup, so subclass code can rely on getAppContext and the cache
        // path.
        this.initCreate();
    }

    private void setHttpCachePath() {
        String cachePath = "";
        // Uses the external cache dir when checkSDExists reports storage, and the internal cache
        // dir otherwise.
        if (AndroidSysUtils.checkSDExists()) {
            cachePath = appContext.getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = appContext.getCacheDir().getAbsolutePath();
        }
        File f = new File(cachePath);
        if (!f.exists()) {
            f.mkdirs();
        }

        RLog.d("cache:" + cachePath);
        CacheManager.APP_CACHE_PATH = cachePath;
    }

    protected abstract void initCreate();

    @Override
    public void onTerminate() {
        super.onTerminate();
        Glide.get(this.getApplicationContext()).clearMemory();
    }


    public static Context getAppContext() {
        return appContext;
    }
}
