/*
 * Shows a drop-down popup that lists SpinnerItem choices with a checkbox each, plus buttons to
 * check all, invert, clear and confirm. Checked state lives in the map reached through the static
 * CheckboxSelectAdapter.getIsSelected(), keyed by list position. The buttons and row clicks write
 * that map and then redraw the adapter. On confirm, the checked items' names and ids are joined
 * with commas and saved into AppConfig. The popup closes only if at least one item is checked.
 * showDropDown places it at offsets computed once in the constructor.
 */
package com.melvitix.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.brinevik.applib.utils.DimeConvertUtils;
import com.brinevik.applib.utils.StringUtils;
import com.brinevik.applib.utils.ToastUtils;
import com.melvitix.app.AppConfig;
import com.melvitix.app.R;
import com.melvitix.app.adapter.CheckboxSelectAdapter;
import com.melvitix.app.model.SpinnerItem;

import java.util.List;

/**
 * <p>
 * Package:com.melvitix.app.dialog
 * </p>
 * <p>
 * Description:兴趣修改自定义对话框
 * </p>
 *
 */
public class CheckboxSelectDialog extends PopupWindow {

    private ListView lv;
    private Button bt_selectall, bt_invert, bt_deselectall, bt_ok;
    private List<SpinnerItem> interestItems;
    private CheckboxSelectAdapter mAdapter;
    private Context mConext;
    private int x = 0; // 显示下拉框显示的x坐标
    private int y = 0; // 显示下拉框显示的y坐标

    public CheckboxSelectDialog(final Context context, int width, int height,
                                List<SpinnerItem> mInterestItems) {
        super(width, height);
        mConext = context;
        interestItems = mInterestItems;
        // Both offsets are negated, so the popup shifts left and up from the anchor's lower-left
        // corner.
        x = -(int) DimeConvertUtils.Dp2Px(context, 10);
        y = -(int) DimeConvertUtils.Dp2Px(context, 8);
        View popView = LayoutInflater.from(context).inflate(
                R.layout.dialog_checkbox_select, null);
        lv = popView.findViewById(R.id.lv);

        bt_selectall = popView.findViewById(R.id.bt_selectall);
        bt_invert = popView.findViewById(R.id.bt_cancleselectall);
        bt_deselectall = popView.findViewById(R.id.bt_deselectall);
        bt_ok = popView.findViewById(R.id.bt_ok);
        mAdapter = new CheckboxSelectAdapter(interestItems, mConext);
        lv.setAdapter(mAdapter);

        this.setContentView(popView);
        // Not focusable, so the anchor's window keeps key input while the popup is open.
        this.setFocusable(false);
        this.setAnimationStyle(R.style.quick_option_dialog);
        this.setOutsideTouchable(true);

        // A background drawable lets touches outside dismiss the popup on older platform versions,
        // working with setOutsideTouchable above.
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        bt_selectall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < interestItems.size(); i++) {
                    CheckboxSelectAdapter.getIsSelected().put(i, true);
                }
                dataChanged();
            }
        });

        bt_invert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each position's flag is flipped, so checked rows become unchecked and the rest
                // become checked.
                for (int i = 0; i < interestItems.size(); i++) {
                    if (CheckboxSelectAdapter.getIsSelected().get(i)) {
                        CheckboxSelectAdapter.getIsSelected().put(i, false);
                    } else {
                        CheckboxSelectAdapter.getIsSelected().put(i, true);
                    }
                }
                dataChanged();
            }
        });

        bt_deselectall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only true flags are rewritten; every other flag is already false, so afterwards
                // all are false.
                for (int i = 0; i < interestItems.size(); i++) {
                    if (CheckboxSelectAdapter.getIsSelected().get(i)) {
                        CheckboxSelectAdapter.getIsSelected().put(i, false);
                    }
                }
                dataChanged();
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppConfig appConfig = AppConfig.getAppConfig(context);
                JSONObject object = getSelectedInterest();
                // getSelectedInterest puts an empty string under "names" when nothing is checked,
                // so the blank check keeps the popup open and shows a toast.
                String interest_name = object.getString("names");
                if (StringUtils.isBlank(interest_name))
                    ToastUtils.toastMessage(context, R.string.interest_null);
                else {
                    // The joined names and ids go into AppConfig under the keys as written, and
                    // the popup closes only after both are saved.
                    appConfig
                            .set("intereset_name", interest_name);
                    appConfig.set("intereset_id",object.getString("ids"));
                    dismiss();
                }

            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                // Toggles the row's checkbox through its ViewHolder tag and mirrors the new state
                // into the map at the clicked position; the list has no header, so positions match
                // item indexes.
                CheckboxSelectAdapter.ViewHolder vh = (CheckboxSelectAdapter.ViewHolder) itemView.getTag();
                vh.cb.toggle();
                CheckboxSelectAdapter.getIsSelected().put(position, vh.cb.isChecked());
            }
        });

    }

    /**
     * Each checked item appends its name and its id followed by a comma, and the trailing comma is
     * cut at the end. With items A (id 1), B (id 2) and C (id 3) and positions 0 and 2 checked,
     * this gives "A,C" and "1,3". The id builder is never empty when the name builder is not,
     * because both are appended together, so its substring is always in range.
     */
    private JSONObject getSelectedInterest() {
        JSONObject interest = new JSONObject();
        StringBuilder sNameBuilder = new StringBuilder();
        StringBuilder sIdBuilder = new StringBuilder();

        for (int i = 0; i < interestItems.size(); i++) {
            if (CheckboxSelectAdapter.getIsSelected().get(i)) {
                sNameBuilder.append(interestItems.get(i).getName() + ",");
                sIdBuilder.append(interestItems.get(i).getId() + ",");
            }
        }
        if (sNameBuilder.length() > 0) {


            interest.put("names", sNameBuilder.substring(0,sNameBuilder.length()-1));
            interest.put("ids",sIdBuilder.substring(0,sIdBuilder.length()-1));

        }else {
            interest.put("names", "");
            interest.put("ids","");
        }
        return interest;
    }

    private void dataChanged() {
        // 通知listView刷新
        mAdapter.notifyDataSetChanged();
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

    // 显示下拉框
    public void showDropDown(View view) {
        // Uses the stored offsets, so callers only pass the anchor view.
        showAsDropDown(view, x, y);
    }
}
