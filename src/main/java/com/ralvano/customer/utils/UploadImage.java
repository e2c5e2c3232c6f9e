/*
 * Sends one file, with optional form fields, as a multipart POST through xUtils HttpUtils and
 * returns the response body as a string.
 */
package com.ralvano.customer.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Map;

/**
 * 图片上传（同步，需在子线程调用）
 */
public class UploadImage {

    /**
     * 以 multipart 方式上传文件（字段名 file）
     *
     * @return 服务器返回内容，失败返回 null
     */
    public String post(String url, Map<String, String> params, File file) {
        RequestParams requestParams = new RequestParams();
        // A null params map skips the extra fields, so only the file part is sent.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        requestParams.addBodyParameter("file", file);
        try {
            return new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, url, requestParams).readString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
