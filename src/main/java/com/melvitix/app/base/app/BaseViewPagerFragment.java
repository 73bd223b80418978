/*
 * Puts a sliding tab strip over a view pager for fragments whose layout holds both views, then
 * passes the adapter to the subclass so it can add the pages.
 */
package com.melvitix.app.base.app;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brinevik.applib.adapter.SlidingTabViewPageStateFragmentAdapter;
import com.brinevik.applib.widget.PagerSlidingTabStrip;
import com.melvitix.app.R;
import com.melvitix.app.adapter.SlidingTabViewPageFragmentAdapter;

/**
 * 带滑动标签页的Fragment，子类的布局中要有R.id.pagerTabStrip和R.id.viewPager，
 * 在onSetupTabAdapter中添加标签页
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

    protected PagerSlidingTabStrip mTabStrip;
    protected ViewPager mViewPager;
    protected SlidingTabViewPageStateFragmentAdapter mTabsAdapter;

    /**
     * Both views must be found before the adapter is built, because its constructor takes them.
     * The subclass hook runs last, so it gets an adapter that is already wired.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        mTabStrip = findViewById(view, R.id.pagerTabStrip);
        mViewPager = findViewById(view, R.id.viewPager);
        // 标签页是Fragment中的Fragment，使用getChildFragmentManager
        mTabsAdapter = new SlidingTabViewPageFragmentAdapter(getChildFragmentManager(), mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
    }

    protected abstract void onSetupTabAdapter(SlidingTabViewPageStateFragmentAdapter adapter);
}
