/*
 * Lists the notices the user has received and lets them answer meeting invitations from each row.
 * Row taps arrive in onCallBackItem, which caches the row's item in tempMap. Depending on the
 * row's status, it then opens the attend dialog, the decline dialog or the detail screen. A
 * confirmed dialog hands its form map to receipt, which marks the cached item with the chosen
 * attend value at once and posts the reply. The callbacks tell list loads from replies by URL: a
 * reply outcome or a result from the detail screen updates or resets the cached item and empties
 * tempMap.
 */
package com.melvitix.app.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brinevik.applib.adapter.RabbitBaseAdapter;
import com.brinevik.applib.adapter.SingleListAdapter;
import com.brinevik.applib.dialog.DialogOnClickListener;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.adapter.MyReceiveNoticeHolder;
import com.melvitix.app.base.app.ListViewActivity;
import com.melvitix.app.dao.entity.UserInfo;
import com.melvitix.app.dialog.NonparticipantMeetingDialog;
import com.melvitix.app.dialog.ParticipantMeetingDialog;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.ReceiveNoticeInfo;
import com.melvitix.app.model.ResponseData;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我收到的通知
 */
public class MyReceiveNoticeActivity extends ListViewActivity implements RabbitBaseAdapter.CallbackItemListener {

    /**
     * Used by list requests only; replies build their own RequestParams.
     */
    private RequestParams params = new RequestParams();
    private String leagueId;
    /**
     * Compared with the callback URL to tell list loads from reply posts.
     */
    private String noticesReceiveUrl = UrlApi.NOTICES_RECEIVE;
    /**
     * Holds the item the user last acted on, keyed by its id as a string. The reply callbacks and
     * onActivityResult use it to update that row, and it is emptied after each outcome.
     */
    private Map<String, ReceiveNoticeInfo> tempMap = new HashMap<>();

    /**
     * 参加会议确认
     */
    private ParticipantMeetingDialog participantMeetingDialog;

    /**
     * 不参加会议确认
     */
    private NonparticipantMeetingDialog nonparticipantMeetingDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setActionBarTitle(R.string.my_receive_notice);
        setDisplayHomeAsUpEnabled(true);

        UserInfo userInfo = MelviTixApplication.getInstance().getUserInfo();
        leagueId = userInfo.getLeagueId();

        participantMeetingDialog = new ParticipantMeetingDialog(this);
        participantMeetingDialog.setDialogOnClickListener(new DialogOnClickListener() {
            @Override
            public void onClickAlertDialog(View view, Object data) {
                // Both dialogs return a map of form fields that carries the notice id under "id"
                // and the choice under "attend".
                Map<String, String> params = (Map<String, String>) data;
                receipt(params);
            }
        });

        nonparticipantMeetingDialog = new NonparticipantMeetingDialog(this);
        nonparticipantMeetingDialog.setDialogOnClickListener(new DialogOnClickListener() {
            @Override
            public void onClickAlertDialog(View view, Object data) {
                Map<String, String> params = (Map<String, String>) data;
                receipt(params);
            }
        });

