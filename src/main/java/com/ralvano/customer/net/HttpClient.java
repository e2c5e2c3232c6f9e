/*
 * Signs and sends API requests, and manages one progress dialog per instance. sendRequest builds a
 * string from opt, hdr, a fixed version, the app's client label and an optional _json value. It
 * takes the MD5 hex of that string plus a key from Utils as sign, then either posts the fields as
 * a form body or appends them to a GET URL, chosen by pattern. showProgressBar and
 * cannelProgressBar share mProgressBar, so showing and cancelling must go through the same
 * instance.
 */
package com.ralvano.customer.net;

import android.content.Context;
import android.util.Log;

import com.ralvano.customer.utils.Utils;
import com.ralvano.customer.view.IphoneProgersssDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.yy.utils.YYAppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 请求服务器类
 */
public class HttpClient {
  private final Context contextClient;
  /**
   * 进度dialog
   */
  public IphoneProgersssDialog mProgressBar;

  public HttpClient(Context context) {
    contextClient = context;
  }

  /**
   * A pattern of 0 selects GET and any other value selects POST. parameterMap must hold non-null
   * opt, hdr and _json entries, because toString on a missing entry throws NullPointerException.
   */
  public void sendRequest(int pattern, HashMap<String, Object> parameterMap, RequestCallBack<String> callBack) {

    String optStr = parameterMap.get("opt").toString();
    String hdrStr = parameterMap.get("hdr").toString();
    String json = parameterMap.get("_json").toString();
    String client = "android" + YYAppUtils.getVersionName();

    String key;
    // _json goes into the signed string only when it is non-empty, which matches the GET branch
    // adding it only in that case.
    if(json.equals("")){
      key = "opt=" + optStr + "&hdr=" + hdrStr + "&v=1.2"+  "&client=" + client ;
    }else{
      key = "opt=" + optStr + "&hdr=" + hdrStr + "&v=1.2" +  "&client=" + client + "&_json=" + json;
    }
    // 排好序后，拼接MD5秘钥，且MD5秘钥必须放在参数字符串的最后来进行MD5加密
    String md5= DigestUtils.md5Hex(getContentBytes(key + Utils.getMD5Key(), "utf-8"));
    LogUtils.e(Utils.getHostApi() +"agent=0&" + key+ "&sign=" +md5);

    String url = "";
    HttpUtils httpUtils = new HttpUtils();
    if (pattern != 0) {
      RequestParams params = new RequestParams();
      // agent is sent but is not part of the signed string. _json below is posted even when it is
      // empty.
      params.addBodyParameter("agent", "0");
      params.addBodyParameter("opt", optStr);
      params.addBodyParameter("hdr", hdrStr);
      params.addBodyParameter("v", "1.2");
      params.addBodyParameter("client", client);
      params.addBodyParameter("_json", json);
      params.addBodyParameter("sign", md5);
      httpUtils.send(HttpRequest.HttpMethod.POST, Utils.getHostApi(),params,callBack);// 发送POST请求以angent开头
      Log.e("demo","URL="+key);
    } else {
      String jsonParam = "";
      try {
        if (!json.equals("")){
          // The URL carries the encoded json, while sign was computed over the raw value.
          jsonParam = "&_json=" + URLEncoder.encode(json, "utf-8");
        }
        // time is appended after sign and is not covered by it; it makes each GET URL differ.
        url = Utils.getHostApi() + "agent=0&opt=" + optStr + "&hdr=" + hdrStr + "&v=1.2"+"&client=" + client + jsonParam+ "&sign="+ md5 + "&time=" + System.currentTimeMillis() ;
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      httpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);


    }
  }

 
  /**
   * A null or empty charset falls back to the platform default. An unknown charset raises a
   * RuntimeException, so signing stops instead of hashing the wrong bytes.
   */
  public byte[] getContentBytes(String content, String charset) {
    if (charset == null || "".equals(charset)) {
      return content.getBytes();
    }
    try {
      return content.getBytes(charset);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
    }
  }

  /**
   * 显示圆圈进度
   */
  public void showProgressBar() {
    // 已在显示时不再新建，以免旧的进度框留在屏幕上
    if (isProgressBarShow()) {
      return;
    }
    // A new dialog replaces the previous reference only when no dialog is currently showing.
    mProgressBar = new IphoneProgersssDialog(contextClient);
    try {
      // Any exception from show is logged and swallowed, so the request still goes ahead without
      // the dialog.
      mProgressBar.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 取消进度条
   */
  public void cannelProgressBar() {
    // Does nothing when no dialog exists or it is already closed, so both the success and failure
    // callbacks can call it unconditionally.
    if (isProgressBarShow()) {
      try {
        mProgressBar.cancel();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 进度条是否在 显示
   * 
   * @return
   */
  public boolean isProgressBarShow() {
    // Returns false before the first showProgressBar call.
    if (mProgressBar == null) {

      return false;
    }
    return mProgressBar.isShowing();
  }
}
