/*
 * Supplies the tab views for a sliding tab strip backed by a fragment state pager. Each tab is
 * inflated from viewpage_fragment_sliding_tab_item and titled with info.title.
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

public class SlidingTabViewPageFragmentAdapter extends SlidingTabViewPageStateFragmentAdapter {

	public SlidingTabViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pageStrip, ViewPager pager) {
		super(fm, pageStrip, pager);
	}

	@Override
	public View loadView(ViewPageInfo info) {
		// No parent is given, so the tab strip decides the tab's size and placement when it adds
		// the returned view.
		View v = LayoutInflater.from(mContext).inflate(R.layout.viewpage_fragment_sliding_tab_item, null, false);
		TextView title = v.findViewById(R.id.tab_title);
		title.setText(info.title);
		return v;
	}
}
