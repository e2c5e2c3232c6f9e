// Stand-in for ShareSDK's Platform (a share service): a share is logged and reported complete on
// the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * share here only logs the parameters and posts onComplete on the main thread, with action 9
	 * and an empty map. The real ShareSDK sends the content to the platform and can also report
	 * onError or onCancel.
	 */
	public void share(ShareParams params) {
		Log.i("ShareSDK", name + " share " + params.values);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	public static class ShareParams {

		final Map<String, Object> values = new LinkedHashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
