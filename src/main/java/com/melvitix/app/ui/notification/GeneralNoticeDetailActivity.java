/*
 * Shows one published notice in detail. The notice in the starting intent supplies the id, and
 * loadData fetches its detail with the user's token and league. onHttpDataConvert parses the JSON
 * into a NoticeInfoDetail, and onHttpSuccess fills the text views and hides the empty layout. From
 * initViews until the first success, the empty layout covers the content. On failure it shows the
 * error message, and tapping it changes its state and repeats the request. itemData must be set in
 * initData before loadData runs, since both the URL and the date come from it.
 */
package com.melvitix.app.ui.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.NoticeInfo;
import com.melvitix.app.model.NoticeInfoDetail;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.utils.DateUtil;
import com.melvitix.app.widget.EmptyLayout;

public class GeneralNoticeDetailActivity extends BaseActionBar {

    /**
     * Overlay that stays visible until a detail response arrives; it also acts as the retry
     * target.
     */
    protected EmptyLayout emptyLayout;

    protected NoticeInfo itemData;
    private TextView txtTitle, txtContent, txtDate, txtOrg, txtUserName, txtFollow;

    private ImageView imgFollowed;

    @Override
    protected void initViews() {
        setActionBarTitle(R.string.detail);
        setDisplayHomeAsUpEnabled(true);

        txtTitle = findViewByResId(R.id.txtTitle);
        txtContent = findViewByResId(R.id.txtContent);
        txtDate = findViewByResId(R.id.txtDate);
        txtOrg = findViewByResId(R.id.txtOrg);
        txtUserName = findViewByResId(R.id.txtUserName);
        imgFollowed = findViewByResId(R.id.imgFollowed);
        txtFollow = findViewByResId(R.id.txtFollow);

        emptyLayout = findViewByResId(R.id.emptyLayout);
        // Shown from the start so the still-empty views stay hidden while the first request is in
        // flight.
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object jsonData) {
        NoticeInfoDetail noticeInfoDetail = (NoticeInfoDetail) jsonData;
        txtTitle.setText(noticeInfoDetail.getTitle());
        txtContent.setText(noticeInfoDetail.getContent());
        // The date comes from the list item passed in, not from the detail response.
        txtDate.setText(DateUtil.friendlyTime(itemData.getPublishDate()));
        txtOrg.setText(noticeInfoDetail.getLeagueName());
        txtUserName.setText(noticeInfoDetail.getPublisher());
        // Prefixing an empty string hands setText text. A numeric count is then shown as its value
        // rather than taken as a resource id.
        txtFollow.setText("" + noticeInfoDetail.getPv());
        imgFollowed.setImageResource(R.drawable.icon_following);

        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public Object onHttpDataConvert(String url, Request originalRequest, ResponseData responseData, String jsonData) {
        // The object returned here is what onHttpSuccess later casts to NoticeInfoDetail.
        return JsonUtils.getObject(jsonData, NoticeInfoDetail.class);
    }

    @Override
    public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
        emptyLayout.setErrorType(1, errorMsg);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The caller must put a NoticeInfo under "notice"; loadData reads its id straight away.
        itemData = (NoticeInfo) getIntent().getSerializableExtra("notice");
        loadData();
        // 设置刷新
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts the layout into another error state before retrying, with an empty message.
                emptyLayout.setErrorType(2, "");
                loadData();
            }
        });
    }

    public void loadData() {
        // The notice id fills the placeholder in the detail URL template.
        String url = String.format(UrlApi.NOTICES_PUBLISH_DETAIL, itemData.getId());
        RequestParams params = new RequestParams();
        params.put("token", MelviTixApplication.getInstance().getToken());
        params.put("leagueId", MelviTixApplication.getInstance().getUserInfo().getLeagueId());
        // The last argument is null because onHttpSuccess here never reads the request mode.
        asyncHttpClient.get(url, params, responseHandler, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_general_notice_detail;
    }

}
