/*
 * Shows the signed-in user's current parking records in a pull-to-refresh list and lets them lock
 * or unlock a car, pay for a stay themselves, or start self parking. Each onResume and each
 * pull-down call getMyParkStatus, which rebuilds items from the server and then requests every
 * record's amount through getPaySum and the lock states through getMyCars, both written into the
 * shared items list and adapter. A Handler reposts a runnable every second that only calls
 * notifyDataSetChanged, so rows are redrawn once a second; it is removed on the back icon, the
 * back key and in onDestroy. Lock and pay actions act on the tapped row's position in items.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.adapter.ParkInfoAdapter;
import com.ralvano.customer.dialog.BillPromptDialog;
import com.ralvano.customer.dialog.LogoutDialog;
import com.ralvano.customer.model.Orders;
import com.ralvano.customer.model.ParkIncome;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;
import com.yy.utils.YYDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车信息界面
 */

public class ParkInfo extends BaseActivity {
	/**
	 * Shown when the last successful status response held no records; hidden when it held at least
	 * one.
	 */
	private TextView empty;
	private ParkInfoAdapter adapter;
	private PullToRefreshListView lvParks;

	/**
	 * The same list instance is cleared and refilled on each refresh and never replaced; getPaySum
	 * and the lock and pay handlers reach rows through their index in it.
	 */
	private final List<ParkIncome> items = new ArrayList<>();
	/**
	 * Created in initDatas; every request and the progress bar go through it, so the request
	 * methods depend on initDatas having run first.
	 */
	private HttpClient httpClient;
	/**
	 * Plate of the car tapped last, set together with isLock right before lock() reads both.
	 */
	private String carNum = "";
	/**
	 * Holds the lock state (0 or 1) of the car tapped last. lock() sends 1 - isLock and its
	 * callback picks the message from the value held when the request was sent.
	 */
	private int isLock = 0;


	@Override
	protected int setLayoutId() {
		return R.layout.activity_park_info;
	}

	@Override
	protected void initViews() {
		empty = (TextView) findViewById(R.id.empty);
		lvParks = (PullToRefreshListView) findViewById(R.id.lvParks);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("停车信息");

		ivOther.setVisibility(View.VISIBLE);
		ivOther.setImageResource(R.mipmap.icon_self_park);

		adapter = new ParkInfoAdapter(this);
		adapter.setItems(items);
		lvParks.setAdapter(adapter);

		httpClient = new HttpClient(this);

		// Starts the once-a-second redraw loop; the first tick comes after one second.
		handler.postDelayed(runnable, 1000);
		// This progress bar is dismissed by the success or failure callback of getMyParkStatus,
		// which onResume starts.
		httpClient.showProgressBar();
	}

