/*
 * Shows the feedback page. It asks the server for Advert records with type 2, ordered by their
 * sort field ascending, and loads the returned url into a web view. getHelps builds the filter and
 * sort lists, serializes them with Gson into the _json field and sends a load request, and the
 * reply's data array drives loadUrl.
 */
package com.ralvano.customer.activity;

import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.net.FilterInfo;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.MyJson;
import com.ralvano.customer.net.SortInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.view.YYWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFeedbackActivity extends BaseActivity {

    private YYWebView browser;

    @Override
    protected int setLayoutId() {
        // Reuses the activity_notice_details layout, which must contain a YYWebView with id
        // wv_url.
        return R.layout.activity_notice_details;
    }

    @Override
    protected void initViews() {
        browser = (YYWebView) findViewById(R.id.wv_url);
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("意见反馈");
        getHelps();
    }

    @Override
    protected void initListeners() {
    }

    private void getHelps() {
        // One equality filter and one ascending sort; field names and values are sent as plain
        // strings inside _json.
        ArrayList<FilterInfo> filterInfos = new ArrayList<>();
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.setField("type");
        filterInfo.setLogic("=");
        filterInfo.setValue("2");
        filterInfos.add(filterInfo);

        ArrayList<SortInfo> sorts = new ArrayList<>();
        SortInfo sortInfo = new SortInfo();
        sortInfo.setField("sort");
        sortInfo.setSort("ASC");
        sorts.add(sortInfo);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfos);
        myJson.setSortInfo(sorts);
        String myjson = new Gson().toJson(myJson);

        // The request names operation load on hdr Advert, and the query travels as JSON text in
        // _json.
        HashMap<String, Object> request = new HashMap<>();
        request.put("opt", "load");
        request.put("hdr", "Advert");
        request.put("_json", myjson);

        HttpClient httpClient = new HttpClient(this);
        httpClient.sendRequest(0, request, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        // Each record's url goes to loadUrl in array order, so the last record's
                        // url is the final page requested. An empty array loads nothing.
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            JSONObject jsonObjectResult = jsonArrayData.getJSONObject(i);
                            browser.loadUrl(jsonObjectResult.optString("url"));
                        }
                    } else {
                        // A missing exception field throws a JSONException and falls through to
                        // the generic toast below.
                        Toast.makeText(SettingsFeedbackActivity.this, jsonObject.getString("exception"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SettingsFeedbackActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only shows a toast; the web view stays as it was.
                Toast.makeText(SettingsFeedbackActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
