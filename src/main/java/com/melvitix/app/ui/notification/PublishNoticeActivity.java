/*
 * Builds and sends a notice from a form. On start it fetches the user's rank for the league, fills
 * the type choices from a string array and restores any draft saved for the current user. A rank
 * of "1" reveals a verification-code row, whose button starts a background countdown and asks the
 * server to send a code. Opening the receiver picker saves the draft in AppConfig under keys
 * ending in the user id, and that picker stores its choices under another such key; the receiver
 * id itself only arrives through this activity's intent extras. A successful publish clears all
 * four keys and opens the list of the user's published notices.
 */
package com.melvitix.app.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.DimeConvertUtils;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.melvitix.app.AppConfig;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.dao.entity.UserInfo;
import com.melvitix.app.dialog.SpinnerDialog;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.Rank;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.model.SpinnerItem;
import com.melvitix.app.utils.Constants;
import com.melvitix.app.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布通知
 */
public class PublishNoticeActivity extends BaseActionBar implements
		View.OnClickListener {

	private RelativeLayout relLayNoticeType;
	private TextView txtNoticeType;
	private EditText editNoticeTitle;
	private EditText editNoticeContent;
	private Button btnPublish;
	private Button btnCancel;
	private SpinnerDialog spinnerDialog;
	/**
	 * Filled in initData from notice_type_arrays, one item per "id,name" entry, and handed to the
	 * dropdown when it is first built.
	 */
	private List<SpinnerItem> spinnerItems = new ArrayList<>();
	private TextView txtReceiveOrg;
	private RelativeLayout relLayReceiveOrg;
	/**
	 * Ids of the receiving organisations, sent as "leagueIds"; it stays empty, and check() fails,
	 * unless the intent carried both receive_org_id and receive_org_name.
	 */
	private String orgId = "";
	/**
	 * Set from the dropdown item's id; the "type" field sent on publish is derived from the
	 * displayed type text instead.
	 */
	private int noticeType = 1;

	private RelativeLayout relLayoutVeriCode;
	private EditText editVerificationCode;
	private Button btnVerificationCode;
	private EmptyLayout emptyLayout;
	/**
	 * Keeps the countdown thread running while true; once false the thread sends 0, which restores
	 * the verification button, and stops.
	 */
	private boolean waitVerTime = false;

	private String verificatioUrl = UrlApi.NOTICES_VERIFICATIO;
	private String publishNoticeUrl = UrlApi.NOTICES_PUBLISH;

	private String rankUrl = UrlApi.GET_LEAGUES_RANK;

	/**
	 * Rank returned by the rank request; it is "-1" until the reply arrives, and only "1" makes
	 * the verification code visible and required.
	 */
	private String rank = "-1";

	/**
	 * League the notice is published from: the "leagueId" extra, or the user's own league when
	 * that extra is blank; it is also passed to the receiver picker.
	 */
	private String leagueId;

	private AppConfig config = AppConfig.getAppConfig(PublishNoticeActivity.this);

	@Override
	protected void initViews() {
		actionBarTitle.setText(R.string.publish_notice_title);
		setDisplayHomeAsUpEnabled(true);

		relLayNoticeType = (RelativeLayout) this
				.findViewByResId(R.id.relLayNoticeType);
		txtNoticeType = this.findViewByResId(R.id.txtNoticeType);
		editNoticeTitle = this.findViewByResId(R.id.editNoticeTitle);
		editNoticeContent = (EditText) this
				.findViewByResId(R.id.editNoticeContent);
		relLayReceiveOrg = (RelativeLayout) this
				.findViewByResId(R.id.relLayReceiveOrg);
		txtReceiveOrg = this.findViewByResId(R.id.txtReceiveOrg);
		emptyLayout = this.findViewByResId(R.id.emptyLayout);

		btnPublish = this.findViewByResId(R.id.btnPublish);
		btnCancel = this.findViewByResId(R.id.btnCancel);
		relLayoutVeriCode = (RelativeLayout) this
				.findViewByResId(R.id.relLayoutVerCode);
		editVerificationCode = (EditText) this
				.findViewByResId(R.id.editVerificationCode);
		btnVerificationCode = (Button) this
				.findViewByResId(R.id.btnVerificationCode);

		btnVerificationCode.setOnClickListener(this);

		relLayNoticeType.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		relLayReceiveOrg.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The empty layout covers the form until the rank reply hides it, or shows the error if
		// the rank request fails.
		emptyLayout.setVisibility(View.VISIBLE);

		leagueId = getIntent().getStringExtra("leagueId");
		UserInfo userInfo = MelviTixApplication.getInstance().getUserInfo();
		if (StringUtils.isBlank(leagueId)) {
			leagueId = userInfo.getLeagueId();
		}
		RequestParams params = new RequestParams();
		params.put("token", MelviTixApplication.getInstance().getToken());
		params.put("leagueId", "" + userInfo.getLeagueId());
		// The rank request uses the user's own league id, not the leagueId resolved above.
		asyncHttpClient.get(rankUrl, params, responseHandler, null);

		String[] strings = getResources().getStringArray(
				R.array.notice_type_arrays);
		// Each array entry must contain a comma, or results[1] throws; e.g. an entry "2,Name"
		// gives id "2" and name "Name".
		for (int i = 0; i < strings.length; i++) {
			String[] results = strings[i].split(",");
			SpinnerItem spinnerItem = new SpinnerItem();
			spinnerItem.setId(results[0]);
			spinnerItem.setName(results[1]);
			spinnerItems.add(spinnerItem);
		}
		// Shows the first entry's name by default; noticeType keeps its initial 1 until an item is
		// picked.
		txtNoticeType.setText(strings[0].split(",")[1]);

		String receiveOrgName = getIntent()
				.getStringExtra("receive_org_name");
		String receiveOrgId = getIntent().getStringExtra("receive_org_id");
		if (StringUtils.isNotBlank(receiveOrgName)
				&& StringUtils.isNotBlank(receiveOrgId)) {
			txtReceiveOrg.setText(receiveOrgName);
			orgId = receiveOrgId;
		}

		//获取本地暂时保存的Notice信息
		String type = config.get("txtNoticeType_" + MelviTixApplication.getInstance().getUserInfo().getId());
		String title = config.get("editNoticeTitle_" + MelviTixApplication.getInstance().getUserInfo().getId());
		String content = config.get("editNoticeContent_" + MelviTixApplication.getInstance().getUserInfo().getId());
		// A saved draft overrides the default type and fills the fields; blank saved values leave
		// the defaults in place.
		if(StringUtils.isNotBlank(type))
			txtNoticeType.setText(type);
		if(StringUtils.isNotBlank(title))
			editNoticeTitle.setText(title);
		if(StringUtils.isNotBlank(content))
			editNoticeContent.setText(content);

	}

	@Override
	public void onPause() {
		super.onPause();
		waitVerTime = true;
	}

	@Override
	public void onHttpSuccess(RequestMode requestMode, String url,
							  Request request, Object data) {
		// Replies are routed by URL: verification code, rank, and anything else is treated as the
		// publish reply.
		if (verificatioUrl.equals(url)) {
			ToastUtils.toastMessage(PublishNoticeActivity.this,
					R.string.get_verification_code_success);
		} else if (rankUrl.equals(url)) {
			Rank rankObj = (Rank) data;
			rank = rankObj.getRank();
			if ("1".equals(rank)) {
				relLayoutVeriCode.setVisibility(View.VISIBLE);
			} else {
				relLayoutVeriCode.setVisibility(View.GONE);
			}
			emptyLayout.setVisibility(View.GONE);
		} else {
			// Re-enables the button that onClick disabled while the post was in flight.
			btnPublish.setClickable(true);
			ToastUtils.toastMessage(PublishNoticeActivity.this,
					R.string.publish_notice_success);
			//清空本地保存的通知信息
			config.remove("selectReceiveOrg_" + MelviTixApplication.getInstance().getUserInfo().getId());
			config.remove("txtNoticeType_" + MelviTixApplication.getInstance().getUserInfo().getId());
			config.remove("editNoticeTitle_" + MelviTixApplication.getInstance().getUserInfo().getId());
			config.remove("editNoticeContent_" + MelviTixApplication.getInstance().getUserInfo().getId());
			Intent intent = new Intent(PublishNoticeActivity.this,
					MyPublishNoticeActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public Object onHttpDataConvert(String url, Request request,
			ResponseData responseData, String jsonData) {
		if (rankUrl.equals(url)) {
			// Only the rank reply is parsed here, into a Rank; other replies use the base
			// conversion.
			return JsonUtils.getObject(jsonData, Rank.class);
		} else {
			return super.onHttpDataConvert(url, request, responseData, jsonData);
		}
	}

	@Override
	public void onHttpFailure(RequestMode requestMode, String url,
			Request request, String errorMsg, Throwable throwable) {
		super.onHttpFailure(requestMode, url, request, errorMsg, throwable);
		if (rankUrl.equals(url)) {
			// A rank failure leaves the empty layout covering the form with the error; any other
			// failure re-enables publishing and uncovers the form.
			emptyLayout.setErrorType(1, errorMsg);
		} else {
			btnPublish.setClickable(true);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private void showSpinnerDialog() {
		// The dialog is built once on first open and reused, so its width is the row width at that
		// moment plus 22dp.
		if (spinnerDialog == null) {
			int width = relLayNoticeType.getWidth()
					+ (int) DimeConvertUtils.Dp2Px(this, 22.0F);
			spinnerDialog = new SpinnerDialog(this, width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			spinnerDialog.setItems(spinnerItems);
			spinnerDialog
					.setOnSpiItemClickListener(new SpinnerDialog.OnSpiItemClickListener() {
						@Override
						public void onItemClick(SpinnerItem spinnerItem) {
							txtNoticeType.setText(spinnerItem.getName());
							// The item id must be numeric, or parseInt throws.
							noticeType = Integer
									.parseInt(spinnerItem.getId());
						}
					});
		}
		spinnerDialog.showDropDown(relLayNoticeType);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_publish_notice;
	}

	private boolean check() {
		// Every check runs without stopping early, so all blank fields get their error marks at
		// once.
		boolean pass = true;
		if (StringUtils.isBlank(editNoticeTitle.getText().toString())) {
			pass = false;
			editNoticeTitle.setError(getString(R.string.notice_title_null));
		}
		if (StringUtils.isBlank(editNoticeContent.getText().toString())) {
			pass = false;
			editNoticeContent
					.setError(getString(R.string.notice_content_null));
		}
		// The code is only required when the rank reply was "1"; before that reply rank is "-1"
		// and no code is asked for.
		if ("1".equals(rank)) {
			if (StringUtils.isBlank(editVerificationCode.getText().toString())) {
				pass = false;
				editVerificationCode
						.setError(getString(R.string.verification_code_hing));
			}
		}
		if (StringUtils.isBlank(orgId)) {
			pass = false;
			txtReceiveOrg.setError(getString(R.string.receive_org_null));
		}
		return pass;
	}

	@Override
	public void onClick(View v) {
		if (v == relLayNoticeType) {
			showSpinnerDialog();
		} else if (v == btnPublish) {
			if (check()) {
				FormEncodingBuilder builder = new FormEncodingBuilder();
				builder.add("token", MelviTixApplication.getInstance()
						.getToken());
				String noticeTypeName = txtNoticeType.getText().toString();
				// The type sent is "1" only when the shown text equals this literal, whichever id
				// was picked; any other text sends "0".
				if ("会议通知".equals(noticeTypeName)) {
					builder.add("type", "1");
				} else {
					builder.add("type", "0");
				}
				builder.add("title", editNoticeTitle.getText().toString());
				builder.add("content", editNoticeContent.getText().toString());
				builder.add("leagueId", leagueId);
				// The code field is sent even when its row is hidden, as whatever text it holds.
				builder.add("verification", editVerificationCode.getText()
						.toString());
				builder.add("leagueIds", orgId);
				RequestBody requestBody = builder.build();
				asyncHttpClient.post(publishNoticeUrl, requestBody, null,
						responseHandler, false, null);
				// Blocks repeat taps until onHttpSuccess or onHttpFailure handles the reply.
				btnPublish.setClickable(false);
			}

		} else if (v == relLayReceiveOrg) {
			//将输入的信息保存
			config.set("txtNoticeType_" + MelviTixApplication.getInstance().getUserInfo().getId(),
					txtNoticeType.getText().toString());
			config.set("editNoticeTitle_" + MelviTixApplication.getInstance().getUserInfo().getId(),
					editNoticeTitle.getText().toString());
			config.set("editNoticeContent_" + MelviTixApplication.getInstance().getUserInfo().getId(),
					editNoticeContent.getText().toString());
			
			Intent intent = new Intent(PublishNoticeActivity.this,
					SelectReceiveOrgActivity.class);
			intent.putExtra("leagueId", leagueId);
			startActivity(intent);
		} else if (v == btnCancel) {
			finish();
		} else if (v == btnVerificationCode) {
			getVerCode();
		}
	}

	private void getVerCode() {
		// Marks the countdown active before the thread starts, so its first check does not end it
		// at once.
		waitVerTime = true;
		btnVerificationCode.setClickable(false);

		// Created on the UI thread, so the countdown messages update the button there; msg.what
		// carries the seconds left, and 0 means the wait is over.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 当倒计时未结束时，i在1-60间变化
				// 点击过，1分钟不能再点击，60-1
				// 当倒计时结束时，i==0
				// 第一次点击，i=60，之后点击，i在59--1
				if (btnVerificationCode != null) {
					if (msg.what == 0) {
						btnVerificationCode.setClickable(true);
						btnVerificationCode
								.setText(getString(R.string.get_verify_code));
						waitVerTime = false;
					} else {
						btnVerificationCode.setText(msg.what + "秒");
					}
				}
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// One message per second from Constants.time down to 0; e.g. with 60 the button
				// reads 60秒 down to 1秒, then message 0 about 60 seconds later restores it. If
				// waitVerTime turns false earlier, 0 is sent at once and the loop ends.
				for (int i = Constants.time; i >= 0; i--) {
					if (waitVerTime == false) {
						handler.sendMessage(handler.obtainMessage(0));
						break;
					}
					handler.sendMessage(handler.obtainMessage(i));
					try {
						// An interrupt only cuts the current pause short; the loop goes on.
						Thread.sleep(1000);
					} catch (InterruptedException e) {

					}
				}
			}
		}).start();
		RequestParams params = new RequestParams();
		params.put("token", MelviTixApplication.getInstance().getToken());
		// The code request is posted right after the countdown starts; its success only shows a
		// toast.
		asyncHttpClient.post(verificatioUrl, params, responseHandler, null);
	}
}
