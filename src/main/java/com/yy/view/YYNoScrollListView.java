/*
 * ListView version of YYNoScrollGridView: it measures tall enough for every row by passing a very
 * large AT_MOST height.
 */
package com.yy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class YYNoScrollListView extends ListView {

    public YYNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
