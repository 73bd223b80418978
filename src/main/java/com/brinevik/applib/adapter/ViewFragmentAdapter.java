/*
 * Adapts a list of title and fragment pairs for a ViewPager. addTab creates a fragment from its
 * class name and arguments and appends it. setFragments swaps in a whole new list after removing
 * the old fragments from the FragmentManager.
 */
package com.brinevik.applib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class ViewFragmentAdapter extends FragmentPagerAdapter {
    private FragmentManager fm;
    private Context mContext;

    private List<ViewPageInfo> viewPageInfos = new ArrayList<>();

    public ViewFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fm = fm;
        mContext = context;
    }

    public void addTab(String title, Class<?> clazz, Bundle bundle) {
        // Fragment.instantiate builds the fragment by reflection and attaches the bundle as its
        // arguments.
        Fragment fragment = Fragment.instantiate(mContext, clazz.getName(), bundle);
        ViewPageInfo viewPageInfo = new ViewPageInfo(title, fragment);
        viewPageInfos.add(viewPageInfo);
    }

    @Override
    public Fragment getItem(int position) {
        return viewPageInfos != null && position < viewPageInfos.size() ? viewPageInfos.get(position).fragment : null;
    }

    @Override
    public int getCount() {
        return viewPageInfos == null ? 0 : viewPageInfos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return viewPageInfos == null ? null : viewPageInfos.get(position).title;
    }

    // forces all pages to be rebuilt on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setFragments(List<ViewPageInfo> viewPageInfos) {
        if (this.viewPageInfos != null) {
            // The old fragments are removed so that, when the pages are rebuilt, the pager asks
            // getItem for the new fragments instead of reusing the old instances.
            FragmentTransaction ft = fm.beginTransaction();
            for (ViewPageInfo viewPageInfo : this.viewPageInfos) {
                ft.remove(viewPageInfo.fragment);
            }
            // commitAllowingStateLoss lets this run even after state has been saved.
            // executePendingTransactions applies the removal before notifyDataSetChanged.
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        // Keeps the passed list by reference, so later addTab calls append to it.
        this.viewPageInfos = viewPageInfos;
        notifyDataSetChanged();
    }


}
