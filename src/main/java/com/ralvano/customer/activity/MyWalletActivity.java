/*
 * Shows the user's wallet balance and links to the wallet details, the recharge screen and the
 * parking vouchers. The balance is fetched again in onResume, so it is current after the user
 * comes back from recharging. Errors are not reported, and the last shown balance stays.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity{
	
	private RelativeLayout layoutVoucher,btn_recharge;
	private TextView tv_balance;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so a successful recharge in MyWalletRecharge
		// shows up as soon as this screen is resumed.
		getMyAccounts();
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_my_wallet;
	}

	@Override
	protected void initViews() {
		layoutVoucher = (RelativeLayout) findViewById(R.id.layoutVoucher);
		tv_balance = (TextView) findViewById(R.id.balance);
		btn_recharge = (RelativeLayout) findViewById(R.id.btn_recharge);
	} 

	@Override
	protected void initDatas() {
		tvTitle.setText("我的钱包");
		tvOther.setVisibility(View.VISIBLE);
		tvOther.setText("明细");
	}

	@Override
	protected void initListeners() {
		
		tvOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, WalletDetailedActivity.class));
			}
		});
		
		btn_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MyWalletActivity.this, MyWalletRecharge.class));
			}
		});
		
		layoutVoucher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MyWalletActivity.this, MyParkingVoucherActivity.class));
			}
		});
	}
	
	//获取用户账户列表
	private void getMyAccounts() {
		// A new HttpClient is made for each load, and no progress bar is shown for it.
		HttpClient httpClient = new HttpClient(this);
		NetworkFunction.getMyAccounts(httpClient, sp.getData("USER_ID", 0),sp.getData("USER_PASSWORD", ""), new RequestCallBack<String>() {
			@Override
			public void onStart() {}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getString("success").equals("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Only the first account in "data" is read; any later entries are ignored.
						JSONObject object = jsonArray.getJSONObject(0);
						// Parsing and printing the balance gives the double form, so a balance of
						// "100" shows as "100.0".
						tv_balance.setText(Double.parseDouble(object.optString("balance"))+"");
					}
				} catch (JSONException e) {}
			}
			// Network failures and a "success" other than "true" leave the balance text unchanged,
			// with no message.
			@Override
			public void onFailure(HttpException arg0, String arg1) {}
		});
	}
}
