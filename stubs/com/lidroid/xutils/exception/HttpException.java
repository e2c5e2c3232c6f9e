// Stand-in for xUtils 2's HttpException: a failed request (status >= 300 or an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
