/*
 * Shows one month of the user's orders with status 2 in a pull-to-refresh list, loaded 20 at a
 * time. onCreateView builds the views, sets the range to the current month and wires the
 * listeners, but nothing is fetched until show() is first called. Picking a month in
 * TimeSelectorDialog, pulling down or pulling up each set row and call getOrders. getOrders
 * requests mTimeFrom to mTimeTo, turns each JSON record into an Orders item and appends it to the
 * adapter, clearing the list first when row is 1.
 */
package com.ralvano.customer.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.activity.MyOrderDetailsActivity;
import com.ralvano.customer.adapter.OrderAdapter;
import com.ralvano.customer.dialog.TimeSelectorDialog;
import com.ralvano.customer.model.Orders;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付完成订单列表页
 */

public class OrderListPayFragment extends Fragment {

    private PullToRefreshListView lvOrder;
    private TextView tvUserPayTime, tvNo;
    private OrderAdapter adapter;
    public YYPreferencesUtils sp = new YYPreferencesUtils("HappyParkingConfig");

    /**
     * This is a 1-based record offset sent with each request, not a page number. A value of 1
     * reloads from the top, and with 20 items shown a pull-up sends 21.
     */
    private int row = 1;
    private final int pageSum = 20;
    /**
     * Guards show() so the initial load happens once; later loads come only from the listeners.
     */
    private boolean mFirstShow = true;
    /**
     * mTime stays null until a month is confirmed, so the first dialog.show(mTime) takes the
     * empty-date path and scrolls to the current month. mTimeFrom and mTimeTo hold the range sent
     * with every request.
     */
    private String mTime, mTimeFrom, mTimeTo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list_pay, container, false);
        initViews(view);
        initData();
        initListeners();
        return view;
    }

    private void initViews(View view) {
        lvOrder = (PullToRefreshListView) view.findViewById(R.id.lvOrder);
        tvUserPayTime = (TextView) view.findViewById(R.id.tvUserPayTime);
        tvNo = (TextView) view.findViewById(R.id.tvNo);
    }

    private void initData() {
        adapter = new OrderAdapter(getActivity());
        lvOrder.setAdapter(adapter);

        row = 1;

        //默认寻找当前年月（也就是说默认当前月）
        YYDateUtils dateUtils = new YYDateUtils();
        // The label uses the numbers unpadded, e.g. month 3 shows as "3月".
        tvUserPayTime.setText(dateUtils.getYear() + "年" + dateUtils.getMonth() + "月");
        mTimeFrom = dateUtils.getDateToFormat("yyyy-MM-01");
        // Both bounds come from one dateUtils object, so the start must be formatted before
        // addOneMonth moves it on.
        dateUtils.addOneMonth();
        mTimeTo = dateUtils.getDateToFormat("yyyy-MM-01");
    }

    private void initListeners() {
        //选择年份、月份
        tvUserPayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeSelectorDialog dialog = new TimeSelectorDialog();
                dialog.builder(getActivity());
                dialog.setOnTimeSelectListener(new TimeSelectorDialog.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(String time, String timeFrom, String timeTo) {
                        mTime = time;
                        mTimeFrom = timeFrom;
                        mTimeTo = timeTo;
                        // time arrives as "yyyy-MM" and is reparsed with that pattern only to
                        // rebuild the label in the same form as initData.
                        YYDateUtils dateUtils = new YYDateUtils(mTime, "yyyy-MM");
                        tvUserPayTime.setText(dateUtils.getYear() + "年" + dateUtils.getMonth() + "月");
                        // The list is emptied at once and row reset, so the new month's first page
                        // replaces the old month's items instead of extending them.
                        adapter.clearItems();
                        row = 1;
                        getOrders(2);
                    }
                });
                dialog.show(mTime);
            }
        });

        //下拉刷新、上拉加载
        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                row = 1;
                getOrders(2);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Continues after the items already shown: with 40 loaded, the next request starts
                // at record 41.
                row = adapter.getCount() + 1;
                getOrders(2);
            }
        });

        //item点击
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), MyOrderDetailsActivity.class);
                // The click position is one ahead of the adapter index, so position i maps to
                // adapter item i - 1, which is passed whole as the "orderInfo" extra.
                intent.putExtra("orderInfo", adapter.getItem(i - 1));
                startActivity(intent);
            }
        });
    }

    public void show() {
        if (mFirstShow) {
            mFirstShow = false;
            getOrders(2);
        }
    }

    /**
     * @param status 订单状态
     */
    private void getOrders(final int status) {
        final HttpClient httpClient = new HttpClient(getActivity());
        // The user id comes from preferences, defaulting to 0. Status is 2 from every caller in
        // this class.
        NetworkFunction.getOrders(httpClient, sp.getData("USER_ID", 0), status, row, pageSum, mTimeFrom, mTimeTo, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The progress dialog appears only for a first page or a reload; a pull-up load
                // shows none.
                if (row == 1) {
                    httpClient.showProgressBar();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // Spinner and refresh state are cleared before parsing, so they end even when the
                // body is not valid JSON.
                httpClient.cannelProgressBar();
                lvOrder.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    // success is read as a string and compared with "true"; any other value goes
                    // to the exception toast branch.
                    if (jsonObject.getString("success").equals("true")) {
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (row == 1) {
                                // A first-page response replaces the list, and later pages append
                                // to it.
                                adapter.clearItems();
                            }
                            List<Orders> orders = new ArrayList<Orders>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tJsonObject = jsonArray.getJSONObject(i);
                                // getInt on id, statusid and lotIdid throws when the key is
                                // missing or not numeric. That jumps to the catch and drops the
                                // whole batch, because addItems runs only after the loop.
                                Orders order = new Orders();
                                //当前订单id
                                order.setId(tJsonObject.getInt("id"));
                                //当前订单状态id
                                order.setStatus(tJsonObject.getInt("statusid"));
                                //当前订单状态名
                                order.setStatusName(tJsonObject.optString("statusstatusName"));
                                //用户名
                                order.setUserName(tJsonObject.optString("userIduserName"));
                                //下单时间
                                order.setOrderTime(tJsonObject.optString("orderTime"));
                                //订单号
                                order.setOrderNumber(tJsonObject.optString("orderNumber"));
                                //金额
                                order.setTotalSum((float) tJsonObject.optDouble("totalSum", 0.0f));
                                // Money fields default to 0 when absent and are narrowed from
                                // double to float.
                                order.setPaySum((float) tJsonObject.optDouble("paySum", 0.0f));
                                //支付账号
                                order.setPayAccount(tJsonObject.optString("payAccount"));
                                //车位编号
                                order.setCodeText(tJsonObject.optString("spacesIdcodeText"));
                                //停车场id
                                order.setLotId(tJsonObject.getInt("lotIdid"));
                                //停车场名称
                                order.setLotName(tJsonObject.optString("lotIdname"));
                                //进场时间
                                order.setTimeFrom(tJsonObject.optString("timeFrom"));
                                //离场时间
                                order.setTimeTo(tJsonObject.optString("timeTo"));
                                //当前订单时长
                                order.setDuration(tJsonObject.optString("timeText"));
                                //优惠券名称
                                order.setCouponsName(tJsonObject.optString("couponsName"));
                                //优惠券金额
                                order.setCouponsSum((float) tJsonObject.optDouble("couponsSum", 0.0f));
                                //支付类型
                                order.setPayTypeid(tJsonObject.optInt("payTypeid"));
                                //车牌号
                                order.setCarNumber(tJsonObject.optString("carNumber"));
                                //支付方式
                                order.setPayType(tJsonObject.optString("payTypepayType"));
                                // No default is given here, so a missing discount value becomes
                                // NaN.
                                order.setDiscountPro(tJsonObject.optDouble("lotIddiscountPro"));
                                orders.add(order);
                            }
                            adapter.addItems(orders);
                            if (row == 1) {
                                // After a reload the list scrolls back to the top so the new first
                                // item is in view.
                                lvOrder.getRefreshableView().setSelection(0);
                            }
                            // The empty label follows the total item count, so a pull-up that
                            // returns nothing keeps it hidden while earlier items remain.
                            if (adapter.getCount() > 0) {
                                tvNo.setVisibility(View.GONE);
                            } else {
                                tvNo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A response without a data key leaves the list unchanged and only
                            // updates the empty label.
                            if (adapter.getCount() > 0) {
                                tvNo.setVisibility(View.GONE);
                            } else {
                                tvNo.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // On failure the server's "exception" text is shown while the screen is
                        // still open, and it must be present.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), jsonObject.getString("exception"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body or missing field is only logged, and the list keeps
                    // whatever it held at that point.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Same cleanup as on success, then a fixed network-error toast, shown only while
                // the fragment is attached to an activity.
                httpClient.cannelProgressBar();
                lvOrder.onRefreshComplete();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }

}
