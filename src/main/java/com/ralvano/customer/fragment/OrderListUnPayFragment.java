/*
 * Shows a pageable, pull-to-refresh list of orders fetched with status 1 for the user id stored in
 * preferences, and opens an order's details when it is tapped. onCreateView binds the views,
 * requests the first page and then attaches listeners. Every load goes through getOrders, which
 * reads the shared field row as the start position. A row of 1 is a fresh load: it clears the
 * adapter, shows a progress dialog and scrolls to the top. Pulling up moves row past the orders
 * already shown, so the next page of up to 20 is appended. Coming back from the details screen
 * with a payment-success flag reloads from the start.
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
import com.ralvano.customer.model.Orders;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;
import com.yy.utils.YYPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListUnPayFragment extends Fragment {
  /**
   * getOrders reads USER_ID from this store and sends 0 when the key is absent.
   */
  public YYPreferencesUtils sp = new YYPreferencesUtils("HappyParkingConfig");

  /** listview */
  private PullToRefreshListView lvOrder;
  /** 适配器 */
  private OrderAdapter adapter;
  /**
   * Start position sent with each request. A value of 1 makes the response replace the list; any
   * other value makes it append.
   */
  private int row = 1;
  /**
   * Page size sent with every request.
   */
  private final int pageSum = 20;
  /** 无数据 */
  private TextView tvNo;
  /** 标识是否成功支付订单 */
  public boolean paymentSuccess = false;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_order_list_un_pay, container, false);

    // The order matters: initData needs lvOrder from initViews, and the listeners are attached
    // only after the first request has been sent.
    initViews(view);
    initData();
    initListeners();

    return view;
  }

  /**
   * 初始化控件
   * 
   * @param view
   */
  private void initViews(View view) {
    lvOrder = (PullToRefreshListView) view.findViewById(R.id.lvOrder);
    tvNo = (TextView) view.findViewById(R.id.tvNo);
  }

  /**
   * 初始化数据
   */
  private void initData() {
    adapter = new OrderAdapter(getActivity());
    lvOrder.setAdapter(adapter);
    // Resetting to 1 makes the first response clear the adapter and show the progress dialog.
    row = 1;
    getOrders(1);
  }


  /**
   * 设置监听
   */
  private void initListeners() {
    lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        row = 1;
        getOrders(1);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With 20 orders shown, row becomes 21, so the next request starts after them and
        // onSuccess appends instead of clearing. The status argument stays 1 in every call.
        row = adapter.getCount() + 1;
        getOrders(1);
      }
    });


    lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), MyOrderDetailsActivity.class);
        // Positions from this list run one ahead of adapter indexes, so position 1 maps to adapter
        // item 0.
        intent.putExtra("orderInfo", adapter.getItem(position - 1));
        // 使用startActivityForResult，在支付订单成功时刷新列表
        startActivityForResult(intent, 0);
      }
    });
  }

  /**
   * 获取订单列表
   * 
   * @param status
   */
  private void getOrders(int status) {
    // A new client is made for each request, so each load has its own progress-dialog state.
    final HttpClient httpClient = new HttpClient(getActivity());
    NetworkFunction.getOrders(httpClient,
        sp.getData("USER_ID", 0), status, row, pageSum, "", "",
        new RequestCallBack<String>() {
          @Override
          public void onStart() {// 开始
            // Only fresh loads show the dialog; appending pages show none.
            if (row == 1) {
              httpClient.showProgressBar();
            }
          }

          @Override
          public void onSuccess(ResponseInfo<String> result) {
            // The dialog and the refresh indicator are ended before parsing, so they close even
            // when the body fails to parse.
            httpClient.cannelProgressBar();
            lvOrder.onRefreshComplete();

            JSONObject object;
            try {
              object = new JSONObject(result.result);
              if (object.getString("success").equals("true")) {
                JSONArray jsonArray = object.getJSONArray("data");

                // The clear runs before the loop. If a JSONException is thrown partway through, a
                // fresh load is left with no orders, because the partial list is never added.
                if (row == 1) {
                  adapter.clearItems();
                }

                List<Orders> orders = new ArrayList<Orders>();
                for (int i = 0; i < jsonArray.length(); i++) {
                  JSONObject jsonObject = jsonArray.getJSONObject(i);
                  Orders order = new Orders();
                  // id, statusid and lotIdid use getInt, which throws when a key is missing or not
                  // numeric. The other fields use opt calls, which fall back to an empty string or
                  // 0.
                  order.setId(jsonObject.getInt("id"));
                  order.setStatus(jsonObject.getInt("statusid"));
                  order.setStatusName(jsonObject.optString("statusstatusName"));
                  order.setUserName(jsonObject.optString("userIduserName"));
                  order.setOrderTime(jsonObject.optString("orderTime"));
                  order.setOrderNumber(jsonObject.optString("orderNumber"));
                  order.setTotalSum((float) jsonObject.optDouble("totalSum", 0));
                  order.setPaySum((float) jsonObject.optDouble("paySum", 0));
                  order.setPayAccount(jsonObject.optString("payAccount"));
                  order.setCodeText(jsonObject.optString("spacesIdcodeText"));
                  order.setLotId(jsonObject.getInt("lotIdid"));
                  order.setLotName(jsonObject.optString("lotIdname"));
                  order.setTimeFrom(jsonObject.optString("timeFrom"));
                  order.setTimeTo(jsonObject.optString("timeTo"));
                  order.setDuration(jsonObject.optString("timeText"));
                  order.setCouponsName(jsonObject.optString("couponsName"));
                  order.setCouponsSum((float) jsonObject.optDouble("couponsSum", 0));
                  order.setPayTypeid(jsonObject.optInt("payTypeid"));
                  order.setCarNumber(jsonObject.optString("carNumber"));
                  order.setPayType(jsonObject.optString("payTypepayType"));
                  // With no default given, optDouble returns NaN when the key is missing.
                  order.setDiscountPro(jsonObject.optDouble("lotIddiscountPro"));


                  orders.add(order);
                }
                // Orders are parsed into a local list first and handed to the adapter in a single
                // call.
                adapter.addItems(orders);
                if (row == 1) {
                  lvOrder.getRefreshableView().setSelection(0);
                }

                // This check also runs after an append, so the empty message only shows when the
                // adapter holds nothing.
                if (adapter.getCount() > 0) {
                  tvNo.setVisibility(View.GONE);
                } else {
                  tvNo.setVisibility(View.VISIBLE);
                }
              } else {
                // The response can arrive after the fragment is detached, when getActivity returns
                // null. The message text comes from the exception key, and getString throws if
                // that key is absent; the throw is caught below.
                if (getActivity() != null) {
                  Toast.makeText(getActivity(), object.getString("exception"), Toast.LENGTH_SHORT).show();
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailure(HttpException error, String msg) {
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

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 0 matches the one passed to startActivityForResult in onItemClick.
    if (resultCode == getActivity().RESULT_OK && requestCode == 0) {
      if (data.getBooleanExtra("paymentSuccess", false)) {// 获取支付成功标识如果关闭则刷新数据
        // Once set, the flag stays true; nothing in this class resets it.
        paymentSuccess = true;
        row = 1;
        getOrders(1);
      }
    }
  }
}
