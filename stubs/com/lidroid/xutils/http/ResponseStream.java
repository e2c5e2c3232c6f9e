// Stand-in for xUtils 2's ResponseStream: the body of a response from HttpUtils.sendSync.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseStream {

	private final InputStream in;
	private final String charset;

	public ResponseStream(InputStream in, String charset) {
		this.in = in;
		this.charset = charset;
	}

	public String readString() throws IOException {
		try (InputStream body = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			body.transferTo(out);
			return out.toString(charset);
		}
	}
}
