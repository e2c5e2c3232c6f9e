/*
 * ScrollView version: a pull-down may start only at scroll position 0, and pull-up never starts
 * because the end check keeps the base default of false.
 */
package com.yy.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 下拉刷新的ScrollView。布局里写在本控件内的那一个子View放进ScrollView。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children declared in the layout go into the ScrollView; the base constructor uses
        // super.addView, so its own three views are not redirected here.
        getRefreshableView().addView(child, index, params);
    }
}
