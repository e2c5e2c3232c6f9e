/*
 * Hides the soft keyboard for a view's window, and applies a press-twice-to-exit rule using one
 * static timestamp shared by every caller.
 */
package com.yy.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.yy.activity.YYApplication;
import com.yy.debug.YYToast;

public class YYSystemUtils {

    // 上次按返回键的时间
    private static long lastBackTime;

    /**
     * 关闭软键盘
     */
    public static void closeKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token is the window the view is attached to; flags 0 asks for no special hide
        // behavior.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 再按一次退出程序：2秒内第二次调用时退出
     */
    public static void exitAppBy2Click(Activity activity) {
        long now = System.currentTimeMillis();
        // A call at time t shows the prompt; a call before t + 2000 ms exits, while a later one
        // shows the prompt again and restarts the window; 0 means no earlier press.
        if (lastBackTime == 0 || now - lastBackTime > 2000) {
            lastBackTime = now;
            YYToast.show(activity, "再按一次退出程序");
        } else {
            YYApplication.exit();
        }
    }
}
