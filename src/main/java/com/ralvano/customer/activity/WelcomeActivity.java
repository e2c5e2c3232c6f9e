/*
 * Decides where the app goes at launch and, on a normal launch, shows an optional advert with a
 * countdown before opening MainActivity. initDatas sends a first launch or a newer version code to
 * GuidePageActivity. Otherwise it requests an advert, or goes straight to MainActivity when the
 * network state is -1. The response's first advert entry is parsed, and showAdvert loads its
 * image; only a completed load starts the shared handler's runnable, which drives the countdown.
 * Each failure path, the skip text and the end of the countdown call goToMain, whose isFinishing
 * check stops a second call from starting another MainActivity.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.ralvano.customer.view.CountdownView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yy.utils.YYAppUtils;
import com.yy.utils.YYBitmapDownloadUtils;
import com.yy.utils.YYNetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页界面
 */
public class WelcomeActivity extends BaseActivity {
    private ImageView ivWelcome;
    private ImageView ivAdvert;
    private TextView tvJump;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initViews() {
        ivWelcome = (ImageView) findViewById(R.id.ivWelcome);
        ivAdvert = (ImageView) findViewById(R.id.ivAdvert);
        countdownView = (CountdownView) findViewById(R.id.countdownView);
        tvJump = (TextView) findViewById(R.id.tvJump);

    }

    @Override
    protected void initDatas() {
        layoutTitle.setVisibility(View.GONE);
        tvDivider.setVisibility(View.GONE);
        // An alpha of 00 makes the content background fully transparent.
        layoutContent.setBackgroundColor(Color.parseColor("#00000000"));
        boolean isFirstUse = sp.getData("IS_FIRST_USE", true);
        int versionCode = YYAppUtils.getVersionCode();
        // A missing VERSION_CODE reads as 0, so the guide also shows when no version was ever
        // saved.
        if (isFirstUse || sp.getData("VERSION_CODE", 0) < versionCode) {// 第一次开启或者版本更新
            Intent intent = new Intent();
            intent.setClass(this, GuidePageActivity.class);
            // Both keys are saved before the guide opens, so later launches take the advert path
            // until the version code rises again.
            sp.setData("IS_FIRST_USE", false);// 不是第一次使用了
            sp.setData("VERSION_CODE", versionCode);
            sp.saveData();
            startActivity(intent);
            finish();
        } else {
            // Only a state of -1 skips the advert request; every other value tries it.
            if (YYNetUtils.getNetworkState() != -1) {
                getAdvert();
            } else {
                goToMain("", "");
            }
        }
    }

    @Override
    protected void initListeners() {
        tvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the pending ticks keeps the countdown from firing after the user has
                // already left.
                handler.removeCallbacks(runnable);
                goToMain("", "");
            }
        });
        ivAdvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(runnable);
                // Carries the link and title kept from the advert response, so MainActivity can
                // open the advert.
                goToMain(advertWebUrl, advertTitle);
            }
        });
        ivWelcome.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the welcome image; the image is hidden at
                // the first countdown tick.
                return true;
            }
        });
    }

    /**
     * Empty strings mean there is no advert to open. The isFinishing check makes repeated calls do
     * nothing: only the first starts MainActivity and finishes this screen.
     */
    private void goToMain(String advertWebUrl, String advertTitle) {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("ADVERT_WEB_URL", advertWebUrl);
        intent.putExtra("ADVERT_TITLE", advertTitle);
        startActivity(intent);
        finish();
    }

    /**
     * A failed image load skips the advert, a completed load waits 1000 ms before the first
     * countdown tick, and a cancelled load does nothing.
     */
    private void showAdvert(String advertPath) {
        YYBitmapDownloadUtils.getInstance().display(ivAdvert, advertPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                goToMain("", "");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                handler.postDelayed(runnable, 1000);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * 40 ticks at 50 ms each make the countdown last about 2000 ms, after the 1000 ms wait set in
     * showAdvert.
     */
    private final int COUNT = 40;
    private final int space = 50;

    Handler handler = new Handler();
    /**
     * Each tick shows the countdown and skip text, raises tickCount and draws tickCount/COUNT. At
     * tick 10 the ratio is 0.25; at tick 40 it reaches 1.0 and the screen moves to MainActivity
     * instead of rescheduling.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ivWelcome.setVisibility(View.GONE);
            countdownView.setVisibility(View.VISIBLE);
            tvJump.setVisibility(View.VISIBLE);
            tickCount++;
            countdownView.updateRatio((float) (tickCount * 1.0 / COUNT));
            if (tickCount >= COUNT) {
                handler.removeCallbacks(runnable);
                goToMain("", "");
            } else {
                handler.postDelayed(this, space);
            }

        }
    };
    private CountdownView countdownView;
    private int tickCount;
    private String advertWebUrl;
    private String advertTitle;

    /**
     * Requests the advert with type 1 and the saved city, or an empty string if none is saved. A
     * success value other than "true", a missing key, an empty data array or an empty image path
     * all lead to goToMain without an advert.
     */
    private void getAdvert() {
        String cityName = sp.getData("CITY", "");
        NetworkFunction.getAdvert(new HttpClient(this), 1, cityName, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long l, long l1, boolean b) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONObject object = jsonArray.getJSONObject(0);

                        // optString returns an empty string when the key is absent, which the
                        // isEmpty check below turns into the no-advert path.
                        String advertPath = object.optString("img_attachment.attachmentPath");
                        // Kept in fields so the advert click can pass them on.
                        advertWebUrl = object.optString("url");
                        advertTitle = object.optString("title");
                        if (TextUtils.isEmpty(advertPath)) {
                            goToMain("", "");
                        } else {
                            showAdvert(advertPath);
                        }
                    } else {
                        goToMain("", "");
                    }
                } catch (JSONException e) {
                    goToMain("", "");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                goToMain("", "");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Cancelling the ticks keeps the countdown from opening MainActivity after the user backs
        // out.
        handler.removeCallbacks(runnable);
        super.onBackPressed();
    }
}
