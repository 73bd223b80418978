/*
 * Installs one process-wide instance as the default uncaught exception handler. On a crash it
 * writes a text report and then passes the exception to the handler that was the default before
 * it. The package name and version are read once at construction and copied into every report. A
 * report is written only when AndroidSysUtils.checkSDExists is true, to a directory under
 * getSDRootToFile. Its name joins a prefix, a timestamp and a rolling five-digit counter.
 */
package com.brinevik.applib.exceptions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brinevik.applib.utils.AndroidSysUtils;
import com.brinevik.applib.utils.FileUtils;
import com.brinevik.applib.utils.RLog;
import com.brinevik.applib.utils.StringUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 保存异常日志，写入的文件：rabbit/crash_yyyyMMddHHmmss00000.txt
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Public and non-final, and read on each save, so callers can change the subdirectory before a
     * crash happens.
     */
    public static String DEFAULT_ERROR_LOG_SAVE_PATH = "rabbit";
    private String packageName = "";
    private String versionName = "";
    private int versionCode;
    /**
     * The previous default handler, which may be null; when it is null nothing further is called
     * after the report is saved.
     */
    private Thread.UncaughtExceptionHandler myUncaughtExceptionHandler;
    /**
     * Upper bound for the file-name counter, which keeps it within the five digits of its format.
     */
    private final static long MAX_INCREMENT_AND_GET = 99999;
    private static AtomicLong atomicLong = new AtomicLong(0L);
    private static String CRASH_FILE_NAME_PREFIX = "crash_";
    private static String FILE_EXTENSION = "txt";
    private static CrashExceptionHandler crashExceptionHandler = null;

    /**
     * Synchronized so that concurrent first calls create and install only one instance; later
     * calls ignore their context argument.
     */
    public static synchronized CrashExceptionHandler getInstance(Context context) {
        if (crashExceptionHandler == null)
            crashExceptionHandler = new CrashExceptionHandler(context);
        return crashExceptionHandler;
    }

    private CrashExceptionHandler(Context context) {
        // Read before the replacement so the earlier handler can still be chained.
        myUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception e) {
            RLog.e("CrashHandler::setDefaultUncaughtExceptionHandler failed!", e);
            // If installation fails, package info is not read and the name and version stay at
            // their defaults.
            return;
        }
        initPackageInfo(context);
    }

    private void initPackageInfo(Context context) {
        try {
            packageName = context.getPackageName();

            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;
        } catch (Exception e) {
            RLog.e("CrashHandler::initPackageInfo failed!", e);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure while writing the report is logged and does not stop the chain to the previous
        // handler.
        try {
            saveCrashInfo(ex);
        } catch (Exception e) {
            RLog.e("CrashHandler catch exception ", e);
        }
        if (myUncaughtExceptionHandler != null)
            myUncaughtExceptionHandler.uncaughtException(thread, ex);
    }

    private void saveCrashInfo(Throwable ex) {
        // When the check fails no report is written, but the exception is still passed on.
        if (AndroidSysUtils.checkSDExists()) {
            File dir = new File(AndroidSysUtils.getSDRootToFile(), DEFAULT_ERROR_LOG_SAVE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File crashFile = new File(dir, createFileName(CRASH_FILE_NAME_PREFIX, FILE_EXTENSION));
            List<String> systemInfo = new ArrayList<String>();
            Date date = new Date();
            // Two-digit year inside the report; the file name uses a separate four-digit-year
            // format.
            SimpleDateFormat time_format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            systemInfo.add("PACKAGE:" + packageName);
            systemInfo.add("VERSION NAME:" + versionName);
            systemInfo.add("VERSION CODE:" + versionCode);
            systemInfo.add("ANDROID :" + Build.VERSION.RELEASE);
            systemInfo.add("MODEL :" + Build.MODEL);
            systemInfo.add("TIME:" + time_format.format(date));
            // getMessage can be null, in which case the line reads EXCEPTION:null.
            systemInfo.add("EXCEPTION:" + ex.getMessage());
            systemInfo.add("STACKTRACE:" + getStackTrace(ex));
            FileUtils.writeLines(crashFile, systemInfo);
        }
    }

    private String getStackTrace(Throwable th) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        Throwable cause = th;
        // Prints each link of the cause chain in turn. printStackTrace already includes Caused by
        // sections, so a nested cause appears under its parent and again on its own.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        final String stacktraceAsString = result.toString();
        printWriter.close();
        return stacktraceAsString;
    }

    /**
     * Static and synchronized so that taking and resetting the shared counter happen as one step
     * across threads.
     */
    private synchronized static String createFileName(String prefix, String fileExtension) {
        if (prefix == null) {
            prefix = "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        StringBuilder fileName = new StringBuilder();
        fileName.append(prefix);
        fileName.append(simpleDateFormat.format(new Date()));

        NumberFormat numberFormat = new DecimalFormat("00000");
        long value = atomicLong.incrementAndGet();
        // The value just taken is still used, then the counter restarts. The sequence runs 99998,
        // 99999, then 00001, because set(0) is followed by incrementAndGet.
        if (value >= MAX_INCREMENT_AND_GET) {
            atomicLong.set(0);
        }
        // A value of 42 formats as 00042, giving crash_ + 14 time digits + 00042 + .txt.
        fileName.append(numberFormat.format(value));
        // A null or blank extension leaves the name without a dot.
        if (StringUtils.isNotBlank(fileExtension)) {
            fileName.append(".");
            fileName.append(fileExtension);
        }
        return fileName.toString();
    }

}
