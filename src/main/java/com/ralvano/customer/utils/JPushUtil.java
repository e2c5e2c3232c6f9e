/*
 * Wraps JPush to read the registration ID this device holds for push delivery.
 */
package com.ralvano.customer.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送
 */
public class JPushUtil {

    /** 本机推送注册ID */
    public static String getRegistrationId(Context context) {
        return JPushInterface.getRegistrationID(context);
    }
}
