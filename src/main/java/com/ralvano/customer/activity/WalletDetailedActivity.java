/*
 * Shows the user's account history in a pull-to-refresh list, loading it a page at a time.
 * initDatas binds AccountAdapter to the items list and loads the first page. Pulling down reloads
 * from the start, and pulling up asks for the next page. Each successful response is turned into
 * Accounts objects that are appended to items, after which the adapter is notified.
 */
package com.ralvano.customer.activity;

import android.widget.ListView;

import com.ralvano.customer.R;
import com.ralvano.customer.adapter.AccountAdapter;
import com.ralvano.customer.model.Accounts;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.debug.YYToast;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletDetailedActivity extends BaseActivity {
    private PullToRefreshListView lvDetails;
    private AccountAdapter adapter;
    /**
     * Final and only cleared or appended to, never replaced, because it is the list given to the
     * adapter.
     */
    private final List<Accounts> items = new ArrayList<>();
    /**
     * 1-based position of the first record to request; it is sent together with pageSum on each
     * call.
     */
    private int row = 1;
    /**
     * Number of records asked for per request.
     */
    private final int pageSum = 20;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_wallet_detail;
    }

    @Override
    protected void initViews() {
        lvDetails = (PullToRefreshListView) findViewById(R.id.lvDetails);
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("明细");
        adapter = new AccountAdapter(this);
        adapter.setListItems(items);
        lvDetails.setAdapter(adapter);
        getAccountsItem();
    }

    @Override
    protected void initListeners() {
        lvDetails.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                row = 1;
                getAccountsItem();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Continues after what is already loaded: with 20 items shown, row becomes 21 and
                // the next 20 records are requested.
                row = items.size() + 1;
                getAccountsItem();
            }
        });
    }

    private void getAccountsItem() {
        // Authenticates with the stored USER_ID and USER_PASSWORD, falling back to 0 and "" when
        // none are stored.
        NetworkFunction.getAccountsItem(new HttpClient(this), sp.getData("USER_ID", 0),
                sp.getData("USER_PASSWORD", ""), row, pageSum,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Stops the refresh indicator before parsing, so it also stops when the
                        // response is rejected or cannot be parsed.
                        lvDetails.onRefreshComplete();
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            if (response.getString("success").equals("true")) {
                                JSONArray array = response.getJSONArray("data");
                                // Only a first-page load clears the list, so a pull-down refresh
                                // replaces the old records while a pull-up appends to them.
                                if (row == 1) {
                                    items.clear();
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject record = array.getJSONObject(i);
                                    Accounts account = new Accounts();
                                    account.setId(record.optInt("id"));
                                    // "type.id" and "type.typeName" are read as flat keys
                                    // containing dots; optInt and optString return 0 or "" when a
                                    // key is absent, so partial records still produce an entry.
                                    account.setTypeId(record.optInt("type.id"));
                                    account.setTypeName(record.optString("type.typeName"));
                                    account.setChangeSum(record.optString("changeSum"));
                                    account.setTime(record.optString("time"));
                                    account.setRemark(record.optString("remark"));
                                    items.add(account);
                                }
                                adapter.notifyDataSetChanged();

                            } else {
                                String exception = response.getString("exception");
                                YYToast.show(WalletDetailedActivity.this, exception);
                            }
                        } catch (JSONException e) {
                            YYToast.show(WalletDetailedActivity.this, "网络请求失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Also ends the refresh here, so a network failure does not leave the list
                        // stuck in its loading state.
                        lvDetails.onRefreshComplete();
                        YYToast.show(WalletDetailedActivity.this, "当前网络异常,请检查网络设置");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }
                });
    }
}
