/*
 * Turns a speech dictation result in JSON form into plain text.
 */
package com.ralvano.customer.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯飞语音识别结果解析
 */
public class JsonParser {

    /**
     * 拼接听写结果中每个词的首选文字 ws[].cw[0].w
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            // Missing keys or malformed JSON are caught, and the text built so far is returned,
            // which may be empty. If the third word lacks cw, for example, only the first two
            // words come back.
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
