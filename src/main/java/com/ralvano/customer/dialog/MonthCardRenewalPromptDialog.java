/*
 * Month-card prompt dialog with three layouts chosen by which show overload is called. In renewal
 * mode it has a give-up button and a "进入续费" button that calls the RenewalListener. In non-renewal
 * mode it shows an underlined notice link that opens a web page, plus a single acknowledge button.
 * The two-argument show hides both the notice and give-up. Each show call rebinds the acknowledge
 * button's click handler, so whichever mode was shown last decides what that button does.
 */
package com.ralvano.customer.dialog;

import android.content.Intent;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.activity.WebViewActivity;
import com.ralvano.customer.utils.Utils;
import com.yy.dialog.YYBaseDialog;

public class MonthCardRenewalPromptDialog extends YYBaseDialog {
		
	private boolean enableRenewal;
	
	private RenewalListener listener; 
	
	private TextView tvPromptTitle, tvPromptDetails, tvNotice, btnGiveUp, btnKnow;

	@Override
	protected void initViews(View view) {
		tvPromptTitle = (TextView) view.findViewById(R.id.tvPromptTitle);
		tvPromptDetails = (TextView) view.findViewById(R.id.tvPromptDetails);
		tvNotice = (TextView) view.findViewById(R.id.tvNotice);
		btnGiveUp = (TextView) view.findViewById(R.id.btnGiveUp);
		btnKnow = (TextView) view.findViewById(R.id.btnKnow);

		tvNotice.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG); // 下划线
		// The notice opens the card rules page in the in-app web view, with the page URL built
		// from the host returned by Utils.getHost plus a fixed page name.
		tvNotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it = new Intent();
				it.setClass(context.getApplicationContext(), WebViewActivity.class);
				it.putExtra("TITLE", "月卡办理须知");
				it.putExtra("URL", Utils.getHost() + "cardTips.html");
				// The activity is started from the application context, which is not an activity,
				// so Android requires FLAG_ACTIVITY_NEW_TASK here.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(it);
			}
		});
	}
	
	public void show(boolean enableRenewal, String title, String details) {
		super.show();
		this.enableRenewal = enableRenewal;
		tvPromptTitle.setText(title);
		tvPromptDetails.setText(details);
		
		// True gives the renewal layout with two buttons. False gives the informational layout
		// with the notice link and one button.
		if (enableRenewal) {
			
			tvNotice.setVisibility(View.GONE);
			btnGiveUp.setVisibility(View.VISIBLE);
			btnGiveUp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			btnKnow.setText("进入续费");
			// The listener, if one is set, runs before the dismiss, so it fires while the dialog
			// is still showing.
			btnKnow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onRenewal();
					}
					dismiss();
				}
			});
		} else {
			// Visibility is set in both branches because the same instance may be reused after a
			// renewal-mode show.
			tvNotice.setVisibility(View.VISIBLE);
			btnGiveUp.setVisibility(View.GONE);
			btnKnow.setText("我知道了");
			btnKnow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	/**
	 * Plain message mode with neither the notice nor the give-up button, and the single button
	 * only closes the dialog.
	 */
	public void show(String title, String details) {
		super.show();
		tvPromptTitle.setText(title);
		tvPromptDetails.setText(details);
		btnGiveUp.setVisibility(View.GONE);
		tvNotice.setVisibility(View.GONE);
		btnKnow.setText("我知道了");
		btnKnow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setRenewalListener(RenewalListener listener) {
		this.listener = listener;
	}

	@Override
	protected int setLayoutId() {
		return R.layout.dialog_month_car_renewal_prompt;
	}

	@Override
	protected int setBackgroundResource() {
		return android.R.color.transparent;
	}
	
	public interface RenewalListener {
		
		public void onRenewal();
		
	}

}
