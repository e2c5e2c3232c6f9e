// Stand-in for iFlytek MSC's SpeechRecognizer (microphone and dictation cloud): it "hears" the
// system property "speech.text" and answers it as one iat JSON result; with the property unset or
// empty it reports error 10118. Callbacks run on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class SpeechRecognizer {

	private static final int NO_SPEECH = 10118;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			recognizer.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
		return recognizer;
	}

	/** The parameters only tune the real engine; the stand-in accepts them all. */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		final String text = System.getProperty("speech.text", "");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
			}
		}, 300);
		if (text.isEmpty()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onError(new SpeechError(NO_SPEECH, "您好像没有说话哦"));
				}
			}, 1500);
			return ErrorCode.SUCCESS;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onVolumeChanged(12, new byte[0]);
			}
		}, 600);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onEndOfSpeech();
				listener.onResult(new RecognizerResult("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":"
						+ JSONObject.quote(text) + "}]}]}"), true);
			}
		}, 1500);
		return ErrorCode.SUCCESS;
	}

	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}

	public boolean destroy() {
		cancel();
		return true;
	}
}
