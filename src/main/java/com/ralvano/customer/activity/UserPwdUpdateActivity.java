/*
 * Changes the signed-in user's password and then sends them back to the login screen. If the
 * stored USER_PASSWORD starts with "auto_pwd", the old-password field is hidden in initViews and
 * PwdUpdate uses the stored value as the current password. Otherwise the typed old password is
 * used. After validate passes, an "update" request pairs a match record (stored id plus old
 * password) with a data record (id plus new password). On success, stored login state is cleared
 * if remember-password is on, LoginActivity is opened, a PwdUpdateEvent is posted on the default
 * EventBus, and this page closes.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.events.PwdUpdateEvent;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.MyJson;
import com.ralvano.customer.net.User;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class UserPwdUpdateActivity extends BaseActivity {

    private EditText et_user_pwd_old;
    private EditText et_user_pwd_new;
    private EditText et_user_pwd_confirm;
    /**
     * Filled from the inputs on every submit, except that userPwdOld can come from storage instead
     * (see PwdUpdate).
     */
    private String userPwdOld = "", userPwdNew = "", userPwdConfirm = "";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_users_pwd_update;
    }

    @Override
    protected void initViews() {
        et_user_pwd_old = (EditText) findViewById(R.id.user_pwd_old);
        et_user_pwd_new = (EditText) findViewById(R.id.user_pwd_new);
        et_user_pwd_confirm = (EditText) findViewById(R.id.user_pwd_confirm);

        String userPwd = sp.getData("USER_PASSWORD", "");
        // The same "auto_pwd" prefix test is repeated in PwdUpdate; the two must agree, or the
        // hidden field would be read as an empty old password and fail validation.
        if (userPwd.startsWith("auto_pwd")) {
            et_user_pwd_old.setVisibility(View.GONE);
        }

        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PwdUpdate();
            }
        });
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("修改密码");
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Returns true on the first failed rule, after showing its toast: old password blank, new
     * password blank, new password shorter than 6 characters (e.g. "abc12" is rejected, "abc123"
     * passes), or confirmation not equal to the new password. Length and match are checked on the
     * untrimmed text.
     */
    private Boolean validate(String oldPwd, String newPwd, String confirmPwd) {
        if (oldPwd == null || oldPwd.trim().equals("")) {
            Toast.makeText(this, "当前密码不能为空！", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (newPwd == null || newPwd.trim().equals("")) {
            Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (newPwd.length() < 6) {
            Toast.makeText(this, "密码不能少于6位！", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (!newPwd.equals(confirmPwd)) {
            Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    public void PwdUpdate() {
        String userPwd = sp.getData("USER_PASSWORD", "");
        if (userPwd.startsWith("auto_pwd")) {
            userPwdOld = sp.getData("USER_PASSWORD", "");
        } else {
            userPwdOld = et_user_pwd_old.getText().toString();
        }
        userPwdNew = et_user_pwd_new.getText().toString();
        userPwdConfirm = et_user_pwd_confirm.getText().toString();

        if (validate(userPwdOld, userPwdNew, userPwdConfirm)) {
            return;
        }

        // userWhere is what the server matches the account against; userData holds the replacement
        // password for the same id.
        User userWhere = new User();
        userWhere.setId(sp.getData("USER_ID", 0));
        userWhere.setPwd(userPwdOld);

        User userData = new User();
        userData.setId(sp.getData("USER_ID", 0));
        userData.setPwd(userPwdNew);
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
                            JSONObject response = new JSONObject(responseInfo.result);
                            if (response.getString("success").equals("true")) {
                                // With remember-password on, the login flags and saved password
                                // are cleared so the old password is not reused for automatic
                                // sign-in.
                                if (sp.getData("REMEMBERPWD", false)) {
                                    sp.setData("IS_LOGIN", false);
                                    sp.setData("AUTO_LOGIN", false);
                                    sp.setData("USER_PASSWORD", "");
                                    sp.saveData();
                                }
                                Toast.makeText(UserPwdUpdateActivity.this, "修改成功！",
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(UserPwdUpdateActivity.this, LoginActivity.class);
                                // Tells LoginActivity it was opened from here, using the value 1.
                                intent.putExtra("lastActivity", 1);
                                startActivity(intent);
                                // Posted after the login screen is started and before finish, so
                                // subscribers learn of the change while this page is still alive.
                                EventBus.getDefault().post(new PwdUpdateEvent());
                                finish();
                            } else {
                                String exception = response.getString("exception");
                                Toast.makeText(UserPwdUpdateActivity.this, exception, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(UserPwdUpdateActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(UserPwdUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
