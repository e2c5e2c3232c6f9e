/*
 * Shows a web page whose title and URL come from the "TITLE" and "URL" intent extras, with
 * optional sharing. When the "share" extra is true, the header's extra icon becomes a share button
 * that opens a ShareDialog and passes the chosen platform to ShareUtils with the share title, URL
 * and remark. The back button steps back through the page history before closing the activity.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvano.customer.R;
import com.ralvano.customer.dialog.ShareDialog;
import com.ralvano.customer.utils.ShareUtils;
import com.yy.view.YYWebView;

/**
 * 用于显示页面的WebView
 */
public class WebViewActivity extends BaseActivity {
    private YYWebView browser;

    /**
     * Default share text; strTitle and strUrl are overwritten whenever sharing is enabled, and
     * strRemark only when a non-empty remark is supplied.
     */
    private String strTitle = "一键停";
    private String strUrl = "http://m.parking-app.example/share.html";
    private String strRemark = "一键停“停方便”，世界很大，我们只选最方便的停车位，让停车每天遇见惊喜！";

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

        tvTitle.setText(intent.getStringExtra("TITLE"));
        browser.loadUrl(intent.getStringExtra("URL"));
        if (intent.getBooleanExtra("share", false)) {
            ivOther.setVisibility(View.VISIBLE);
            ivOther.setImageResource(R.mipmap.icon_webview_share);
            // Unlike REMARK, SHARE_TITLE replaces the default even when the extra is absent.
            strTitle = intent.getStringExtra("SHARE_TITLE");
            // The shared link is the same URL that is loaded into the browser.
            strUrl = intent.getStringExtra("URL");
            if (!TextUtils.isEmpty(intent.getStringExtra("REMARK"))) {
                strRemark = intent.getStringExtra("REMARK");
            }
            ivOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog dialog = new ShareDialog();
                    dialog.builder(WebViewActivity.this);
                    dialog.setPlatformSelectorListener(new ShareDialog.PlatformSelectorListener() {
                        @Override
                        public void onSelector(String platformName) {
                            ShareUtils.share(WebViewActivity.this, platformName, strTitle, strUrl, strRemark);
                        }
                    });
                    dialog.showWithPlatform("分享", strUrl, false);
                }
            });
        }
    }

    @Override
    protected void initListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks through the WebView's history first and closes the page only when
                // there is nothing left to go back to.
                if(browser.canGoBack()){
                    browser.goBack();
                }else{
                    finish();
                }
            }
        });
    }
}
