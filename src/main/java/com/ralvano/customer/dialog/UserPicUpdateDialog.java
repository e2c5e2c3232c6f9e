/*
 * Bottom dialog on a transparent background offering take-photo, gallery and cancel buttons, which
 * forwards the first two choices to a UserPicUpdateListener.
 */
package com.ralvano.customer.dialog;

import android.view.View;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.yy.dialog.YYBaseDialogForBottom;

public class UserPicUpdateDialog extends YYBaseDialogForBottom implements View.OnClickListener {

    private TextView tvTakePic, tvGallery, tvCancel;

    private UserPicUpdateListener listener;

    @Override
    protected void initViews(View view) {
        tvTakePic = (TextView) view.findViewById(R.id.tvTakePic);
        tvGallery = (TextView) view.findViewById(R.id.tvGallery);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);

        tvTakePic.setOnClickListener(this);
        tvGallery.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected int setBackgroundResource() {
        return android.R.color.transparent;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_user_pic_update;
    }

    @Override
    public void onClick(View view) {
        // Take-photo and gallery notify the listener only if one was set. All three buttons
        // dismiss the dialog, cancel never reaches the listener, and an id not listed here does
        // nothing.
        switch (view.getId()) {
            case R.id.tvTakePic://拍照
                if (listener != null) {
                    listener.onTakePic();
                }
                dismiss();
                break;
            case R.id.tvGallery://相册
                if (listener != null) {
                    listener.onGallery();
                }
                dismiss();
                break;
            case R.id.tvCancel://取消
                dismiss();
                break;
        }
    }

    public interface UserPicUpdateListener {

        void onTakePic();

        void onGallery();

    }

    /**
     * If this is left null, the two action buttons just close the dialog.
     */
    public void setListener(UserPicUpdateListener listener) {
        this.listener = listener;
    }
}
