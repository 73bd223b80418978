/*
 * Lists the child organisations of the organisation whose id and name arrive in the intent,
 * refreshed by pull-down and once automatically after launch. Each refresh requests the URL built
 * from that id, with the token; onHttpDataConvert parses the response into an array holding the
 * converted list at index 0 and the total at index 1, and onHttpSuccess unpacks it to update the
 * count label and the adapter. The side bar jumps the list to the first item whose sort letters
 * start with the touched letter.
 */
package com.melvitix.app.ui.leagueorg;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brinevik.applib.adapter.SingleListAdapter;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.adapter.LeagueOrgViewHolder;
import com.melvitix.app.base.app.ListViewActivity;
import com.melvitix.app.base.app.Mode;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.LeagueOrg;
import com.melvitix.app.model.MyLeagueOrg;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.utils.LeagueOrgConvert;
import com.melvitix.app.widget.SideBar;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class ChildrenLeagueOrgActivity extends ListViewActivity {

    private TextView txtShowLeagueOrgName;
    // 组织id
    private String leagueOrgId;
    // 组织名称
    private String leagueOrgName;
    private SingleListAdapter<LeagueOrg> orgSingleListAdapter;

    /**
     * Shared by every refresh request; only the token is put into it.
     */
    private RequestParams params = new RequestParams();
    private TextView txtShowLeagueOrgCount;

    private String url;
    private SideBar sideBar;

    @Override
    protected void initViews() {
        super.initViews();
        txtShowLeagueOrgName = findViewByResId(R.id.txtShowLeagueOrgName);
        txtShowLeagueOrgCount = findViewByResId(R.id.txtShowLeagueOrgCount);
        sideBar = findViewByResId(R.id.sideBar);
        actionBarTitle.setText(R.string.look_league_org_base_info);
        setDisplayHomeAsUpEnabled(true);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = getPositionForSection(s.charAt(0));
                // A letter with no matching item gives -1 and the list stays where it is.
                if (position != -1) {
                    pullListView.setSelection(position);
                }
            }

            // Linear scan in adapter order, comparing the uppercased first character of each
            // item's sort letters with the touched character as given; for a touch on 'B' with
            // items whose sort letters are "a", "b", "b" it returns 1.
            private int getPositionForSection(int section) {
                for (int i = 0; i < orgSingleListAdapter.getCount(); i++) {
                    String sortStr = orgSingleListAdapter.getItem(i).getSortLetters();
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
                return -1;
            }
        });
    }

    @Override
    public void refresh(PtrFrameLayout frame) {
        asyncHttpClient.get(url, params, responseHandler, RequestMode.REFRESH);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object jsonData) {
        Object[] obj = (Object[]) jsonData;
        // Indexes 0 and 1 follow the array built in onHttpDataConvert, so the two methods must
        // change together.
        List<LeagueOrg> leagueOrgs = (List<LeagueOrg>) obj[0];
        txtShowLeagueOrgCount.setText(getString(R.string.youth_org_count, StringUtils.toLong(obj[1]) + ""));
        updateItems(leagueOrgs, requestMode);
    }

    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String jsonData) {
        MyLeagueOrg myLeagueOrg = JsonUtils.getObject(jsonData, MyLeagueOrg.class);
        boolean isLeaf = myLeagueOrg.isLeaf();
        Object obj[] = new Object[2];
        obj[0] = LeagueOrgConvert.getLeagueOrg(myLeagueOrg.getLeagues(), isLeaf);
        obj[1] = myLeagueOrg.getTotal();
        return obj;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        leagueOrgId = intent.getStringExtra("leagueOrgId");
        leagueOrgName = intent.getStringExtra("leagueOrgName");
        txtShowLeagueOrgName.setText(leagueOrgName);
        setMode(Mode.REFRESH);
        orgSingleListAdapter = new SingleListAdapter<>(this, LeagueOrgViewHolder.class);
        String token = MelviTixApplication.getInstance().getToken();
        // The id is inserted into the LEAGUE_ORG_MAIN format string, so url stays fixed for this
        // screen's life.
        url = String.format(UrlApi.LEAGUE_ORG_MAIN, leagueOrgId);
        params.put("token", token);
        setRabbitBaseAdapter(orgSingleListAdapter);
        //自动刷新处理
        framePtrClassic.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the pull-to-refresh 150 ms after initData, by which time the adapter has
                // already been attached.
                framePtrClassic.autoRefresh(true);
            }
        }, 150);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_children_league_org;
    }
}
