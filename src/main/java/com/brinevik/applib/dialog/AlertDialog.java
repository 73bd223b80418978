/*
 * Shows a cancel/confirm prompt as a full-screen PopupWindow with a dark translucent backdrop,
 * centred over the activity's decor view. The window and its views are built on the first show
 * call and reused, so every later call only resets the three texts and shows the window again.
 * Cancel just dismisses the window. Confirm calls the listener and then dismisses it.
 */
package com.brinevik.applib.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinevik.applib.R;
import com.brinevik.applib.utils.StringUtils;

public class AlertDialog implements View.OnClickListener {

    private Context context;
    private PopupWindow alertWindow;
    private TextView cancel;
    private TextView confirm;
    private TextView vMessage;
    private DialogOnClickListener returnListener;

    /**
     * The context must be an Activity, because show casts it to reach the window's decor view.
     */
    public AlertDialog(Context context, DialogOnClickListener listener) {
        this.context = context;
        this.returnListener = listener;
    }

    /**
     * 提示框
     * @param message 提示框文本
     * @param cancelStr 取消按钮文本
     * @param confirmStr 确定按钮文本
     */
    public void show(String message, String cancelStr, String confirmStr) {
        if (alertWindow == null) {
            alertWindow = new PopupWindow(this.context);
            View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_alert, null);
            alertWindow.setContentView(contentView);
            // Alpha 150 of 255 gives a half-opaque black backdrop behind the message.
            alertWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(150, 0, 0, 0)));
            alertWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            alertWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // MATCH_PARENT in both directions makes the popup cover the whole window, so the
            // backdrop fills the screen.
            alertWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable and outside-touchable together let taps outside the content close the
            // popup.
            alertWindow.setFocusable(true);
            alertWindow.setOutsideTouchable(true);

            cancel = contentView.findViewById(R.id.cancel);
            confirm = contentView.findViewById(R.id.confirm);
            vMessage = contentView.findViewById(R.id.message_title);
            cancel.setOnClickListener(this);
            confirm.setOnClickListener(this);
        }
        // The texts are set on every call; blank button labels take the layout's default text.
        cancel.setText(StringUtils.isNotBlank(cancelStr) ? cancelStr : context.getString(R.string.label2_cancel));
        confirm.setText(StringUtils.isNotBlank(confirmStr) ? confirmStr : context.getString(R.string.label2_confirm));
        vMessage.setText(message);
        // Throws ClassCastException when the context is not an Activity.
        alertWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            // Cancel closes the window without notifying returnListener.
            alertWindow.dismiss();
        } else if (id == R.id.confirm) {
            // The listener runs before dismiss, so the window is still showing during the
            // callback; the payload is always the empty string.
            returnListener.onClickAlertDialog(v, "");
            alertWindow.dismiss();
        }

    }
}
