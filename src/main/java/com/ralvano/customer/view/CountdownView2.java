/*
 * Subclass that adds nothing to CountdownView and gives this ring its own view class name.
 */
package com.ralvano.customer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页停车卡片的离场倒计时圆环（剩余比例，1 到 0）
 */
public class CountdownView2 extends CountdownView {

    public CountdownView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
