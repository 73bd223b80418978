/*
 * Base activity that sets up the toolbar and routes HTTP results to overridable hooks.
 * responseListener drops both success and failure once the activity is finishing. On failure,
 * status -10 quits through AppConfig.quit. Any other failure picks a message, preferring the
 * exception's resource string, and passes it to onHttpFailure, which shows a toast by default.
 * Data conversion goes to onHttpDataConvert. onResume and onPause report the activity to
 * XGPushManager as a pair.
 */
package com.melvitix.app.base.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brinevik.applib.app.RabbitFragmentActivity;
import com.brinevik.applib.exceptions.RabbitException;
import com.brinevik.applib.http.AsyncHttpClient;
import com.brinevik.applib.http.IResponseHandler;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.tencent.android.tpush.XGPushManager;
import com.melvitix.app.AppConfig;
import com.melvitix.app.R;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.ResponseListener;
import com.melvitix.app.http.ResponsehandlerImpl;
import com.melvitix.app.model.ResponseData;

public abstract class BaseActionBar extends RabbitFragmentActivity {

    /**
     * Stays null when the layout has no title view, so both setActionBarTitle overloads check it
     * first.
     */
    protected TextView actionBarTitle;

    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object data) {
    }

    /**
     * Returns null by default. Subclasses override it to turn jsonData into the object that later
     * reaches onHttpSuccess.
     */
    public Object onHttpDataConvert(String url, Request request,
                                    ResponseData responseData, String jsonData) {
        return null;
    }

    public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
        ToastUtils.toastMessage(this, errorMsg);
    }

    protected AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    /**
     * An anonymous inner class, so it holds a reference to this activity and can call isFinishing
     * and getString.
     */
    protected ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onSuccess(RequestMode requestMode, String url, Request request, Object data) {
            // Skips UI work for responses that arrive after finish() has been called.
            if (!isFinishing())
                onHttpSuccess(requestMode, url, request, data);
        }

        @Override
        public Object onDataConvert(String url, Request request,
                                    ResponseData responseData, String jsonData) {
            // Conversion is not guarded by isFinishing, so it runs even while the activity is
            // closing.
            return onHttpDataConvert(url, request, responseData, jsonData);
        }

        @Override
        public void onFailure(RequestMode requestMode, String url, Request request, RabbitException exception) {
            if (!isFinishing()) {
                // -10: 登录失效,退出
                if (exception.getStatusCode() == -10) {
                    AppConfig.quit(BaseActionBar.this);
                } else {
                    int msgId = exception.getMessageResId();
                    String errorMsg = exception.getMessage();
                    // A message resource id, when present, replaces the raw exception message.
                    if (msgId != RabbitException.DEFAULT_RES_ID)
                        errorMsg = getString(msgId);

                    onHttpFailure(requestMode, url, request, errorMsg, exception);
                }
            }
        }
    };

    /**
     * Field initializers run in declaration order, so responseListener is already assigned when
     * this handler is built.
     */
    protected IResponseHandler responseHandler = new ResponsehandlerImpl(responseListener);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initBar() {
        actionBarTitle = findViewByResId(R.id.actinBarCenterTitle);
        Toolbar toolbar = findViewByResId(R.id.actionToolbar);
        // Layouts without a toolbar skip the setup, and back navigation then has no toolbar hook.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationBackClick(v);
                }
            });
            // Hides the default title so that the centered TextView is the only title shown. The
            // navigation click above still calls navigationBackClick.
            setDisplayShowTitleEnabled(false);
            setDisplayHomeAsUpEnabled(false);

        }
    }

    public void setActionBarTitle(String title) {
        if (actionBarTitle != null)
            actionBarTitle.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onActivityStoped in onPause, so every resume is matched by a stop report.
        XGPushManager.onActivityStarted(this);
    }

    public void setActionBarTitle(int resId) {
        if (actionBarTitle != null)
            actionBarTitle.setText(resId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
    }

    /**
     * 点击返回按钮
     * @param view
     */
    public void navigationBackClick(View view) {
        // The default just finishes. Subclasses override it to act before leaving.
        finish();
    }

}
