/*
 * First registration step: the user enters a phone number, an SMS code and a password twice. The
 * code button starts a countdown driven by waitVerTime and requests an SMS with codetype 1. The
 * next-step button posts the form together with the device push token. The register reply is
 * converted to a Token, and its string goes to UserRegisterSecondActivity as the regiestToken
 * extra. The activity adds itself to AppManager in initData and removes itself in onDestroy, so a
 * later finishAllActivity can close it.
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

import com.brinevik.applib.AppManager;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.tencent.android.tpush.XGPushConfig;
import com.melvitix.app.R;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.model.Token;
import com.melvitix.app.utils.Constants;

public class UserRegisterFirstActivity extends BaseActionBar implements OnClickListener {

	private EditText editPhoneNum;
	
	/** 填写验证码 */
	private EditText editVerificationCode;

	/** 获取验证码按钮 */
	private Button btnVerificationCode;
	
	private EditText editPassword;	
	private EditText editVerifyNewPassword;

	private Button btnNextStep;

	/** 用于等待短信验证码的全局变量 */
	private boolean waitVerTime = false;

	/** 获取短信验证码URL */
	private String smsCodeUrl = UrlApi.SMS_GET_CODE;
	
	@Override
	protected void initViews() {
		actionBarTitle.setText(R.string.register);
		setDisplayHomeAsUpEnabled(true);
		
		editPhoneNum = findViewByResId(R.id.editPhoneNum);
		editVerificationCode = findViewByResId(R.id.editVerificationCode);
		btnNextStep = findViewByResId(R.id.btnNextStep);
		
		editPassword = findViewByResId(R.id.editPassword);	
		editVerifyNewPassword = findViewByResId(R.id.editVerifyNewPassword);
		btnVerificationCode = findViewByResId(R.id.btnVerificationCode );
		
		
		btnNextStep.setOnClickListener(this);
		btnVerificationCode.setOnClickListener(this);		
	}

	@Override
	protected void onDestroy() {
		// This runs before super.onDestroy, so AppManager stops tracking the screen as it goes
		// away.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {		
		AppManager.getAppManager().addActivity(this);
	}
	
	@Override
	public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String jsonData) {
		Token token = null;
		// The SMS reply yields null; only the registration reply is turned into a Token for
		// onHttpSuccess.
		if (!smsCodeUrl.equals(url)) {
			token = JsonUtils.getObject(jsonData, Token.class);
		}
		return token;
	}

	@Override
	public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object object) {
		if (smsCodeUrl.equals(url)) {
			ToastUtils.toastMessage(this, R.string.get_verification_code_success);
		} else {
			Token token = (Token) object;
			// This screen is not finished, so pressing back on the second step returns here with
			// the form still filled in.
			Intent intent = new Intent(this, UserRegisterSecondActivity.class);
			intent.putExtra("regiestToken", token.getToken());
			startActivity(intent);
		}
	}	

	@Override
	public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
		super.onHttpFailure(requestMode, url, request, errorMsg, throwable);
		if (smsCodeUrl.equals(url)) {
			// The countdown thread notices this within about a second and posts 0, which makes the
			// code button usable again.
			waitVerTime = false;
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_register_first;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This keeps a countdown that is already running from ending early while the screen is
		// paused.
		waitVerTime = true;
	}

	@Override
	public void onClick(View v) {
		if (v == btnVerificationCode) {
			getVerCode();
		} else if (v == btnNextStep) {
			if (check()) {
				RequestParams params = new RequestParams();
				params.put("cellphone", editPhoneNum.getText().toString());
				params.put("verfication", editVerificationCode.getText().toString());
				params.put("password", editPassword.getText().toString());
				// The device's push token from XGPushConfig is sent along with the registration
				// form.
				params.put("xingetoken", XGPushConfig.getToken(this));
				asyncHttpClient.post(UrlApi.REGISTER_STEP1, params, responseHandler, null);
			}
		}

	}

	/**
	 * This returns true only if every check passes, and all fields are checked so each error shows
	 * together. The passwords are compared only when both are filled; otherwise each blank one is
	 * flagged.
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
		
		String pwd = editPassword.getText().toString();
		String surePwd = editVerifyNewPassword.getText().toString();
		if (StringUtils.isNotBlank(pwd) && StringUtils.isNotBlank(surePwd)) {
			if (!pwd.equals(surePwd)) {
				result = false;
				editPassword.setError(getString(R.string.tow_password_error));
				editVerifyNewPassword.setError(getString(R.string.tow_password_error));
			}
		} else {
			if (StringUtils.isBlank(pwd)) {
				result = false;
				editPassword.setError(getString(R.string.password_code_null));
			}

			if (StringUtils.isBlank(surePwd)) {
				result = false;
				editVerifyNewPassword.setError(getString(R.string.sure_password_code_null));
			}
		}
		return result;
	}
	
	private void getVerCode() {
		if (StringUtils.isBlank(editPhoneNum.getText().toString())) {
			editPhoneNum.setError(getString(R.string.phone_num_null));
		} else {
			waitVerTime = true;
			btnVerificationCode.setClickable(false);
			@SuppressLint("HandlerLeak")
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (btnVerificationCode != null) {
						if (msg.what == 0) {
							btnVerificationCode.setClickable(true);
							btnVerificationCode.setText(getString(R.string.verification_code_hint));
							waitVerTime = false;
						} else {
							btnVerificationCode.setText(msg.what + "秒");
						}
					}
				}
			};

			new Thread(new Runnable() {
				public void run() {
					// For example, with a start of 2 it posts 2 and 1, then 0 resets the button. A
					// cleared flag posts 0 right away and ends the loop.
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
			params.put("codetype", "1"); // 注册
			asyncHttpClient.post(smsCodeUrl, params, responseHandler, null);
		}
	}
}
