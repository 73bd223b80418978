/*
 * Hosts the activity tabs, search bar and league selector. It fetches the activity types and
 * builds one VitalityFragment tab per type, after a fixed first tab with id 0. If a token exists
 * it also fetches the user's leagues and stores them locally. The same responseHandler serves both
 * requests, so each callback checks the URL: the leagues response is saved during conversion and
 * otherwise ignored. A search is passed to the fragment of the tab currently selected, which the
 * page listener tracks in currPosition.
 */
package com.melvitix.app.ui.vitality;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brinevik.applib.adapter.SlidingTabViewPageStateFragmentAdapter;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.base.app.BaseViewPagerFragment;
import com.melvitix.app.dao.LeagueInfoDao;
import com.melvitix.app.dao.UserDao;
import com.melvitix.app.dao.entity.LeagueInfo;
import com.melvitix.app.dao.entity.UserInfo;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.model.VitalityType;
import com.melvitix.app.ui.main.MainActivity;
import com.melvitix.app.utils.Constants;
import com.melvitix.app.utils.IncludeSearchOrgTBar;
import com.melvitix.app.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动Fragment
 */
public class VitalityMainFragment extends BaseViewPagerFragment implements View.OnClickListener {
    private EmptyLayout emptyLayout;
    private IncludeSearchOrgTBar includeSearchOrgTBar;
    private RelativeLayout relLayoutSearch;
    private EditText editSearchName;
    private Button btnSearch;

    /**
     * Index of the selected tab, updated by the page-change listener and used by doSearch to pick
     * the target fragment.
     */
    private int currPosition = 0;
    private String myLeaguesUrl = UrlApi.MY_LEAGUES;
    private LeagueInfoDao leagueInfoDao = null;

    private UserDao userDao = null;

