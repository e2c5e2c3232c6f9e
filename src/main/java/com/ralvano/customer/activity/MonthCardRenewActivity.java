/*
 * Runs the month-card renewal screen: it reads a MonthCardModel from the launching intent, shows
 * the card's details, and lets the user pick a monthly renewal (a count changed by plus/minus
 * buttons) or a yearly one. Each change rebuilds totalPrice and dateTo from the card's original
 * end time, then re-checks userBalance to enable or disable the balance payment option. Confirming
 * with balance runs addGoodsOrders then payGoodsOrders. Confirming with Alipay or WeChat runs
 * addChargeOrder then getCharge, which starts a payment activity; a successful result in
 * onActivityResult then runs addGoodsOrders. The success dialog returns RESULT_OK and closes the
 * screen.
 */
package com.ralvano.customer.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.dialog.MonthCardRenewalSuccessDialog;
import com.ralvano.customer.model.MonthCardModel;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.MyJson;
import com.ralvano.customer.net.NetworkFunction;
import com.ralvano.customer.net.User;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.debug.YYToast;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYStringUtils;
import com.yy.utils.YYTextViewUtils;
import com.yy.view.YYNoDoubleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthCardRenewActivity extends BaseActivity {

	private TextView tvMonthCardType;
	private TextView tvMonthCardName;
	private TextView tvTimeLong;
	private TextView tvTimeValidity;
	private TextView tvMonthCardCarNumber;
	private TextView tvMonthCardRenew;
	private RadioGroup rgType;
	private TextView tvUnitPrice;
	private TextView tvNumberDivider;
	private LinearLayout layoutNumber;
	private ImageView ivNumberReduce;
	private ImageView ivNumberAdd;
	private TextView tvNumber;
	private TextView tvTotal;
	private TextView tvConfirm;
	private RadioGroup rgPayType;
	private RadioButton rbPayTypeYuE;
	private RadioButton rbPayTypeWechat;

	/**
	 * Card being renewed, read once from the intent extra "monthCard" in initDatas; its prices and
	 * original end time are the base for every recalculation.
	 */
	private MonthCardModel monthCard;

	/**
	 * Amount currently due; the listeners overwrite it on every type or count change, and it is
	 * both the threshold for balance payment and the "sum" sent by addChargeOrder.
	 */
	private double totalPrice;

	/**
	 * Account balance; it keeps its default 0.0 until getMyAccounts succeeds, so balance payment
	 * is compared against zero until then.
	 */
	private double userBalance;

	private HttpClient httpClient;

	/**
	 * dateFrom is the card's original start, dateTo the projected end after renewal, and dateNow
	 * the moment the screen opened, used for the remaining-days count.
	 */
	private YYDateUtils dateFrom;
	private YYDateUtils dateTo;
	private YYDateUtils dateNow;

	/**
	 * Request code for the payment activity started in getCharge, matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_PAYMENT = 2;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_month_card_renew;
	}

	@Override
	protected void initViews() {

		tvMonthCardType = (TextView) findViewById(R.id.tvMonthCardType);
		tvMonthCardName = (TextView) findViewById(R.id.tvMonthCardName);
		tvTimeLong = (TextView) findViewById(R.id.tvTimeLong);
		tvTimeValidity = (TextView) findViewById(R.id.tvTimeValidity);
		tvMonthCardCarNumber = (TextView) findViewById(R.id.tvMonthCardCarNumber);
		tvMonthCardRenew = (TextView) findViewById(R.id.tvMonthCardRenew);
		rgType = (RadioGroup) findViewById(R.id.rgType);
		tvUnitPrice = (TextView) findViewById(R.id.tvUnitPrice);
		tvNumberDivider = (TextView) findViewById(R.id.tvNumberDivider);
		layoutNumber = (LinearLayout) findViewById(R.id.layoutNumber);
		ivNumberReduce = (ImageView) findViewById(R.id.ivNumberReduce);
		ivNumberAdd = (ImageView) findViewById(R.id.ivNumberAdd);
		tvNumber = (TextView) findViewById(R.id.tvNumber);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvConfirm = (TextView) findViewById(R.id.tvConfirm);
		rgPayType = (RadioGroup) findViewById(R.id.rgPayType);
		rbPayTypeYuE = (RadioButton) findViewById(R.id.rbPayTypeYuE);
		rbPayTypeWechat = (RadioButton) findViewById(R.id.rbPayTypeWechat);
	}

	@Override
	protected void initDatas() {

		tvTitle.setText("月卡续费");// 标题
		tvMonthCardRenew.setVisibility(View.GONE);
		// The count starts at its minimum, so decrementing is blocked until the add button raises
		// it to 2.
		ivNumberReduce.setEnabled(false);
		ivNumberReduce.setClickable(false);

		monthCard = (MonthCardModel) getIntent().getSerializableExtra("monthCard");

		httpClient = new HttpClient(this);

		// A lot id of 0 marks a roadside card; any other id is shown as a parking-lot card.
		if (monthCard.getLotId() == 0) {
			tvMonthCardType.setText("路边");
		} else {
			tvMonthCardType.setText("停车场");
		}
		tvMonthCardCarNumber.setText(monthCard.getCarNumber());
		tvMonthCardName.setText(monthCard.getLotName());

		dateFrom = new YYDateUtils(monthCard.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
		dateTo = new YYDateUtils(monthCard.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
		dateNow = new YYDateUtils();
		// Steps one second past the stored end, adds the months, then steps back one second, so
		// the month arithmetic starts from the instant just after the card expires; initially one
		// month is assumed, matching totalPrice below.
		dateTo.addOneSecond();
		dateTo.addOneMonth();
		dateTo.reduceOneSecond();
		tvTimeValidity.setText("有效期：" + dateFrom.getDateToFormat("yyyy-MM-dd") + "至"
				+ dateTo.getDateToFormat("yyyy-MM-dd"));
		// Days from now until the new end date, computed by formatDuringForDay.
		tvTimeLong.setText(YYDateUtils.formatDuringForDay(dateNow, dateTo) + "天");
		tvUnitPrice.setText(YYStringUtils.formatRmb(monthCard.getMonthPrice()) + "元/月");
		// Default selection is one month at the monthly price, so the total equals the unit price.
		totalPrice = monthCard.getMonthPrice();
		tvTotal.setText(YYStringUtils.formatRmb(totalPrice));

		// Loads the balance without placing an order afterwards; the callback sets the balance
		// option's enabled state.
		getMyAccounts(false);
	}

	@Override
	protected void initListeners() {

		// Switching between monthly and yearly recomputes price, end date and balance eligibility;
		// every branch rebuilds dateTo from monthCard.getTimeTo() so earlier changes never
		// accumulate.
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
				switch (i) {
				case R.id.rbTypeMonth:
					tvUnitPrice.setText(YYStringUtils.formatRmb(monthCard.getMonthPrice()) + "元/月");
					tvNumberDivider.setVisibility(View.VISIBLE);
					layoutNumber.setVisibility(View.VISIBLE);
					// Monthly total is the unit price times the displayed count, e.g. 120 per
					// month with a count of 3 gives 360.
					totalPrice = monthCard.getMonthPrice()
							* Integer.parseInt(tvNumber.getText().toString());
					tvTotal.setText(YYStringUtils.formatRmb(totalPrice));

					dateTo = new YYDateUtils(monthCard.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
					dateTo.addOneSecond();
					dateTo.addMonths(Integer.parseInt(tvNumber.getText().toString()));
					dateTo.reduceOneSecond();
					tvTimeValidity
							.setText("有效期：" + dateFrom.getDateToFormat("yyyy-MM-dd") + "至"
									+ dateTo.getDateToFormat("yyyy-MM-dd"));
					tvTimeLong.setText(YYDateUtils.formatDuringForDay(dateNow, dateTo) + "天");
					break;
				case R.id.rbTypeYear:
					tvUnitPrice.setText(YYStringUtils.formatRmb(monthCard.getYearPrice()) + "元/年");
					// Yearly renewal has a fixed length, so the count controls are hidden and the
					// price is the single yearly price.
					tvNumberDivider.setVisibility(View.GONE);
					layoutNumber.setVisibility(View.GONE);
					totalPrice = monthCard.getYearPrice();
					tvTotal.setText(YYStringUtils.formatRmb(totalPrice));

					dateTo = new YYDateUtils(monthCard.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
					dateTo.addOneSecond();
					// A year is applied as 12 months, the same value addGoodsOrders sends as the
					// month count for a yearly order.
					dateTo.addMonths(12);
					dateTo.reduceOneSecond();
					tvTimeValidity
							.setText("有效期：" + dateFrom.getDateToFormat("yyyy-MM-dd") + "至"
									+ dateTo.getDateToFormat("yyyy-MM-dd"));
					tvTimeLong.setText(YYDateUtils.formatDuringForDay(dateNow, dateTo) + "天");
					break;
				}

				// Balance payment is allowed only when the balance covers the full total; the
				// label is grey-toned either way and darker only when enabled.
				if (userBalance >= totalPrice) {
					rbPayTypeYuE.setEnabled(true);
					String payLabel = YYTextViewUtils.strAddColor("余额支付", "#333333");
					String balanceLabel = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)",
							"#999999");
					rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(payLabel + balanceLabel));
				} else {
					// Moves the selection to WeChat before disabling the balance button, so a
					// disabled option is never left checked and confirm still has a valid choice.
					if (rbPayTypeYuE.isChecked()) {
						rbPayTypeWechat.setChecked(true);
					}
					rbPayTypeYuE.setEnabled(false);
					String payLabel = YYTextViewUtils.strAddColor("余额支付", "#999999");
					String balanceLabel = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)",
							"#999999");
					rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(payLabel + balanceLabel));
				}
			}
		});

		ivNumberReduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Decrements the displayed count and recomputes total, end date and balance
				// eligibility from the new count.
				int number = Integer.parseInt(tvNumber.getText().toString()) - 1;
				tvNumber.setText(number + "");
				totalPrice = monthCard.getMonthPrice() * number;
				tvTotal.setText(YYStringUtils.formatRmb(totalPrice));

				dateTo = new YYDateUtils(monthCard.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
				dateTo.addOneSecond();
				dateTo.addMonths(number);
				dateTo.reduceOneSecond();
				tvTimeValidity.setText("有效期：" + dateFrom.getDateToFormat("yyyy-MM-dd") + "至"
						+ dateTo.getDateToFormat("yyyy-MM-dd"));
				tvTimeLong.setText(YYDateUtils.formatDuringForDay(dateNow, dateTo) + "天");

				if (userBalance >= totalPrice) {
					rbPayTypeYuE.setEnabled(true);
					String payLabel = YYTextViewUtils.strAddColor("余额支付", "#333333");
					String balanceLabel = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)",
							"#999999");
					rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(payLabel + balanceLabel));
				} else {
					if (rbPayTypeYuE.isChecked()) {
						rbPayTypeWechat.setChecked(true);
					}
					rbPayTypeYuE.setEnabled(false);
					String payLabel = YYTextViewUtils.strAddColor("余额支付", "#999999");
					String balanceLabel = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)",
							"#999999");
					rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(payLabel + balanceLabel));
				}

				// At 1 the reduce button is disabled; reaching 10 means the user came down from
				// the maximum of 11, so the add button is turned back on.
				if (number == 1) {
					ivNumberReduce.setEnabled(false);
					ivNumberReduce.setClickable(false);
					ivNumberReduce.setBackgroundResource(R.drawable.shape_add_disable);
					ivNumberReduce.setImageResource(R.mipmap.icon_reduce_disable);
				} else if (number == 10) {
					ivNumberAdd.setEnabled(true);
					ivNumberAdd.setClickable(true);
					ivNumberAdd.setBackgroundResource(R.drawable.shape_add_enable);
					ivNumberAdd.setImageResource(R.mipmap.icon_add_normal);
				}
			}
		});

		ivNumberAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Increments the count with the same recalculation as the reduce handler.
				int number = Integer.parseInt(tvNumber.getText().toString()) + 1;
				tvNumber.setText(number + "");
				totalPrice = monthCard.getMonthPrice() * number;
				tvTotal.setText(YYStringUtils.formatRmb(totalPrice));

				dateTo = new YYDateUtils(monthCard.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
				dateTo.addOneSecond();
				dateTo.addMonths(number);
				dateTo.reduceOneSecond();
				tvTimeValidity.setText("有效期：" + dateFrom.getDateToFormat("yyyy-MM-dd") + "至"
						+ dateTo.getDateToFormat("yyyy-MM-dd"));
				tvTimeLong.setText(YYDateUtils.formatDuringForDay(dateNow, dateTo) + "天");

				if (userBalance >= totalPrice) {
					rbPayTypeYuE.setEnabled(true);
					String payLabel = YYTextViewUtils.strAddColor("余额支付", "#333333");
					String balanceLabel = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)",
							"#999999");
					rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(payLabel + balanceLabel));
				} else {
					if (rbPayTypeYuE.isChecked()) {
						rbPayTypeWechat.setChecked(true);
					}
					rbPayTypeYuE.setEnabled(false);
					String payLabel = YYTextViewUtils.strAddColor("余额支付", "#999999");
					String balanceLabel = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)",
							"#999999");
					rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(payLabel + balanceLabel));
				}

				// At 11 the add button is disabled, capping the count; reaching 2 means the count
				// just left the minimum, so reduce is turned back on.
				if (number == 11) {
					ivNumberAdd.setEnabled(false);
					ivNumberAdd.setClickable(false);
					ivNumberAdd.setBackgroundResource(R.drawable.shape_add_disable);
					ivNumberAdd.setImageResource(R.mipmap.icon_add_disable);
				} else if (number == 2) {
					ivNumberReduce.setEnabled(true);
					ivNumberReduce.setClickable(true);
					ivNumberReduce.setBackgroundResource(R.drawable.shape_add_enable);
					ivNumberReduce.setImageResource(R.mipmap.icon_reduce_normal);
				}
			}
		});

		tvConfirm.setOnClickListener(new YYNoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {

				// Both third-party options go through a recharge order first; only balance payment
				// creates and pays the goods order directly, and no selection only shows a toast.
				switch (rgPayType.getCheckedRadioButtonId()) {
				case R.id.rbPayTypeAlipay:
					addChargeOrder();
					break;
				case R.id.rbPayTypeWechat:
					addChargeOrder();
					break;
				case R.id.rbPayTypeYuE:
					addGoodsOrders();
					break;
				default:
					Toast.makeText(MonthCardRenewActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

	/**
	 * Fetches the account list with the stored user id and password and takes the balance from the
	 * first entry; when isCallGoodsOrders is true and the balance covers totalPrice, it goes
	 * straight on to placing the balance order.
	 */
	private void getMyAccounts(final boolean isCallGoodsOrders) {

		NetworkFunction.getMyAccounts(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						httpClient.showProgressBar();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						httpClient.cannelProgressBar();

						try {
							JSONObject object = new JSONObject(responseInfo.result);
							if (object.getString("success").equals("true")) {
								JSONArray array = object.getJSONArray("data");
								JSONObject jsonObject = array.getJSONObject(0);
								// optDouble yields NaN when "balance" is missing, and NaN fails
								// the comparison below, so the balance option ends up disabled.
								userBalance = jsonObject.optDouble("balance");
								if (userBalance >= totalPrice) {
									rbPayTypeYuE.setEnabled(true);
									String payLabel = YYTextViewUtils.strAddColor("余额支付", "#333333");
									String balanceLabel = YYTextViewUtils.strAddColor(
											"(余额：" + YYStringUtils.formatRmb(userBalance) + "元)", "#999999");
									rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(payLabel + balanceLabel));

									if (isCallGoodsOrders) {
										addGoodsOrders();
									}
								} else {
									if (rbPayTypeYuE.isChecked()) {
										rbPayTypeWechat.setChecked(true);
									}
									rbPayTypeYuE.setEnabled(false);
									String payLabel = YYTextViewUtils.strAddColor("余额支付", "#999999");
									String balanceLabel = YYTextViewUtils.strAddColor(
											"(余额：" + YYStringUtils.formatRmb(userBalance) + "元)", "#999999");
									rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(payLabel + balanceLabel));
								}
							} else {
								YYToast.show(MonthCardRenewActivity.this, "余额获取失败");
							}

						} catch (JSONException e) {
							YYToast.show(MonthCardRenewActivity.this, "余额获取失败");
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

						httpClient.cannelProgressBar();
						YYToast.show(MonthCardRenewActivity.this, "余额获取失败");
					}
				});
	}

	/**
	 * Creates the renewal order on the server and, on success, pays it via payGoodsOrders with the
	 * returned order id.
	 */
	private void addGoodsOrders() {

		int myParkMonth;
		int myGoodsType;

		// Monthly orders send goods type 2 with the displayed count; any other selection is sent
		// as type 3 with 12 months.
		if (rgType.getCheckedRadioButtonId() == R.id.rbTypeMonth) {
			myParkMonth = Integer.parseInt(tvNumber.getText().toString());
			myGoodsType = 2; // 月卡
		} else {
			myParkMonth = 12;
			myGoodsType = 3;
		}
		NetworkFunction.addGoodsOrders(httpClient, sp.getData("USER_ID", 0),
				sp.getData("USER_PASSWORD", ""), monthCard.getId(), myGoodsType, myParkMonth,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

						httpClient.showProgressBar();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject object = new JSONObject(responseInfo.result);
							if (object.getString("success").equals("true")) {
								JSONArray array = object.getJSONArray("data");
								JSONObject jsonObject = array.getJSONObject(0);
								int id = jsonObject.optInt("id");

								// The progress bar is left showing here because payGoodsOrders has
								// an empty onStart and dismisses it in its own callbacks.
								payGoodsOrders(id);

							} else {
								httpClient.cannelProgressBar();
								YYToast.show(MonthCardRenewActivity.this, object.getString("exception"));
							}
						} catch (JSONException e) {
							httpClient.cannelProgressBar();
							YYToast.show(MonthCardRenewActivity.this, "网络请求失败");
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

						httpClient.cannelProgressBar();
						YYToast.show(MonthCardRenewActivity.this, "当前网络异常,请检查网络设置");
					}
				});
	}

	/**
	 * Pays the goods order with the given id and, on success, shows the renewal-success dialog
	 * with the plate number and the new validity range.
	 */
	private void payGoodsOrders(int id) {

		NetworkFunction.payGoodsOrders(httpClient, sp.getData("USER_ID", 0),
				sp.getData("USER_PASSWORD", ""), id, new RequestCallBack<String>() {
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
							if (object.getString("success").equals("true")) {
								JSONArray array = object.getJSONArray("data");
								JSONObject jsonObject = array.getJSONObject(0);
								// The remark holds a range with two-digit years separated by "~";
								// prefixing "20" and replacing "~" with "至20" turns "X~Y" into
								// "20X至20Y" for display.
								String endTime = jsonObject.optString("remark");
								String newEndTime = "20" + endTime;
								String finalEndTime = newEndTime.replace("~", "至20");
								httpClient.cannelProgressBar();

								final MonthCardRenewalSuccessDialog renewalSuccessDialog = new MonthCardRenewalSuccessDialog();
								renewalSuccessDialog.builder(MonthCardRenewActivity.this);
								// The dialog cannot be dismissed by an outside touch or back, so
								// the user has to press its acknowledge button, which is the only
								// path that closes the screen here.
								renewalSuccessDialog.setCanceledOnTouchOutside(false);
								renewalSuccessDialog.forbidBack(true);
								renewalSuccessDialog
										.setRenewalSuccessKnowListener(new MonthCardRenewalSuccessDialog.RenewalSuccessKnowListener() {
											@Override
											public void onKnow() {
												Intent intent = new Intent();
												setResult(Activity.RESULT_OK, intent);
												finish();
											}
										});
								renewalSuccessDialog.show(monthCard.getCarNumber(), finalEndTime);

							} else {
								httpClient.cannelProgressBar();
								YYToast.show(MonthCardRenewActivity.this, object.getString("exception"));
							}
						} catch (JSONException e) {
							httpClient.cannelProgressBar();
							YYToast.show(MonthCardRenewActivity.this, "网络请求失败");
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

						httpClient.cannelProgressBar();
						YYToast.show(MonthCardRenewActivity.this, "当前网络异常,请检查网络设置");
					}
				});
	}

	/**
	 * Creates a recharge order for totalPrice, wrapping the user credentials and a one-element
	 * data list in MyJson, serialising it with Gson and sending it as the "_json" form field
	 * alongside opt and hdr.
	 */
	private void addChargeOrder() {

		// 用户
		User user = new User();
		user.setId(sp.getData("USER_ID", 0));
		user.setPwd(sp.getData("USER_PASSWORD", ""));
		// data
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("sum", totalPrice);

		List<HashMap<String, Object>> jsonData = new ArrayList<>();
		jsonData.add(hashMap);
		MyJson myJson = new MyJson();
		myJson.setUser(user);
		myJson.setData(jsonData);
		String myJsontemp = new Gson().toJson(myJson);
		HashMap<String, Object> map = new HashMap<>();
		map.put("opt", "add");
		map.put("hdr", "RechargeOrder");
		map.put("_json", myJsontemp);

		// The progress bar shown in onStart is dismissed here only on failure paths; on success it
		// stays up until getCharge's response arrives.
		httpClient.sendRequest(0, map, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if (object.getString("success").equals("true")) {
						JSONArray array = object.getJSONArray("data");
						JSONObject jsonObject = array.getJSONObject(0);
						// Alipay maps to pay type 1 and WeChat to 2, each passed with the new
						// recharge order id; any other checked id sends nothing.
						switch (rgPayType.getCheckedRadioButtonId()) {
						case R.id.rbPayTypeAlipay:
							getCharge("", 1, jsonObject.optInt("id"));
							break;
						case R.id.rbPayTypeWechat:
							getCharge("", 2, jsonObject.optInt("id"));
							break;
						default:
							break;
						}
					} else {
						httpClient.cannelProgressBar();
						Toast.makeText(MonthCardRenewActivity.this, object.getString("exception"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					httpClient.cannelProgressBar();
					Toast.makeText(MonthCardRenewActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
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
			public void onFailure(HttpException e, String s) {
				httpClient.cannelProgressBar();
				Toast.makeText(MonthCardRenewActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Requests a payment charge for recharge order id with the given pay type and account, then
	 * hands the returned charge to the payment activity.
	 */
	private void getCharge(String payAccount, int payType, int id) {

		// 用户
		User user = new User();
		user.setId(sp.getData("USER_ID", 0));
		user.setPwd(sp.getData("USER_PASSWORD", ""));
		// data
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("payAccount", payAccount);
		hashMap.put("payType", payType);
		hashMap.put("id", id);

		List<HashMap<String, Object>> jsonData = new ArrayList<>();
		jsonData.add(hashMap);
		MyJson myJson = new MyJson();
		myJson.setUser(user);
		myJson.setData(jsonData);
		String myJsontemp = new Gson().toJson(myJson);
		HashMap<String, Object> map = new HashMap<>();
		map.put("opt", "pay");
		map.put("hdr", "RechargeOrder");
		map.put("_json", myJsontemp);

		httpClient.sendRequest(1, map, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed first so every outcome below, including errors, leaves no progress
				// bar.
				httpClient.cannelProgressBar();
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if (object.getString("success").equals("true")) {
						JSONArray array = object.getJSONArray("data");
						JSONObject jsonObject = array.getJSONObject(0);
						// The whole first data object is passed on as the charge string for the
						// payment screen.
						String charge = jsonObject.toString();
						if (charge == null) {
							Toast.makeText(MonthCardRenewActivity.this, "URL无法获取charge", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent();
						String packageName = getPackageName();
						// Targets the WXPayEntryActivity class inside this app's own package, with
						// the charge under the PaymentActivity charge extra key, and waits for its
						// result under REQUEST_CODE_PAYMENT.
						intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
						intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
						startActivityForResult(intent, REQUEST_CODE_PAYMENT);
					} else {
						Toast.makeText(MonthCardRenewActivity.this, object.getString("exception"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					Toast.makeText(MonthCardRenewActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				httpClient.cannelProgressBar();
				Toast.makeText(MonthCardRenewActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only results for REQUEST_CODE_PAYMENT that come back with RESULT_OK are handled; a cancelled
	 * payment activity is silently ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg");
				// After the external payment succeeds, the same create-then-pay goods order
				// sequence as balance payment runs; a missing WeChat app gets its own message, and
				// any other outcome reports a failed recharge.
				if (result.equals("success")) {
					addGoodsOrders();
				} else if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("wx_app_not_installed")) {
					Toast.makeText(this, "请安装微信应用", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "充值失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
