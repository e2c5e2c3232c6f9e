/*
 * Recharges the wallet in two server calls and then a payment screen. The amount field and the
 * preset buttons for 100, 300 and 500 mirror each other through their listeners. Submitting checks
 * the amount, then addChargeOrder creates a recharge order, and getCharge asks the server to pay
 * it with the chosen method. The charge that comes back is sent to the payment activity, and
 * onActivityResult reads its outcome, closing this screen with RESULT_OK on success.
 */
package com.ralvano.customer.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.MyJson;
import com.ralvano.customer.net.User;
import com.ralvano.customer.utils.Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.debug.YYToast;
import com.yy.utils.YYTextViewUtils;
import com.yy.view.YYNoUnderlineSpan;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*我的钱包-充值界面*/
public class MyWalletRecharge extends BaseActivity {
	
	/** 请求码 */
	public static final int REQUEST_CODE_PAYMENT = 0x0002;
	
	/**
	 * The typed recharge amount, in whole yuan; tvImg echoes its text as it changes.
	 */
	private EditText etInput;
	private TextView tvImg,btnSubmit,tvAgreement;
	private RadioGroup rgSum,rgPayType;
	private RadioButton radiosum0,radiosum1,radiosum2,radiosum3;
	
	private HttpClient httpClient;

	@Override
	protected int setLayoutId() {
		return R.layout.my_wallet_recharge;
	}

