/*
 * Shows the organizations the current user belongs to and opens a screen to add another. initData
 * attaches the adapter and calls loadData, which sends a GET with the token. onHttpDataConvert
 * turns the JSON object of id-to-name pairs into LeagueOrg rows, and onHttpSuccess hands them to
 * updateItems. Pull-to-refresh and the return from the add screen both reload through the same
 * request.
 */
package com.melvitix.app.ui.leagueorg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brinevik.applib.adapter.SingleListAdapter;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.adapter.MyLeagueOrgViewHolder;
import com.melvitix.app.base.app.ListViewActivity;
import com.melvitix.app.base.app.Mode;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.LeagueOrg;
import com.melvitix.app.model.ResponseData;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的团组织
 */
public class MyLeagueOrgActivity extends ListViewActivity implements View.OnClickListener {
    private Button btnAdd;

    @Override
    protected void initViews() {
        super.initViews();
        actionBarTitle.setText(R.string.my_org);
        setDisplayHomeAsUpEnabled(true);
        btnAdd = findViewByResId(R.id.btnAdd);
        btnAdd.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setMode(Mode.REFRESH);
        SingleListAdapter<LeagueOrg> singleListAdapter = new SingleListAdapter<>(this,MyLeagueOrgViewHolder.class);

        setRabbitBaseAdapter(singleListAdapter);

        loadData();
    }

    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData,String jsonData) {
        // A blank body yields an empty list. Otherwise each map key becomes the org id and its
        // value the org name. HashMap iteration has no defined order, so the rows do not follow
        // the order of the JSON.
        List<LeagueOrg> leagueOrgs = new ArrayList<>();

        if(!StringUtils.isBlank(jsonData)){
            Map<String,String> leagueMap = JsonUtils.getObject(jsonData,HashMap.class);
            for (Map.Entry<String,String> league : leagueMap.entrySet()) {
                LeagueOrg leagueOrg = new LeagueOrg();
                leagueOrg.setOrgId(league.getKey());
                leagueOrg.setOrgName(league.getValue());
                leagueOrgs.add(leagueOrg);
            }
        }
        return leagueOrgs;
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object data) {
        // The cast relies on onHttpDataConvert, which always returns a List of LeagueOrg.
        List<LeagueOrg> leagueOrgs = (List<LeagueOrg>) data;
        updateItems(leagueOrgs, requestMode);
    }


    /**
     * One request serves both the first load and every refresh, with the token sent as the "token"
     * parameter.
     */
    private void loadData(){
        RequestParams params = new RequestParams();
        params.put("token", MelviTixApplication.getInstance().getToken());

        asyncHttpClient.get(UrlApi.MY_LEAGUES,params,responseHandler, RequestMode.REFRESH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes on any return from the add screen, whatever the request or result code,
        // including a cancelled add.
        autoRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_league_org;
    }

    @Override
    public void refresh(PtrFrameLayout frame) {
        loadData();
    }

    @Override
    public void onClick(View v) {
        // btnAdd is the only view registered with this listener, so any click opens the add screen
        // for a result with request code 0.
        Intent intent = new Intent(this,AddLeagueOrgActivity.class);
        startActivityForResult(intent,0);
    }

}
