package com.brinevik.applib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brinevik.applib.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for a ViewPager with a PagerSlidingTabStrip. It sets itself as the pager's adapter
 * and hooks the strip to the pager; subclasses give each tab's view in loadView. Call
 * notifyDataSetChanged after addTab, which also rebuilds the strip's tabs.
 */
public abstract class SlidingTabViewPageStateFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * The pager's context.
     */
    protected Context mContext;
    private PagerSlidingTabStrip mPagerStrip;
    private List<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();

    public SlidingTabViewPageStateFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pageStrip, ViewPager pager) {
        super(fm);
        mContext = pager.getContext();
        mPagerStrip = pageStrip;
        pager.setAdapter(this);
        mPagerStrip.setViewPager(pager);
    }

    /**
     * The tab view shown in the strip for one page.
     */
    public abstract View loadView(ViewPageInfo info);

    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        // The fragment is built at once, with the bundle as its arguments.
        Fragment fragment = Fragment.instantiate(mContext, clss.getName(), args);
        mTabs.add(new ViewPageInfo(title, fragment, tag));
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        List<View> tabViews = new ArrayList<View>();
        for (ViewPageInfo info : mTabs) {
            tabViews.add(loadView(info));
        }
        mPagerStrip.setTabViews(tabViews);
    }

    /**
     * The page's fragment, the same instance the pager shows.
     */
    @Override
    public Fragment getItem(int position) {
        return mTabs.get(position).fragment;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).title;
    }
}
