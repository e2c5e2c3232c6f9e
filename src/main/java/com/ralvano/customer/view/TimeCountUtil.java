/*
 * Count-down timer that disables a TextView button and shows the remaining seconds on each tick,
 * then restores the label and re-enables the button.
 */
package com.ralvano.customer.view;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮倒计时
 */
public class TimeCountUtil extends CountDownTimer {
    private final TextView button;

    public TimeCountUtil(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Adding 999 rounds up, so 4,001 ms shows "5s" and 4,000 ms shows "4s".
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    /**
     * 恢复按钮，请求失败时也直接调用
     */
    @Override
    public void onFinish() {
        button.setText("获取验证码");
        button.setEnabled(true);
    }
}
