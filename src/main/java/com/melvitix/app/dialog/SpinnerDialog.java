/*
 * Presents a list of SpinnerItem rows in a popup anchored to a view and reports the tapped row to
 * an OnSpiItemClickListener. setItems fills the SingleListAdapter built in the constructor. The
 * adapter calls back onCallBackItem with the row's data, which forwards the item and then closes
 * the popup. showDropDown anchors the popup using fixed negative offsets computed at construction;
 * the overridden show methods simply defer to PopupWindow.
 */
package com.melvitix.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinevik.applib.adapter.RabbitBaseAdapter;
import com.brinevik.applib.adapter.SingleListAdapter;
import com.brinevik.applib.utils.DimeConvertUtils;
import com.melvitix.app.R;
import com.melvitix.app.adapter.DialogSpinnerViewHolder;
import com.melvitix.app.model.SpinnerItem;

import java.util.List;
import java.util.Map;

public class SpinnerDialog extends PopupWindow implements RabbitBaseAdapter.CallbackItemListener {
    private Context mConext;
    private ListView listViewRoot;
    private RabbitBaseAdapter<SpinnerItem> singleListAdapter;
    /**
     * Offsets used only by showDropDown. The constructor sets them to the negated
     * DimeConvertUtils.Dp2Px results for 10 and 8, which shifts the popup left and up from the
     * anchor.
     */
    private int x = 0;
    private int y = 0;

    public SpinnerDialog(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public SpinnerDialog(Context context, int width, int height) {
        super(width, height);
        this.mConext = context;
        x = -(int) DimeConvertUtils.Dp2Px(context, 10);
        y = -(int) DimeConvertUtils.Dp2Px(context, 8);
        View popView = LayoutInflater.from(context).inflate(R.layout.dialog_listview, null);
        listViewRoot = popView.findViewById(R.id.listViewRoot);
        // This popup is passed to the adapter as its item callback, which is how row taps reach
        // onCallBackItem.
        singleListAdapter = new SingleListAdapter(context, DialogSpinnerViewHolder.class, this);
        listViewRoot.setAdapter(singleListAdapter);
        setContentView(popView);
        // Non-focusable with outside touches enabled, so the popup takes no input focus and a
        // touch outside it dismisses it.
        setFocusable(false);
        setAnimationStyle(R.style.quick_option_dialog);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setItems(List<SpinnerItem> items) {
        singleListAdapter.setItems(items);
        // Without the notify call the ListView would keep drawing the old rows.
        singleListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    public void showDropDown(View view) {
        showAsDropDown(view, x, y);
    }

    private OnSpiItemClickListener onSpiItemClickListener;

    public void setOnSpiItemClickListener(OnSpiItemClickListener onSpiItemClickListener) {
        this.onSpiItemClickListener = onSpiItemClickListener;
    }

    public interface OnSpiItemClickListener {
        void onItemClick(SpinnerItem spinnerItem);
    }

    @Override
    public void onCallBackItem(int position, View view, Map<String, Object> params) {
        // Reads the row's item from the key "spinnerItem"; if that key is absent, the listener
        // receives null. The popup closes after every tap, whether or not a listener is set.
        SpinnerItem spinnerItem = (SpinnerItem) params.get("spinnerItem");
        if (onSpiItemClickListener != null) {
            onSpiItemClickListener.onItemClick(spinnerItem);
        }
        dismiss();
    }
}