        SingleListAdapter singleListAdapter = new SingleListAdapter(this, MyReceiveNoticeHolder.class, this);
        setRabbitBaseAdapter(singleListAdapter);
        autoRefresh();
    }

    private void receipt(Map<String, String> params) {
        // Removing the id means it goes into the URL and is not sent again as a form field.
        String id = params.remove("id");
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("token", MelviTixApplication.getInstance().getToken());
        String url = String.format(UrlApi.NOTICES_RECEIPT, id);

        String attend = params.get("attend");
        // The cached item takes the new attend value before the post, so the row already shows the
        // choice. On failure, onHttpFailure sets it to -1.
        ReceiveNoticeInfo receiveNoticeInfo = tempMap.get(id);
        receiveNoticeInfo.setAttend(StringUtils.toInt(attend));

        // The id goes where list requests pass a RequestMode, and onHttpFailure reads it back
        // through request.tag().
        asyncHttpClient.post(url, requestParams, responseHandler, id);
    }

    @Override
    public void refresh(PtrFrameLayout frame) {
        asyncHttpClient.get(noticesReceiveUrl, getRequestParams(1), responseHandler, RequestMode.REFRESH);
    }

    @Override
    public void onLoadMore(int currPageIndex) {
        asyncHttpClient.get(noticesReceiveUrl, getRequestParams(currPageIndex), responseHandler, RequestMode.LOADMORE);
    }

    private RequestParams getRequestParams(int pageIndex) {
        params.clear();
        params.put("token", MelviTixApplication.getInstance().getToken());
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        params.put("leagueId", leagueId);
        return params;
    }

    @Override
    public Object onHttpDataConvert(String url, Request originalRequest, ResponseData responseData, String jsonData) {
        // Reply responses are not parsed, so their converted data is null.
        return noticesReceiveUrl.equals(url) ? JsonUtils.getListObject(jsonData, ReceiveNoticeInfo.class) : null;
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object jsonData) {
        if (noticesReceiveUrl.equals(url)) {
            if (jsonData != null) {
                List<ReceiveNoticeInfo> noticeInfos = (List<ReceiveNoticeInfo>) jsonData;
                updateItems(noticeInfos, requestMode);
            }
        } else {
            // The attend value set in receipt is kept; the cache is dropped and the list redrawn.
            tempMap.clear();
            notifyDataSetChanged();
            ToastUtils.toastMessage(this, R.string.send_success);
        }
    }

    @Override
    public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
        if (noticesReceiveUrl.equals(url)) {
            super.onHttpFailure(requestMode, url, request, errorMsg, throwable);
        } else {

            // The tag is the notice id given to post in receipt, so this finds the item that was
            // just changed.
            ReceiveNoticeInfo receiveNoticeInfo = tempMap.get(request.tag());
            if (receiveNoticeInfo != null) {
                receiveNoticeInfo.setAttend(-1);
                notifyDataSetChanged();
            }
            tempMap.clear();
            ToastUtils.toastMessage(this, getString(R.string.send_fail, errorMsg));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked; any returned Intent is used.
        if (data != null) {
            // -2 is the default when the extra is absent. A result with id "12" and attend 1 sets
            // the cached row to 1, while one without "attend" reads -2 and changes nothing.
            int attend = data.getIntExtra("attend", -2);
            String id = data.getStringExtra("id");
            if (StringUtils.isNotEmpty(id) && attend != -2) {
                ReceiveNoticeInfo receiveNoticeInfo = tempMap.get(id);
                if (receiveNoticeInfo != null) {
                    receiveNoticeInfo.setAttend(attend);
                    notifyDataSetChanged();
                    tempMap.clear();
                }
            }
        }
    }

    @Override
    public void onCallBackItem(int position, View view, Map<String, Object> map) {
        Object obj = map.get("status");
        String id = map.get("id").toString();
        // A missing status becomes "", which matches no branch, so the item is only cached.
        if (obj == null) {
            obj = "";
        }
        ReceiveNoticeInfo receiveNoticeInfo = (ReceiveNoticeInfo) rabbitBaseAdapter.getItem(position);
        // Cached before branching, so whichever path follows can find the item by its id.
        tempMap.put("" + receiveNoticeInfo.getId(), receiveNoticeInfo);
        if ("1".equals(obj)) {
            participantMeetingDialog.show(id);
        } else if ("2".equals(obj)) {
            nonparticipantMeetingDialog.show(id);
        } else if ("3".equals(obj)) {
            Intent intent = new Intent(this, MyReceiveNoticeDetailActivity.class);
            intent.putExtra("itemData", receiveNoticeInfo);
            // The answer comes back through onActivityResult, which applies the returned attend
            // value to this cached item.
            startActivityForResult(intent, 1);
        }

    }
}
