/*
 * Lets a user reset a forgotten password by phone: one button requests an SMS code and starts an
 * on-screen countdown, the other checks the form and posts the phone, code and new password. Both
 * requests go through the inherited asyncHttpClient and come back to onHttpSuccess or
 * onHttpFailure, which tell them apart by comparing the URL with smsCodeUrl. The waitVerTime flag
 * is shared between the UI thread and the countdown thread. A failed SMS request clears it to stop
 * the countdown, and a successful reset opens UpdatePwdSuccessActivity and closes this screen.
 */
package com.melvitix.app.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.StringUtils;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.utils.Constants;

public class FindPwdActivity extends BaseActionBar implements OnClickListener {
	private EditText editPhoneNum;

	private EditText editNewPassword;
	private EditText editVerifyNewPassword;

	private EditText editVerificationCode;
	private Button btnVerificationCode;

	private Button btnCommit;

	/** 用于等待短信验证码的全局变量 */
	private boolean waitVerTime = false;

	/** 获取短信验证码URL */
	private String smsCodeUrl = UrlApi.SMS_GET_CODE;
	/** 找回密码URL */
	private String findPwdUrl = UrlApi.FINDPWD;

	@Override
	protected void initViews() {
		actionBarTitle.setText(R.string.find_user_pwd);
		setDisplayHomeAsUpEnabled(true);

		btnCommit = findViewByResId(R.id.btnCommit);
		editPhoneNum = findViewByResId(R.id.editPhoneNum);
		editNewPassword = findViewByResId(R.id.editNewPassword);
		editVerifyNewPassword = findViewByResId(R.id.editVerifyNewPassword);
		editVerificationCode = findViewByResId(R.id.editVerificationCode);
		btnVerificationCode = findViewByResId(R.id.btnVerificationCode);

		btnCommit.setOnClickListener(this);
		btnVerificationCode.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object object) {
		// Any reply whose URL is not the SMS one is treated as the reset reply, so a new request
		// type here would need its own branch.
		if (smsCodeUrl.equals(url)) {
			ToastUtils.toastMessage(this, R.string.get_verification_code_success);
		} else {
			Intent intent = new Intent(this, UpdatePwdSuccessActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
		super.onHttpFailure(requestMode, url, request, errorMsg, throwable);
		if (smsCodeUrl.equals(url)) {
			// The countdown thread sees this on its next tick, within about a second, then posts 0
			// so the code button is enabled again for a retry.
			waitVerTime = false;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_find_pwd;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This sets the flag the countdown thread polls, so a countdown already under way keeps
		// running while the screen is paused.
		waitVerTime = true;
	}

	/**
	 * Every field is checked without stopping at the first problem, so each bad field shows its
	 * own error at once. The passwords are compared only when both are filled; otherwise each
	 * blank one is flagged on its own.
	 */
	public boolean check() {
		boolean result = true;
		if (StringUtils.isBlank(editPhoneNum.getText().toString())) {
			result = false;
			editPhoneNum.setError(getString(R.string.phone_num_null));
		}

		if (StringUtils.isBlank(editVerificationCode.getText().toString())) {
			result = false;
			editVerificationCode.setError(getString(R.string.verification_code_hing));
		}

		String pwd = editNewPassword.getText().toString();
		String surePwd = editVerifyNewPassword.getText().toString();
		if (StringUtils.isNotBlank(pwd) && StringUtils.isNotBlank(surePwd)) {
			if (!pwd.equals(surePwd)) {
				result = false;
				editNewPassword.setError(getString(R.string.tow_password_error));
				editVerifyNewPassword.setError(getString(R.string.tow_password_error));
			}
		} else {
			if (StringUtils.isBlank(pwd)) {
				result = false;
				editNewPassword.setError(getString(R.string.password_code_null));
			}

			if (StringUtils.isBlank(surePwd)) {
				result = false;
				editVerifyNewPassword.setError(getString(R.string.sure_password_code_null));
			}
		}

		return result;
	}

	/**
	 * 获得验证码
	 */
	private void getVerCode() {
		if (StringUtils.isBlank(editPhoneNum.getText().toString())) {
			editPhoneNum.setError(getString(R.string.phone_num_null));
		} else {
			// The flag is set before the thread starts so its first check sees true and begins
			// counting. The button stays unclickable until the handler gets message 0.
			waitVerTime = true;
			btnVerificationCode.setClickable(false);
			@SuppressLint("HandlerLeak")
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (btnVerificationCode != null) {
						if (msg.what == 0) {
							btnVerificationCode.setClickable(true);
							btnVerificationCode.setText(getString(R.string.get_verify_code));
							waitVerTime = false;
						} else {
							btnVerificationCode.setText(msg.what + "秒");
						}
					}
				}
			};

			new Thread(new Runnable() {
				public void run() {
					// This counts down once a second from Constants.time. With a start of 3 it
					// posts 3, 2, 1 and then 0, and the 0 restores the button. If waitVerTime
					// turns false first, it posts 0 at once and stops.
					for (int i = Constants.time; i >= 0; i--) {
						if (!waitVerTime) {
							handler.sendMessage(handler.obtainMessage(0));
							break;
						} else {
							handler.sendMessage(handler.obtainMessage(i));
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							} 
						}
					}
				}
			}).start();

			RequestParams params = new RequestParams();
			params.put("cellphone", editPhoneNum.getText().toString());
			params.put("codetype", "2"); // 取回密码
			asyncHttpClient.post(smsCodeUrl, params, responseHandler, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnVerificationCode) {
			getVerCode();
		} else if (v == btnCommit) {
			if (check()) {
				RequestParams params = new RequestParams();
				params.put("phonenum", editPhoneNum.getText().toString());
				params.put("code", editVerificationCode.getText().toString());
				params.put("newpwd", editNewPassword.getText().toString());
				asyncHttpClient.post(findPwdUrl, params, responseHandler, null);
			}
		}
	}
}
