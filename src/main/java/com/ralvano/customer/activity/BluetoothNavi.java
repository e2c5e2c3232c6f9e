/*
 * Opens a zoomable web view, titled as a parking reservation page, and loads the URL from the
 * launching intent's "bnUrl" extra. The view is bound in initViews before initDatas uses it.
 */
package com.ralvano.customer.activity;

import com.ralvano.customer.R;
import com.yy.view.YYWebView;

public class BluetoothNavi extends BaseActivity{
	
	private YYWebView browser;
	
	@Override
	protected int setLayoutId() {
		return R.layout.activity_notice_details;
	}

	@Override
	protected void initViews() {
		browser = (YYWebView)findViewById(R.id.wv_url);
		//支持缩放
        browser.setSupportZoom(true,true);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("预约车位");
		browser.loadUrl(getIntent().getStringExtra("bnUrl"));
	}

	@Override
	protected void initListeners() {
		
	}
}
