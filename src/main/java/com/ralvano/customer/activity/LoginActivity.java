/*
 * Provides two ways to sign in: a username and password, or a phone number with an SMS
 * verification code. Two tabs switch between them by showing one of two layouts. Each pair of
 * inputs has text watchers that enable its submit button only while both fields are non-blank
 * after trimming. Both login requests go through NetworkFunction. A successful response copies the
 * first "data" record into the static ParkPreferences fields, saves them, posts a LoginEvent and
 * finishes the activity. The activity registers with EventBus in initDatas and unregisters in
 * onDestroy, and a RegisterEvent also closes it.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.events.LoginEvent;
import com.ralvano.customer.events.RegisterEvent;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.ralvano.customer.preferences.ParkPreferences;
import com.ralvano.customer.view.TimeCountUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.debug.YYToast;
import com.yy.utils.YYStringUtils;
import com.yy.utils.YYSystemUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	

	/**
	 * Trimmed copies of the inputs, overwritten by each submit before it is validated and sent.
	 */
	private String userName = "", pwd = "", userPhone = "", userSignText = "";
	private HttpClient httpClient;
	
	private TextView tvSwitch1, tvSwitch2;
	private LinearLayout layout01, layout02;
	private EditText etUserName, etUserPwd;
	private TextView btnLogin, tvForgetPwd, tvRegister;
	private EditText etUserPhone, etUserCode;
	private TextView btnGetCode, btnCodeLogin;
	/**
	 * Runs a 60-second countdown with 1-second ticks on btnGetCode, and is started only after the
	 * server accepts a code request.
	 */
	private TimeCountUtil timeCountUtil;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initViews() {
		tvSwitch1 = (TextView) findViewById(R.id.tvSwitch1);
		tvSwitch2 = (TextView) findViewById(R.id.tvSwitch2);
		layout01 = (LinearLayout) findViewById(R.id.layout01);
		layout02 = (LinearLayout) findViewById(R.id.layout02);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etUserPwd = (EditText) findViewById(R.id.etUserPwd);
		btnLogin = (TextView) findViewById(R.id.btnLogin);
		tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		etUserPhone = (EditText) findViewById(R.id.etUserPhone);
		etUserCode = (EditText) findViewById(R.id.etUserCode);
		btnGetCode = (TextView) findViewById(R.id.btnGetCode);
		btnCodeLogin = (TextView) findViewById(R.id.btnCodeLogin);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("登录");
		EventBus.getDefault().register(this);
		// The password tab starts selected, so the guards in onClick treat password mode as the
		// current one.
		tvSwitch1.setSelected(true);

		httpClient = new HttpClient(this);
		// 60 * 1000 gives the 60000 ms total and 1000 the tick interval, so there are 60 ticks.
		timeCountUtil = new TimeCountUtil(60 * 1000, 1000, btnGetCode);
	}

	@Override
	protected void initListeners() {
		tvSwitch1.setOnClickListener(this);
		tvSwitch2.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		btnCodeLogin.setOnClickListener(this);

		// The phone and code watchers run the same check, because an edit to either field can
		// complete or break the pair; a phone number with a code of only spaces trims to empty and
		// leaves btnCodeLogin disabled.
		etUserPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(etUserPhone.getText().toString().trim()) && !TextUtils.isEmpty(etUserCode.getText().toString().trim())){
					btnCodeLogin.setEnabled(true);
				}else{
					btnCodeLogin.setEnabled(false);
				}
			}
		});
		
		etUserCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(etUserPhone.getText().toString().trim()) && !TextUtils.isEmpty(etUserCode.getText().toString().trim())){
					btnCodeLogin.setEnabled(true);
				}else{
					btnCodeLogin.setEnabled(false);
				}
			}
		});
		
		// Same rule as the code-login pair, applied to btnLogin: it is enabled only when both the
		// username and the password are non-blank after trimming.
		etUserName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(etUserName.getText().toString().trim()) && !TextUtils.isEmpty(etUserPwd.getText().toString().trim())){
					btnLogin.setEnabled(true);
				}else{
					btnLogin.setEnabled(false);
				}
			}
		});
		
		etUserPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(etUserName.getText().toString().trim()) && !TextUtils.isEmpty(etUserPwd.getText().toString().trim())){
					btnLogin.setEnabled(true);
				}else{
					btnLogin.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnCodeLogin:// 验证码登录

			loginByVerifyCode();
			
			break;
		case R.id.btnGetCode:

			loadVerifyCode();

			break;

		case R.id.btnLogin:

			login();

			break;
		case R.id.tvForgetPwd:

			startActivity(new Intent(this, ForgetPwdActivity.class));

			break;
		case R.id.tvRegister:

			startActivity(new Intent(this, RegisterActivity.class));

			break;

		case R.id.tvSwitch1:

			// Clicking the tab that is already selected does nothing; otherwise the selection
			// flags and layout visibility are swapped together so they stay consistent.
			if (!tvSwitch1.isSelected()) {
				tvSwitch1.setSelected(true);
				tvSwitch2.setSelected(false);
				layout01.setVisibility(View.VISIBLE);
				layout02.setVisibility(View.GONE);
			}

			break;

		case R.id.tvSwitch2:

			if (!tvSwitch2.isSelected()) {
				tvSwitch1.setSelected(false);
				tvSwitch2.setSelected(true);
				layout01.setVisibility(View.GONE);
				layout02.setVisibility(View.VISIBLE);
			}

			break;

		default:
			break;
		}
	}
	
	private void login() {

		// The button is already gated by the watchers, but the fields are checked again here so
		// that a blank value toasts and returns before any request is made.
		userName = etUserName.getText().toString().trim();
		pwd = etUserPwd.getText().toString().trim();

		if (TextUtils.isEmpty(userName)) {
			YYToast.show(this, "用户名不能为空");
			return;
		}

		if (TextUtils.isEmpty(pwd)) {
			YYToast.show(this, "密码不能为空");
			return;
		}

		NetworkFunction.login(httpClient, userName, pwd,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The progress bar shown in onStart is dismissed first on every outcome,
						// including JSON parse errors.
						httpClient.cannelProgressBar();

						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							// A reply without a "success" key, or a successful reply whose "data"
							// array is empty, makes getString or getJSONObject(0) throw
							// JSONException, and the catch below shows the generic failure toast
							// instead.
							boolean success = object.getString("success")
									.equals("true");
							if (success) {
								JSONObject json = object.getJSONArray("data")
										.getJSONObject(0);

								// Stored settings are loaded before the login fields are
								// overwritten, and saveSettings then writes everything back; the
								// order is loaded, assigned, saved.
								ParkPreferences.loadSettings(LoginActivity.this);

								ParkPreferences.USER_ID = json.optInt("id");
								ParkPreferences.USER_NAME = json.optString("userName");
								ParkPreferences.USER_PASSWORD = json.optString("pwd");
								ParkPreferences.USER_PHONE = json.optString("phone");
								// optString looks up the whole dotted text as a single literal
								// key, and returns an empty string if it is absent.
								ParkPreferences.USER_ATTACHMENTPATH = json.optString("headImg_attachment.attachmentPath");
								ParkPreferences.AUTO_LOGIN = true;
								ParkPreferences.THIRD_LOGIN = false;
								ParkPreferences.REMEMBERPWD = true;
								ParkPreferences.IS_LOGIN = true;
								
								ParkPreferences.saveSettings(LoginActivity.this);
								// LoginEvent is posted only after saveSettings, so subscribers see
								// the new login values in ParkPreferences.
								EventBus.getDefault().post(new LoginEvent());
								finish();
							} else {
								YYToast.show(LoginActivity.this, object.getString("exception"));
							}
						} catch (JSONException e) {
							YYToast.show(LoginActivity.this, "网络请求失败");
						}
					}

					@Override
					public void onStart() {
						httpClient.showProgressBar();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						httpClient.cannelProgressBar();
						YYToast.show(LoginActivity.this, "当前网络异常,请检查网络设置");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

				});
	}

	@Override
	protected void onDestroy() {
		// The countdown is cancelled so it stops ticking on btnGetCode after the activity is gone,
		// and the activity is unregistered so EventBus no longer delivers events to it.
		timeCountUtil.cancel();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Under greenrobot EventBus naming this handler runs on the main thread; it closes the login
	 * screen once registration reports completion.
	 */
	public void onEventMainThread(RegisterEvent event) {
		finish();
	}
	
	
	private void loadVerifyCode(){
		userPhone = etUserPhone.getText().toString().trim();
	
		// Only the phone format is checked; a number that fails YYStringUtils.isPhoneNum toasts
		// and sends nothing.
		if (!YYStringUtils.isPhoneNum(userPhone)) {
			YYToast.show(this, "手机格式不正确");
			return;
		}
		
		NetworkFunction.loadVerifyCode(httpClient, userPhone, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				httpClient.cannelProgressBar();
				
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					boolean success = object.getString("success").equals("true");
					if (success) {
						// The countdown starts only when the server reports success; a rejected or
						// failed request leaves it idle.
						timeCountUtil.start();
						YYToast.show(LoginActivity.this, "获取成功");
					}else {
						YYToast.show(LoginActivity.this, object.getString("exception"));
					}
				} catch (JSONException e) {
					YYToast.show(LoginActivity.this, "网络请求失败");
				}
			}

			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
				YYToast.show(LoginActivity.this, "当前网络异常,请检查网络设置");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {}

		});
	}

	
	private void loginByVerifyCode(){
		
		userPhone = etUserPhone.getText().toString().trim();

		if (!YYStringUtils.isPhoneNum(userPhone)) {
			YYToast.show(this, "手机格式不正确");
			return;
		}

		userSignText = etUserCode.getText().toString().trim();
		if(TextUtils.isEmpty(userSignText)){
			YYToast.show(this, "验证码不能为空");
			return;
		}
		
		// The keyboard is closed before the request, once both inputs have passed validation.
		YYSystemUtils.closeKeyboard(etUserPhone);
		
		NetworkFunction.loginByVerifyCode(httpClient, userPhone, userSignText, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				httpClient.cannelProgressBar();

				try {
					JSONObject object = new JSONObject(
							responseInfo.result);
					boolean success = object.getString("success").equals("true");
					// The success handling repeats login() field for field, so a change to how the
					// session is stored must be made in both places.
					if (success) {
						JSONObject json = object.getJSONArray("data")
								.getJSONObject(0);

						ParkPreferences.loadSettings(LoginActivity.this);

						ParkPreferences.USER_ID = json.optInt("id");
						ParkPreferences.USER_NAME = json.optString("userName");
						ParkPreferences.USER_PASSWORD = json.optString("pwd");
						ParkPreferences.USER_PHONE = json.optString("phone");
						ParkPreferences.USER_ATTACHMENTPATH = json.optString("headImg_attachment.attachmentPath");
						ParkPreferences.AUTO_LOGIN = true;
						ParkPreferences.THIRD_LOGIN = false;
						ParkPreferences.REMEMBERPWD = true;
						ParkPreferences.IS_LOGIN = true;
						
						ParkPreferences.saveSettings(LoginActivity.this);
						EventBus.getDefault().post(new LoginEvent());
						finish();
					} else {
						YYToast.show(LoginActivity.this, object.getString("exception"));
					}
				} catch (JSONException e) {
					YYToast.show(LoginActivity.this, "网络请求失败");
				}
			}

			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
				YYToast.show(LoginActivity.this, "当前网络异常,请检查网络设置");
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {

			}

		});
	}

}
