/*
 * Overlay built in code as a centred vertical stack. While loading it shows a progress bar plus a
 * message; on failure it shows the message alone. A click on the whole layout reaches the listener
 * from setOnLayoutClickListener only in the failure state.
 */
package com.melvitix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中、加载失败时覆盖在内容上的布局。加载失败时点击布局重新加载。
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    private static final int NETWORK_ERROR = 1; // 加载失败
    private static final int NETWORK_LOADING = 2; // 加载中

    private ProgressBar progressBar;
    private TextView txtMessage;
    /**
     * Starts as loading, so clicks are ignored until setErrorType reports a failure.
     */
    private int errorType = NETWORK_LOADING;
    private OnClickListener onLayoutClickListener;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar);
        txtMessage = new TextView(context);
        txtMessage.setGravity(Gravity.CENTER);
        addView(txtMessage);
        setOnClickListener(this);
    }

    /**
     * @param type 1 加载失败，显示msg；2 加载中
     */
    public void setErrorType(int type, String msg) {
        errorType = type;
        // Any type other than 2 hides the progress bar, but only 1 lets clicks through. For
        // example, type 3 shows the message and still swallows taps.
        progressBar.setVisibility(type == NETWORK_LOADING ? View.VISIBLE : View.GONE);
        txtMessage.setText(msg);
    }

    /**
     * 加载失败时点击布局的监听
     */
    public void setOnLayoutClickListener(OnClickListener listener) {
        onLayoutClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (errorType == NETWORK_ERROR && onLayoutClickListener != null) {
            onLayoutClickListener.onClick(v);
        }
    }
}
