/*
 * Fragment counterpart of BaseActionBar's HTTP routing. It guards callbacks with isAdded instead
 * of isFinishing, quits through AppConfig.quit with the fragment's context on status -10, and
 * otherwise resolves an error message and passes it to onHttpFailure, which shows a toast by
 * default.
 */
package com.melvitix.app.base.app;

import com.brinevik.applib.app.RabbitFragment;
import com.brinevik.applib.exceptions.RabbitException;
import com.brinevik.applib.http.AsyncHttpClient;
import com.brinevik.applib.http.IResponseHandler;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.AppConfig;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.ResponseListener;
import com.melvitix.app.http.ResponsehandlerImpl;
import com.melvitix.app.model.ResponseData;

public abstract class BaseFragment extends RabbitFragment {

    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object data) {
    }

    public Object onHttpDataConvert(String url, Request request,
                                    ResponseData responseData, String jsonData) {
        return null;
    }

    public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
        // Uses getContext, which is valid here because the listener only calls this while the
        // fragment is added.
        ToastUtils.toastMessage(getContext(), errorMsg);
    }


    protected AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    protected ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onSuccess(RequestMode requestMode, String url, Request request, Object data) {
            // Drops results once the fragment is detached, since its views and context are gone by
            // then.
            if (isAdded())
                onHttpSuccess(requestMode, url, request, data);
        }

        @Override
        public Object onDataConvert(String url, Request request,
                                    ResponseData responseData, String jsonData) {
            return onHttpDataConvert(url, request, responseData, jsonData);
        }

        @Override
        public void onFailure(RequestMode requestMode, String url, Request request, RabbitException exception) {
            if (isAdded()) {
                // -10: 登录失效,退出
                if (exception.getStatusCode() == -10) {
                    AppConfig.quit(getContext());
                } else {
                    int msgId = exception.getMessageResId();
                    String errorMsg = exception.getMessage();
                    if (msgId != RabbitException.DEFAULT_RES_ID)
                        errorMsg = getString(msgId);
                    onHttpFailure(requestMode, url, request, errorMsg, exception);
                }
            }
        }
    };

    /**
     * Declared after responseListener so that the listener is already set when this handler is
     * constructed.
     */
    protected IResponseHandler responseHandler = new ResponsehandlerImpl(responseListener);

}
