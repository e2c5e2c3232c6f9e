/*
 * Lets a signed-in user bind a new phone number: the user requests a verification code for the
 * typed number, then submits the number, code and current password. The code button starts a
 * 60-second TimeCountUtil countdown and calls getSignText, which sends a "reg" request for the
 * phone; any failure ends that countdown early. The submit button calls phoneUpdate, which sends
 * an "update" request that matches the user by stored USER_ID and password and carries the new
 * phone and code. Both requests go through HttpClient with a Gson-serialized MyJson payload, and
 * results are reported only through toasts.
 */
package com.ralvano.customer.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.MyJson;
import com.ralvano.customer.net.User;
import com.ralvano.customer.view.TimeCountUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码页面
 */
public class UserPhoneUpdateActivity extends BaseActivity {

    private EditText et_user_pwd;
    private EditText et_phone;
    private EditText et_sign_text;
    /**
     * Form values copied from the EditTexts on each click; phone is also read later by the update
     * callback when saving USER_PHONE.
     */
    private String userPwd = "";
    private String phone = "";
    private String signText = "";
    /**
     * Fixed values sent as the pwd and signText fields of the code request in place of real user
     * input.
     */
    private final String FLAG_PWD = "-3";
    private final String FLAG_SIGNTEXT = "-1";

    private TimeCountUtil timeCountUtil;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_users_phone_update;
    }

    @Override
    protected void initViews() {
        et_user_pwd = (EditText) findViewById(R.id.user_pwd);
        et_phone = (EditText) findViewById(R.id.phone);
        et_sign_text = (EditText) findViewById(R.id.sign_text);

        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneUpdate();
            }
        });

        Button btnGetCode = (Button) findViewById(R.id.btn_getcode);
        // Counts down 60000 ms in 1000 ms ticks and is bound to the code button; it is created
        // here so onDestroy and the request callbacks can cancel it.
        timeCountUtil = new TimeCountUtil(60000, 1000, btnGetCode);
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = et_phone.getText().toString();
                // The timer starts only after the phone passes validation, so an empty or
                // wrong-length number never locks the button.
                if(validatePhone(phone)){
                    return;
                }
                timeCountUtil.start();
                getSignText();
            }
        });
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("绑定手机号");
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it does not keep ticking on a destroyed activity's button.
        timeCountUtil.cancel();
        super.onDestroy();
    }

    /**
     * Returns true when the number is invalid and shows a toast, so callers stop on true. A blank
     * or whitespace-only value fails first; otherwise any length other than 11 fails (e.g.
     * "1380013" has 7 characters and is rejected).
     */
    private Boolean validatePhone(String phone){
        if (phone == null || phone.trim().equals("")) {
            Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
            return true;
        }

        if (phone.length() != 11) {
            Toast.makeText(this, "手机号码错误！", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    public void getSignText(){
        // Reads the field again and repeats the check, so a direct call gets the same guard as the
        // button click.
        phone = et_phone.getText().toString();

        if(validatePhone(phone)){
            return;
        }

        // The code request sends only the phone, with the fixed flag strings in pwd and signText.
        User user = new User();
        user.setPhone(phone);
        user.setPwd(FLAG_PWD);
        user.setSignText(FLAG_SIGNTEXT);

        MyJson json = new MyJson();
        json.setUser(user);
        Gson gson = new Gson();
        String _json = gson.toJson(json);
        HashMap<String, Object> _requestData = new HashMap<String, Object>();
        // The server call is chosen by the opt/hdr pair, with the Gson payload in "_json".
        _requestData.put("opt", "reg");
        _requestData.put("hdr", "Users");
        _requestData.put("_json", _json);

        HttpClient _client = new HttpClient(this);
        _client.sendRequest(0, _requestData,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject response = new JSONObject(
                                    responseInfo.result);
                            // "success" is compared as the string "true"; a missing key throws
                            // JSONException and ends up in the catch below.
                            if (response.getString("success").equals("true")) {
                                Toast.makeText(UserPhoneUpdateActivity.this, "获取成功！", Toast.LENGTH_SHORT).show();

                            } else {
                                String exception = response.getString("exception");
                                Toast.makeText(UserPhoneUpdateActivity.this, exception, Toast.LENGTH_SHORT).show();
                                // When the server rejects the request, onFinish is called directly
                                // and then the timer is cancelled, so the countdown ends at once
                                // and the user can request a code again.
                                timeCountUtil.onFinish();
                                timeCountUtil.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(UserPhoneUpdateActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                            timeCountUtil.onFinish();
                            timeCountUtil.cancel();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(UserPhoneUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                        timeCountUtil.onFinish();
                        timeCountUtil.cancel();
                    }
                });
    }

    /**
     * Same true-means-invalid convention as validatePhone, checked in order: phone blank, phone
     * length not 11, code blank, password blank. Only the first failure is shown.
     */
    private Boolean validate(String userPwd, String phone, String signText) {
        if (phone == null || phone.trim().equals("")) {
            Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
            return true;
        }

        if (phone.length() != 11) {
            Toast.makeText(this, "手机号码错误！", Toast.LENGTH_SHORT).show();
            return true;
        }

        if (signText == null || signText.trim().equals("")) {
            Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
            return true;
        }

        if (userPwd == null || userPwd.trim().equals("")) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    public void phoneUpdate() {
        userPwd = et_user_pwd.getText().toString();
        phone = et_phone.getText().toString();
        signText = et_sign_text.getText().toString();

        if (validate(userPwd, phone, signText)) {
            return;
        }

        // userWhere identifies the account (stored USER_ID, falling back to 0 if none is stored,
        // plus the typed current password), while userData carries the new phone and code as the
        // single update record.
        User userWhere = new User();
        userWhere.setId(sp.getData("USER_ID", 0));
        userWhere.setPwd(userPwd);

        User userData = new User();
        userData.setId(sp.getData("USER_ID", 0));
        userData.setPhone(phone);
        userData.setSignText(signText);
        List<User> data = new ArrayList<User>();
        data.add(userData);

        MyJson json = new MyJson();
        json.setUser(userWhere);
        json.setData(data);
        Gson gson = new Gson();
        String _json = gson.toJson(json);
        HashMap<String, Object> _requestData = new HashMap<String, Object>();
        _requestData.put("opt", "update");
        _requestData.put("hdr", "Users");
        _requestData.put("_json", _json);

        HttpClient _client = new HttpClient(this);
        _client.sendRequest(0, _requestData,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject response = new JSONObject(
                                    responseInfo.result);
                            if (response.getString("success").equals("true")) {
                                // The phone is stored locally only when the remember-password
                                // preference is on, and saveData follows setData so the change is
                                // written.
                                if (sp.getData("REMEMBERPWD", false)) {
                                    //记住密码时保存手机号
                                    sp.setData("USER_PHONE", phone);
                                    sp.saveData();
                                }
                                Toast.makeText(UserPhoneUpdateActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                                // Closes the page only after a successful update; on rejection or
                                // bad JSON the form stays open for another try.
                                finish();
                            } else {
                                String exception = response.getString("exception");
                                Toast.makeText(UserPhoneUpdateActivity.this, exception, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(UserPhoneUpdateActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(UserPhoneUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
