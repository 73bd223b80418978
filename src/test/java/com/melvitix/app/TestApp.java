package com.melvitix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvitix.app.ui.login.LoginActivity;
import com.melvitix.app.ui.main.MainActivity;
import com.melvitix.server.MelviTixServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helper: the server replacement in-process, screens started as the app starts them, and
 * waiting for replies.
 */
public final class TestApp {
    private static int port;

    private TestApp() {
    }

    /**
     * Starts the server replacement once on a free port and points the app at it; call it before
     * a screen first uses UrlApi.
     */
    public static synchronized void useServer() throws Exception {
        if (port == 0) {
            port = MelviTixServer.start(0);
            System.setProperty("melvitix.server", "http://127.0.0.1:" + port + "/youth/");
        }
    }

    /**
     * Forgets the singletons that outlive a Robolectric test (one process a test on a device).
     */
    public static void reset() throws Exception {
        Field helper = Class.forName("com.melvitix.app.dao.DatabaseHelper").getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        Field config = AppConfig.class.getDeclaredField("appConfig");
        config.setAccessible(true);
        config.set(null, null);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The screen that from started last, started as the system would.
     */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
    }

    /**
     * Signs in from the sign-in screen and returns the home screen it opens.
     */
    public static MainActivity signIn(String phone, String password) throws Exception {
        useServer();
        final LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.editLoginName, phone);
        type(login, R.id.editPwd, password);
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        return (MainActivity) next(login);
    }

    /**
     * Like waitFor, but runs the main looper one message at a time and moves the clock 10 ms
     * after each, so delayed posts (autoRefresh) run and the pull header's scroll animation, which
     * reposts itself at once, ends (waitFor and starting a screen would spin on it). Once the
     * condition holds it goes on for 1.5 s of clock, as a user pauses, until 200 ms pass quietly.
     */
    public static void settle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int held = 0;
        for (int quiet = 0; held < 150 || quiet < 20; held = condition.call() ? held + 1 : 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
            quiet = looper.isIdle() ? quiet + 1 : 0;
            if (quiet > 0) {
                Thread.sleep(1);
            } else {
                looper.runOneTask();
            }
        }
    }
}
