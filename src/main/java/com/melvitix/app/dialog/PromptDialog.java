/*
 * Displays a full-screen, dimmed popup with an image, a title and optional text, and closes it
 * after a countdown shown in a label. show() resets the counter, shows the popup centred on the
 * activity's decor view and starts the runnable. The runnable sends the current count to the
 * handler and reposts itself each second; the handler updates the label and dismisses when it
 * receives zero. dismiss() removes pending runnable posts, so a manual close by tapping the root
 * layout also stops the countdown.
 */
package com.melvitix.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitix.app.R;
import com.melvitix.app.utils.Constants;

public class PromptDialog extends PopupWindow {
    private Context mContext;
    private RelativeLayout lineLayoutPromptRoot;
    private ImageView imgPrompt;
    private TextView txtTitle;
    private TextView txtContent;
    private TextView txtCancelTime;

    /**
     * 窗口显示时间(5秒后自动关闭)
     */
    private int count = Constants.DELAYED_TILE;

    public PromptDialog(Context context) {
        super(context);
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_prompt, null);
        setContentView(contentView);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lineLayoutPromptRoot = contentView.findViewById(R.id.lineLayoutPromptRoot);
        imgPrompt = contentView.findViewById(R.id.imgPrompt);
        txtTitle = contentView.findViewById(R.id.txtTitle);
        txtContent = contentView.findViewById(R.id.txtContent);
        txtCancelTime = contentView.findViewById(R.id.txtCancelTime);
        lineLayoutPromptRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setFocusable(true);
        setOutsideTouchable(false);
        // Black backdrop at alpha 50 out of 255, drawn behind the content.
        setBackgroundDrawable(new ColorDrawable(Color.argb(50, 0, 0, 0)));
    }

    public void visibilityContent(int visibility) {
        txtContent.setVisibility(visibility);
    }

    public void setContent(String strContent) {
        txtContent.setText(strContent);
    }

    public void setTitle(String strTitle) {
        txtTitle.setText(strTitle);
    }

    public void setImgPrompt(int resId) {
        imgPrompt.setImageResource(resId);
    }

    @Override
    public void dismiss() {
        // Any exception from removing callbacks or closing the window is swallowed, so dismiss
        // never throws to its callers, such as the root click handler or the countdown.
        try {
            handler.removeCallbacks(runnable);
            super.dismiss();
        }catch (Exception e){

        }
    }

    public void show() {
        // Removing pending posts first keeps a repeated show() from running two countdowns at
        // once.
        handler.removeCallbacks(runnable);
        count = Constants.DELAYED_TILE;
        txtCancelTime.setText(count + "");
        // The context must be an Activity; the cast is how the popup reaches the decor view it
        // anchors to.
        showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Only the first tick runs on this new thread. It posts the later ticks through the
        // handler, so they run on the handler's thread.
        new Thread(runnable).start();
    }

    /**
     * Created without a looper argument, so it binds to the thread that constructs the popup and
     * updates views on that thread. Each message carries the count as an Integer in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int counts = (int) msg.obj;
            // With a starting count of 3, the label reads 3, 2, 1 at one-second steps, and the
            // message carrying 0 closes the popup, which also cancels the next post.
            if (counts == 0) {
                if (isShowing()) {
                    dismiss();
                }
            } else {
                txtCancelTime.setText(counts + "");
            }
        }
    };
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 计时器倒计时
            handler.sendMessage(handler.obtainMessage(1, count));
            handler.postDelayed(runnable, 1000);
            count--;
        }
    };
}
