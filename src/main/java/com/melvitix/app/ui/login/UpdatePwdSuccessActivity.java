/*
 * Shows the result of a password reset and offers two ways on: the home screen or the login
 * screen.
 */
package com.melvitix.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.brinevik.applib.AppManager;
import com.melvitix.app.R;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.ui.main.MainActivity;

public class UpdatePwdSuccessActivity extends BaseActionBar implements OnClickListener {

	private Button btnGoLogin; // 去登录

	private Button btnGoHome; // 去首页

	@Override
	protected void initViews() {
		btnGoLogin = findViewByResId(R.id.btnGoLogin);
		btnGoHome = findViewByResId(R.id.btnGoHome);
		btnGoHome.setOnClickListener(this);
		btnGoLogin.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_update_pwd_success;
	}

	@Override
	public void onClick(View v) {
		// This runs for both buttons, ahead of starting the chosen screen, so tracked activities
		// are cleared whichever way the user leaves.
		AppManager.getAppManager().finishAllActivity();
		if (v == btnGoHome) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else if (v == btnGoLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}

}
