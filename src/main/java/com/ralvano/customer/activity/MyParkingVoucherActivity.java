/*
 * Lists the user's parking vouchers in one of two modes, picked by the boolean extra
 * "selectVoucher". In browse mode getCoupons loads every voucher and a pull-down reloads it. In
 * select mode pulling is disabled, getAvailableCoupons loads the vouchers usable for the given
 * order and marks the one already chosen, and tapping a row returns its id and price to the
 * caller. Both loaders refill the shared vouchers list, refresh the adapter and show
 * layoutNoVoucher when the list is empty.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.adapter.VoucherAdapter;
import com.ralvano.customer.model.VoucherModel;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.ralvano.customer.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*我的停车券*/
public class MyParkingVoucherActivity extends BaseActivity {
	
	private PullToRefreshListView lvVoucher;
	private LinearLayout layoutNoVoucher;
	
	private HttpClient httpClient;
	private VoucherAdapter adapter;
	/**
	 * Passed to the adapter once in initDatas; each load clears and refills this same list in
	 * place and then calls notifyDataSetChanged, so the reference must not be replaced.
	 */
	private final List<VoucherModel> vouchers = new ArrayList<>();

	@Override
	protected int setLayoutId() {
		return R.layout.activity_my_parking_voucher;
	}

	@Override
	protected void initViews() {
		layoutNoVoucher = (LinearLayout) findViewById(R.id.layoutNoVoucher);
		lvVoucher = (PullToRefreshListView) findViewById(R.id.lvVoucher);
	}

	@Override
	protected void initDatas() {
		
		tvOther.setText("使用规则");
		tvOther.setVisibility(View.VISIBLE);
		layoutNoVoucher.setVisibility(View.GONE);
		
		httpClient = new HttpClient(this);
		adapter = new VoucherAdapter(this);
		adapter.setItems(vouchers);
		lvVoucher.setAdapter(adapter);
		// The progress bar is shown here, before either request starts, and both loaders dismiss
		// it in onSuccess and onFailure.
		httpClient.showProgressBar();
		
		Intent data = getIntent();
		if(data.getBooleanExtra("selectVoucher", false)){
			
			tvTitle.setText("选择停车券");
			lvVoucher.setMode(PullToRefreshBase.Mode.DISABLED);
			
			// Both ids default to 0 when the extra is absent, so with no voucherId no row can
			// match and none is pre-checked.
			int orderId = data.getIntExtra("orderId", 0);
			int voucherId = data.getIntExtra("voucherId", 0);
			getAvailableCoupons(orderId,voucherId);
			
			// The click listener is set only in select mode, so in browse mode tapping a row does
			// nothing.
			lvVoucher.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row position is one ahead of the list index, so a tap at position 1
					// returns vouchers.get(0), the first voucher.
					VoucherModel voucherModel = vouchers.get(position - 1);
					Intent resultData = new Intent();
					resultData.putExtra("voucherId", voucherModel.getId());
					resultData.putExtra("voucherPrice", voucherModel.getPrice());
					// The caller receives RESULT_OK with "voucherId" and "voucherPrice", and this
					// screen closes at once.
					setResult(RESULT_OK, resultData);
					finish();
				}
			});
		}else{
			tvTitle.setText("我的停车券");
			getCoupons();
		}
	}

	@Override
	protected void initListeners() {
		
		tvOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyParkingVoucherActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "停车券使用规则");
				intent.putExtra("URL", Utils.getHost() + "couponsRule.html");
				startActivity(intent);
			}
		});
		
		// Only a pull-down triggers a reload, and it always calls getCoupons; in select mode the
		// list's mode is set to DISABLED.
		lvVoucher.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getCoupons();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
		});
	}
	
	//我的停车券
	private void getCoupons() {
		NetworkFunction.getCoupons(httpClient, sp.getData("USER_ID", 0),
				new RequestCallBack<String>() {
					@Override
					public void onStart() {}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The spinner and the pull-to-refresh indicator are both stopped before
						// parsing, so they end even when the body is not valid JSON.
						httpClient.cannelProgressBar();
						lvVoucher.onRefreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// The "success" flag is compared as the string "true"; any other value
							// shows the server's "exception" text instead.
							if (jsonObject.getString("success").equals("true")) {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								
								vouchers.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									VoucherModel model = new VoucherModel();
									// optInt, optDouble and optString fill a missing field with 0,
									// NaN or "" instead of throwing.
									model.setId(object.optInt("id"));
									model.setPrice(object.optDouble("price"));
									// This endpoint names its fields lotIdname, cityIdtext and
									// conIDcouponName, while getAvailableCoupons reads lotName,
									// cityName and couponName into the same setters.
									model.setLotIdname(object.optString("lotIdname"));
									model.setTimeTo(object.optString("timeTo"));
									model.setCityIdtext(object.optString("cityIdtext"));
									model.setCouponName(object.optString("conIDcouponName"));
									vouchers.add(model);
								}
								adapter.notifyDataSetChanged();
								
								// An empty "data" array leaves the list empty and shows the
								// no-voucher layout in its place.
								if(vouchers.size() == 0){
									layoutNoVoucher.setVisibility(View.VISIBLE);
								}else{
									layoutNoVoucher.setVisibility(View.GONE);
								}
							}else{
								Toast.makeText(MyParkingVoucherActivity.this,
										jsonObject.getString("exception"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(MyParkingVoucherActivity.this, "网络请求错误",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						httpClient.cannelProgressBar();
						lvVoucher.onRefreshComplete();
						Toast.makeText(MyParkingVoucherActivity.this, "当前网络异常,请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
		});
	}
	
	//选择停车券
	private void getAvailableCoupons(int orderId, final int voucherId) {
		NetworkFunction.getAvailableCoupons(httpClient, sp.getData("USER_ID", 0), orderId,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// onRefreshComplete is not called here, because this path runs only in
						// select mode, where pulling is disabled.
						httpClient.cannelProgressBar();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getString("success").equals("true")) {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								
								vouchers.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									VoucherModel model = new VoucherModel();
									model.setId(object.optInt("id"));
									model.setPrice(object.optDouble("price"));
									model.setLotIdname(object.optString("lotName"));
									model.setTimeTo(object.optString("timeTo"));
									model.setCityIdtext(object.optString("cityName"));
									model.setCouponName(object.optString("couponName"));
									// Pre-checks the voucher whose id equals the one passed in, so
									// the user sees their current choice; with voucherId 7, only
									// the row with id 7 is checked.
									if(voucherId == object.optInt("id")){
										model.setChecked(true);
									}
									vouchers.add(model);
								}
								adapter.notifyDataSetChanged();
								
								if(vouchers.size() == 0){
									layoutNoVoucher.setVisibility(View.VISIBLE);
								}else{
									layoutNoVoucher.setVisibility(View.GONE);
								}
							}else{
								Toast.makeText(MyParkingVoucherActivity.this,
										jsonObject.getString("exception"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(MyParkingVoucherActivity.this, "网络请求错误",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						httpClient.cannelProgressBar();
						Toast.makeText(MyParkingVoucherActivity.this, "当前网络异常,请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
		});
	}
}
