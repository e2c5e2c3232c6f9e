/*
 * Shows a paged, pull-to-refresh list of notices fetched from the server, and opens a detail
 * screen for the tapped one. initViews finds the list and wires item clicks. initDatas binds the
 * adapter to the shared items list and loads the first page. initListeners maps pull-down to a
 * reload from the start and pull-up to appending the next page. The row field carries the paging
 * position from those listeners into getNotice, whose callback either replaces or extends items
 * and then notifies the adapter.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.adapter.NoticeAdapter;
import com.ralvano.customer.model.Notice;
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

public class NoticeActivity extends BaseActivity {

	private PullToRefreshListView lvNotice;
	
	/**
	 * The single list shared with the adapter through setItems: it is changed in place and never
	 * reassigned, and notifyDataSetChanged makes the changes visible.
	 */
	private final List<Notice> items = new ArrayList<Notice>();
	private NoticeAdapter adapter;
	/**
	 * 1-based index of the first record to request; a value of 1 also tells the response handler
	 * to replace the list rather than append to it.
	 */
	private int row = 1;
	private final int pageSum = 20;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_notice;
	}

	@Override
	protected void initViews() {
		lvNotice = (PullToRefreshListView) this.findViewById(R.id.lvNotice);

		lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// the list's refresh header occupies position 0
				Notice item = items.get(position - 1);

				Intent intent = new Intent();
				intent.setClass(NoticeActivity.this,
						NoticeDetailsActivity.class);
				// The detail screen reads these keys back, and when url or content is present it
				// uses them directly instead of making its own request.
				Bundle bundle = new Bundle();
				bundle.putInt("id", item.getId());
				bundle.putString("title", "" + item.getTitle());
				bundle.putString("url", "" + item.getUrl());
				bundle.putString("content", "" + item.getContent());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("消息中心");

		adapter = new NoticeAdapter(this);
		adapter.setItems(items);

		lvNotice.setAdapter(adapter);
		// Needs lvNotice to be set already by initViews, because both callbacks call
		// onRefreshComplete on it.
		getNotice();
	}

	@Override
	protected void initListeners() {

		lvNotice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				row = 1;
				getNotice();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Continues after the records already loaded: with 20 items the next request
				// starts at row 21 and asks for another pageSum of 20.
				row = items.size()+1;
				getNotice();
			}
		});
	}

	/**
	 * 消息通知列表
	 */
	public void getNotice() {

		HttpClient hc = new HttpClient(this);

		NetworkFunction.getNotice(hc, sp.getData("IS_LOGIN", false),
				sp.getData("USER_ID", 0),
				sp.getData("USER_PASSWORD", ""),
				sp.getData("CITY", ""), row, pageSum,
				
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						lvNotice.onRefreshComplete();
						try {
							JSONObject job = new JSONObject(response.result);
							// The success field is compared as a string, so any value other than
							// "true" shows the server's exception text instead.
							if (job.getString("success").equals("true")) {
								JSONArray array = job.getJSONArray("data");

								// A fresh load drops the old notices, while later pages are
								// appended.
								if(row==1){
									items.clear();
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									Notice item = new Notice();
									// id and type.id are read with getInt, so a record missing
									// either one throws JSONException and ends in the
									// request-failed toast; the optString fields fall back to
									// empty text.
									item.setId(object.getInt("id"));
									item.setTitle(object.optString("title"));
									item.setContent(object.optString("content"));
									item.setTime(object.optString("time"));
									item.setTypeId(object.getInt("type.id"));
									item.setTypeName(object
											.optString("type.noticeType"));
									item.setUrl(object.optString("url"));
									item.setInfo(object.optString("info"));
									
									items.add(item);
								}
								adapter.notifyDataSetChanged();

							} else {
								Toast.makeText(NoticeActivity.this,
										job.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NoticeActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The refresh indicator is stopped on failure too, so the list can be
						// pulled again.
						lvNotice.onRefreshComplete();
						Toast.makeText(NoticeActivity.this,
								"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
}
