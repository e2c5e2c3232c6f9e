/*
 * Shares a web page to a ShareSDK platform. share initializes the SDK and fills ShareParams with
 * the title and text, using the url as both the title link and the page link. It then looks the
 * platform up by name and attaches a listener before starting the share.
 */
package com.ralvano.customer.utils;

import android.content.Context;

import com.yy.debug.YYToast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 第三方平台分享
 */
public class ShareUtils {

    /**
     * 以网页形式分享到指定平台
     *
     * @param platformName 平台名，如 Wechat.NAME
     */
    public static void share(final Context context, String platformName, String title, String url, String text) {
        ShareSDK.initSDK(context);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setTitleUrl(url);
        params.setText(text);
        params.setUrl(url);
        Platform platform = ShareSDK.getPlatform(platformName);
        // Each outcome shows one toast through the captured context. That context must still be
        // able to show a toast when the callback arrives.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                YYToast.show(context, "分享成功");
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                YYToast.show(context, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                YYToast.show(context, "取消分享");
            }
        });
        platform.share(params);
    }
}
