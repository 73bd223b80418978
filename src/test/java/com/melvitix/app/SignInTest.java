/*
 * Signs in with a seeded account and checks the fragments the home screen's tab host creates: tag
 * "0" on start and tag "3" after switching to tab 3.
 */
package com.melvitix.app;

import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.melvitix.app.ui.main.MainActivity;
import com.melvitix.app.ui.personal.PersonalAccountFragment;
import com.melvitix.app.ui.vitality.VitalityMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    @Test
    public void signInReachesHomeTabs() throws Exception {
        MainActivity main = TestApp.signIn("13800000002", "123456");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof VitalityMainFragment);
        main.<TabHost>findViewById(android.R.id.tabhost).setCurrentTab(3);
        // Switching tabs only queues a fragment transaction, so it is flushed before the fragment
        // is looked up by tag.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("3") instanceof PersonalAccountFragment);
    }
}
