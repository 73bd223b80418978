/*
 * Supplies the tab views for a sliding tab strip backed by a fragment state pager. Each tab is
 * inflated from sliding_tab_meeting_user_item and titled from the ViewPageInfo it is given.
 */
package com.melvitix.app.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinevik.applib.adapter.SlidingTabViewPageStateFragmentAdapter;
import com.brinevik.applib.adapter.ViewPageInfo;
import com.brinevik.applib.widget.PagerSlidingTabStrip;
import com.melvitix.app.R;

public class SlidingTabMeetingUserFragmentAdapter extends SlidingTabViewPageStateFragmentAdapter {

    public SlidingTabMeetingUserFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pageStrip, ViewPager pager) {
        super(fm, pageStrip, pager);
    }

    @Override
    public View loadView(ViewPageInfo info) {
        // Inflated with no parent and attach set to false. This layout is the only difference from
        // SlidingTabViewPageFragmentAdapter.
        View v = LayoutInflater.from(mContext).inflate(R.layout.sliding_tab_meeting_user_item, null, false);
        TextView title = v.findViewById(R.id.tab_title);
        title.setText(info.title);
        return v;
    }

}
