/*
 * With no user in the application, starts LoginActivity and closes itself. Otherwise it builds one
 * tab per entry of TAB_FRAGMENTS, taking titles from main_tab_arrays at the same index. A launch
 * intent whose notify extra is 1 opens the personal tab, and updatePersonalInfo lets other code
 * reload that tab's organisation details.
 */
package com.melvitix.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinevik.applib.widget.FragmentTabHost;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.R;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.ui.leagueorg.LeagueOrgFragment;
import com.melvitix.app.ui.login.LoginActivity;
import com.melvitix.app.ui.notification.NoticeListFragment;
import com.melvitix.app.ui.personal.PersonalAccountFragment;
import com.melvitix.app.ui.vitality.VitalityMainFragment;

/**
 * 主界面: 没有登录用户时打开登录界面, 否则显示活动、组织、通知、个人四个标签页
 */
public class MainActivity extends BaseActionBar {

    /**
     * The order here sets each tab's tag, which is its index as a string. It must match
     * main_tab_arrays, because titles are read by the same index.
     */
    private static final Class<?>[] TAB_FRAGMENTS = {VitalityMainFragment.class, LeagueOrgFragment.class,
            NoticeListFragment.class, PersonalAccountFragment.class};

    /**
     * Index of PersonalAccountFragment in TAB_FRAGMENTS; through String.valueOf it also serves as
     * that tab's tag.
     */
    private static final int PERSONAL_TAB = 3;

    private FragmentTabHost tabHost;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // The early return skips the tab setup, so tabHost stays null on this path.
        if (MelviTixApplication.getInstance().getUserInfo() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        tabHost = findViewByResId(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        String[] titles = getResources().getStringArray(R.array.main_tab_arrays);
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            View indicator = getViewByLayoutInflater(R.layout.main_tab_indicator, null);
            ((TextView) indicator.findViewById(R.id.tab_title)).setText(titles[i]);
            // The tag strings "0" to "3" let each tab's fragment be found later with
            // findFragmentByTag.
            tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(indicator), TAB_FRAGMENTS[i], null);
        }
        // 点击推送通知打开时显示个人标签页
        if (getIntent().getIntExtra("notify", 0) == 1) {
            tabHost.setCurrentTab(PERSONAL_TAB);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * 当前组织改变后刷新个人标签页
     */
    public void updatePersonalInfo() {
        PersonalAccountFragment fragment = (PersonalAccountFragment) getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(PERSONAL_TAB));
        // Null when no fragment with that tag is attached; in that case nothing is refreshed.
        if (fragment != null) {
            fragment.loadLeagueDetail();
        }
    }
}
