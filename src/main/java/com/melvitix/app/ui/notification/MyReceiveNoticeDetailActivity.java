/*
 * Shows one received notice and lets the user reply whether they will attend. initData reads the
 * "itemData" extra and builds the detail URL from its id, then loadData fetches the details with
 * the token and league id. The receipt requests share the same responseHandler, so the convert,
 * success and failure callbacks tell the two apart by comparing the URL with
 * noticesReceiveDetailUrl. Both dialogs pass their form map to receipt, which posts it with the
 * attend value as the request tag. The success callback reads that tag back to update the buttons,
 * and back() returns the attend value and notice id to the caller.
 */
package com.melvitix.app.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinevik.applib.dialog.DialogOnClickListener;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.dialog.NonparticipantMeetingDialog;
import com.melvitix.app.dialog.ParticipantMeetingDialog;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.ReceiveNoticeInfo;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.utils.DateUtil;
import com.melvitix.app.widget.EmptyLayout;

import java.util.Map;

/**
 * 收到的通知详情
 */
public class MyReceiveNoticeDetailActivity extends BaseActionBar implements View.OnClickListener {
    private TextView txtTitle;
    private TextView txtContent;
    private TextView txtDate;
    private TextView txtOrg;
    private TextView txtUserName;
    /**
     * Set once in initData and used as the key that separates detail responses from receipt
     * responses; any other URL is handled as a receipt.
     */
    private String noticesReceiveDetailUrl;

    private Button btnParticipate;
    private Button btnNonparticipator;
    private Button btnAlreadyPart;

    private EmptyLayout emptyLayout;
    /**
     * Null until the detail request succeeds; onClick and back() both do nothing with it while it
     * is null.
     */
    private ReceiveNoticeInfo receiveNoticeInfo;

    /**
     * 参会
     */
    private ParticipantMeetingDialog participantMeetingDialog;

    /**
     * 不参会
     */
    private NonparticipantMeetingDialog nonparticipantMeetingDialog;
    /**
     * Stays -2 until a receipt succeeds in this screen, because the loaded detail never writes
     * this field; back() returns whatever value it holds.
     */
    private int attend = -2;

