/*
 * Converts dp to pixels and reads the screen width, both from the application's display metrics.
 */
package com.yy.utils;

import android.util.DisplayMetrics;

import com.yy.activity.YYApplication;

public class YYScreenUtils {

    /**
     * dp转px
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds non-negative values to nearest: 1dp at density 1.5
        // gives 1.5 + 0.5 = 2.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return YYApplication.getInstance().getResources().getDisplayMetrics();
    }
}
