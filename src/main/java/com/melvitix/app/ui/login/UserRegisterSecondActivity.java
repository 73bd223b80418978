/*
 * Second registration step: the user enters an organisation code, looks it up, and then submits
 * it. The lookup GET is converted to a LeagueOrgInfo, kept in leagueOrgInfo and shown in
 * txtLeagueOrgName. Submitting needs that object and a non-blank code, and it posts the token, the
 * org id and the code. The token comes from the first step's regiestToken extra and is passed on
 * unchanged to UserRegisterThirdActivity after a successful submit.
 */
package com.melvitix.app.ui.login;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevik.applib.AppManager;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.LeagueOrgInfo;
import com.melvitix.app.model.ResponseData;

public class UserRegisterSecondActivity extends BaseActionBar implements OnClickListener {
	/** 团组织编号 */
	private Button btnVerification; // 验证按钮
	private EditText editVerificationCode; // 验证码

	/** 从上一个页面传递过来的token */
	private String token = "";

	/** 团组织名称 */
	private TextView txtLeagueOrgName;

	private LeagueOrgInfo leagueOrgInfo;

	private Button btnNextStep;

	/** 提交注册接口 */
	private String registerCommitUrl = UrlApi.REGISTER_STEP2_COMMIT;

	/** 根据团组织编号检索组织信息URL */
	private String leagueCodeUrl = UrlApi.GET_LEAGUE_CODE;

	@Override
	protected void initViews() {
		actionBarTitle.setText(R.string.register);
		setDisplayHomeAsUpEnabled(true);
		btnNextStep = findViewByResId(R.id.btnNextStep);
		editVerificationCode = findViewByResId(R.id.editVerificationCode);
		btnVerification = findViewByResId(R.id.btnVerification);
		txtLeagueOrgName = findViewByResId(R.id.txtLeagueOrgName);

		btnNextStep.setOnClickListener(this);
		btnVerification.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		token = getIntent().getStringExtra("regiestToken");
		// A missing or blank extra becomes "0", so both requests always send a non-empty token.
		if (StringUtils.isBlank(token)) {
			token = "0";
		}
	}

	@Override
	public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object jsonData) {
		if (url.equals(leagueCodeUrl)) {
			// If the lookup yields nothing, any earlier org and its shown name stay in place.
			if (jsonData != null && jsonData instanceof LeagueOrgInfo) {
				leagueOrgInfo = (LeagueOrgInfo) jsonData;
				ColorStateList csl = getResources().getColorStateList(R.color.text_grey_2);
				txtLeagueOrgName.setTextColor(csl);
				txtLeagueOrgName.setText(leagueOrgInfo.getName());
			}
		} else if (registerCommitUrl.equals(url)) {
			Intent intent = new Intent(this, UserRegisterThirdActivity.class);
			intent.putExtra("regiestToken", token);
			startActivity(intent);
		}
	}

	@Override
	public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String jsonData) {
		// Only the lookup reply is parsed; the commit reply becomes null, which onHttpSuccess does
		// not read.
		return url.equals(leagueCodeUrl) ? JsonUtils.getObject(jsonData, LeagueOrgInfo.class) : null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_register_second;
	}

	@Override
	public void onClick(View v) {
		if (v == btnVerification) {
			if (verCodeCheck()) {
				forceHideKeyboard();
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("code", editVerificationCode.getText().toString());
				asyncHttpClient.get(leagueCodeUrl, params, responseHandler, null);
			}
		} else if (v == btnNextStep) {
			if (check()) {
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("organid", "" + leagueOrgInfo.getId());
				// The code is read from the field at submit time, not kept from the lookup.
				params.put("organcode", editVerificationCode.getText().toString());
				asyncHttpClient.post(registerCommitUrl, params, responseHandler, null);
			}
		}
	}

	private boolean verCodeCheck() {
		boolean pass = true;
		if (StringUtils.isBlank(editVerificationCode.getText().toString())) {
			pass = false;
			editVerificationCode.setError(getString(R.string.regiest_org_ver_code));
		}
		return pass;
	}

	private boolean check() {
		boolean pass = true;
		// With no org looked up yet, the name view shows a red prompt; a later successful lookup
		// turns it grey again.
		if (leagueOrgInfo == null) {
			pass = false;
			txtLeagueOrgName.setTextColor(Color.RED);
			txtLeagueOrgName.setText(getString(R.string.select_league_org_name));
		}
		// verCodeCheck is called on its own so that the org error and the code error can show
		// together.
		if (!verCodeCheck()) {
			pass = false;
		}
		return pass;
	}
}
