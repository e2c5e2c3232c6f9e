/*
 * Shows one notice in a web view, taking its url or content from the launching intent, and fetches
 * the notice by id from the server when both are empty. initDatas reads the extras and chooses
 * what to load. getNotice builds a filtered load request, and its callback loads the first
 * returned record's url or content into the same browser.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.net.FilterInfo;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.MyJson;
import com.ralvano.customer.net.User;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.view.YYWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailsActivity extends BaseActivity {

	private YYWebView browser;
	
	private int id;
	private String url;
	private String content;
	
	@Override
	protected int setLayoutId() {
		return R.layout.activity_notice_details;
	}

	@Override
	protected void initViews() {
		browser = (YYWebView) findViewById(R.id.wv_url);
	}

	@Override
	protected void initDatas() {
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		url = intent.getStringExtra("url"); 
		content = intent.getStringExtra("content");
		tvTitle.setText(intent.getStringExtra("title"));

		// A url takes priority over content, and content is also passed to loadUrl rather than
		// rendered as text.
		if(!TextUtils.isEmpty(url)){
			browser.loadUrl(url);
		}else if(!TextUtils.isEmpty(content)){
			browser.loadUrl(content);
		}else{  // 未收到url和内容， 则主动请求接口
			getNotice();
		}
		
	}

	private void getNotice() {
		MyJson json = new MyJson();
		User user = new User();
		// Credentials are attached only for a logged-in user; otherwise the request carries no
		// user.
		if (sp.getData("IS_LOGIN", false)) {
			user.setId(sp.getData("USER_ID", 0));
			user.setPwd(sp.getData("USER_PASSWORD", ""));
			json.setUser(user);
		}

		ArrayList<FilterInfo> filter = new ArrayList<FilterInfo>();
		// A single filter, id equal to the notice id; if the extra was missing, the default id of
		// 0 is still sent.
		FilterInfo fi = new FilterInfo();
		fi.setField("id");
		fi.setLogic("=");
		fi.setValue(id + "");
		filter.add(fi);

		json.setFilterInfo(filter);

		Gson gson = new Gson();
		String strJson = gson.toJson(json);

		HashMap<String, Object> params = new HashMap<String, Object>();
		// opt and hdr select a load of Notice records, with the Gson-serialized MyJson passed as
		// the _json parameter.
		params.put("opt", "load");
		params.put("hdr", "Notice");
		params.put("_json", strJson);

		HttpClient hc = new HttpClient(this);
		hc.sendRequest(0, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json = new JSONObject(response.result);
					if (json.getString("success").equals("true")) {

						JSONArray array = json.getJSONArray("data");
						// Only the first record is used; an empty data array throws JSONException,
						// which is only logged and leaves the browser blank.
						JSONObject object = array.getJSONObject(0);
						url = object.optString("url");
						content = object.optString("content");
						if(!TextUtils.isEmpty(url)){
							browser.loadUrl(url);
						}else{
							// Falls back to content even when it is empty too.
							browser.loadUrl(content);
						}
						
					} else {
						Toast.makeText(NoticeDetailsActivity.this,
								json.getString("exception"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(NoticeDetailsActivity.this,
						"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void initListeners() {

	}

}
