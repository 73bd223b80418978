/*
 * Lists the organisations a notice can be sent to and keeps the user's picks in AppConfig under
 * "selectReceiveOrg_" plus the user id, as a JSON object mapping org id to league name. Each
 * check-box callback, and the menu item that selects or clears every listed row, reads that
 * object, edits it and writes it back, so the stored selection outlives this screen. The list is
 * fetched for the "leagueId" extra, optionally limited by "onlychildren", parsed and sorted in
 * onHttpDataConvert and shown in onHttpSuccess. A side bar jumps to the first row with a matching
 * sort letter, and a footer button opens the result screen once something is picked.
 */
package com.melvitix.app.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brinevik.applib.adapter.RabbitBaseAdapter;
import com.brinevik.applib.adapter.SingleListAdapter;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.AppConfig;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.adapter.ReceiveOrgViewHolder;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.ReceiveLeagueOrg;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.utils.LeagueOrgConvert;
import com.melvitix.app.widget.EmptyLayout;
import com.melvitix.app.widget.SideBar;

import java.util.List;
import java.util.Map;

/**
 * 选择需要收件的组织
 */
public class SelectReceiveOrgActivity extends BaseActionBar implements RabbitBaseAdapter.CallbackItemListener {

	private ListView lstOrg;
	private String leagueId;
	private SingleListAdapter<ReceiveLeagueOrg> orgSingleListAdapter;
	private EmptyLayout emptyLayout;
	private SideBar sideBar;

	/**
	 * Holds the shared selection, which PublishNoticeActivity removes after a successful publish.
	 */
	private AppConfig config = AppConfig.getAppConfig(SelectReceiveOrgActivity.this);