    protected void initViews() {
        setActionBarTitle(R.string.detail);
        setDisplayHomeAsUpEnabled(true);
        txtTitle = findViewByResId(R.id.txtTitle);
        txtContent = findViewByResId(R.id.txtContent);
        txtDate = findViewByResId(R.id.txtDate);
        txtOrg = findViewByResId(R.id.txtOrg);
        txtUserName = findViewByResId(R.id.txtUserName);
        btnParticipate = findViewByResId(R.id.btnParticipate);
        btnNonparticipator = findViewByResId(R.id.btnNonparticipator);
        btnAlreadyPart = findViewByResId(R.id.btnAlreadyPart);
        emptyLayout = findViewByResId(R.id.emptyLayout);
        // The empty layout covers the screen until details arrive and shows the error state on
        // failure.
        emptyLayout.setVisibility(View.VISIBLE);
        btnParticipate.setOnClickListener(this);
        btnNonparticipator.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        participantMeetingDialog = new ParticipantMeetingDialog(this);
        nonparticipantMeetingDialog = new NonparticipantMeetingDialog(this);
        participantMeetingDialog.setDialogOnClickListener(new DialogOnClickListener() {
            @Override
            public void onClickAlertDialog(View view, Object obj) {
                // The dialogs must hand over a String map holding at least "id" and "attend",
                // since receipt removes and reads those keys.
                Map<String, String> params = (Map<String, String>) obj;
                receipt(params);
            }
        });
        nonparticipantMeetingDialog.setDialogOnClickListener(new DialogOnClickListener() {
            @Override
            public void onClickAlertDialog(View view, Object obj) {
                Map<String, String> params = (Map<String, String>) obj;
                receipt(params);
            }
        });


        // The extra must be present, because it is dereferenced on the next line.
        ReceiveNoticeInfo itemData = (ReceiveNoticeInfo) getIntent().getSerializableExtra("itemData");
        final String leagueId = "" + itemData.getReceiveLeagueId();
        noticesReceiveDetailUrl = String.format(UrlApi.NOTICES_RECEIVE_DETAIL, "" + itemData.getId());
        // Tapping the empty layout after an error sends the same detail request again; leagueId is
        // final so this listener can capture it.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(noticesReceiveDetailUrl, leagueId);
            }
        });
        loadData(noticesReceiveDetailUrl, leagueId);
    }

    private void loadData(String url, String leagueId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", MelviTixApplication.getInstance().getToken());
        requestParams.put("leagueId", leagueId);
        // The null tag means detail responses can only be recognised by their URL, not by their
        // tag.
        asyncHttpClient.get(url, requestParams, responseHandler, null);
    }

    /**
     * Maps the reply code to the buttons: -1 shows Participate and Not participating, and 1 shows
     * the read-only button with the "already part" text. Any other value, such as 0 or the initial
     * -2, shows that button with the "nonparticipator" text.
     */
    private void attend(int attend) {
        if (attend == -1) {//-1未回复，1已参会，其他不参会
            btnParticipate.setVisibility(View.VISIBLE);
            btnNonparticipator.setVisibility(View.VISIBLE);
            btnAlreadyPart.setVisibility(View.GONE);
        } else {
            btnParticipate.setVisibility(View.GONE);
            btnNonparticipator.setVisibility(View.GONE);
            if (attend == 1) {

                btnAlreadyPart.setText(getString(R.string.alreadypart));
                btnAlreadyPart.setVisibility(View.VISIBLE);
            } else {
                btnAlreadyPart.setText(getString(R.string.nonparticipator));
                btnAlreadyPart.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String data) {
        Object result = null;
        // Receipt responses convert to null, so their result is never read in onHttpSuccess.
        if (noticesReceiveDetailUrl.equals(url)) {
            result = JsonUtils.getObject(data, ReceiveNoticeInfo.class);
        }
        return result;
    }

    @Override
    public void onHttpSuccess(RequestMode mode, String url, Request request, Object result) {
        if (noticesReceiveDetailUrl.equals(url)) {
            receiveNoticeInfo = (ReceiveNoticeInfo) result;
            txtTitle.setText(receiveNoticeInfo.getTitle());
            txtContent.setText(receiveNoticeInfo.getContent());
            txtDate.setText(DateUtil.friendlyTime(receiveNoticeInfo.getPublishDate()));
            txtOrg.setText(receiveNoticeInfo.getLeagueName());
            txtUserName.setText(receiveNoticeInfo.getPublisher());

            // All three buttons are hidden first, so notices whose type is not 1 show no reply
            // buttons at all.
            btnParticipate.setVisibility(View.GONE);
            btnNonparticipator.setVisibility(View.GONE);
            btnAlreadyPart.setVisibility(View.GONE);
            if (receiveNoticeInfo.getType() == 1) {
                attend(receiveNoticeInfo.getAttend());
            }
            emptyLayout.setVisibility(View.GONE);
        } else {
            // The tag is the attend string that receipt passed to post. A missing tag becomes "",
            // and an unparsable one falls back to -1, which shows both reply buttons again. For
            // example, a tag of "1" gives 1 and shows the "already part" button.
            Object obj = request.tag();
            if (obj == null) {
                obj = "";

            }
            int attend = StringUtils.toInt(obj.toString(), -1);
            this.attend = attend;
            attend(attend);

            ToastUtils.toastMessage(this, R.string.send_success);
        }
    }

    @Override
    public void onHttpFailure(RequestMode mode, String url, Request request, String message, Throwable throwable) {
        if (noticesReceiveDetailUrl.equals(url)) {
            emptyLayout.setErrorType(1, message);
        } else {
            ToastUtils.toastMessage(this, getString(R.string.send_fail, message));
        }
    }

    private void receipt(Map<String, String> params) {
        // The id is removed so that it fills the receipt URL rather than being posted as a form
        // field.
        String id = params.remove("id");
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("token", MelviTixApplication.getInstance().getToken());

        String noticeReceiptUrl = String.format(UrlApi.NOTICES_RECEIPT, id);


        // This read happens after the remove, so "attend" is still posted, and it is also passed
        // as the tag read back in onHttpSuccess.
        String attend = params.get("attend");
        asyncHttpClient.post(noticeReceiptUrl, requestParams, responseHandler, attend);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_receive_notice_detail;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until details have loaded; each dialog receives the notice id as a
        // string.
        if (receiveNoticeInfo != null) {
            if (v == btnParticipate) {
                participantMeetingDialog.show("" + receiveNoticeInfo.getId());
            } else if (v == btnNonparticipator) {
                nonparticipantMeetingDialog.show("" + receiveNoticeInfo.getId());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key goes through back() so that the result is set before finishing; every other
        // key keeps the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void navigationBackClick(View view) {
        back();
    }

    /**
     * Sets result code 1 with "attend" as an int and "id" as a string only after details have
     * loaded. Otherwise the activity finishes without setting any result.
     */
    private void back() {
        if (receiveNoticeInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("attend", attend);
            intent.putExtra("id", "" + receiveNoticeInfo.getId());
            this.setResult(1, intent);
        }
        finish();
    }
}
