/*
 * Log helpers: e() writes long messages in pieces of at most showCount characters, and
 * printException writes an exception and each of its stack frames as warnings.
 */
package com.yy.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class YYLogUtils {

    private static int showCount = 3000;

    public static void e(String tagName, String msg) {
        // With 7000 characters: logs the first 3000, recurses on the 4000-character rest, which
        // logs 3000 more and then the final 1000.
        if (msg.length() > showCount) {
            Log.e(tagName, msg.substring(0, showCount) + "");
            if (msg.length() - showCount > showCount) {
                String info = msg.substring(showCount, msg.length());
                e(tagName, info);
            } else {
                Log.e(tagName, msg.substring(showCount, msg.length()) + "");
            }
        } else {
            Log.e(tagName, msg + "");
        }
    }

    public static void printException(String tag, Exception e) {
        Log.w(tag, e.toString());
        StackTraceElement[] stackArray = e.getStackTrace();
        for (StackTraceElement item : stackArray) {
            Log.w(tag, item.toString());
        }
    }

}
