package com.melvitix.host;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melvitix.app.R;
import com.melvitix.app.TestApp;
import com.melvitix.app.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's host (see README): Robolectric stands in for the device. It starts the
 * server replacement on a free port, points the app at it, starts the Application and the
 * manifest's launcher activity, and prints the screen it reached. Given -Dphone and -Dpassword,
 * it signs in on the sign-in screen and prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestApp.useServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name;
        Activity screen = TestApp.start(Class.forName(launcher).asSubclass(Activity.class), launch);
        if (screen.isFinishing()) {
            screen = TestApp.next(screen);
        }
        print(screen);
        String phone = System.getProperty("phone");
        if (phone != null && screen instanceof LoginActivity) {
            print(TestApp.signIn(phone, System.getProperty("password", "")));
        }
    }

    private static void print(Activity screen) {
        TextView title = screen.findViewById(R.id.actinBarCenterTitle);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName()
                + (title != null ? " (" + title.getText() + ")" : ""));
    }
}
