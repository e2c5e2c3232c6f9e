/*
 * Modal dialog with an animated spinner that starts animating as soon as it is built. Back presses
 * and outside touches cannot dismiss it, so the code that shows it must also dismiss it.
 */
package com.ralvano.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.yy.R;

/**
 * 网络请求时的圆圈进度框
 */
public class IphoneProgersssDialog extends Dialog {

    public IphoneProgersssDialog(Context context) {
        super(context, R.style.ProgressDialogStyle);
        setContentView(R.layout.dialog_progress_bar);
        setCancelable(false);
        ((AnimationDrawable) ((ImageView) findViewById(R.id.ivProgress)).getDrawable()).start();
    }
}
