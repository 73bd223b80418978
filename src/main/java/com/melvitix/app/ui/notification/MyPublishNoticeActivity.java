/*
 * Lists the notices the current user has published, paged from one endpoint. Pull-to-refresh asks
 * for page 1, and load-more asks for the page the base list supplies. Both pass a RequestMode,
 * which onHttpSuccess hands to updateItems with the parsed NoticeInfo list. NoticeListViewHolder
 * draws each row.
 */
package com.melvitix.app.ui.notification;

import android.os.Bundle;

import com.brinevik.applib.adapter.SingleListAdapter;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.adapter.NoticeListViewHolder;
import com.melvitix.app.base.app.ListViewActivity;
import com.melvitix.app.dao.entity.UserInfo;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.NoticeInfo;
import com.melvitix.app.model.ResponseData;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class MyPublishNoticeActivity extends ListViewActivity {

    private SingleListAdapter singleListAdapter = null;
    /**
     * Reused for every request; getRequestParams clears it first so no key from an earlier page
     * lingers.
     */
    private RequestParams params = new RequestParams();
    private String leagueId;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setActionBarTitle(R.string.my_publish_notice_title);
        setDisplayHomeAsUpEnabled(true);
        singleListAdapter = new SingleListAdapter(this, NoticeListViewHolder.class);
        setRabbitBaseAdapter(singleListAdapter);

        UserInfo userInfo = MelviTixApplication.getInstance().getUserInfo();
        // Read once here, so every page of the list is fetched for the same league.
        leagueId = userInfo.getLeagueId();
        // Starts the first load only after the adapter and leagueId are set, since
        // getRequestParams needs leagueId.
        autoRefresh();
    }

    @Override
    public void refresh(PtrFrameLayout frame) {
        asyncHttpClient.get(UrlApi.NOTICES_PUBLISH_LIST, getRequestParams(1), responseHandler, RequestMode.REFRESH);
    }

    @Override
    public void onLoadMore(int currentPage) {
        asyncHttpClient.get(UrlApi.NOTICES_PUBLISH_LIST, getRequestParams(currentPage), responseHandler, RequestMode.LOADMORE);
    }

    private RequestParams getRequestParams(int pageIndex) {
        params.clear();
        params.put("token", MelviTixApplication.getInstance().getToken());
        params.put("leagueId", leagueId);
        // Paging values are sent as strings; refresh always passes 1, load-more the page it is
        // given.
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        return params;
    }


    @Override
    public Object onHttpDataConvert(String url, Request originalRequest, ResponseData responseData, String jsonData) {
        return JsonUtils.getListObject(jsonData, NoticeInfo.class);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object jsonData) {
        // A null result leaves the current items untouched.
        if (jsonData != null) {
            List<NoticeInfo> noticeInfos = (List<NoticeInfo>) jsonData;
            updateItems(noticeInfos, requestMode);
        }
    }
}