	@Override
	protected void initListeners() {
		// The self-parking icon first checks for unpaid orders; getOrdersUnpay then shows a prompt
		// or opens SelfParkingActivity.
		ivOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOrdersUnpay();
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stops the redraw loop before leaving; onDestroy removes it again, which has no
				// further effect.
				handler.removeCallbacks(runnable);
				finish();
			}

		});

		lvParks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMyParkStatus();
			}

			// Pull-up does nothing, since getMyParkStatus loads all records in one request.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		adapter.setListener(new ParkInfoAdapter.LockListener() {
			@Override
			public void onLock(int position) {
				// Copied into fields because lock() takes no arguments; e.g. a row with isLock 1
				// makes lock() send 0.
				carNum = items.get(position).getCarNum();
				isLock = items.get(position).getIsLock();
				lock();
			}

			@Override
			public void onPay(int position) {
				// Captured as a final local, so the confirm callback pays for this row's values
				// even if items is refilled before the user confirms.
				final ParkIncome info = items.get(position);

				LogoutDialog dialog = new LogoutDialog();
				dialog.builder(ParkInfo.this);
				dialog.setListener(new LogoutDialog.OnLogoutClickListener() {
					@Override
					public void onLogout() {
						// Confirming runs selfPay with the row's log id, lot, space, plate and
						// entry time.
						selfPay(info.getSpacesLogId(),info.getLotId(),info.getSpacesId(),info.getCarNum(),info.getTimeFrom());
					}
				});
				// The message names the lot's time limit from timeOut; e.g. 15 gives a 15-minute
				// window to pay and leave.
				dialog.show("自助缴费确认", "请在" + info.getTimeOut() + "分钟之内完成支付并离场，如未完成将继续计费");
			}
		});
	}

	// 每秒刷新列表，更新停车时长
	Handler handler = new Handler();
	/**
	 * Reposts itself with a one-second delay, so a single post keeps it running until
	 * removeCallbacks; posting it a second time would double the rate.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to this screen, so changes made elsewhere appear here.
		getMyParkStatus();
	}

	@Override
	public void onBackPressed() {
		// Stops the loop for the system back key as well as the back icon.
		handler.removeCallbacks(runnable);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Removes the loop once more, covering exit paths that skipped the other removals.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 获取停车状态列表
	 */
	private void getMyParkStatus() {
		NetworkFunction.getMyParkStatus(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Both the initial progress bar and the pull-down spinner end here,
						// whatever the response holds.
						httpClient.cannelProgressBar();
						lvParks.onRefreshComplete();

						try {
							JSONObject object = new JSONObject(responseInfo.result);
							String state = object.getString("success");
							// Cleared before the success check, so a response whose success is not
							// true also leaves items empty.
							items.clear();

							if (state.equals("true")) {
								JSONArray mArr = object.getJSONArray("data");
								// Toggles the empty view on the record count; e.g. 0 records show
								// it and 3 records hide it.
								if (mArr.length() == 0) {
									empty.setVisibility(View.VISIBLE);
								} else {
									empty.setVisibility(View.GONE);
								}

								for (int i = 0; i < mArr.length(); i++) {
									JSONObject jsonObject = mArr.getJSONObject(i);
									ParkIncome parkIncome = new ParkIncome();
									// optString and optInt fall back to defaults on missing keys
									// instead of throwing, so one incomplete record does not stop
									// the loop; getJSONObject still throws.
									parkIncome.setCarNum(jsonObject.optString("carNumber"));// 车牌
									parkIncome.setLotName(jsonObject.optString("lotId.name"));// 车场
									// price is only a first amount; getPaySum later overwrites it
									// with totalSum from its own response.
									parkIncome.setSettleSum(jsonObject.optString("price"));// 总金额
									parkIncome.setLotId(jsonObject.optInt("lotId.id"));//停车场Id
									parkIncome.setSpacesId(jsonObject.optInt("spacesId.id"));//泊位id
									parkIncome.setSpacesLogId(jsonObject.optInt("id"));//泊位入场Id
									parkIncome.setCenterPayid(jsonObject.optInt("lotId.centerPay.id"));//收费Id
									parkIncome.setTimeOut(jsonObject.optInt("lotId.timeOut"));//离场时限（分钟）
									parkIncome.setStatusId(jsonObject.optInt("status.id"));  //订单状态
									parkIncome.setSpacesCodeText(jsonObject.optString("spacesIdcodeText")); //停车位
									parkIncome.setLotIdNatureId(jsonObject.optInt("lotIdnatureid"));  //停车场性质Id
									parkIncome.setTimeFrom(jsonObject.optString("optTime"));  // 时间

									// A collector name is attached only when tollCollectorname is
									// not sysUser, written as the user name followed by that name
									// in full-width brackets; otherwise the toll name is never
									// set.
									if (!jsonObject.optString("tollCollectorname").equals("sysUser")) {
										parkIncome.setTollName(jsonObject.optString("tollCollectoruserName") + "（" +
												jsonObject.optString("tollCollectorname") + "）"); // 收费员
									}

									// 停车时长
									parkIncome.setTimeText(YYDateUtils.formatDuring(
											new YYDateUtils(parkIncome.getTimeFrom(), "yyyy-MM-dd HH:mm:ss"),
											new YYDateUtils()));

									items.add(parkIncome);
									// The item is added first, so i is its index when the request
									// starts. The response writes the amount back into that item.
									getPaySum(i, parkIncome.getLotId(), parkIncome.getSpacesId(), parkIncome.getSpacesLogId());
								}
								// One redraw after the loop; each amount that getPaySum brings
								// back later triggers its own redraw.
								adapter.notifyDataSetChanged();
								// Lock states are requested only after a successful status load.
								getMyCars();
							} else {
								// Shows the server's exception text; getString throws if that key
								// is absent, and the catch below only prints the trace.
								Toast.makeText(ParkInfo.this, object.getString("exception"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						httpClient.cannelProgressBar();
						lvParks.onRefreshComplete();
						Toast.makeText(ParkInfo.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * 获取绑定车辆列表
	 */
	private void getMyCars() {

		NetworkFunction.getMyCars(httpClient, sp.getData("USER_ID", 0), new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					String state = object.getString("success");
					// Each bound car passes its plate and lock flag to the adapter; parse errors
					// and request failures are dropped without any message.
					if (state.equals("true")) {
						JSONArray mArr = object.getJSONArray("data");

						for (int i = 0; i < mArr.length(); i++) {
							JSONObject jsonObject = mArr.getJSONObject(i);

							adapter.setLockInfo(jsonObject.optString("carNumber"), //车牌号
									jsonObject.optInt("lock"));//锁车状态
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 锁车 - 解锁
	 */
	private void lock() {
		final int wasLock = isLock;
		// Sends the opposite state: 1 - isLock turns 0 into 1 and 1 into 0.
		NetworkFunction.lock(httpClient,
				sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""),
				carNum, 1 - isLock, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							String state = object.getString("success");
							if (state.equals("true")) {
								// wasLock holds the state from before the request, so 0 here
								// means the car was just locked.
								if (wasLock == 0) {
									Toast.makeText(ParkInfo.this, "锁车成功！", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ParkInfo.this, "解锁成功！", Toast.LENGTH_SHORT).show();
								}
								// Reloads the list so the records and lock states match the server
								// after the change.
								getMyParkStatus();
							} else {
								Toast.makeText(ParkInfo.this, object.getString("exception"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ParkInfo.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}


	/**
	 * 获取订单金额
	 */
	private void getPaySum(final int position, int lotId, int spacesId, int spacesLogId) {
		// The item is taken now, not when the response arrives, so the amount goes into this
		// object even if items is cleared and refilled meanwhile.
		final ParkIncome item = items.get(position);
		// A spacesId of 0, which optInt returns when spacesId.id is absent, is sent as -1.
		NetworkFunction.getPaySum(httpClient,
				sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""),
				lotId, spacesId == 0 ? -1 : spacesId, spacesLogId,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							String state = object.getString("success");
							if (state.equals("true")) {
								// Only the first entry of data is read; an empty array throws
								// JSONException, which is caught below.
								JSONObject jsonObject = object.getJSONArray("data").getJSONObject(0);

								item.setSettleSum(jsonObject.optString("totalSum"));

								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(ParkInfo.this, object.getString("exception"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ParkInfo.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}

				});
	}


	/**
	 * 自助正常缴费
	 */
	private void selfPay(int spacesLogId, int lotId, int spacesId, String carNumber, String optTime) {
		// The progress bar appears in onStart and is hidden in both outcomes; on success the first
		// data entry becomes an Orders that opens MyOrderDetailsActivity.
		NetworkFunction.selfPay(
				httpClient,
				sp.getData("USER_ID", 0),
				spacesLogId, lotId, spacesId, carNumber, optTime,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						httpClient.cannelProgressBar();

						try {
							JSONObject object = new JSONObject(responseInfo.result);
							String state = object.optString("success");

							if (state.equals("true")) {

								JSONObject jsonObject = object.getJSONArray("data").getJSONObject(0);
								Orders order = new Orders();
								// getInt is used for id, status.id and lotId.id, so if any of them
								// is missing the catch shows the access-error toast and no details
								// screen opens.
								order.setId(jsonObject.getInt("id"));
									order.setStatus(jsonObject.getInt("status.id")); // 订单状态
									order.setStatusName(jsonObject.optString("status.statusName")); // 订单状态
									order.setOrderNumber(jsonObject.optString("orderNumber")); // 订单号
									order.setUserName(jsonObject.optString("userId.userName")); // 车牌或用户
									order.setOrderTime(jsonObject.optString("orderTime")); //入场时间
									order.setTimeFrom(jsonObject.optString("timeFrom")); //开始时间
									order.setTimeTo(jsonObject.optString("timeTo")); //离场时间
									// Amounts default to 0 when missing and are narrowed from
									// double to float.
									order.setTotalSum((float) jsonObject.optDouble("totalSum", 0)); //订单总金额
									order.setPaySum((float) jsonObject.optDouble("paySum", 0)); //实付金额
									order.setPayAccount(jsonObject.optString("payAccount")); //支付方式
									order.setCodeText(jsonObject.optString("spacesId.codeText")); //停车位
									order.setLotId(jsonObject.getInt("lotId.id")); //停车场Id
									order.setLotName(jsonObject.optString("lotId.name")); //停车场
									order.setDuration(jsonObject.optString("timeText")); //停车时长
									order.setCouponsSum((float) jsonObject.optDouble("couponsSum", 0)); //卡券金额
									order.setCouponsName(jsonObject.optString("couponsName")); //卡券名称
									order.setPayTypeid(jsonObject.optInt("payTypeid")); // 收费类型
									order.setCarNumber(jsonObject.optString("carNumber")); // 车牌号
									order.setPayType(jsonObject.optString("payTypepayType")); //  类型
									order.setDiscountPro(jsonObject.optDouble("lotIddiscountPro")); // 优惠卷比例


								Intent intent = new Intent(ParkInfo.this, MyOrderDetailsActivity.class);
								// Orders is passed as an intent extra, so it has to stay
								// Serializable or Parcelable.
								intent.putExtra("orderInfo", order);
								startActivity(intent);
							} else {
								Toast.makeText(ParkInfo.this, object.getString("exception"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(ParkInfo.this, "网络访问异常", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
						httpClient.showProgressBar();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						httpClient.cannelProgressBar();
						Toast.makeText(ParkInfo.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}
				});
	}

	/**
	 * 获取未支付订单
	 */
	private void getOrdersUnpay() {
		// Only whether data holds any entry matters here; its count and contents are ignored.
		NetworkFunction.getOrders(httpClient,
				sp.getData("USER_ID", 0), 1, 1, 20,"","",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						httpClient.cannelProgressBar();
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							String state = object.getString("success");
							if (state.equals("true")) {
								JSONArray mArr = object.getJSONArray("data");

								// 有未支付订单时弹框提示
								if (mArr.length() > 0) {
									BillPromptDialog dialog = new BillPromptDialog();
									dialog.builder(ParkInfo.this);
									dialog.show();
								} else {
									startActivity(new Intent(ParkInfo.this, SelfParkingActivity.class));
								}

							} else {
								Toast.makeText(ParkInfo.this, object.getString("exception"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						httpClient.showProgressBar();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						httpClient.cannelProgressBar();
						Toast.makeText(ParkInfo.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}
				});
	}

}
