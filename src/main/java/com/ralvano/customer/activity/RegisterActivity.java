/*
 * Runs the sign-up screen: the user asks for a verification code for a phone number, then submits
 * phone, code and a password typed twice. The code button starts a countdown before the code
 * request is sent, and every failure path of that request stops the countdown again. The
 * registration path first checks all input locally through validate; only when it passes does it
 * call the register endpoint. A successful reply is written into ParkPreferences as a logged-in
 * user, a RegisterEvent is posted, and the user is moved on to MyCarSubmitActivity.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.events.RegisterEvent;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.NetworkFunction;
import com.ralvano.customer.preferences.ParkPreferences;
import com.ralvano.customer.utils.Utils;
import com.ralvano.customer.view.TimeCountUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.debug.YYToast;
import com.yy.utils.YYStringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvBack;
    private Button btnGetCode;
    private Button btnRegister;
    private TextView tvAgreement;

    private EditText et_phone;
    private EditText et_sign_text;
    private EditText et_user_pwd;
    private EditText et_user_pwd_conf;

    /**
     * Hold the values most recently read from the input fields; phone is refreshed both by the
     * code button and by register, and getSignText sends whatever phone holds at that moment.
     */
    private String phone = "";
    private String signText = "";
    private String pwd = "";
    private String pwdConf = "";

    /**
     * Countdown tied to the code button; it is created in initDatas, so it must exist before any
     * click or onDestroy reaches it.
     */
    private TimeCountUtil timeCountUtil;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        tvBack=(TextView)findViewById(R.id.tvBack);
        btnGetCode=(Button)findViewById(R.id.btnGetCode);
        btnRegister=(Button)findViewById(R.id.btnRegister);
        tvAgreement=(TextView)findViewById(R.id.tvAgreement);

        et_phone=(EditText)findViewById(R.id.phone);
        et_sign_text=(EditText)findViewById(R.id.sign_text);
        et_user_pwd=(EditText)findViewById(R.id.user_pwd);
        et_user_pwd_conf=(EditText)findViewById(R.id.user_pwd_confirm);
    }

    @Override
    protected void initDatas() {
        layoutTitle.setVisibility(View.GONE);
        tvDivider.setVisibility(View.GONE);
        // A 60000 ms total with 1000 ms steps gives sixty one-second ticks on btnGetCode.
        timeCountUtil = new TimeCountUtil(60000, 1000,btnGetCode);
    }

    @Override
    protected void initListeners() {
        tvBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the superclass teardown so the countdown does not keep running once the
        // activity is gone.
        timeCountUtil.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvBack:
                RegisterActivity.this.finish();
                break;
            case R.id.btnGetCode:
                // The number is re-read here because the user may have edited the field since the
                // last request.
                phone = et_phone.getText().toString();
                if (YYStringUtils.isPhoneNum(phone)) {
                    // The countdown starts before the network call, so getSignText has to undo it
                    // on every failure branch; an invalid number starts neither the countdown nor
                    // the request.
                    timeCountUtil.start();
                    getSignText();
                } else {
                    YYToast.show(RegisterActivity.this, "手机号码错误");
                }
                break;
            case R.id.btnRegister:
                register();
                break;
            case R.id.tvAgreement:
                Intent openWebview = new Intent(RegisterActivity.this,WebViewActivity.class);
                openWebview.putExtra("TITLE", "注册条款");
                // The terms page address is the configured host with the page file name appended.
                openWebview.putExtra("URL", Utils.getHost()+"registration-terms.html");
                startActivity(openWebview);
                break;
        }
    }

    /**
     * Returns true when the input is rejected and false when every check passes; the first failing
     * check shows its own toast and stops, so only one message appears per attempt.
     */
    private Boolean validate(String phone,String signText,String pwd,String pwdConf){

        if (!YYStringUtils.isPhoneNum(phone)) {
            YYToast.show(RegisterActivity.this, "手机号码错误");
            return true;
        }

        // A code of only spaces counts as empty because it is trimmed first.
        if (signText == null || signText.trim().equals("")) {
            YYToast.show(RegisterActivity.this, "验证码错误");
            return true;
        }

        if (pwd == null || pwd.trim().equals("")) {
            YYToast.show(RegisterActivity.this, "密码不能为空");
            return true;
        }

        // Length is measured on the untrimmed text, so "abc   " (six characters) passes this
        // check, while a password of only spaces has already been rejected above.
        if (!(pwd.length() >= 6 && pwd.length() <= 20)) {
            YYToast.show(this, "密码必须是6-20位");
            return true;
        }

        // The confirmation must match exactly; a null pwdConf makes equals return false and is
        // rejected.
        if (!pwd.equals(pwdConf)) {
            YYToast.show(this, "两次输入的密码不一致");
            return true;
        }
        return false;
    }

    private void getSignText(){
        final HttpClient httpClient = new HttpClient(this);
        // Sends the code request for the current phone; the progress bar opened in onStart is
        // closed first in both onSuccess and onFailure.
        NetworkFunction.getSignText(httpClient, phone, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                httpClient.showProgressBar();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                httpClient.cannelProgressBar();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // success is compared as text, so a JSON boolean true also matches because
                    // getString converts it to "true"; a missing key throws and lands in the catch
                    // branch.
                    String success = json.getString("success");
                    if(success.equals("true")){
                        YYToast.show(RegisterActivity.this, "获取成功");
                    }else {
                        YYToast.show(RegisterActivity.this, json.getString("exception"));
                        // Runs the countdown's finish step and then cancels it, undoing the start
                        // made in onClick so the code can be requested again.
                        timeCountUtil.onFinish();
                        timeCountUtil.cancel();
                    }
                } catch (JSONException e) {
                    // An unreadable reply is treated like a failed request and also stops the
                    // countdown.
                    YYToast.show(RegisterActivity.this, "网络请求失败");
                    timeCountUtil.onFinish();
                    timeCountUtil.cancel();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                httpClient.cannelProgressBar();
                YYToast.show(RegisterActivity.this, "当前网络异常,请检查网络设置");
                timeCountUtil.onFinish();
                timeCountUtil.cancel();
            }
        });
    }

    private void register(){

        // All four fields are read fresh on each attempt and stored in the fields before
        // validation.
        phone = et_phone.getText().toString();
        signText = et_sign_text.getText().toString();
        pwd = et_user_pwd.getText().toString();
        pwdConf = et_user_pwd_conf.getText().toString();

        // A true result means validation failed and its toast has already been shown, so no
        // request is sent.
        if(validate(phone, signText, pwd, pwdConf)){
            return;
        }

        final HttpClient httpClient = new HttpClient(this);
        NetworkFunction.register(httpClient, phone, pwd, signText, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                httpClient.showProgressBar();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                httpClient.cannelProgressBar();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String success = json.getString("success");
                    if(success.equals("true")){
                        // The user record is taken from the first element of the data array;
                        // optInt and optString give 0 and "" for any key the record lacks.
                        JSONObject data = json.getJSONArray("data").getJSONObject(0);
                        // Stored settings are loaded first, the user fields and login flags are
                        // overwritten, and only then is everything saved, so the order of these
                        // three steps matters.
                        ParkPreferences.loadSettings(RegisterActivity.this);
                        ParkPreferences.USER_ID = data.optInt("id");
                        ParkPreferences.USER_NAME = data.optString("userName");
                        ParkPreferences.USER_PASSWORD = data.optString("pwd");
                        ParkPreferences.USER_PHONE = data.optString("phone");
                        // optString treats the dotted name as one literal key, not as a path into
                        // a nested object.
                        ParkPreferences.USER_ATTACHMENTPATH = data.optString("headImg_attachment.attachmentPath");
                        ParkPreferences.AUTO_LOGIN = true;
                        ParkPreferences.THIRD_LOGIN = false;
                        ParkPreferences.REMEMBERPWD = true;
                        ParkPreferences.IS_LOGIN = true;
                        ParkPreferences.saveSettings(RegisterActivity.this);
                        // Other screens listening on the default EventBus are told about the new
                        // account before this one opens the car screen with newRegister set to
                        // true and finishes.
                        EventBus.getDefault().post(new RegisterEvent());
                        startActivity(new Intent(RegisterActivity.this, MyCarSubmitActivity.class).putExtra("newRegister",true));
                        RegisterActivity.this.finish();
                    }else {
                        // On a refused registration the server's exception text is shown as the
                        // message.
                        YYToast.show(RegisterActivity.this, json.getString("exception"));
                    }
                } catch (JSONException e) {
                    YYToast.show(RegisterActivity.this, "网络请求失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                httpClient.cannelProgressBar();
                YYToast.show(RegisterActivity.this, "当前网络异常,请检查网络设置");
            }
        });
    }
}
