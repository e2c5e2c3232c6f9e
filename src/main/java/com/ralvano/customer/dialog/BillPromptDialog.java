/*
 * Dialog that confirms a finished settlement; its single confirm button opens the order list
 * screen and then closes the dialog, with the layout and white background supplied through the
 * base dialog's hooks.
 */
package com.ralvano.customer.dialog;

import android.content.Intent;
import android.view.View;

import com.ralvano.customer.R;
import com.ralvano.customer.activity.MyOrderListActivity;
import com.yy.dialog.YYBaseDialog;

/**
 * 结算成功提示
 * 
 */
public class BillPromptDialog extends YYBaseDialog {

	@Override
	protected void initViews(View view) {
		view.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The order list is started before the dialog is dismissed, using the context held
				// by the base dialog.
				context.startActivity(new Intent(context, MyOrderListActivity.class));
				dismiss();
			}
		});
	}

	@Override
	protected int setLayoutId() {
		return R.layout.dialog_bill_prompt;
	}

	@Override
	protected int setBackgroundResource() {
		return android.R.color.white;
	}

}
