/*
 * Reads this app's version code and name from the PackageManager, looking up the package info
 * again through the application context on every call.
 */
package com.yy.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yy.activity.YYApplication;

public class YYAppUtils {

    /**
     * 获取版本号（versionCode）
     */
    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * 获取版本名称（versionName）
     */
    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    private static PackageInfo getPackageInfo() {
        Context context = YYApplication.getInstance();
        // The checked NameNotFoundException is rethrown as an unchecked IllegalStateException, so
        // callers need no try block.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 本应用的包一定存在
            throw new IllegalStateException(e);
        }
    }
}
