/*
 * Two-button confirmation dialog with a prompt line and an optional detail line. Cancel only
 * closes it. Confirm calls the registered OnLogoutClickListener, if there is one, and then closes
 * it. The show overloads fill in the text after the base show has run.
 */
package com.ralvano.customer.dialog;

import android.view.View;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.yy.dialog.YYBaseDialog;

public class LogoutDialog extends YYBaseDialog implements View.OnClickListener {

	private OnLogoutClickListener listener;

	private TextView tvPrompt, tvDetail, tvCancle, tvConfirm;

	@Override
	protected void initViews(View view) {
		tvPrompt = (TextView) view.findViewById(R.id.tvPrompt);
		tvDetail = (TextView) view.findViewById(R.id.tvDetail);
		tvCancle = (TextView) view.findViewById(R.id.tvCancle);

		tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);

		tvCancle.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}

	@Override
	protected int setLayoutId() {
		return R.layout.dialog_logout;
	}

	@Override
	protected int setBackgroundResource() {
		return 0;
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this handler and are told apart by view id. Only confirm reaches the
		// listener.
		switch (view.getId()) {
		case R.id.tvCancle:
			dialog.dismiss();
			break;
		case R.id.tvConfirm:
			if (listener != null) {
				listener.onLogout();
			}
			dialog.dismiss();
			break;
		}
	}
	
	public void setListener(OnLogoutClickListener listener) {
		this.listener = listener;
	}
	
	public void show(String prompt) {
		// The base show comes first, and the text views are filled in only after it returns.
		super.show();
		tvPrompt.setText(prompt);
		tvDetail.setVisibility(View.GONE);
	}
	
	public void show(String prompt, String detail) {
		super.show();
		tvPrompt.setText(prompt);
		tvDetail.setText(detail);
		// The detail line is made visible again here because an earlier single-argument show may
		// have hidden it on the same dialog instance.
		tvDetail.setVisibility(View.VISIBLE);
	}

	public interface OnLogoutClickListener {

		public void onLogout();

	}

}
