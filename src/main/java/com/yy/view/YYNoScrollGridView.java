/*
 * GridView that measures at the full height of all its rows instead of a scrolling viewport.
 */
package com.yy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class YYNoScrollGridView extends GridView {

    public YYNoScrollGridView(Context context) {
        super(context);
    }

    public YYNoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size within the 30 bits that MeasureSpec leaves beside its mode
        // bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
