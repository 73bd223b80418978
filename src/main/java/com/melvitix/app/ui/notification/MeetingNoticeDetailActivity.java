/*
 * Extends the general notice detail with two tabs listing meeting attenders and absentees. The
 * parent's request and view filling run unchanged. After each successful response, the same
 * NoticeInfoDetail is split into two Bundles and handed to the tab adapter. The adapter drives the
 * shared ViewPager and tab strip found in initViews.
 */
package com.melvitix.app.ui.notification;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.brinevik.applib.adapter.SlidingTabViewPageStateFragmentAdapter;
import com.brinevik.applib.widget.PagerSlidingTabStrip;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.adapter.SlidingTabMeetingUserFragmentAdapter;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.model.NoticeInfoDetail;

public class MeetingNoticeDetailActivity extends GeneralNoticeDetailActivity {

    protected ViewPager mViewPager;
    protected SlidingTabViewPageStateFragmentAdapter mTabsAdapter;
    protected PagerSlidingTabStrip mTabStrip;

    @Override
    protected void initViews() {
        // The parent binds its text views and empty layout first; the tab views are looked up
        // after that.
        super.initViews();

        mTabStrip = findViewByResId(R.id.pagerTabStrip);
        mViewPager = findViewByResId(R.id.viewPager);
        mTabsAdapter = new SlidingTabMeetingUserFragmentAdapter(
                getSupportFragmentManager(), mTabStrip, mViewPager);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object jsonData) {
        // The parent fills the shared text fields and hides the empty layout before the tabs are
        // added.
        super.onHttpSuccess(requestMode, url, request, jsonData);
        NoticeInfoDetail noticeInfoDetail = (NoticeInfoDetail) jsonData;
        onSetupTabAdapter(noticeInfoDetail);
    }

    protected void onSetupTabAdapter(NoticeInfoDetail noticeInfoDetail) {
        String absentees = noticeInfoDetail.getAbsentees();
        String attenders = noticeInfoDetail.getAttenders();

        Bundle absenteesBundle = new Bundle();
        absenteesBundle.putString("absentees", absentees);
        Bundle attendersBundle = new Bundle();
        attendersBundle.putString("attenders", attenders);

        // The array needs at least two entries: the first titles the attenders tab, the second the
        // absentees tab.
        String[] title = getResources().getStringArray(
                R.array.meeting_user_info);
        // Attenders go to the participants fragment as tab "0" and absentees to the
        // non-participants fragment as tab "1". Each list sits in its own Bundle under a key of
        // the same name.
        mTabsAdapter.addTab(title[0], "0", ParticipantsMeetingFragment.class, attendersBundle);
        mTabsAdapter.addTab(title[1], "1", NonparticipantMeetingFragment.class, absenteesBundle);
        mTabsAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_meeting_notice_detail;
    }
}
