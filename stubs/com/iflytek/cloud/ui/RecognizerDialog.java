// Stand-in for iFlytek MSC's RecognizerDialog: a plain "please speak" dialog around the stand-in
// SpeechRecognizer; it closes on the last result or on an error and passes both on.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog extends Dialog {

	private final SpeechRecognizer recognizer;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		recognizer = SpeechRecognizer.createRecognizer(context, initListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView text = new TextView(context);
		text.setText("请说话…");
		text.setGravity(Gravity.CENTER);
		text.setPadding(60, 60, 60, 60);
		setContentView(text);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		recognizer.startListening(new RecognizerListener() {
			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				listener.onResult(results, isLast);
				if (isLast) dismiss();
			}

			@Override
			public void onError(SpeechError error) {
				dismiss();
				listener.onError(error);
			}

			// Volume changes are ignored here; the real dialog animates its microphone display
			// with them.
			@Override
			public void onVolumeChanged(int volume, byte[] data) {
			}

			@Override
			public void onBeginOfSpeech() {
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}
		});
	}

	@Override
	protected void onStop() {
		recognizer.cancel();
	}
}
