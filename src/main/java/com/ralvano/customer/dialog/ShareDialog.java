/*
 * Bottom-sheet share dialog with two pages in one layout: a platform picker and a QR code page.
 * showWithPlatform opens on the picker, and showWith2code opens straight on the QR page. Picking a
 * platform passes a ShareSDK platform NAME to the PlatformSelectorListener and closes the dialog.
 * The tab field tracks which page is current. The page-switch animations update it only when they
 * finish, and the key listener reads it so that back on the QR page returns to the picker instead
 * of closing.
 */
package com.ralvano.customer.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.alipay.friends.Alipay;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralvano.customer.R;
import com.ralvano.customer.utils.Utils;
import com.yy.activity.YYApplication;
import com.yy.dialog.YYBaseDialogForBottom;

public class ShareDialog extends YYBaseDialogForBottom implements View.OnClickListener {
	
	private PlatformSelectorListener listener;
	
	private LinearLayout layoutPlatform, layout2Code;
	
	private ImageView ivBack, iv2Code;
	
	private TextView tvPlatformTitle, tv2CodeTitle, tvShareWeChat, tvShareWeChatMoments, tvShareQQ, tvShareQZone, tvShareAliPay, tvShareSinaWeibo, tvShareTencentWeibo, tvShare2Code,tvCancel;
	
	private int tab; // 当前所在的tab页面：0 平台选择页面, 1二维码页面
	
	public void setPlatformSelectorListener(PlatformSelectorListener listener) {
		this.listener = listener;
	}
	
	/** 打开使用普通平台分享方式*/
	public void showWithPlatform(String title, String code2url, boolean show2code) {
		// The QR bitmap is built here up front, so switching to the QR page later shows it without
		// more work. A null bitmap leaves whatever image was set before.
		super.show();
		tab = 0;
		layoutPlatform.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		layout2Code.setVisibility(View.INVISIBLE);
		Bitmap bitmap = Utils.createQRImage(code2url);
		if (bitmap != null) {
			iv2Code.setImageBitmap(bitmap);
		}
		// An empty title keeps the existing texts, either the defaults from initViews or the title
		// from an earlier show.
		if (!TextUtils.isEmpty(title)) {
			tvPlatformTitle.setText(title);
			tv2CodeTitle.setText(title);
		}
		// Controls whether the picker offers the entry that switches to the QR page.
		if (show2code) {
			tvShare2Code.setVisibility(View.VISIBLE);
		} else {
			tvShare2Code.setVisibility(View.GONE);
		}
	}
	
	/** 打开二维码显示页面*/
	public void showWith2code(String title, String code2url) {
		super.show();
		// tab stays 0 even though the QR page is visible, so the key listener does not intercept
		// back here, and ivBack is hidden, leaving no route to the picker.
		tab = 0;
		layout2Code.setVisibility(View.VISIBLE);
		layoutPlatform.setVisibility(View.INVISIBLE);
		ivBack.setVisibility(View.INVISIBLE);
		Bitmap bitmap = Utils.createQRImage(code2url);
		if (bitmap != null) {
			iv2Code.setImageBitmap(bitmap);
		}
		if (!TextUtils.isEmpty(title)) {
			tv2CodeTitle.setText(title);
		}
	}

	@Override
	protected int setLayoutId() {
		return R.layout.dialog_share;
	}

	@Override
	protected int setBackgroundResource() {
		return 0;
	}

