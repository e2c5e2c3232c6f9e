// Stand-in for iFlytek MSC's RecognizerResult: one dictation (iat) result as JSON.
package com.iflytek.cloud;

public class RecognizerResult {

	private final String json;

	RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
