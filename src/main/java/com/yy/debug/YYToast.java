/*
 * Shows short toasts, either the platform default or one whose text view uses caller-given
 * background and text colours, placed at the bottom centre.
 */
package com.yy.debug;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast工具包
 * 
 */
public class YYToast {

	public static void show(Context context, String msg){

		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

	}

	/**
	 * 显示Toast
	 *
	 * @param msg             消息
	 * @param backgroundColor 背景颜色
	 * @param textColor       文字颜色
	 */
	public static void show(Context context, String msg, String backgroundColor, String textColor) {
		TextView textView = new TextView(context);
		// Both colour strings go through Color.parseColor, which throws IllegalArgumentException
		// for a string it cannot parse.
		textView.setBackgroundColor(Color.parseColor(backgroundColor));
		textView.setTextColor(Color.parseColor(textColor));
		// Padding is in raw pixels, not dp.
		textView.setPadding(10, 10, 10, 10);
		textView.setText(msg);

		Toast toast = new Toast(context);
		toast.setView(textView);
		toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();
	}

}