	@Override
	protected void initViews(View view) {
		tvPlatformTitle = (TextView) view.findViewById(R.id.tvPlatformTitle);
		tv2CodeTitle = (TextView) view.findViewById(R.id.tv2CodeTitle);
		tvShareWeChat = (TextView) view.findViewById(R.id.tvShareWeChat);
		tvShareWeChatMoments = (TextView) view.findViewById(R.id.tvShareWeChatMoments);
		tvShareQQ = (TextView) view.findViewById(R.id.tvShareQQ);
		tvShareQZone = (TextView) view.findViewById(R.id.tvShareQZone);
		tvShareAliPay = (TextView) view.findViewById(R.id.tvShareAliPay);
		tvShareSinaWeibo = (TextView) view.findViewById(R.id.tvShareSinaWeibo);
		tvShareTencentWeibo = (TextView) view.findViewById(R.id.tvShareTencentWeibo);
		tvShare2Code = (TextView) view.findViewById(R.id.tvShare2Code);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		
		layoutPlatform = (LinearLayout) view.findViewById(R.id.layoutPlatform);
		layout2Code = (LinearLayout) view.findViewById(R.id.layout2Code);
		
		ivBack = (ImageView) view.findViewById(R.id.ivBack);
		iv2Code = (ImageView) view.findViewById(R.id.iv2Code);
		
		// Default titles are built from the app_name string resource, and a non-empty title given
		// to a show method overrides them.
		tvPlatformTitle.setText("分享"+context.getResources().getString(R.string.app_name));
		tv2CodeTitle.setText("请好友扫码 下载"+context.getResources().getString(R.string.app_name)+"APP");
		
		initListeners();
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the key-up of back is handled, so the key-down and the up event are not
				// both acted on. Returning false on every other path leaves the default dialog
				// handling in place.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (tab == 1) {
						showPlatformLayout();
						return true;
					}
				}
				
				return false;
			}
		});
	}
	
	private void initListeners() {
		tvShareWeChat.setOnClickListener(this);
		tvShareWeChatMoments.setOnClickListener(this);
		tvShareQQ.setOnClickListener(this);
		tvShareQZone.setOnClickListener(this);
		tvShareAliPay.setOnClickListener(this);
		tvShareSinaWeibo.setOnClickListener(this);
		tvShareTencentWeibo.setOnClickListener(this);
		tvShare2Code.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every platform entry dismisses after the listener call, so the listener runs while the
		// dialog is still open.
		switch (v.getId()) {
		case R.id.tvShareWeChat: // 分享到微信
			if (listener != null) {
				listener.onSelector(Wechat.NAME);
			}
			dismiss();
			break;
		case R.id.tvShareWeChatMoments: // 分享到微信朋友圈
			if (listener != null) {
				listener.onSelector(WechatMoments.NAME);
			}
			dismiss();
			break;
		case R.id.tvShareQQ: // 分享到qq
			if (listener != null) {
				listener.onSelector(QQ.NAME);
			}
			dismiss();
			break;
		case R.id.tvShareQZone: // 分享到qq空间
			if (listener != null) {
				listener.onSelector(QZone.NAME);
			}
			dismiss();
			break;
		case R.id.tvShareSinaWeibo: // 分享到新浪微博
			if (listener != null) {
				
			}
			dismiss();
			break;
		case R.id.tvShareTencentWeibo: // 分享到腾讯微博
			if (listener != null) {
				
			}
			dismiss();
			break;
		case R.id.tvShareAliPay: // 分享到支付宝
			if (listener != null) {
				listener.onSelector(Alipay.NAME);
			}
			dismiss();
			break;
		case R.id.tvShare2Code: // 显示二维码分享
			// Unlike the platform entries, this one keeps the dialog open and only switches pages.
			show2codeLayout();
			break;
		case R.id.tvCancel: // 取消
			dismiss();
			break;
		case R.id.ivBack:
			showPlatformLayout();
		}
	}
	
	/** 切换到二维码页面的动画*/
	private void show2codeLayout() {
		// tab becomes 1 only in onAnimationEnd, so a back press during the slide still sees 0 and
		// falls through to default handling.
		Animation animationIn = AnimationUtils.loadAnimation(YYApplication.getInstance(), R.anim.page_in_from_right);
		Animation animationOut = AnimationUtils.loadAnimation(YYApplication.getInstance(), R.anim.page_out_to_left);
		animationIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				tab = 1;
				layoutPlatform.setVisibility(View.INVISIBLE);
				layout2Code.setVisibility(View.VISIBLE);
			}
		});
		// Both pages animate at the same time, outgoing to the left and incoming from the right.
		// The visibilities are finalised only when the incoming animation ends.
		layoutPlatform.startAnimation(animationOut);
		layout2Code.startAnimation(animationIn);
	}
	
	/** 切换到平台选择页面的动画 */
	private void showPlatformLayout() {
		// Mirror of show2codeLayout, using the opposite slide directions, and it sets tab back to
		// 0 when the incoming animation ends.
		Animation animationIn = AnimationUtils.loadAnimation(YYApplication.getInstance(), R.anim.page_in_from_left);
		Animation animationOut = AnimationUtils.loadAnimation(YYApplication.getInstance(), R.anim.page_out_to_right);
		animationIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				tab = 0;
				layout2Code.setVisibility(View.INVISIBLE);
				layoutPlatform.setVisibility(View.VISIBLE);
			}
		});
		layout2Code.startAnimation(animationOut);
		layoutPlatform.startAnimation(animationIn);
	}
	
	/**
	 * onSelector receives a ShareSDK platform NAME constant such as Wechat.NAME, and the
	 * implementer performs the actual share.
	 */
	public interface PlatformSelectorListener {
		
		public void onSelector(String platform);
		
	}

}