	@Override
	protected void initViews() {
		actionBarTitle.setText(R.string.receive_org_list);
		setDisplayHomeAsUpEnabled(true);

		lstOrg = this.findViewByResId(R.id.lstOrg);
		Button button = new Button(this);
		button.setText("确定");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String jsonString = config.get("selectReceiveOrg_" + MelviTixApplication.getInstance().getUserInfo().getId());
				// A stored empty object "{}", as left after every pick is removed, counts as
				// nothing picked.
				if (StringUtils.isBlank(jsonString) || "{}".equals(jsonString)) {
					ToastUtils.toastMessage(getBaseContext(), "您还没有选择组织");
				} else {
					Intent intent = new Intent(SelectReceiveOrgActivity.this.getBaseContext(),
							SelectReceiveOrgResultActivity.class);
					SelectReceiveOrgActivity.this.startActivity(intent);
				}
			}
		});
		lstOrg.addFooterView(button);
		emptyLayout = this.findViewByResId(R.id.emptyLayout);
		sideBar = this.findViewByResId(R.id.sideBar);

		orgSingleListAdapter = new SingleListAdapter<>(this,
				ReceiveOrgViewHolder.class);
		orgSingleListAdapter.setCallbackItemListener(this);
		lstOrg.setAdapter(orgSingleListAdapter);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = getPositionForSection(s.charAt(0));
				// -1 means no row starts with the letter, and the list stays where it is.
				if (position != -1) {
					lstOrg.setSelection(position);
				}
			}

			private int getPositionForSection(int section) {
				// Linear scan in adapter order, which follows the sort done in onHttpDataConvert;
				// each item's sortLetters must be non-empty, or charAt(0) throws.
				for (int i = 0; i < orgSingleListAdapter.getCount(); i++) {
					String sortStr = orgSingleListAdapter.getItem(i).getSortLetters();
					// Upper-cased so a lower-case sort letter still matches the bar's letter.
					char firstChar = sortStr.toUpperCase().charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
				return -1;
			}
		});
	}

	@Override
	public Object onHttpDataConvert(String url, Request request,
									ResponseData responseData, String jsonData) {
		// Every reply on this screen is treated as the receiver list; it is sorted here before
		// onHttpSuccess hands it to the adapter.
		List<ReceiveLeagueOrg> receiveLeagueOrgs = JsonUtils.getListObject(
				jsonData, ReceiveLeagueOrg.class);
		LeagueOrgConvert.receiveLeagueOrgsSort(receiveLeagueOrgs);
		return receiveLeagueOrgs;
	}

	@Override
	public void onHttpSuccess(RequestMode requestMode, String url,
							  Request request, Object data) {
		emptyLayout.setVisibility(View.GONE);
		// A null list leaves the adapter's earlier items in place.
		if (data != null) {
			List<ReceiveLeagueOrg> receiveLeagueOrgs = (List<ReceiveLeagueOrg>) data;
			orgSingleListAdapter.setItems(receiveLeagueOrgs);
		}
	}

	@Override
	public void onHttpFailure(RequestMode requestMode, String url,
			Request request, String errorMsg, Throwable throwable) {
		emptyLayout.setErrorType(1, errorMsg);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Tapping the empty layout after an error sends the same request again.
		emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		loadData();
	}

	private void loadData() {
		// Read on each load, so a retry uses the same extras.
		leagueId = getIntent().getStringExtra("leagueId");
		RequestParams params = new RequestParams();
		params.put("token", MelviTixApplication.getInstance().getToken());
		params.put("leagueId", leagueId);
		String onlychildren = getIntent().getStringExtra("onlychildren");
		if(StringUtils.isNotBlank(onlychildren))
			params.put("onlychildren",onlychildren);
		asyncHttpClient.get(UrlApi.NOTICES_RECEIVERS, params,
				responseHandler, null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_select_receive_org;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_confirm, menu);
		// The first item's title doubles as the mode: onOptionsItemSelected compares it with this
		// literal to choose between selecting and clearing.
		menu.getItem(0).setTitle("全选");
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.itemConfirm) {
			String jsonString = config.get("selectReceiveOrg_" + MelviTixApplication.getInstance().getUserInfo().getId());
			JSONObject json;
			// Starts from any stored selection, so entries for orgs not in this list are kept.
			if (StringUtils.isBlank(jsonString)) {
				json = new JSONObject();
			} else {
				json = JSONObject.parseObject(jsonString);
			}
			if (item.getTitle().equals("全选")) {
				//全选
				List<ReceiveLeagueOrg> items = orgSingleListAdapter.getItems();
				for (ReceiveLeagueOrg org : items) {
					org.setChecked(true);
					// Ids are stored as strings; putting an id that is already present just
					// rewrites its name.
					json.put("" + org.getId(), org.getLeagueName());
				}
				orgSingleListAdapter.setItems(items);

				// Setting the adapter again makes the list rebuild its rows from the updated
				// items.
				lstOrg.setAdapter(orgSingleListAdapter);
				orgSingleListAdapter.notifyDataSetChanged();
				item.setTitle("清空");
			} else {
				//清空
				List<ReceiveLeagueOrg> items = orgSingleListAdapter.getItems();
				// Only this list's ids are removed; picks stored for other orgs stay.
				for (ReceiveLeagueOrg org : items) {
					org.setChecked(false);
					if (json.containsKey("" + org.getId()))
						json.remove("" + org.getId());
				}
				orgSingleListAdapter.setItems(items);
				lstOrg.setAdapter(orgSingleListAdapter);
				orgSingleListAdapter.notifyDataSetChanged();
				item.setTitle("全选");
			}
			config.set("selectReceiveOrg_" + MelviTixApplication.getInstance().getUserInfo().getId(),
					json.toJSONString());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCallBackItem(int position, View view, Map<String, Object> params) {
		// The adapter must put a Boolean under "checked", or unboxing throws.
		boolean isChecked = (Boolean) params.get("checked");
		ReceiveLeagueOrg adapterOrg = orgSingleListAdapter.getItem(position);

		String jsonString = config.get("selectReceiveOrg_" + MelviTixApplication.getInstance().getUserInfo().getId());
		JSONObject json;
		if (StringUtils.isBlank(jsonString)) {
			json = new JSONObject();
		} else {
			json = JSONObject.parseObject(jsonString);
		}

		if (isChecked) {
			// Adding only when absent and removing only when present makes repeated callbacks for
			// the same state harmless.
			if (!json.containsKey("" + adapterOrg.getId()))
				json.put("" + adapterOrg.getId(), adapterOrg.getLeagueName());
		} else {
			if (json.containsKey("" + adapterOrg.getId()))
				json.remove("" + adapterOrg.getId());
		}
		config.set("selectReceiveOrg_" + MelviTixApplication.getInstance().getUserInfo().getId(),
				json.toJSONString());
		// The item's flag is updated after the store is written, and the redraw then shows the new
		// state.
		adapterOrg.setChecked(isChecked);
		orgSingleListAdapter.notifyDataSetChanged();
	}
}
