/*
 * Signs a user in with a login name and password, or opens the forgot-password or registration
 * screens. The login reply is parsed in onHttpDataConvert. That method turns the user's leagues
 * JSON into LeagueInfo rows, saves them and the user through the DAOs made in initData, and
 * returns the UserInfo. onHttpSuccess casts its argument to UserInfo, closes every activity
 * AppManager tracks and starts MainActivity. It then stores the user on the application object and
 * registers push only when the user is not null.
 */
package com.melvitix.app.ui.login;

import android.content.Intent;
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
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.dao.LeagueInfoDao;
import com.melvitix.app.dao.UserDao;
import com.melvitix.app.dao.entity.LeagueInfo;
import com.melvitix.app.dao.entity.UserInfo;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class LoginActivity extends BaseActionBar implements OnClickListener {

	private EditText editLoginName;
	private EditText editPwd;

	private TextView txtForgetPwd;
	private Button btnLogin;

	private TextView txtGoRegister;

	private UserDao userDao = null;
	private LeagueInfoDao leagueInfoDao = null;

	@Override
	protected void initViews() {
		editLoginName = findViewByResId(R.id.editLoginName);
		editPwd = findViewByResId(R.id.editPwd);

		txtForgetPwd = findViewByResId(R.id.txtForgetPwd);
		btnLogin = findViewByResId(R.id.btnLogin);

		txtGoRegister = findViewByResId(R.id.txtGoRegister);
		actionBarTitle.setText(R.string.login_title);

		btnLogin.setOnClickListener(this);
		txtGoRegister.setOnClickListener(this);
		txtForgetPwd.setOnClickListener(this);
	}

	@Override
	public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object jsonData) {
		UserInfo userInfo = (UserInfo) jsonData;
		// This runs before MainActivity is started; this activity still finishes itself at the end
		// of the method.
		AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);

		MelviTixApplication.getInstance().setUserInfo(userInfo);
		if (userInfo != null) {
			MelviTixApplication.getInstance().registerPubsh();
		}
		this.finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String jsonData) {
		UserInfo userInfo = JsonUtils.getObject(jsonData, UserInfo.class);
		String leagues = userInfo.getLeagues();
		List<LeagueInfo> leagueInfos = new ArrayList<LeagueInfo>();
		Map<String, String> leaguesMaps = JsonUtils.getObject(leagues, HashMap.class);
		// A null parse result is swapped for an empty map, so a user without leagues saves no rows
		// and gets no league set.
		if (leaguesMaps == null) { // a reply without leagues
			leaguesMaps = new HashMap<String, String>();
		}
		for (Entry<String, String> entry : leaguesMaps.entrySet()) {
			String id = entry.getKey();
			String name = entry.getValue();
			LeagueInfo leagueInfo = new LeagueInfo();
			leagueInfo.setLeagueId(id);
			leagueInfo.setLeagueName(name);
			leagueInfos.add(leagueInfo);
		}
		leagueInfoDao.saveCollection(leagueInfos);
		// 保存所在组
		if (leagueInfos.size() > 0) {
			// The map is a HashMap, so when there are several leagues, which one comes first does
			// not follow the reply's order.
			LeagueInfo leagueInfo = leagueInfos.get(0);
			userInfo.setLeague(leagueInfo.getLeagueName());
			userInfo.setLeagueId(leagueInfo.getLeagueId());
		}
		userDao.save(userInfo);
		return userInfo;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// onHttpDataConvert uses both DAOs, so they must exist before a login reply arrives.
		userDao = new UserDao(this);
		leagueInfoDao = new LeagueInfoDao(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void onClick(View v) {
		if (v == btnLogin) {
			if (check()) {
				RequestParams params = new RequestParams();
				params.put("username", editLoginName.getText().toString());
				params.put("password", editPwd.getText().toString());
				asyncHttpClient.post(UrlApi.USER_LOGIN, params, responseHandler, null);
			}
		} else if (v == txtForgetPwd) {
			Intent intent = new Intent(this, FindPwdActivity.class);
			startActivity(intent);
		} else if (v == txtGoRegister) {
			Intent intent = new Intent(this, UserRegisterFirstActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Both fields are checked so each blank one gets its own error; the name field reuses the
	 * phone-number message.
	 */
	private boolean check() {
		boolean pass = true;
		if (StringUtils.isBlank(editLoginName.getText().toString())) {
			pass = false;
			editLoginName.setError(getString(R.string.phone_num_null));
		}

		if (StringUtils.isBlank(editPwd.getText().toString())) {
			pass = false;
			editPwd.setError(getString(R.string.password_code_null));
		}
		return pass;
	}
}
