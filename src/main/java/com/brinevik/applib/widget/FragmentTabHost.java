package com.brinevik.applib.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

/**
 * FragmentTabHost that tells the current tab's fragment when its tab is tapped again, if the
 * fragment implements TabHostCurrFragmentClickListener.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
    private FragmentManager mFragmentManager;

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        mFragmentManager = manager;
    }

    /**
     * TabHost calls this with the current index when the current tab is tapped again.
     */
    @Override
    public void setCurrentTab(int index) {
        if (index == getCurrentTab()) {
            Fragment fragment = mFragmentManager.findFragmentByTag(getCurrentTabTag());
            if (fragment instanceof TabHostCurrFragmentClickListener) {
                ((TabHostCurrFragmentClickListener) fragment).onTabHostClick(getCurrentTabTag());
            }
        }
        super.setCurrentTab(index);
    }

    /**
     * Implemented by tab fragments; obj is the tab's tag.
     */
    public interface TabHostCurrFragmentClickListener {
        void onTabHostClick(Object obj);
    }
}
