/*
 * Shows a paged list of published notices, optionally filtered by league. refresh asks for page 1
 * and onLoadMore asks for the given page, and both build their query through getRequestParams.
 * Choosing a league with imgSelectOrg sets leagueId and reloads the list, while reselecting the
 * tab clears the filter and reloads. The add button opens PublishNoticeActivity with the current
 * league id.
 */
package com.melvitix.app.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinevik.applib.adapter.SingleListAdapter;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.brinevik.applib.widget.FragmentTabHost;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.adapter.NoticeListViewHolder;
import com.melvitix.app.base.app.ListViewFragment;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.NoticeInfo;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.utils.IncludeSearchOrgTBar;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 全部通知
 */
public class NoticeListFragment extends ListViewFragment implements View.OnClickListener, FragmentTabHost.TabHostCurrFragmentClickListener {
    private ImageView imgAddNotice;
    private String url = "";
    /**
     * One params object is shared by every request and cleared before each build. Without the
     * clear, a removed league filter would still be sent.
     */
    private RequestParams params = new RequestParams();
    private IncludeSearchOrgTBar includeSearchOrgTBar;
    private String leagueId = "";


    @Override
    protected View initCreateViews(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_notice_list, null);
    }

    @Override
    protected void initViews(View viewRoot, Bundle savedInstanceState) {
        super.initViews(viewRoot, savedInstanceState);
        imgAddNotice = findViewById(viewRoot, R.id.imgAddNotice);
        imgAddNotice.setOnClickListener(this);
        // The fragment is passed as the click listener, and onClick reads the spinner selection
        // from this bar when R.id.imgSelectOrg is clicked.
        includeSearchOrgTBar = new IncludeSearchOrgTBar(getContext(), viewRoot, this, -1);

    }

    @Override
    public void refresh(PtrFrameLayout frame) {
        // The mode is passed as the tag and comes back in onHttpSuccess, where updateItems
        // receives it together with the page.
        asyncHttpClient.get(url, getRequestParams(1), responseHandler, RequestMode.REFRESH);
    }

    @Override
    public void onLoadMore(int pageIndex) {
        asyncHttpClient.get(url, getRequestParams(pageIndex), responseHandler, RequestMode.LOADMORE);
    }

    private RequestParams getRequestParams(int pageIndex) {
        params.clear();
        // A blank leagueId leaves the parameter out, so the list is not filtered by league; for
        // example, leagueId "" sends only token, pageIndex and pageSize.
        if(StringUtils.isNotBlank(leagueId)) {
            params.put("leagueId", leagueId);
        }
        params.put("token", MelviTixApplication.getInstance().getToken());
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);

        return params;
    }

    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String data) {
        // Only one URL is ever requested, so every response is parsed as a list of NoticeInfo.
        return JsonUtils.getListObject(data, NoticeInfo.class);
    }

    @Override
    public void onHttpSuccess(RequestMode mode, String url, Request request, Object result) {
        // A null result leaves the current items unchanged.
        if (result != null) {
            List<NoticeInfo> noticeInfos = (List<NoticeInfo>) result;
            updateItems(noticeInfos, mode);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        SingleListAdapter singleListAdapter = new SingleListAdapter<>(getContext(), NoticeListViewHolder.class);
        setRabbitBaseAdapter(singleListAdapter);
        url = UrlApi.NOTICES_PUBLISH_LIST;
        autoRefresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgAddNotice) {
            Intent intent = new Intent(getContext(), PublishNoticeActivity.class);
            // Passes the current filter, which is "" when no league is selected.
            intent.putExtra("leagueId", leagueId);
            startActivity(intent);
        }else if(id == R.id.imgSelectOrg){
            leagueId = includeSearchOrgTBar.getSpinnerItemId();
            autoRefresh();
        }
    }

    @Override
    public void onTabHostClick(Object obj) {
        // Reselecting the tab drops any league filter before reloading.
        leagueId = "";
        autoRefresh();
    }
}