    @Override
    protected View initCreateViews(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_vitality_main, null);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        relLayoutSearch = findViewById(view, R.id.relLayoutSearch);
        editSearchName = findViewById(view, R.id.editSearchName);
        emptyLayout = findViewById(view, R.id.emptyLayout);
        btnSearch = findViewById(view, R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        includeSearchOrgTBar = new IncludeSearchOrgTBar(getContext(), view, this, R.string.vitality_title);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url,
                              Request request, Object jsonData) {
        // The leagues response is fully handled in onHttpDataConvert, so only the types response
        // builds tabs here.
        if (!myLeaguesUrl.equals(url)) {
            emptyLayout.setVisibility(View.GONE);
            String[] title = getResources().getStringArray(R.array.vitality_viewpage_arrays);
            Bundle bundle = new Bundle();
            // The first tab always exists with id 0 and the first title from the string array,
            // even when the types list is null.
            bundle.putInt("vitalityId", 0);
            mTabsAdapter.addTab(title[0], "0", VitalityFragment.class, bundle);
            if (jsonData != null) {
                List<VitalityType> responseList = (List<VitalityType>) jsonData;
                for (int i = 0; i < responseList.size(); i++) {
                    VitalityType vitalityType = responseList.get(i);
                    // Each tab gets a new Bundle holding its own type id, which VitalityFragment
                    // reads as vitalityTypeId; the type id is also used as the tab tag.
                    bundle = new Bundle();
                    int id = vitalityType.getId();
                    bundle.putInt("vitalityId", id);
                    mTabsAdapter.addTab(vitalityType.getTypeName(), "" + id, VitalityFragment.class, bundle);
                }
            }
            mTabsAdapter.notifyDataSetChanged();
            // The offscreen limit equals the tab count, so every tab's fragment is kept when the
            // user swipes away from it.
            mViewPager.setOffscreenPageLimit(mTabsAdapter.getCount());
        }
    }


    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String jsonData) {
        List list = null;
        // For the leagues URL the result list stays null, because the leagues are written to the
        // database here and onHttpSuccess ignores that URL.
        if (myLeaguesUrl.equals(url)) {
            List<LeagueInfo> leagueOrgs = new ArrayList<LeagueInfo>();
            // A blank body saves nothing, so the stored leagues are left as they are.
            if (!StringUtils.isBlank(jsonData)) {
                // The body is a JSON object whose keys are league ids and whose values are league
                // names; each pair becomes one LeagueInfo.
                Map<String, String> leagueMap = JsonUtils.getObject(jsonData, HashMap.class);
                for (Map.Entry<String, String> league : leagueMap.entrySet()) {
                    LeagueInfo leagueOrg = new LeagueInfo();
                    leagueOrg.setLeagueId(league.getKey());
                    leagueOrg.setLeagueName(league.getValue());
                    leagueOrgs.add(leagueOrg);
                }
                leagueInfoDao.saveCollection(leagueOrgs);
            }
        } else {
            list = JsonUtils.getListObject(jsonData, VitalityType.class);
        }
        return list;
    }

    @Override
    public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
        // Only a failed types request shows an error; a failed leagues request is ignored without
        // any message.
        if (!myLeaguesUrl.equals(url)) {
            emptyLayout.setErrorType(1, errorMsg);
        }
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        String token = MelviTixApplication.getInstance().getToken();
        leagueInfoDao = new LeagueInfoDao(getContext());
        userDao = new UserDao(getContext());
        // The leagues request is sent only for a logged-in user; the types request is sent
        // whatever the token.
        if (StringUtils.isNotEmpty(token)) {
            RequestParams params = new RequestParams();
            params.put("token", MelviTixApplication.getInstance().getToken());
            asyncHttpClient.get(myLeaguesUrl, params, responseHandler, null);
        }
        includeSearchOrgTBar.initData();
        // 滑动到切换时回收键盘
        mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currPosition = position;
                // Changing tab closes the keyboard and points later searches at the new tab.
                forceHideKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-requests the types and switches the layout to error type 2 with an
                // empty message.
                loadActivityType();
                emptyLayout.setErrorType(2,"");
            }
        });
    }

    @Override
    protected void onSetupTabAdapter(SlidingTabViewPageStateFragmentAdapter adapter) {
        // Types are requested only once the base class hands over the tab adapter, so
        // onHttpSuccess can add tabs to mTabsAdapter.
        loadActivityType();
    }

    public void loadActivityType() {
        asyncHttpClient.get(UrlApi.ACTIVITIES_TYPE, responseHandler, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch:
                String searchName = editSearchName.getText().toString();
                doSearch(Constants.SEARCH_KEY, searchName);
                break;
            case R.id.imgSelectOrg:
                // The selected league id and name are written to the stored user record, which is
                // then reloaded into the application before MainActivity refreshes its personal
                // info.
                String leagueId = includeSearchOrgTBar.getSpinnerItemId();
                String league = includeSearchOrgTBar.getLeagueOrgName();
                userDao.update(league, leagueId, MelviTixApplication.getInstance().getToken());
                UserInfo userInfo = userDao.getUserInfo();
                MelviTixApplication.getInstance().setUserInfo(userInfo);
                Activity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).updatePersonalInfo();
                }
                // 关闭键盘
                forceHideKeyboard();
                break;
            case R.id.imgSearch:
                // Toggles the search bar between shown and hidden.
                if (relLayoutSearch.getVisibility() == View.GONE) {
                    relLayoutSearch.setVisibility(View.VISIBLE);
                } else {
                    relLayoutSearch.setVisibility(View.GONE);
                }
                forceHideKeyboard();
                break;

            default:
                break;
        }
    }

    private void doSearch(int type, String value) {
        // Blank input sends no request, but the keyboard is still closed.
        if (StringUtils.isNotBlank(value)) {
            // The cast holds because every tab added in onHttpSuccess is a VitalityFragment, so
            // only the visible tab runs the search.
            VitalityFragment vitalityFragment = (VitalityFragment) mTabsAdapter.getItem(currPosition);
            vitalityFragment.doSearch(type, value);
        }
        forceHideKeyboard();
    }

}
