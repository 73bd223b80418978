/*
 * Settings screen with two checkboxes, one for SMS notices and one for push messages. initData
 * GETs the user info, onHttpDataConvert parses it into a SettingInfo, and onHttpSuccess checks
 * each box whose flag equals 1. Clicking a box posts its new state as 1 or 0 under "isMessage" or
 * "isNotice", and a successful update shows a toast. Responses are told apart by comparing the URL
 * with userInfoUrl.
 */
package com.melvitix.app.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.model.SettingInfo;

/**
 * <p>
 * <p>设置</P>
 */
public class SettingActivity extends BaseActionBar implements View.OnClickListener{

    private CheckBox checkBoxSmsNotice;
    private CheckBox checkBoxPush;
    /**
     * Keeping the URLs in fields lets the callbacks route responses by string equality.
     */
    private String userInfoUrl = UrlApi.USER_INFO;
    private String userUpdateUrl = UrlApi.USER_UPDATE;

    @Override
    protected void initViews() {
        actionBarTitle.setText(R.string.setting);
        setDisplayHomeAsUpEnabled(true);

        checkBoxSmsNotice = findViewByResId(R.id.checkBoxSmsNotice);
        checkBoxPush = findViewByResId(R.id.checkBoxPush);

        checkBoxSmsNotice.setOnClickListener(this);
        checkBoxPush.setOnClickListener(this);
    }

    private void updateSetting(String key, int value){
        RequestParams params = new RequestParams();
        params.put("token", MelviTixApplication.getInstance().getToken());
        // The flag is sent as a string, for example "1" for checked.
        params.put(key, value+"");
        asyncHttpClient.post(userUpdateUrl, params, responseHandler,null);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object data) {
        if(userInfoUrl.equals(url)) {
            // A parsed SettingInfo is required. Without one, the boxes keep their layout defaults.
            if(data != null) {
                SettingInfo settingInfo = (SettingInfo) data;
                int isMessage = settingInfo.getIsmessage();
                int isNotice = settingInfo.getIsnotice();
                //1:收到短信
                checkBoxSmsNotice.setChecked(isMessage == 1);
                //1：接收推送
                checkBoxPush.setChecked(isNotice == 1);
            }
        } else {
            // Every success that did not come from userInfoUrl is an update post from
            // updateSetting.
            ToastUtils.toastMessage(this, R.string.update_success);
        }
    }

    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String jsonData) {
        // Update responses are not parsed, so onHttpSuccess gets null data for them.
        return userInfoUrl.equals(url) ? JsonUtils.getObject(jsonData, SettingInfo.class) : null;
    }

    @Override
    public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
        super.onHttpFailure(requestMode, url, request, errorMsg, throwable);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        RequestParams params = new RequestParams();
        params.put("token", MelviTixApplication.getInstance().getToken());
        asyncHttpClient.get(userInfoUrl, params, responseHandler,null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View v) {
        if(v == checkBoxSmsNotice) {
            // The checkbox toggles before the click listener runs, so isChecked is already the new
            // state. Unchecking sends 0.
            updateSetting("isMessage", checkBoxSmsNotice.isChecked() ? 1 : 0);
        } else if(v == checkBoxPush) {
            updateSetting("isNotice", checkBoxPush.isChecked() ? 1 : 0);
        }
    }
}
