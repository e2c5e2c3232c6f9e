/*
 * Dialog that asks the user to set a password. The confirm button is enabled only while the
 * trimmed input is non-empty. A click with at least six characters sends the password, together
 * with the stored user id, through NetworkFunction.setPassword. If the JSON reply has success
 * equal to "true", the password is saved to shared preferences, a LoginEvent is posted on the
 * default EventBus and the dialog closes. Any other outcome shows a toast and leaves the dialog
 * open.
 */
package com.ralvano.customer.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.events.LoginEvent;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.debug.YYToast;
import com.yy.dialog.YYBaseDialog;
import com.yy.utils.YYPreferencesUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordDialog extends YYBaseDialog {
	
	/**
	 * The preferences file name "HappyParkingConfig" matches the one the success path writes
	 * USER_PASSWORD into.
	 */
	private YYPreferencesUtils sp = new YYPreferencesUtils("HappyParkingConfig");

	@Override
	protected void initViews(View view) {
		final EditText etUserPwd = (EditText) view.findViewById(R.id.etUserPwd);
		final TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);

		etUserPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Because of the trim, input made only of spaces still counts as empty and keeps
				// confirm disabled.
				if (TextUtils.isEmpty(etUserPwd.getText().toString().trim())) {
					tvConfirm.setEnabled(false);
				} else {
					tvConfirm.setEnabled(true);
				}
			}
		});

		tvConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The length is checked after trimming. For example, " abc12 " becomes "abc12",
				// which has 5 characters and gets the toast instead of a request.
				if (etUserPwd.getText().toString().trim().length() < 6) {
					YYToast.show(context, "密码不能少于6位！");
				} else {
					setPassword(etUserPwd.getText().toString().trim());
				}
			}
		});
	}
	
	private void setPassword(final String password) {
		final HttpClient httpClient = new HttpClient(context);
		// The user id is read with a default of 0, which is sent as-is when no USER_ID is stored.
		NetworkFunction.setPassword(httpClient, sp.getData("USER_ID", 0), password, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The progress bar started in onStart is closed on both the success and failure
				// paths.
				httpClient.cannelProgressBar();
				try {
					JSONObject result_obj = new JSONObject(responseInfo.result);
					// getString throws JSONException when "success" or "exception" is missing, and
					// that falls through to the generic failure toast below.
					if (result_obj.getString("success").equals("true")) {
						SharedPreferences.Editor editor = context.getSharedPreferences("HappyParkingConfig", Context.MODE_PRIVATE).edit();  
				        editor.putString("USER_PASSWORD", password);  
				        editor.commit();
				        // The password is committed before the event is posted, so event receivers
				        // can read it back from preferences.
				        EventBus.getDefault().post(new LoginEvent());
				        dismiss();
					} else {
						YYToast.show(context, result_obj.getString("exception"));
					}
				} catch (JSONException e) {
					YYToast.show(context, "网络请求失败");
				}
			}
			
			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
				YYToast.show(context, "当前网络异常,请检查网络设置");
			}
		});
	}

	@Override
	protected int setLayoutId() {
		return R.layout.dialog_set_password;
	}

	@Override
	protected int setBackgroundResource() {
		return 0;
	}

}
