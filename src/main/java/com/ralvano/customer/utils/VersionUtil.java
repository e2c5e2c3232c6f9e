/*
 * Checks the server for a newer app version and installs it. getSeverVersionCode sends a load
 * request with hdr set to Version. When the first data entry has a higher versionCode than the
 * installed app, showUpdateDialog asks the user whether to update. Accepting calls download, which
 * saves the APK under the app's external files directory and reports progress as ApkDownloadEvent
 * through post. When the download finishes, it opens the package installer.
 */
package com.ralvano.customer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralvano.customer.events.ApkDownloadEvent;
import com.ralvano.customer.net.HttpClient;
import com.yy.debug.YYToast;
import com.yy.utils.YYAppUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 版本检查及新版本下载
 */
public class VersionUtil {

    /**
     * 检查服务器版本，有新版本时提示下载
     *
     * @param showToast 手动检查：已是最新版本或请求失败时也提示
     */
    public static void getSeverVersionCode(final Context context, final boolean showToast) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "Version");
        params.put("_json", "");
        new HttpClient(context).sendRequest(0, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject json = new JSONObject(response.result);
                    // On Android, getString converts a JSON boolean to "true", so both the string
                    // and the boolean forms pass this check.
                    if (json.getString("success").equals("true")) {
                        JSONObject version = json.getJSONArray("data").getJSONObject(0);
                        // Only the first data entry is examined. A server versionCode of 12
                        // against an installed 11 shows the dialog; 11 or lower shows the
                        // up-to-date toast, but only when showToast is set. A missing versionCode
                        // or url throws JSONException, which is only printed.
                        if (version.getInt("versionCode") > YYAppUtils.getVersionCode()) {
                            showUpdateDialog(context, version.optString("remark"), version.getString("url"));
                        } else if (showToast) {
                            YYToast.show(context, "当前已是最新版本");
                        }
                    } else if (showToast) {
                        // optString returns an empty string for a missing key, so the toast may
                        // show no text.
                        YYToast.show(context, json.optString("exception"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (showToast) {
                    YYToast.show(context, "当前网络异常,请检查网络设置");
                }
            }
        });
    }

    private static void showUpdateDialog(final Context context, String remark, final String url) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(remark)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context, url);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * 下载安装包，进度以 ApkDownloadEvent 发出，完成后打开安装界面
     */
    private static void download(final Context context, String url) {
        // The file name is the last path segment of the url, so a url ending in /app.apk saves as
        // app.apk. A url with no slash keeps the whole string, because lastIndexOf returns -1 and
        // substring then starts at 0.
        File apk = new File(context.getExternalFilesDir(null), url.substring(url.lastIndexOf('/') + 1));
        new HttpUtils().download(url, apk.getAbsolutePath(), new RequestCallBack<File>() {
            @Override
            public void onStart() {
                post(0, 0);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The product current * 100 is computed in long before the int cast, so large
                // files do not overflow; 5,000,000 of 20,000,000 bytes gives 25. A total of zero
                // or below reports 0.
                post(1, total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void onSuccess(ResponseInfo<File> response) {
                post(2, 100);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(response.result), "application/vnd.android.package-archive");
                // This flag is required when startActivity is called from a context that may not
                // be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                post(3, 0);
            }

            @Override
            public void onCancelled() {
                post(4, 0);
            }
        });
    }

    private static void post(int status, int percent) {
        EventBus.getDefault().post(new ApkDownloadEvent(status, percent));
    }
}
