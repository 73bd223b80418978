/*
 * Binds one row of a receiving-organization picker: a checkbox, the organization name, a
 * sort-letter header and a ">" arrow. createView inflates the row and wires two listeners, and
 * showData then fills the row for each position. showData also stores the bound item in itemData,
 * which the row click listener reads later. Checkbox taps are reported through
 * callbackItemListener as a map with a "checked" entry. Row taps open SelectReceiveOrgActivity for
 * that organization's children, except for the user's own league or an item of rank 4.
 */
package com.melvitix.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinevik.applib.adapter.viewholder.ViewHolderBase;
import com.melvitix.app.AppConfig;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.dao.entity.UserInfo;
import com.melvitix.app.model.ReceiveLeagueOrg;
import com.melvitix.app.ui.notification.SelectReceiveOrgActivity;

import java.util.HashMap;
import java.util.Map;

public class ReceiveOrgViewHolder extends ViewHolderBase<ReceiveLeagueOrg> {

    private TextView txtSortLetters;
    private CheckBox checkBox;
    private TextView txtOrgName;
    private TextView txtLookInfo;

    /**
     * The same map object is cleared and refilled on every callback, so a listener must not keep
     * it after onCallBackItem returns.
     */
    final Map<String, Object> maps = new HashMap<>();
    private AppConfig config;
    private ReceiveLeagueOrg itemData;

    public ReceiveOrgViewHolder() {
        config = AppConfig.getAppConfig(getContext());
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.item_select_receive_org, null);
        txtSortLetters = findViewById(view, R.id.txtSortLetters);
        checkBox = findViewById(view, R.id.checkBox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself when onClick runs, so this is the new
                // state, not the old one.
                boolean isChecked = ((CheckBox) v).isChecked();
                callback(isChecked);
            }
        });
        txtOrgName = findViewById(view, R.id.txtOrgName);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = MelviTixApplication.getInstance().getUserInfo();
                // itemData is null until showData has run for this holder. Long.parseLong throws
                // if the user's league id is null or not numeric.
                if (itemData != null
                        && itemData.getId() != Long.parseLong(userInfo.getLeagueId())
                        && itemData.getRank() != 4) {
                    Intent intent = new Intent(context, SelectReceiveOrgActivity.class);
                    // Both extras are passed as strings, so the target reads the id as text.
                    // "onlychildren" set to "1" asks it to list only children of this
                    // organization.
                    intent.putExtra("leagueId", "" + itemData.getId());
                    intent.putExtra("onlychildren", "1");
                    context.startActivity(intent);
                }
            }
        });
        txtLookInfo = findViewById(view, R.id.txtSelect);
        return view;
    }

    private void callback(boolean isChecked) {
        if (callbackItemListener != null) {
            maps.clear();
            maps.put("checked", isChecked);
            callbackItemListener.onCallBackItem(position, null, maps);
        }
    }

    @Override
    public void showData(int position, ReceiveLeagueOrg rog) {
        itemData = rog;
        // Saved selections are stored per user under the key "selectReceiveOrg_" plus the user id,
        // as a JSON object whose keys are organization ids in text form.
        String jsonString = config.get("selectReceiveOrg_" + MelviTixApplication.getInstance().getUserInfo().getId());
        JSONObject json = JSONObject.parseObject(jsonString);
        // A row is checked when the saved JSON has its id as a key, or when the item itself is
        // flagged. For example, organization 12 matches the key "12". json is null when nothing
        // could be parsed.
        if ((json != null && json.containsKey(rog.getId() + "")) || rog.isChecked()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        txtOrgName.setText(rog.getLeagueName());
        txtSortLetters.setText(rog.getSortLetters());
        // The letter header is shown only on the first item of its letter group, which keeps the
        // group headers from repeating.
        if (rog.isFirstSortName()) {
            txtSortLetters.setVisibility(View.VISIBLE);
        } else {
            txtSortLetters.setVisibility(View.GONE);
        }

        UserInfo userInfo = MelviTixApplication.getInstance().getUserInfo();
        // The arrow follows the same rule as the row click, plus isShowArrow. INVISIBLE rather
        // than GONE keeps its space, so names stay aligned.
        if (rog.getId() != Long.parseLong(userInfo.getLeagueId()) && rog.isShowArrow() && rog.getRank() != 4) {
            txtLookInfo.setText(">");
            txtLookInfo.setVisibility(View.VISIBLE);
        } else {
            txtLookInfo.setVisibility(View.INVISIBLE);
        }
    }
}
