/*
 * Asks the ConnectivityManager for the active network and reports its type only when that network
 * is connected.
 */
package com.yy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.activity.YYApplication;

public class YYNetUtils {

    /**
     * 获取网络状态
     *
     * @return 已连接网络的类型（ConnectivityManager.TYPE_*），无网络返回-1
     */
    public static int getNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) YYApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both null and
        // not-connected give -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
