/*
 * Personal account tab. It shows the user's name and organization, a badge with the number of
 * received notices, and rows that open related screens. initData sends two requests through the
 * shared responseHandler: a GET for the organization detail and a POST for the account summary.
 * onHttpDataConvert and onHttpSuccess tell these two apart by URL alone. The PERSONAL_ACCOUNT URL
 * yields a UserAccount that drives the badge, and any other URL is treated as organization detail.
 * Tapping the current tab again reloads only the summary and clears notification id 1.
 */
package com.melvitix.app.ui.personal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.brinevik.applib.widget.FragmentTabHost;
import com.squareup.okhttp.Request;
import com.melvitix.app.AppConfig;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.base.app.BaseFragment;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.LeagueOrgDetail;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.model.UserAccount;
import com.melvitix.app.ui.leagueorg.MyLeagueOrgActivity;
import com.melvitix.app.ui.notification.MyPublishNoticeActivity;
import com.melvitix.app.ui.notification.MyReceiveNoticeActivity;

/**
 * <p>个人账户</P>
 */
public class PersonalAccountFragment extends BaseFragment
        implements View.OnClickListener, FragmentTabHost.TabHostCurrFragmentClickListener {

    private TextView txtUserName;//用户名称
    private TextView txtUserFromOrg;//用户来自哪个组织
    private LinearLayout lineLayoutMyOrg;//我的组织
    private LinearLayout lineLayoutMyPublishNotice;//我发布的通知
    private LinearLayout lineLayoutMyReceiveNotice;//我收到的通知
    private TextView txtMyReceiveNotice;//通知记录
    private LinearLayout lineLayoutMyInfo;//个人信息
    private LinearLayout lineLayoutSetting;//设置
    private Button btnQuit;//退出当前帐号
    /**
     * Fetched on first use in clearNotification and reused after that.
     */
    private NotificationManager notificationManager;

    @Override
    protected View initCreateViews(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so the view is not attached to container here.
        return inflater.inflate(R.layout.fragment_personal_account, null);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        txtUserName = findViewById(view, R.id.txtUserName);
        txtUserFromOrg = findViewById(view, R.id.txtUserFromOrg);
        lineLayoutMyOrg = findViewById(view, R.id.lineLayoutMyOrg);
        lineLayoutMyPublishNotice = findViewById(view, R.id.lineLayoutMyPublishNotice);
        lineLayoutMyReceiveNotice = findViewById(view, R.id.lineLayoutMyReceiveNotice);
        txtMyReceiveNotice = findViewById(view, R.id.txtMyReceiveNotice);
        lineLayoutMyInfo = findViewById(view, R.id.lineLayoutMyInfo);
        lineLayoutSetting = findViewById(view, R.id.lineLayoutSetting);
        btnQuit = findViewById(view, R.id.btnQuit);

        lineLayoutMyOrg.setOnClickListener(this);
        lineLayoutMyPublishNotice.setOnClickListener(this);
        lineLayoutMyReceiveNotice.setOnClickListener(this);
        lineLayoutMyInfo.setOnClickListener(this);
        lineLayoutSetting.setOnClickListener(this);
        btnQuit.setOnClickListener(this);
    }

    /**
     * Only calls super. The data is refreshed in initData and when the tab is tapped again, not on
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadLeagueDetail();
        clearNotification();
    }

    private void clearNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Removes only the notification this app posted with id 1. Any other id is left alone.
        notificationManager.cancel(1);
    }

    /**
     * Calls loadData first, so one call to this method sends both requests.
     */
    public void loadLeagueDetail() {
        loadData();
        String leagueOrgId = MelviTixApplication.getInstance().getUserInfo().getLeagueId();
        // LEAGUE_DETAIL is a format pattern with the user's league id put in. Because the
        // resulting URL changes with the id, it never equals PERSONAL_ACCOUNT in onHttpSuccess.
        String url = String.format(UrlApi.LEAGUE_DETAIL, leagueOrgId);
        RequestParams params = new RequestParams();
        // The token here comes from the user info. loadData takes its token from the application
        // object instead.
        params.put("token", MelviTixApplication.getInstance().getUserInfo().getToken());
        asyncHttpClient.get(url, params, responseHandler, null);
    }

    public void loadData() {
        RequestParams params = new RequestParams();
        params.put("token", MelviTixApplication.getInstance().getToken());
        params.put("leagueId", MelviTixApplication.getInstance().getUserInfo().getLeagueId());

        asyncHttpClient.post(UrlApi.PERSONAL_ACCOUNT, params, responseHandler, null);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object data) {
        // The URL must match exactly. Every other success, meaning the league detail request, goes
        // to the else branch.
        if (url.equals(UrlApi.PERSONAL_ACCOUNT)) {
            UserAccount userAccount = (UserAccount) data;
            long noticeCount = userAccount.getReceiveNoticeCount();
            // A count of zero or less hides the badge. For example, a count of 3 is passed as "3"
            // into the my_receive_notice_record string.
            if (noticeCount > 0) {
                String record = getResources().getString(R.string.my_receive_notice_record, noticeCount + "");
                txtMyReceiveNotice.setVisibility(View.VISIBLE);
                txtMyReceiveNotice.setText(record);
            } else {
                txtMyReceiveNotice.setVisibility(View.GONE);
            }
        } else {
            LeagueOrgDetail leagueOrgDetail = (LeagueOrgDetail) data;
            // The name and organization text come from the cached user info, not from the response
            // data.
            String useName = getResources().getString(R.string.user_name_title, MelviTixApplication.getInstance().getUserInfo().getName());
            txtUserName.setText(useName);

            String leagueName = MelviTixApplication.getInstance().getUserInfo().getLeague();
            String fromOrg = getResources().getString(R.string.user_name_from_org_title, leagueName);
            txtUserFromOrg.setText(fromOrg);
        }
    }

    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String jsonData) {
        // For the summary, a blank body becomes a fresh UserAccount, so onHttpSuccess always has
        // an object to cast there. Every other URL is parsed as LeagueOrgDetail.
        return (url.equals(UrlApi.PERSONAL_ACCOUNT)) ? (StringUtils.isBlank(jsonData) ? new UserAccount() : JsonUtils.getObject(jsonData, UserAccount.class)) : JsonUtils.getObject(jsonData, LeagueOrgDetail.class);
    }

    @Override
    public void onClick(View v) {
        if (v == lineLayoutMyOrg) {
            Intent intent = new Intent(getContext(), MyLeagueOrgActivity.class);
            startActivity(intent);
        } else if (v == lineLayoutMyPublishNotice) {
            Intent intent = new Intent(getContext(), MyPublishNoticeActivity.class);
            startActivity(intent);
        } else if (v == lineLayoutMyReceiveNotice) {
            // The badge is hidden at once, before the next summary reload.
            txtMyReceiveNotice.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), MyReceiveNoticeActivity.class);
            startActivity(intent);
        } else if (v == lineLayoutMyInfo) {
            Intent intent = new Intent(getContext(), UpdateUserInfoActivity.class);
            startActivity(intent);
        } else if (v == lineLayoutSetting) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (v == btnQuit) {
            AppConfig.quit(getContext());
        }
    }

    @Override
    public void onTabHostClick(Object obj) {
        // Refreshes the badge count only. The name and organization are not reloaded here.
        loadData();
        clearNotification();
    }
}
