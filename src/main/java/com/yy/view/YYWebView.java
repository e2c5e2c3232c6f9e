/*
 * WebView with JavaScript enabled that opens clicked links inside itself and, through loadUrl,
 * shows strings that are not URLs as HTML.
 */
package com.yy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页控件：支持JavaScript，页面内的链接在本控件中打开（canGoBack/goBack可用）
 */
public class YYWebView extends WebView {

    public YYWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, clicked links are handed to another app; a default client keeps
        // them in this view.
        setWebViewClient(new WebViewClient());
    }

    /**
     * 缩放
     *
     * @param supportZoom         是否支持缩放
     * @param builtInZoomControls 是否显示缩放按钮
     */
    public void setSupportZoom(boolean supportZoom, boolean builtInZoomControls) {
        getSettings().setSupportZoom(supportZoom);
        getSettings().setBuiltInZoomControls(builtInZoomControls);
    }

    /**
     * 不是网址的内容（如通知正文）按HTML显示
     */
    @Override
    public void loadUrl(String url) {
        // URLUtil.isValidUrl checks for a known scheme prefix; anything else, e.g. "<p>text</p>",
        // is loaded as UTF-8 HTML with no base URL.
        if (URLUtil.isValidUrl(url)) {
            super.loadUrl(url);
        } else {
            loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
    }
}
