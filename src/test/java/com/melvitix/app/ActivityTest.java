/*
 * Drives the activities tab and the activity detail screen under Robolectric after signing in
 * through TestApp, and waits on list counts, picture shapes and retry text instead of fixed
 * delays. waitRunning wraps TestApp.waitFor with a helper thread that keeps the shadow clock
 * moving, so that animations driven by time can finish. waitForList is the shared entry point: it
 * waits for the pager's first page and for that page's list to fill before the tests read rows,
 * banner, search and pull-to-refresh results. reset runs after each test.
 */
package com.melvitix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitix.app.model.VitalityInfo;
import com.melvitix.app.ui.main.MainActivity;
import com.melvitix.server.MelviTixServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activities tab and the activity detail, signed in against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    /**
     * TestApp.waitFor while the clock runs as on a device: the pull-to-refresh frame animates by
     * re-posting itself until its scroll time has passed, which a stopped clock never reaches.
     */
    private static void waitRunning(Callable<Boolean> condition) throws Exception {
        // Cleared in finally to stop the clock thread; the AtomicBoolean makes that write visible
        // to the thread.
        final AtomicBoolean on = new AtomicBoolean(true);
        Thread clock = new Thread(() -> {
            while (on.get()) {
                // Each loop moves the shadow clock 10 ms and then sleeps about 1 ms, so emulated
                // time runs well ahead of wall time while waitFor polls.
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt ends the clock thread early without failing the wait, and the
                    // join in finally still returns.
                    return;
                }
            }
        });
        clock.start();
        try {
            TestApp.waitFor(condition);
        } finally {
            // Stopping and joining happen even when waitFor throws, so no thread keeps advancing
            // the clock into the next test.
            on.set(false);
            clock.join();
        }
    }

    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Positions holding other items are skipped, such as the extra entry that makes a
            // first page of ten count as 11.
            if (list.getItemAtPosition(i) instanceof VitalityInfo) {
                titles.append(((VitalityInfo) list.getItemAtPosition(i)).getTitle()).append(' ');
            }
        }
        // trim drops the trailing space, leaving the titles separated by single spaces.
        return titles.toString().trim();
    }

    /**
     * The server's pictures are twice as wide as high; the placeholder is square.
     */
    private static boolean showsPicture(ImageView view) {
        // A drawable that is not a BitmapDrawable, or a bitmap that is not 2:1, counts as not
        // loaded yet; for example 200x100 passes and 100x100 fails.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getWidth() == 2 * bitmap.getHeight();
    }

    private static View page(ViewPager pager, int position) {
        // getView is null until that page's fragment has built its view, which is what waitForList
        // polls for.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static ListView waitForList(View tab) throws Exception {
        final ViewPager pager = tab.findViewById(R.id.viewPager);
        // More than one page means the type tabs have arrived; page 0 is the list of all types.
        waitRunning(() -> pager.getAdapter().getCount() > 1 && page(pager, 0) != null);
        final ListView all = page(pager, 0).findViewById(R.id.pullListView);
        // A count above 1 means activity rows have loaded besides the single extra entry.
        waitRunning(() -> all.getCount() > 1);
        return all;
    }

    @Test
    public void activitiesTabListsTypesBannerPagesSearchAndRefresh() throws Exception {
        MainActivity main = TestApp.signIn("13800000002", "123456");
        // Fragment tag "0" hosts the activities tab whose view is searched below.
        View tab = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        ListView all = waitForList(tab);
        // The strip's first child is the row that holds one view per type tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.pagerTabStrip)).getChildAt(0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.append(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_title)).getText()).append(' ');
        }
        assertEquals("全部 志愿服务 团课学习 文体活动", names.toString().trim());
        // a first page of ten, newest first, under a banner of the first three pictures
        assertEquals(11, all.getCount());
        assertTrue(titles(all).startsWith("暑期支教报名 建党节主题团课 东城区青年跑步节"));
        ViewPager banner = all.findViewById(R.id.bannerViewpager);
        assertTrue(banner.isShown());
        assertEquals(3, banner.getAdapter().getCount());
        waitRunning(() -> showsPicture(banner.getChildAt(0).findViewById(R.id.imgBanner)));

        // scrolled to its end, the list loads the next page
        all.setSelection(all.getCount() - 1);
        // Thirteen means two more activities were appended after the first eleven entries.
        waitRunning(() -> all.getCount() == 13);
        assertTrue(titles(all).endsWith("南湖清洁行动 学雷锋志愿服务月启动"));

        // the title bar's search looks within the tab shown
        tab.findViewById(R.id.imgSearch).performClick();
        assertTrue(tab.findViewById(R.id.relLayoutSearch).isShown());
        // Clicking the second tab title shows pager page 1, whose list is read below.
        tabs.getChildAt(1).performClick();
        final ListView volunteering = page((ViewPager) tab.findViewById(R.id.viewPager), 1).findViewById(R.id.pullListView);
        waitRunning(() -> volunteering.getCount() == 6);
        ((TextView) tab.findViewById(R.id.editSearchName)).setText("敬老院");
        tab.findViewById(R.id.btnSearch).performClick();
        // The search keeps only the matches within the shown type, two titles here.
        waitRunning(() -> titles(volunteering).equals("敬老院义务劳动 学雷锋志愿服务月启动"));

        // pulling the list down and letting go lists the whole type again
        View frame = (View) volunteering.getParent();
        // Event times are offsets from the current shadow uptime: down at t, moves from t+30 to
        // t+610, up at t+700.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Thirty moves of 20 px drag from y=10 to y=610, which is far enough to start a refresh on
        // release.
        for (int y = 30; y <= 610; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
        // The count returns to 6 once the refreshed list without the search filter replaces the
        // two search results.
        waitRunning(() -> volunteering.getCount() == 6);
        assertEquals("暑期支教报名 敬老院义务劳动 无偿献血宣传 南湖清洁行动 学雷锋志愿服务月启动", titles(volunteering));
    }

    @Test
    public void activityDetailCountsViewsAndRetriesAFailedLoad() throws Exception {
        MainActivity main = TestApp.signIn("13800000002", "123456");
        ListView all = waitForList(main.getSupportFragmentManager().findFragmentByTag("0").getView());
        // Child 1 is the first activity row under the banner; its view count is read before
        // opening so that the detail can be checked for one more.
        View row = all.getChildAt(1);
        long views = Long.parseLong(((TextView) row.findViewById(R.id.txtFollowCount)).getText().toString());
        row.findViewById(R.id.relLayoutVitality).performClick();
        final Activity detail = TestApp.next(main);
        final TextView count = detail.findViewById(R.id.txtFollowCount);
        // The count text stays empty until the detail has loaded.
        waitRunning(() -> count.length() > 0);
        assertEquals("暑期支教报名", ((TextView) detail.findViewById(R.id.txtNewsTitle)).getText().toString());
        assertEquals("发布时间：2025-07-12", ((TextView) detail.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("发布组织：共青团南湖区委员会", ((TextView) detail.findViewById(R.id.txtLeagueOrgName)).getText().toString());
        // Opening the detail counts one view, so the count shown is the row's count plus one.
        assertEquals(String.valueOf(views + 1), count.getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.txtNewContent)).getText().toString().startsWith("南湖区团委招募"));
        waitRunning(() -> showsPicture(detail.findViewById(R.id.imgNewsBanner)));

        // with the server out of reach the retry layout shows why; a tap on it loads again
        String server = System.getProperty("melvitix.server");
        // The server address is read before stopping, so that the same port can be reused in
        // finally.
        MelviTixServer.stop();
        final Activity again;
        final ViewGroup retry;
        try {
            row.findViewById(R.id.relLayoutVitality).performClick();
            again = TestApp.next(main);
            retry = again.findViewById(R.id.emptyLayout);
            // The retry layout's second child holds the reason, which stays empty until the failed
            // load reports.
            waitRunning(() -> ((TextView) retry.getChildAt(1)).length() > 0);
        } finally {
            MelviTixServer.start(Integer.parseInt(server.replaceAll(".*:(\\d+)/.*", "$1")));
        }
        assertTrue(retry.isShown());
        assertEquals("网络未连接，请检查网络设置", ((TextView) retry.getChildAt(1)).getText().toString());
        // Tapping the retry layout loads again, and the layout hides once the server answers.
        retry.performClick();
        waitRunning(() -> !retry.isShown());
        assertEquals("暑期支教报名", ((TextView) again.findViewById(R.id.txtNewsTitle)).getText().toString());
    }
}