	@Override
	protected void initViews() {
		rgSum = (RadioGroup) findViewById(R.id.rgSum);
		rgPayType = (RadioGroup) findViewById(R.id.rgPayType);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		tvImg = (TextView) findViewById(R.id.tvImg);
		etInput = (EditText) findViewById(R.id.etInput);
		radiosum0 = (RadioButton) findViewById(R.id.radiosum0);
		radiosum1 = (RadioButton) findViewById(R.id.radiosum1);
		radiosum2 = (RadioButton) findViewById(R.id.radiosum2);
		radiosum3 = (RadioButton) findViewById(R.id.radiosum3);
		tvAgreement = (TextView) findViewById(R.id.tvAgreement);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("充值");
		
		httpClient = new HttpClient(this);
		
		// A caller can prefill the amount through "expect_num"; with the default 0 the field is
		// left as it is.
		int expectNum = getIntent().getIntExtra("expect_num", 0);
		if(expectNum != 0){
			etInput.setText(expectNum+"");
			if(expectNum != 100){
				radiosum1.setChecked(false);
			}
		}
		YYTextViewUtils.cursorAtEditTextEnd(etInput);
		
		tvAgreement.setText(getClickableSpan());
		tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void initListeners() {
		etInput.addTextChangedListener(new TextWatcher() {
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
				String text = etInput.getText().toString();
				tvImg.setText(text);
				
				// An empty field counts as 0, which matches no preset, so radiosum0 is checked.
				int num = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
				// Typing 300 checks radiosum2, and its listener writes "300" back; checking a
				// button that is already checked fires no change event, so this round trip stops
				// after one pass.
				if(num == 100){
					radiosum1.setChecked(true);
				}else if(num == 300){
					radiosum2.setChecked(true);
				}else if(num == 500){
					radiosum3.setChecked(true);
				}else{
					radiosum0.setChecked(true);
				}
			}
		});
		
		rgSum.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,@IdRes int checkedId) {
				// radiosum0 has no case here, so choosing it keeps whatever amount is typed.
				switch (checkedId) {
				case R.id.radiosum1:
					etInput.setText("100");
					YYTextViewUtils.cursorAtEditTextEnd(etInput);
					break;
				case R.id.radiosum2:
					etInput.setText("300");
					YYTextViewUtils.cursorAtEditTextEnd(etInput);
					break;
				case R.id.radiosum3:
					etInput.setText("500");
					YYTextViewUtils.cursorAtEditTextEnd(etInput);
					break;
				}
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addChargeOrder();
			}
		});
	}
	
	private SpannableString getClickableSpan(){
		// The clickable part runs from index 18 to 22, the last four characters of this
		// 22-character text, which name the recharge agreement.
		String tagText = "点击立即充值，即表示您已阅读并同意 充值协议";
		SpannableString spannableString = new SpannableString(tagText);
		spannableString.setSpan(new ClickableSpan(){
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(MyWalletRecharge.this, WebViewActivity.class);
				intent.putExtra("TITLE", "充值协议");
				intent.putExtra("URL", Utils.getHost() + "useRule.html");
				startActivity(intent);
			}
		}, 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// All three spans cover the same 18 to 22 range, so the link text is clickable, has no
		// underline and is colored blue.
		spannableString.setSpan(new YYNoUnderlineSpan(), 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString
		.setSpan(new ForegroundColorSpan(Color.parseColor("#48b4ff")), 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result of the payment activity started in getCharge is handled here.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
	            String result = data.getExtras().getString("pay_result");
	            String errorMsg = data.getExtras().getString("error_msg");
	            
	            // On "success" the wallet screen gets RESULT_OK and this screen closes;
	            // "wx_app_not_installed" in error_msg gets its own message, and any other result
	            // counts as a failure.
	            if(result.equals("success")){
	            	Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
	            	setResult(RESULT_OK, new Intent());
					finish();
	            }else if(!TextUtils.isEmpty(errorMsg) && errorMsg.equals("wx_app_not_installed")){
	            	Toast.makeText(this, "请安装微信应用", Toast.LENGTH_SHORT).show();
	            }else{
	            	Toast.makeText(this, "充值失败", Toast.LENGTH_SHORT).show();
	            }
	        }
		}
	}
	
	//添加充值订单
	private void addChargeOrder(){
		String sChargeSum = etInput.getText().toString();
		int chargeSum = TextUtils.isEmpty(sChargeSum) ? 0 : Integer.parseInt(sChargeSum);
		
		// An amount of 0 asks for input, and 1 to 9 is below the 10 yuan minimum, so 5 is rejected
		// while 10 goes through.
		if(chargeSum == 0){
			YYToast.show(this, "请输入充值金额");
			return;
		}else if(chargeSum < 10){
			YYToast.show(this, "最小充值金额10元");
			return;
		}
		
		User user = new User();
		user.setId(sp.getData("USER_ID", 0));
		user.setPwd(sp.getData("USER_PASSWORD", ""));
		
		HashMap<String, Object> map = new HashMap<>();
		map.put("sum", chargeSum);
		
		ArrayList<HashMap<String, Object>> data = new ArrayList<>();
		data.add(map);
		
		// The body is Gson's JSON form of MyJson: the stored user id and password plus a one-item
		// data list holding "sum".
		MyJson myJson = new MyJson();
		myJson.setUser(user);
		myJson.setData(data);
		String json = new Gson().toJson(myJson);
		
		HashMap<String, Object> params = new HashMap<>();
		params.put("opt", "add");
		params.put("hdr", "RechargeOrder");
		params.put("_json", json);
		
		// On success the progress bar stays up, because getCharge's callbacks dismiss it; the
		// failure paths dismiss it here.
		httpClient.sendRequest(0, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getString("success").equals("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// The id of the order just created is passed to getCharge.
						JSONObject order = jsonArray.getJSONObject(0);
						
						// The pay type is chosen by the checked button: 1 for Alipay, 2 for WeChat
						// Pay.
						switch (rgPayType.getCheckedRadioButtonId()) {
						case R.id.rbPayTypeAlipay:// 支付宝
							getCharge("", 1, order.optInt("id"));
							break;
						case R.id.rbPayTypeWechat:// 微信支付
							getCharge("", 2, order.optInt("id"));
							break;
						}
					}else{
						httpClient.cannelProgressBar();
						Toast.makeText(MyWalletRecharge.this, jsonObject.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					httpClient.cannelProgressBar();
					Toast.makeText(MyWalletRecharge.this, "网络请求失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				httpClient.cannelProgressBar();
				Toast.makeText(MyWalletRecharge.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void getCharge(String payAccount, int payType, int id){
		
		User user = new User();
		user.setId(sp.getData("USER_ID", 0));
		user.setPwd(sp.getData("USER_PASSWORD", ""));
		
		HashMap<String, Object> map = new HashMap<>();
		// payAccount is always passed as an empty string by addChargeOrder.
		map.put("payAccount", payAccount);
		map.put("payType", payType);
		map.put("id", id);
		
		ArrayList<HashMap<String, Object>> data = new ArrayList<>();
		data.add(map);
		
		MyJson myJson = new MyJson();
		myJson.setUser(user);
		myJson.setData(data);
		String json = new Gson().toJson(myJson);
		
		HashMap<String, Object> params = new HashMap<>();
		params.put("opt", "pay");
		params.put("hdr", "RechargeOrder");
		params.put("_json", json);
		
		httpClient.sendRequest(1, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				httpClient.cannelProgressBar();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getString("success").equals("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						
						// The first element of "data" is passed on as a JSON string; it is the
						// charge the payment activity expects.
						String charge = jsonArray.getJSONObject(0).toString();//Ping++服务端生成的Charge对象
						if(charge == null){
							Toast.makeText(MyWalletRecharge.this, "URL无法获取charge", Toast.LENGTH_SHORT).show();
						    return;
						}else{
							Intent intent = new Intent();
					        String packageName = getPackageName();
					        // The target activity is named from the app's own package plus
					        // ".wxapi.WXPayEntryActivity", and the charge goes in the extra key
					        // read by the Ping++ payment activity.
					        ComponentName componentName = new ComponentName(packageName,packageName + ".wxapi.WXPayEntryActivity");
					        intent.setComponent(componentName);
					        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
					        // REQUEST_CODE_PAYMENT ties the payment outcome to the handling in
					        // onActivityResult.
					        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						}
					}else{
						Toast.makeText(MyWalletRecharge.this, jsonObject.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(MyWalletRecharge.this, "网络请求失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				httpClient.cannelProgressBar();
				Toast.makeText(MyWalletRecharge.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
