/*
 * Shows and hides a custom loading dialog: a ProgressDialog whose content is replaced by an
 * inflated layout with an animated image and a text line. The show methods create the dialog and
 * keep it, its animation and its text view in fields that cannelProgressBar and isProgressBarShow
 * later read, so one instance drives one dialog at a time. Exceptions in these calls are printed
 * and swallowed.
 */
package com.yy.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.R;

/**
 * 进度条工具类
 */
@SuppressWarnings("unused")
public class YYProgressBarUtils {

    private AnimationDrawable animationDrawable;
    /**
     * Kept so a later showProgressBar(Context, String) can change the text of the dialog already
     * on screen.
     */
    private TextView tvProgress;
    private ProgressDialog mProgressBar;

    /**
     * 展示进度条
     *
     * @param mContext 全局Activity
     */
    public void showProgressBar(Context mContext) {
        try {
            // A dialog already showing is left as it is, so repeated calls do not stack dialogs.
            if (mProgressBar != null && mProgressBar.isShowing()) {
                return;
            }
            mProgressBar = new ProgressDialog(mContext, R.style.ProgressDialogStyle);
            mProgressBar.setIndeterminate(false);               // 设置对话框是否显示进度
            mProgressBar.setCancelable(false);                  // 设置对话框显示后能否用后退按键关闭它
            // show() runs before setContentView so the dialog's own layout, built when it is first
            // shown, does not replace the custom view.
            mProgressBar.show();

            // 加载自己定义的View
            View view = View.inflate(mContext, R.layout.dialog_progress_bar, null);
            mProgressBar.setContentView(view);
            ImageView ivProgress = ((ImageView) view.findViewById(R.id.ivProgress));
            // The image's drawable must be an AnimationDrawable or the cast throws; the catch then
            // leaves the dialog showing with no running animation.
            animationDrawable = (AnimationDrawable) ivProgress.getDrawable();
            animationDrawable.start();
            tvProgress = (TextView) view.findViewById(R.id.tvProgress);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示进度条
     *
     * @param mContext 全局Activity
     * @param content  显示的内容
     */
    public void showProgressBar(Context mContext, String content) {
        try {
            if (mProgressBar != null && mProgressBar.isShowing()) {
                // When a dialog is already showing, only its text changes and no new dialog is
                // made.
                tvProgress.setText(content); //显示内容
                return;
            }
            mProgressBar = new ProgressDialog(mContext, R.style.ProgressDialogStyle);
            mProgressBar.setIndeterminate(false);               // 设置对话框是否显示进度
            mProgressBar.setCancelable(false);                  // 设置对话框显示后能否用后退按键关闭它
            mProgressBar.show();

            // 加载自己定义的View
            View view = View.inflate(mContext, R.layout.dialog_progress_bar, null);
            mProgressBar.setContentView(view);
            ImageView ivProgress = ((ImageView) view.findViewById(R.id.ivProgress));
            animationDrawable = (AnimationDrawable) ivProgress.getDrawable();
            animationDrawable.start();
            tvProgress = (TextView) view.findViewById(R.id.tvProgress);
            tvProgress.setText(content); //显示内容

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消进度条
     */
    public void cannelProgressBar() {
        try {
            if (mProgressBar != null) {
                // The animation stops before the dialog closes; the field stays set, so the next
                // show call sees isShowing() false and builds a new dialog.
                animationDrawable.stop();           //停止动画
                mProgressBar.cancel();              //取消进度条
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断进度条是否处于显示状态
     */
    public boolean isProgressBarShow() {
        if (mProgressBar == null) {
            return false;
        }
        // Follows the dialog's own state, so this is false after cancel even though the field is
        // still non-null.
        return mProgressBar.isShowing();
    }
}
