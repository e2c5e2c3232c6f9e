/*
 * Lists the signed-in user's cars and lets the user add or delete one. getMyCars fetches the list
 * for the stored USER_ID. It runs from initDatas, on every onResume (so a car added on the submit
 * screen shows up when the user returns) and on pull-down refresh. The adapter reports a delete
 * request by position; the user confirms it in a dialog, deleteCar sends the request, and a
 * successful delete triggers another fetch.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.adapter.CarAdapter;
import com.ralvano.customer.dialog.LogoutDialog;
import com.ralvano.customer.model.Car;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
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

public class MyCarActivity extends BaseActivity {
	
	private PullToRefreshListView lvCars;
	private TextView btnAddCar, empty;
	
	/**
	 * The list is given to the adapter in initDatas, and getMyCars clears and refills this same
	 * instance before calling notifyDataSetChanged.
	 */
	private final List<Car> items = new ArrayList<Car>();
	private CarAdapter adapter;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_my_car;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		getMyCars();
	}

	@Override
	protected void initViews() {
		empty = (TextView) findViewById(R.id.empty);
		btnAddCar = (TextView) findViewById(R.id.btnAddCar);
		lvCars = (PullToRefreshListView) findViewById(R.id.lvCars);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("我的爱车");
		
		adapter = new CarAdapter(this);
		adapter.setItems(items);
		lvCars.setAdapter(adapter);
		
		getMyCars();
	}

	@Override
	protected void initListeners() {
		lvCars.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				getMyCars();
				
			}

			// Pull-up does nothing: every fetch replaces the whole list, and there is no paging.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			
		});
		
		btnAddCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyCarActivity.this, MyCarSubmitActivity.class));
			}
		});
		
		
		adapter.setListener(new CarAdapter.DeleteListener() {
			
			@Override
			public void onDelete(final int position) {
				final LogoutDialog dialog = new LogoutDialog();
				dialog.builder(MyCarActivity.this);
				dialog.setListener(new LogoutDialog.OnLogoutClickListener() {

					@Override
					public void onLogout() {
						// The car is looked up by position only when the user confirms, so it is
						// read from the list as it stands at that moment.
						deleteCar(items.get(position).getId());
					}
				});
				dialog.show("确认删除？");
			}
		});
	}
	
	private void getMyCars() {
		HttpClient httpClient = new HttpClient(this);
		// USER_ID defaults to 0 when nothing is stored.
		NetworkFunction.getMyCars(httpClient, sp.getData("USER_ID", 0), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The pull indicator is stopped on success and on failure alike, so it never stays
				// spinning.
				lvCars.onRefreshComplete();
				
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					boolean success = object.getString("success").equals("true");
					if(success){
						
						JSONArray array = object.getJSONArray("data");
						// An empty array shows the empty view and still clears items, so
						// previously listed cars disappear.
						if(array.length() == 0){
							empty.setVisibility(View.VISIBLE);
						}else{
							empty.setVisibility(View.GONE);
						}
						
						items.clear();
						for(int i = 0 ; i < array.length(); i++){
							JSONObject carObject = array.getJSONObject(i);
							
							Car car = new Car();
							// getInt throws when id is missing or not a number; that JSONException
							// skips the remaining cars and the notify call, and is only printed.
							car.setId(carObject.getInt("id"));
							car.setBrand(carObject.optString("brand"));
							car.setModel(carObject.optString("model"));
							car.setCarNumber(carObject.optString("carNumber"));
							car.setAttachmentPath(carObject.optString("img_attachment.attachmentPath"));
							
							items.add(car);
						}
						adapter.notifyDataSetChanged();
						
					}else{
						Toast.makeText(MyCarActivity.this, object.getString("exception"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				lvCars.onRefreshComplete();
				
				Toast.makeText(MyCarActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onStart() {
			}
			
		});
	}
	
	private void deleteCar(int carId) {
		HttpClient httpClient = new HttpClient(this);
		// The delete request sends the stored USER_PASSWORD, which defaults to an empty string,
		// along with the user id and car id.
		NetworkFunction.deleteCar(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), carId, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					boolean success = object.getString("success").equals("true");
					if(success){
						// After a delete, the list is refreshed from the server rather than having
						// the car removed locally.
						getMyCars();
						
						Toast.makeText(MyCarActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MyCarActivity.this, object.getString("exception"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
				Toast.makeText(MyCarActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onStart() {
			}
			
		});
	}

}
