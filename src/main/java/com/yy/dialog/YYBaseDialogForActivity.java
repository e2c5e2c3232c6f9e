/*
 * Activity shown as a dialog: onCreate sets whether a touch outside finishes it, builds the same
 * padded FrameLayout wrapper as YYBaseDialog around the subclass layout, sets it as content,
 * requests full width, and only then calls initViews. Because initViews comes after
 * setContentView, subclasses can look views up on the activity itself.
 */
package com.yy.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.yy.R;
import com.yy.activity.YYActivity;
import com.yy.utils.YYScreenUtils;

public abstract class YYBaseDialogForActivity extends YYActivity {

    protected abstract int setLayoutId();

    protected abstract int setBackgroundResource();

    protected abstract void initViews();

    /**
     * 默认初始化数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 点击空白关闭
        if (canceledOnTouchOutside()) {
            this.setFinishOnTouchOutside(true);
        } else {
            this.setFinishOnTouchOutside(false);
        }

        FrameLayout.LayoutParams paramsContainer = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout layoutContainer = new FrameLayout(this);
        layoutContainer.setLayoutParams(paramsContainer);
        // Converted from 8dp, so the side gap scales with screen density.
        int dialogPadding = YYScreenUtils.dpToPx(8);
        layoutContainer.setPadding(dialogPadding, 0, dialogPadding, 0);

        // 初始化视图
        int layoutId = setLayoutId();
        // Id 0 leaves the container empty; background id 0 uses the default drawable.
        if (layoutId != 0) {

            View layoutView = LayoutInflater.from(this).inflate(layoutId, null);
            int backgroundId = setBackgroundResource();
            if (backgroundId != 0) {
                layoutView.setBackgroundResource(backgroundId);
            } else {
                layoutView.setBackgroundResource(R.drawable.shape_rectangle_radius_white);
            }
            layoutContainer.addView(layoutView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        this.setContentView(layoutContainer);

        android.view.WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();

        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;

        initViews();
    }

    /**
     * 是否可以点击空白关闭
     *
     * @return true 可以 false 相反
     */
    protected abstract boolean canceledOnTouchOutside();
}
