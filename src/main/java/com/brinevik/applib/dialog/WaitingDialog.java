/*
 * Shows a loading indicator as a focusable PopupWindow, either centred over the activity or
 * dropped below an anchor view. The window is created by the first show call and then reused, so
 * touchable and title values passed to later calls are ignored. dismiss acts only while the window
 * is showing and swallows any exception the dismissal throws.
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

public class WaitingDialog {

    private Context context;
    private PopupWindow waitingDialog;

    public WaitingDialog(Context context) {
        this.context = context;
    }

    public void show(boolean touchable,String title) {
        if (waitingDialog == null) {
            createWaitingDialog(touchable,title);
        }
        // The context must be an Activity for this cast to succeed.
        waitingDialog.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void showAsDropDown(View parent, int xOff, int yOff, boolean touchable,String title) {
        if (waitingDialog == null) {
            createWaitingDialog(touchable,title);
        }
        // xOff and yOff shift the popup from the anchor's bottom-left corner.
        waitingDialog.showAsDropDown(parent, xOff, yOff);
    }

    public void dismiss() {
        try {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void createWaitingDialog(final boolean touchable,String title) {
        waitingDialog = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_waiting, null);
        View rootLayout = contentView.findViewById(R.id.root_layout);
        TextView textView = contentView.findViewById(R.id.dialog_loading_text);
        // A null or blank title keeps the layout's own loading text.
        if(StringUtils.isNotBlank(title)){
            textView.setText(title);
        }
        // The final touchable flag is captured here, so a tap on the root layout closes the window
        // only if touchable was true when the window was built.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchable) {
                    dismiss();
                }
            }
        });
        waitingDialog.setContentView(contentView);
        waitingDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        waitingDialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        waitingDialog.setFocusable(true);
        // Taps outside the popup do not close it.
        waitingDialog.setOutsideTouchable(false);
        // Alpha 50 of 255 dims the screen less than the alert's backdrop of 150.
        waitingDialog.setBackgroundDrawable(new ColorDrawable(Color.argb(50, 0, 0, 0)));
        waitingDialog.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
