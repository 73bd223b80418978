/*
 * Shows the organizations the current user has picked as notice receivers, kept as a JSON map from
 * id to name in AppConfig under "selectReceiveOrg_" plus the user id. loadData rebuilds the list
 * from that map and sorts it. The side bar scrolls to the first row whose sort letter matches the
 * touched letter. Checking or unchecking a row rewrites the stored map. The confirm menu item
 * turns the stored map into comma-separated ids and names and opens PublishNoticeActivity. The
 * stored map is the only shared state, and each step reads it again instead of keeping a copy.
 */
package com.melvitix.app.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brinevik.applib.adapter.RabbitBaseAdapter;
import com.brinevik.applib.adapter.SingleListAdapter;
import com.brinevik.applib.utils.StringUtils;
import com.melvitix.app.AppConfig;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.adapter.ReceiveOrgViewHolder;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.model.ReceiveLeagueOrg;
import com.melvitix.app.utils.LeagueOrgConvert;
import com.melvitix.app.widget.EmptyLayout;
import com.melvitix.app.widget.SideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <p>
 * 接收的组织列表中的结果
 * </P>
 */
public class SelectReceiveOrgResultActivity extends BaseActionBar implements RabbitBaseAdapter.CallbackItemListener {

    private ListView lstOrg;

    /**
     * Holds the selection map. Every key used with it ends with the logged-in user's id, so each
     * user keeps a separate selection.
     */
    private AppConfig config = AppConfig.getAppConfig(this);
    private SingleListAdapter<ReceiveLeagueOrg> orgSingleListAdapter;
    private SideBar sideBar;
    private EmptyLayout emptyLayout;

    @Override
    protected void initViews() {
        actionBarTitle.setText(R.string.receive_org_select);
        setDisplayHomeAsUpEnabled(true);
        lstOrg = findViewByResId(R.id.lstOrg);
        sideBar = findViewByResId(R.id.sideBar);
        emptyLayout = findViewByResId(R.id.emptyLayout);

        orgSingleListAdapter = new SingleListAdapter<>(this, ReceiveOrgViewHolder.class);
        orgSingleListAdapter.setCallbackItemListener(this);
        lstOrg.setAdapter(orgSingleListAdapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. A result of -1 means no
                // row matched, and the list stays where it is.
                int position = getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lstOrg.setSelection(position);
                }
            }

            // Scans from the top and stops at the first match. For example, touching "B" selects
            // the first row whose sort letters start with "b" or "B".
            private int getPositionForSection(int section) {
                int position = -1;
                for (int i = 0; i < orgSingleListAdapter.getCount(); i++) {
                    ReceiveLeagueOrg org = orgSingleListAdapter.getItem(i);
                    String sortStr = org.getSortLetters();
                    // The first sort letter is upper-cased before the comparison, so lower-case
                    // sort letters still match the upper-case side bar letter.
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        position = i;
                        break;
                    }
                }
                return position;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadData();
    }

    private void loadData() {
        emptyLayout.setVisibility(View.GONE);
        String jsonString = config.get("selectReceiveOrg_"
                + MelviTixApplication.getInstance().getUserInfo().getId());
        // When nothing has been stored yet, json is null, and the guard below then leaves the list
        // empty.
        JSONObject json = JSONObject.parseObject(jsonString);
        List<ReceiveLeagueOrg> receiveLeagueOrgs = new ArrayList<>();
        if (json != null && json.size() > 0) {
            for (Map.Entry<String, Object> entry : json.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().toString();
                ReceiveLeagueOrg org = new ReceiveLeagueOrg();
                // Keys are the ids that onCallBackItem wrote as decimal strings. For example, key
                // "42" becomes id 42.
                org.setId(Long.parseLong(key));
                org.setLeagueName(value);
                org.setShowArrow(false);
                receiveLeagueOrgs.add(org);
            }
        }
        // The side bar lookup takes the first matching row, so the positions it finds follow the
        // order set here.
        LeagueOrgConvert.receiveLeagueOrgsSort(receiveLeagueOrgs);
        // Replaces the adapter's whole list with rows built from the stored map alone.
        orgSingleListAdapter.setItems(receiveLeagueOrgs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_receive_org;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemConfirm) {
            // Reads the saved map again rather than the list, so the extras carry the latest
            // stored selection.
            String jsonString = config.get("selectReceiveOrg_"
                    + MelviTixApplication.getInstance().getUserInfo().getId());
            JSONObject json = JSONObject.parseObject(jsonString);
            Intent intent = new Intent(this, PublishNoticeActivity.class);
            // If nothing is selected, no activity starts and the click just falls through to
            // super.
            if (json != null && json.size() > 0) {
                String ids = "";
                String names = "";
                // index counts the entries so that commas go only between items. For example,
                // {7:"A", 9:"B"} gives ids "7,9" and names "A,B", in the map's iteration order.
                int index = 1;
                for (Map.Entry<String, Object> entry : json.entrySet()) {
                    ids += entry.getKey();
                    names += entry.getValue();
                    if (index < json.size()) {
                        names += ",";
                        ids += ",";
                    }
                    index++;
                }
                intent.putExtra("receive_org_id", ids);
                intent.putExtra("receive_org_name", names);
                startActivity(intent);
            }
        }
        // The result of super is returned even after PublishNoticeActivity has started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCallBackItem(int position, View view, Map<String, Object> params) {
        // The adapter reports the row's new check state under the key "checked".
        boolean isChecked = (Boolean) params.get("checked");
        final ReceiveLeagueOrg adapterOrg = orgSingleListAdapter.getItem(position);

        String jsonString = config.get("selectReceiveOrg_" + MelviTixApplication.getInstance().getUserInfo().getId());
        JSONObject json;
        // A blank value means no selection has been saved yet, so the map starts empty.
        if (StringUtils.isBlank(jsonString)) {
            json = new JSONObject();
        } else {
            json = JSONObject.parseObject(jsonString);
        }
        if (isChecked) {
            // Ids are stored as string keys, the same form loadData parses back. The containsKey
            // guards make a repeated check or uncheck leave the map unchanged.
            if (!json.containsKey("" + adapterOrg.getId())) {
                json.put("" + adapterOrg.getId(), adapterOrg.getLeagueName());
            }
        } else {
            if (json.containsKey("" + adapterOrg.getId())) {
                json.remove("" + adapterOrg.getId());
            }
        }
        // Writes the whole map back at once, so loadData and the confirm action see this change.
        config.set("selectReceiveOrg_" + MelviTixApplication.getInstance().getUserInfo().getId(), json.toJSONString());
        // Copies the new state onto the row's model and redraws the list.
        adapterOrg.setChecked(isChecked);
        orgSingleListAdapter.notifyDataSetChanged();
    }
}
