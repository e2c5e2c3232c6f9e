// Stand-in for xUtils 2's HttpUtils: real HTTP over java.net.HttpURLConnection (so the JVM proxy
// settings apply). onStart runs on the calling thread, the request on a background thread, and the
// other callbacks on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

	private static final int TIMEOUT = 15000;
	/** a character that may not stand unencoded in a URL query */
	private static final Pattern RAW = Pattern.compile("[^A-Za-z0-9\\-._~!$&'()*+,;=:@/?%]");
	private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)");
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this stub's
	 * send returns nothing, so a request once sent cannot be stopped and always ends in onSuccess
	 * or onFailure.
	 */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		callBack.onStart();
		POOL.execute(() -> {
			try {
				String body = sendSync(method, url, params).readString();
				onMain(() -> callBack.onSuccess(new ResponseInfo<T>((T) body)));
			} catch (IOException e) {
				fail(callBack, new HttpException(e));
			} catch (HttpException e) {
				fail(callBack, e);
			}
		});
	}

	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		try {
			HttpURLConnection c = connect(method, url, params);
			String type = c.getContentType();
			Matcher m = CHARSET.matcher(type == null ? "" : type);
			return new ResponseStream(c.getInputStream(), m.find() ? m.group(1) : "UTF-8");
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	/**
	 * As with send, xUtils 2 returns an HttpHandler from download, but this stub returns nothing,
	 * so a started download cannot be cancelled.
	 */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		callBack.onStart();
		POOL.execute(() -> {
			File file = new File(target);
			try {
				HttpURLConnection c = connect(HttpRequest.HttpMethod.GET, url, null);
				long total = c.getContentLengthLong();
				long current = 0;
				long shown = 0;
				if (file.getParentFile() != null) file.getParentFile().mkdirs();
				try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						if (now - shown >= 200 || current == total) {
							shown = now;
							long done = current;
							onMain(() -> callBack.onLoading(total, done, false));
						}
					}
				}
				onMain(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (IOException e) {
				fail(callBack, new HttpException(e));
			} catch (HttpException e) {
				fail(callBack, e);
			}
		});
	}

	private static HttpURLConnection connect(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException, HttpException {
		HttpURLConnection c = (HttpURLConnection) new URL(encodeQuery(url)).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		c.setRequestMethod(method.name());
		if (params != null) params.writeTo(c);
		int code = c.getResponseCode();
		if (code >= 300) {
			c.disconnect();
			throw new HttpException(code + " " + c.getResponseMessage());
		}
		return c;
	}

	/** Percent-encodes each query value when the query holds characters a URL may not carry raw. */
	private static String encodeQuery(String url) throws UnsupportedEncodingException {
		int q = url.indexOf('?');
		if (q < 0 || !RAW.matcher(url.substring(q + 1)).find()) return url;
		StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
		for (String pair : url.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (sb.length() > q + 1) sb.append('&');
			sb.append(eq < 0 ? pair : pair.substring(0, eq + 1) + URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
		}
		return sb.toString();
	}

	private static void fail(RequestCallBack<?> callBack, HttpException e) {
		onMain(() -> callBack.onFailure(e, e.getMessage()));
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
