// Stand-in for Ping++'s PaymentActivity (the payment service): no payment can be made, so every
// charge is answered unpaid at once.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PaymentActivity", "charge " + getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		Intent result = new Intent();
		result.putExtra("pay_result", "fail");
		result.putExtra("error_msg", "payment service unavailable");
		setResult(RESULT_OK, result);
		finish();
	}
}
