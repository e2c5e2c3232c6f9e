/*
 * Dialog-styled screen that shows a coupon picture and a close button. initViews sizes the picture
 * from the screen width and loads it from the "picUrl" extra, with a default image shown while
 * loading and on failure. The close icon finishes the screen, touches outside do not dismiss it,
 * and the background is transparent.
 */
package com.ralvano.customer.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvano.customer.R;
import com.yy.dialog.YYBaseDialogForActivity;
import com.yy.utils.YYBitmapDownloadUtils;
import com.yy.utils.YYScreenUtils;

public class GetCouponsActivity extends YYBaseDialogForActivity {

	private ImageView ivGetCouponsPic, ivGetCouponsClose;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_get_coupons;
	}

	@Override
	protected void initViews() {
		ivGetCouponsPic = (ImageView) findViewById(R.id.ivGetCouponsPic);
		ivGetCouponsClose = (ImageView) findViewById(R.id.ivGetCouponsClose);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivGetCouponsPic.getLayoutParams();
		// Width is the screen width less 48dp of margin, and height keeps a 0.84 ratio. For
		// example, a 1080 px screen at 3x density gives 1080-144=936 wide and (int)(936*0.84)=786
		// high.
		layoutParams.width = YYScreenUtils.getScreenWidth()-YYScreenUtils.dpToPx(48);
		layoutParams.height = (int)(layoutParams.width*0.84);
		String picUrl = getIntent().getStringExtra("picUrl");
		// With no URL, no download is started and the image keeps whatever its layout supplies.
		if(!TextUtils.isEmpty(picUrl)){
			YYBitmapDownloadUtils.getInstance().display(ivGetCouponsPic,
					picUrl,
					getResources().getDrawable(R.mipmap.icon_get_coupons_default),
					getResources().getDrawable(R.mipmap.icon_get_coupons_default));
		}
		ivGetCouponsClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected boolean canceledOnTouchOutside() {
		return false;
	}

	@Override
	protected int setBackgroundResource() {
		return R.color.transparent;
	}
}
