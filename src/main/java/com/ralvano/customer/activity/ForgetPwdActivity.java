/*
 * Password reset screen: the user enters a phone number, requests an SMS code, then submits the
 * code with a new password. The get-code button checks the phone number and calls
 * NetworkFunction.getVerifyCode; a success reply starts a 60-second countdown on that button. The
 * submit button validates all three fields, closes the keyboard and calls
 * NetworkFunction.modifyPwd. On success the saved password is updated for a logged-in user and the
 * screen closes. Three identical text watchers enable submit only while every field holds
 * non-blank text.
 */
package com.ralvano.customer.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.ralvano.customer.view.TimeCountUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.yy.utils.YYSystemUtils;
import com.yy.utils.YYTextViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity{
	
	private EditText et_phone,et_sign_text,et_user_pwd;
	private TextView btn_getcode,btn_submit;
	// find password page
	private String phone="";
	private String signText="";
	private String pwd="";
	//密码是否可见
	private ImageView ivPasswordSwitch;
	
	/* =============Http相关============= */
	private HttpClient httpClient;
	/**
	 * Countdown shown on the get-code button; it is created in initDatas and cancelled in
	 * onDestroy.
	 */
	private TimeCountUtil timeCountUtil;
	
	@Override
	protected int setLayoutId() {
		return R.layout.activity_forget_password;
	}

	@Override
	protected void initViews() {
		et_phone = (EditText)findViewById(R.id.phone);
		et_sign_text = (EditText)findViewById(R.id.sign_text);
		et_user_pwd = (EditText)findViewById(R.id.user_pwd);
		btn_getcode = (TextView)findViewById(R.id.btn_getcode);
		btn_submit = (TextView)findViewById(R.id.btn_submit);
		
		ivPasswordSwitch = (ImageView)findViewById(R.id.ivPasswordSwitch);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("修改密码");
		// 60000 ms total with 1000 ms ticks, giving 60 one-second steps on btn_getcode.
		timeCountUtil = new TimeCountUtil(60000, 1000, btn_getcode);
		httpClient = new HttpClient(ForgetPwdActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Cancelled before the screen is torn down so the countdown stops with it.
		timeCountUtil.cancel();
		super.onDestroy();
	}

	@Override
	protected void initListeners() {
		
		//密码显示样式
		et_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		ivPasswordSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state doubles as the visibility flag, and selected means the
				// password shows as plain text. Each tap flips it, swaps the icon and the
				// transformation, and puts the cursor back at the end of the text.
				if(ivPasswordSwitch.isSelected()){
					ivPasswordSwitch.setSelected(false);
					ivPasswordSwitch.setImageResource(R.mipmap.icon_2_passwrod_invisible);
					et_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					YYTextViewUtils.cursorAtEditTextEnd(et_user_pwd);
				}else{
					ivPasswordSwitch.setSelected(true);
					ivPasswordSwitch.setImageResource(R.mipmap.icon_2_passwrod_visible);
					et_user_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					YYTextViewUtils.cursorAtEditTextEnd(et_user_pwd);
				}
			}
		});
		
		//获取验证码
		btn_getcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phone = et_phone.getText().toString();
				// validatePhone returns true when the number is invalid and has already shown a
				// toast, so true means stop here.
				if (validatePhone(phone)) {
					return;
				}
				getVerifyCode();
			}
		});
	
		//点击提交按钮
		btn_submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					phone = et_phone.getText().toString();
					signText = et_sign_text.getText().toString();
					pwd = et_user_pwd.getText().toString();
					// Same convention: true means a field failed and its toast is already shown.
					if(validate(phone,signText, pwd)){
						return;
					}
					YYSystemUtils.closeKeyboard(et_phone);
					modifyPwd(phone, signText, pwd);
				}
			});
		
		//手机号监听
		et_phone.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
					// The same rule sits in all three watchers, so an edit to any one field
					// re-checks all three. Whitespace-only input counts as empty.
					if(!TextUtils.isEmpty(et_phone.getText().toString().trim())
							&& !TextUtils.isEmpty(et_sign_text.getText().toString().trim())
							&& !TextUtils.isEmpty(et_user_pwd.getText().toString().trim())){
						//设置按钮可点击
						btn_submit.setEnabled(true);
					}else{
						//设置按钮不可点击
						btn_submit.setEnabled(false);
					}
				}
			});
		
		//验证码监听
		et_sign_text.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
					if(!TextUtils.isEmpty(et_phone.getText().toString().trim())
							&& !TextUtils.isEmpty(et_sign_text.getText().toString().trim())
							&& !TextUtils.isEmpty(et_user_pwd.getText().toString().trim())){
						//设置按钮可点击
						btn_submit.setEnabled(true);
					}else{
						//设置按钮不可点击
						btn_submit.setEnabled(false);
					}
				}
			});
		
		et_user_pwd.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
					if(!TextUtils.isEmpty(et_phone.getText().toString().trim())
							&& !TextUtils.isEmpty(et_sign_text.getText().toString().trim())
							&& !TextUtils.isEmpty(et_user_pwd.getText().toString().trim())){
						//设置按钮可点击
						btn_submit.setEnabled(true);
					}else{
						//设置按钮不可点击
						btn_submit.setEnabled(false);
					}
				}
			});
	}
	
	/**
	 * Returns true when the number is invalid: blank after trimming, or not exactly 11 characters
	 * untrimmed. For example "1380013800" (10 chars) fails. Only the length is checked, not the
	 * characters.
	 */
	private Boolean validatePhone(String etPhone) {
		// 空号码判断
		if (etPhone == null || etPhone.trim().equals("")) {
			Toast.makeText(ForgetPwdActivity.this, "手机号码不能为空！", Toast.LENGTH_SHORT)
					.show();
			return true;
		}

		// 手机号码判断
		if (etPhone.length() != 11) {
			Toast.makeText(ForgetPwdActivity.this, "手机号码错误！", Toast.LENGTH_SHORT)
					.show();
			return true;
		}
		return false;
	}
	
	/**
	 * Checks the phone, then the code, then the password, and stops at the first failure with a
	 * single toast; true means invalid. Password length is counted untrimmed: 5 chars fail, 6 to
	 * 16 pass, 17 fail. A password made only of spaces is already rejected as blank.
	 */
	private Boolean validate(String etPhone, String etSignText,
			String etPwdText) {
		// 空号码判断
		if (etPhone == null || etPhone.trim().equals("")) {
			Toast.makeText(ForgetPwdActivity.this, "手机号码不能为空！", Toast.LENGTH_SHORT)
					.show();
			return true;
		}

		// 手机号码判断
		if (etPhone.length() != 11) {
			Toast.makeText(ForgetPwdActivity.this, "手机号码错误！", Toast.LENGTH_SHORT)
					.show();
			return true;
		}

		// 空验证码判断
		if (etSignText == null || etSignText.trim().equals("")) {
			Toast.makeText(ForgetPwdActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT)
					.show();
			return true;
		}

		if (etPwdText == null || etPwdText.trim().equals("")) {
			Toast.makeText(ForgetPwdActivity.this, "密码不能为空！", Toast.LENGTH_SHORT)
					.show();
			return true;
		}

		// 密码长度判断
		if (etPwdText.length() < 6 || etPwdText.length() > 16) {
			Toast.makeText(ForgetPwdActivity.this, "密码必须是6-16位！",
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	
	/**
	 * 请求发送验证码，成功后开始倒计时
	 */
	private void getVerifyCode() {
		// The reply is JSON whose "success" field is compared as the string "true"; otherwise
		// "exception" holds the message to show.
		NetworkFunction.getVerifyCode(httpClient, phone, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The progress bar opened in onStart is dismissed first on every outcome.
				httpClient.cannelProgressBar();
				try {
					JSONObject reponse = new JSONObject(arg0.result);
					LogUtils.d("忘记密码发送验证码                "+reponse.toString());
					if (reponse
							.getString("success").equals("true")) {
						// The countdown starts only after the server confirms, so a rejected
						// request leaves the button usable right away.
						timeCountUtil.start();
					} else {
						Toast.makeText(
								ForgetPwdActivity.this,
								reponse.getString("exception"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException err) {
					// Reached when the body is not JSON or lacks the key being read.
					Toast.makeText(ForgetPwdActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}

			@Override
			public void onLoading(long arg0, long arg1, boolean arg2) {
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				httpClient.cannelProgressBar();
				Toast.makeText(ForgetPwdActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void modifyPwd(final String phone,final String signText,final String pwd){
		NetworkFunction.modifyPwd(httpClient, phone, signText, pwd, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				httpClient.cannelProgressBar();
				try {
					JSONObject reponse = new JSONObject(arg0.result);
					if (reponse.getString("success").equals(
							"true")) {
						// Only a logged-in user has a saved password to keep in step. It goes to
						// the SharedPreferences file named "HappyParkingConfig" (the same name sp
						// was built with) under USER_PASSWORD.
						if(sp.getData("IS_LOGIN", false)){
							SharedPreferences setting = getSharedPreferences("HappyParkingConfig", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = setting.edit();
							editor.putString("USER_PASSWORD", pwd);
							// commit() writes synchronously, so the value is stored before the
							// toast and finish.
							editor.commit();
						}
						Toast.makeText(ForgetPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
						// The screen closes only on success; a rejected request keeps the inputs
						// so the user can retry.
						finish();
					} else {
						Toast.makeText(
								ForgetPwdActivity.this,
								reponse.getString("exception"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException err) {
					Toast.makeText(ForgetPwdActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long arg0, long arg1, boolean arg2) {
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				httpClient.cannelProgressBar();
				Toast.makeText(ForgetPwdActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
