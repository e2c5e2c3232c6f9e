/*
 * Makes checking one RadioButton uncheck the one checked before it, even when the buttons sit in
 * nested layouts. After inflation it walks the view tree, records a button that starts checked and
 * gives every RadioButton one shared listener. That listener unchecks the previous button by id,
 * stores the new id and reports it to the outside listener.
 */
package com.yy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：RadioButton可放在多行（嵌套的布局）中，同一时间只有一个被选中
 */
public class YYRectangleRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(YYRectangleRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Id of the checked button, or NO_ID until a button is checked.
     */
    private int checkedId = View.NO_ID;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecks are ignored, including the one the setChecked(false) below triggers, which
            // keeps the listener from recursing.
            if (!isChecked || button.getId() == checkedId) {
                return;
            }
            // 取消上一个选中项
            if (checkedId != View.NO_ID) {
                ((CompoundButton) findViewById(checkedId)).setChecked(false);
            }
            // The old button was found with findViewById, which searches all descendants, so
            // buttons need distinct ids; the new id is stored only after that lookup.
            checkedId = button.getId();
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(YYRectangleRadioGroup.this, checkedId);
            }
        }
    };

    public YYRectangleRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding runs once after inflation, so RadioButtons added later in code are not bound.
        bindRadioButtons(this);
    }

    private void bindRadioButtons(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                if (((RadioButton) child).isChecked()) {
                    // If several buttons start checked, the last one in tree order is recorded.
                    checkedId = child.getId();
                }
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
            } else if (child instanceof ViewGroup) {
                // Recursion reaches buttons inside nested layouts such as rows.
                bindRadioButtons((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }
}
