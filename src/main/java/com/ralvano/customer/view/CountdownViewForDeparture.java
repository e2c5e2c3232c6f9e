/*
 * Subclass with no behaviour of its own; its drawing and updateRatio all come from CountdownView.
 */
package com.ralvano.customer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 停车列表的离场倒计时圆环（剩余比例，1 到 0）
 */
public class CountdownViewForDeparture extends CountdownView {

    public CountdownViewForDeparture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
