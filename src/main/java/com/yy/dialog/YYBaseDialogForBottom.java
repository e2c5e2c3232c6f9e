/*
 * Base for dialogs anchored to the bottom of the screen, built like YYBaseDialog but with a bottom
 * style, no side padding, shape_rectangle_white as default background and window gravity set to
 * bottom. builder calls setLayoutId, then setBackgroundResource, then initViews with the wrapper
 * container, and only afterwards sets that container as the dialog content. show, dismiss,
 * setCanceledOnTouchOutside and forbidBack all dereference dialog, so builder must run first;
 * isShowing alone returns false when it has not.
 */
package com.yy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.yy.R;

/**
 * 底部弹窗
 */
public abstract class YYBaseDialogForBottom {

    protected Context context;

    protected Dialog dialog;

    public void builder(Context context) {
        this.context = context;
        this.dialog = new Dialog(context, R.style.BottomDialogStyle);

        FrameLayout.LayoutParams paramsContainer = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout layoutContainer = new FrameLayout(context);
        layoutContainer.setLayoutParams(paramsContainer);

        // 初始化视图
        int layoutId = setLayoutId();
        // Layout id 0 skips inflation and leaves initViews an empty container.
        if (layoutId != 0) {
            View layoutView = LayoutInflater.from(context).inflate(layoutId, null);
            int backgroundId = setBackgroundResource();
            // Background id 0 falls back to shape_rectangle_white.
            if (backgroundId != 0) {
                layoutView.setBackgroundResource(backgroundId);
            } else {
                layoutView.setBackgroundResource(R.drawable.shape_rectangle_white);
            }
            layoutContainer.addView(layoutView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // Runs before setContentView, so views must be found through parentView, not the dialog.
        initViews(layoutContainer);
        dialog.setContentView(layoutContainer);

        android.view.WindowManager.LayoutParams lp = dialog.getWindow()
                .getAttributes();
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity pins the window to the lower edge of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * 初始化布局资源Id
     * @return
     */
    protected abstract int setLayoutId();

    /**
     * 初始化背景资源Id
     *
     * @return
     */
    protected abstract int setBackgroundResource();

    /**
     * 初始化视图
     * @param parentView
     */
    protected abstract void initViews(View parentView);

    /**
     * 触摸弹窗外自动关闭
     *
     * @param canceledOnTouchOutside true 可以关闭 false 相反 默认可以关闭
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * 禁止点击返回按键
     *
     * @param forbidBack true 禁用 false 相反 默认可以使用
     */
    public void forbidBack(boolean forbidBack) {
        // false leaves any earlier key listener in place; true replaces it with one that swallows
        // the release of Back and passes every other key event on.
        if (forbidBack == true) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    } else {
                        return false; // 默认返回 false
                    }
                }
            });
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Returns false before builder has created the dialog.
     */
    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

}
