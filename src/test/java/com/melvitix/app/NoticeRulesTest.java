/*
 * Checks the paging rules shared by the list activity base and the list fragment base. It also
 * checks a drop-down dialog built from a bare context, and the relative-time labels of
 * DateUtil.friendlyTime. PagedScreen and PagedFragment load nothing themselves: they record each
 * page number that onLoadMore receives. The test supplies rows through a Pages callback that calls
 * updateItems or onHttpFailure. checkPaging runs one fixed script on either host, scrolling to the
 * end after each answer and comparing the recorded page numbers.
 */
package com.melvitix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.brinevik.applib.adapter.SingleListAdapter;
import com.melvitix.app.adapter.NoticeListViewHolder;
import com.melvitix.app.base.app.ListViewActivity;
import com.melvitix.app.base.app.ListViewFragment;
import com.melvitix.app.dialog.SpinnerDialog;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.model.NoticeInfo;
import com.melvitix.app.model.SpinnerItem;
import com.melvitix.app.utils.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    /** A list screen whose pages are answered by the test; it notes each page asked. */
    public static class PagedScreen extends ListViewActivity {
        /**
         * Page numbers in the order onLoadMore received them; a page asked again after a failure
         * appears twice, as in [2, 2].
         */
        final List<Integer> asked = new ArrayList<>();

        @Override
        protected void initData(Bundle savedInstanceState) {
            setRabbitBaseAdapter(new SingleListAdapter<NoticeInfo>(this, NoticeListViewHolder.class));
        }

        /**
         * Left empty because the script feeds REFRESH pages itself through updateItems rather than
         * by pulling the list.
         */
        @Override
        public void refresh(PtrFrameLayout frame) {
        }

        @Override
        public void onLoadMore(int page) {
            // Only records the request; rows for that page come later, when the script calls
            // Pages.answer or Pages.fail.
            asked.add(page);
        }
    }

    /**
     * Fragment counterpart of PagedScreen, so the same checkPaging script runs on the fragment
     * base.
     */
    public static class PagedFragment extends ListViewFragment {
        final List<Integer> asked = new ArrayList<>();

        @Override
        protected void initData(Bundle savedInstanceState) {
            setRabbitBaseAdapter(new SingleListAdapter<NoticeInfo>(getContext(), NoticeListViewHolder.class));
        }

        @Override
        public void refresh(PtrFrameLayout frame) {
        }

        @Override
        public void onLoadMore(int page) {
            asked.add(page);
        }
    }

    /**
     * Hides whether rows go to an activity or a fragment; answer delivers that many notices in the
     * given mode, fail reports a failed load-more.
     */
    interface Pages {
        void answer(int rows, RequestMode mode);

        void fail();
    }

    /**
     * Only titles are set, since paging depends on row counts alone; zero rows gives the empty
     * page that ends paging.
     */
    static List<NoticeInfo> notices(int rows) {
        List<NoticeInfo> list = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            NoticeInfo notice = new NoticeInfo();
            notice.setTitle("通知" + i);
            list.add(notice);
        }
        return list;
    }

    /**
     * Jumping to the top first, and waiting for it, makes the jump to the last row a new scroll,
     * so reaching the end can ask for a page again. expected counts every onLoadMore call since
     * the script began, not just those from this scroll.
     */
    static void scrollToEnd(ListView list, List<Integer> asked, int expected) throws Exception {
        list.setSelection(0);
        TestApp.settle(() -> list.getFirstVisiblePosition() == 0);
        list.setSelection(list.getCount() - 1);
        TestApp.settle(() -> asked.size() == expected);
    }

    /** Page 2 follows a full page; a failed page keeps the rows and is asked again; an empty page, or a short first page, stops paging. */
    static void checkPaging(ListView list, List<Integer> asked, Pages pages) throws Exception {
        // A full first page of 10 rows, then reaching the end, asks for page 2, so asked becomes
        // [2].
        pages.answer(10, RequestMode.REFRESH);
        scrollToEnd(list, asked, 1);
        assertEquals(Collections.singletonList(2), asked);

        // A failed load-more shows its message as a toast and removes the loading footer; reaching
        // the end again asks for page 2 once more, giving [2, 2].
        pages.fail();
        assertEquals("网络不通", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getFooterViewsCount());
        scrollToEnd(list, asked, 2);
        assertEquals(Arrays.asList(2, 2), asked);

        // A full second page lets the end ask for page 3, making three requests; an empty page
        // then shows the no-more-data toast and the count stays at three.
        pages.answer(10, RequestMode.LOADMORE);
        scrollToEnd(list, asked, 3);
        pages.answer(0, RequestMode.LOADMORE);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        scrollToEnd(list, asked, 3);

        // A refresh of 5 rows is shorter than the 10-row pages above, so reaching the end asks for
        // nothing and the count stays at three.
        pages.answer(5, RequestMode.REFRESH);
        scrollToEnd(list, asked, 3);
    }

    @Test
    public void listScreenAndListFragmentPaging() throws Exception {
        PagedScreen screen = Robolectric.buildActivity(PagedScreen.class).setup().get();
        checkPaging(screen.findViewById(R.id.pullListView), screen.asked, new Pages() {
            public void answer(int rows, RequestMode mode) {
                screen.updateItems(notices(rows), mode);
            }

            public void fail() {
                // Only the mode and the message matter to the check; the other arguments are left
                // empty or null.
                screen.onHttpFailure(RequestMode.LOADMORE, "", null, "网络不通", null);
            }
        });

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PagedFragment fragment = new PagedFragment();
        // commitNow adds the fragment at once, so getView below already returns its layout.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        checkPaging(fragment.getView().findViewById(R.id.pullListView), fragment.asked, new Pages() {
            public void answer(int rows, RequestMode mode) {
                fragment.updateItems(notices(rows), mode);
            }

            public void fail() {
                fragment.onHttpFailure(RequestMode.LOADMORE, "", null, "网络不通", null);
            }
        });
    }

    @Test
    public void spinnerDialogMadeWithOnlyAContextShowsItsItems() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SpinnerDialog dialog = new SpinnerDialog(host);
        SpinnerItem item = new SpinnerItem();
        item.setName("会议通知");
        dialog.setItems(new ArrayList<>(Collections.singletonList(item)));
        dialog.showDropDown(host.getWindow().getDecorView());
        // Idling the main looper runs the pending layout; a content view with positive width and
        // height shows the single item was laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getContentView().getWidth() > 0 && dialog.getContentView().getHeight() > 0);
    }

    @Test
    public void friendlyTimeRanges() {
        long now = Calendar.getInstance().getTimeInMillis();
        long hour = 3600000L;
        long day = 24 * hour;
        // Ten seconds ago already reads as one minute.
        assertEquals("1分钟前", DateUtil.friendlyTime(now - 10000));
        assertEquals("5分钟前", DateUtil.friendlyTime(now - 5 * 60000));
        // A timestamp in seconds (now / 1000 - 300) gives the same label as the millisecond one
        // above, so friendlyTime accepts both scales.
        assertEquals("5分钟前", DateUtil.friendlyTime(now / 1000 - 300));
        assertEquals("3小时前", DateUtil.friendlyTime(now - 3 * hour));
        // One day back gets the yesterday label and two days the day-before label; from three to
        // ten days the label counts days.
        assertEquals("昨天", DateUtil.friendlyTime(now - day));
        assertEquals("前天", DateUtil.friendlyTime(now - 2 * day));
        assertEquals("3天前", DateUtil.friendlyTime(now - 3 * day));
        assertEquals("10天前", DateUtil.friendlyTime(now - 10 * day));
        // At eleven days the label becomes a plain yyyy-MM-dd date. The expected text is formatted
        // in GMT+8, the zone the assertion requires whatever the machine's own zone.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        date.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        assertEquals(date.format(now - 11 * day), DateUtil.friendlyTime(now - 11 * day));
    }
}
