/*
 * Base click listener that forwards a click to onNoDoubleClick only when more than
 * MIN_CLICK_DELAY_TIME ms have passed since the last forwarded click; ignored clicks don't reset
 * the timer.
 */
package com.yy.view;

import android.view.View;

import java.util.Calendar;

/**
 * 防止重复点击：两次点击间隔不超过 MIN_CLICK_DELAY_TIME 毫秒时，忽略后一次点击
 */

public abstract class YYNoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 500; //500毫秒内是双击检测
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME){
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
