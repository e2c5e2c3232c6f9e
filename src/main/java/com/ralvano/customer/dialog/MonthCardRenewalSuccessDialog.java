/*
 * Confirmation dialog shown after a month card is renewed. show fills in the car number and time
 * text after the base show. The single button calls the optional RenewalSuccessKnowListener and
 * then dismisses.
 */
package com.ralvano.customer.dialog;

import android.view.View;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.yy.dialog.YYBaseDialog;

public class MonthCardRenewalSuccessDialog extends YYBaseDialog {

	private TextView tvCarNumber, tvTime, btnKnow;
	
	private RenewalSuccessKnowListener listener;
	
	@Override
	protected void initViews(View view) {
		tvCarNumber = (TextView) view.findViewById(R.id.tvCarNumber);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		btnKnow = (TextView) view.findViewById(R.id.btnKnow);
		// The listener is read at click time, so it can be set before or after show.
		btnKnow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onKnow();
				}
				dismiss();
			}
		});
	}
	
	/**
	 * The base show runs first, and the two text fields are set on the views found in initViews.
	 */
	public void show(String carNumber, String time) {
		super.show();
		tvCarNumber.setText(carNumber);
		tvTime.setText(time);
	}
	
	public void setRenewalSuccessKnowListener(RenewalSuccessKnowListener listener) {
		this.listener = listener;
	}

	@Override
	protected int setLayoutId() {
		return R.layout.dialog_month_car_renewal_success;
	}

	@Override
	protected int setBackgroundResource() {
		return R.color.orange;
	}
	
	public interface RenewalSuccessKnowListener {
		
		public void onKnow();
		
	}

}
