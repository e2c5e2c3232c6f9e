/*
 * Invitation screen that shares a title, link and remark to WeChat, QQ, ShareDialog's
 * showWith2code view or a platform picker. The three fields start with built-in defaults and are
 * replaced from the first advert entry that getAdvert loads in initDatas, which also sets the
 * background image. Each share action first checks the IS_LOGIN flag and opens LoginActivity
 * instead when the user is not signed in.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ralvano.customer.R;
import com.ralvano.customer.dialog.ShareDialog;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.ralvano.customer.utils.ShareUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.utils.YYBitmapDownloadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友界面
 */

public class RecommendActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivShareBg;
	private TextView tvShareWeChat;
	private TextView tvShareQQ;
	private TextView tvShare2Code;
	private ImageView ivShare;

	/**
	 * Defaults used until getAdvert succeeds; a share tapped before then sends these values.
	 */
	private String strTitle = "一键停";
	private String strUrl = "http://share.example/share.html";
	private String strRemark = "一键停“停方便”，世界很大，我们只选最方便的停车位，让停车每天遇见惊喜！";

	@Override
	protected int setLayoutId() {
		return R.layout.activity_recommend;
	}

	@Override
	protected void initViews() {

		ivShareBg = (ImageView) findViewById(R.id.ivShareBg);
		tvShareWeChat = (TextView) findViewById(R.id.tvShareWeChat);
		tvShareQQ = (TextView) findViewById(R.id.tvShareQQ);
		tvShare2Code = (TextView) findViewById(R.id.tvShare2Code);
		ivShare = (ImageView) findViewById(R.id.ivShare);

	}

	@Override
	protected void initDatas() {
		tvTitle.setText("邀请好友");

		getAdvert();
	}

	@Override
	protected void initListeners() {
		tvShareWeChat.setOnClickListener(this);
		tvShareQQ.setOnClickListener(this);
		tvShare2Code.setOnClickListener(this);
		ivShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvShareWeChat:
				// 登录判断
				if (sp.getData("IS_LOGIN", false)) {
					ShareUtils.share(this, Wechat.NAME, strTitle, strUrl, strRemark);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.tvShareQQ:
				// 登录判断
				if (sp.getData("IS_LOGIN", false)) {
					ShareUtils.share(this, QQ.NAME, strTitle, strUrl, strRemark);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.tvShare2Code: {
				// 登录判断
				if (sp.getData("IS_LOGIN", false)) {
					ShareDialog dialog = new ShareDialog();
					dialog.builder(this);
					dialog.showWith2code("", strUrl);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			}
			case R.id.ivShare: {
				// 登录判断
				if (sp.getData("IS_LOGIN", false)) {
					ShareDialog dialog = new ShareDialog();
					dialog.builder(this);
					// The dialog reports the chosen platform name, which goes straight to
					// ShareUtils with the current title, link and remark.
					dialog.setPlatformSelectorListener(new ShareDialog.PlatformSelectorListener() {
						@Override
						public void onSelector(String platform) {
							ShareUtils.share(RecommendActivity.this, platform, strTitle, strUrl, strRemark);
						}
					});
					dialog.showWithPlatform("", strUrl, true);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			}

		}
	}

	private void getAdvert() {
		// A new client for each call; its progress bar is hidden on both success and failure.
		final HttpClient httpClient = new HttpClient(this);
		NetworkFunction.getAdvert(httpClient, 6, sp.getData("CITY", ""), new RequestCallBack<String>() {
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
					String state = object.getString("success");
					if (state.equals("true")) {
						// Only the first advert entry is read; an empty array throws
						// JSONException, which is caught below.
						JSONObject jsonObject = object.getJSONArray("data").getJSONObject(0);

						// optString returns a default for missing keys, so a response without
						// title or remark still overwrites the built-in text.
						strTitle = jsonObject.optString("title");
						// Appends the stored user id; e.g. id 42 gives the link followed by
						// ?id=42, and 0 is used when no id is stored.
						strUrl = jsonObject.optString("url") + "?id=" + sp.getData("USER_ID", 0);
						strRemark = jsonObject.optString("remark");

						String logoUrl = jsonObject.optString("img_attachmentattachmentPath");
						// The image is loaded only when a path is given; otherwise ivShareBg keeps
						// what the layout shows.
						if (!TextUtils.isEmpty(logoUrl)) {
							YYBitmapDownloadUtils.getInstance().display(ivShareBg, logoUrl);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
			}
		});
	}
}
