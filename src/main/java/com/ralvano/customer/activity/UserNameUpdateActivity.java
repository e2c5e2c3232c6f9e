/*
 * Lets the user rename their account. The submit button calls UserNameUpdate, which checks the
 * input, sends an update request carrying the stored credentials and the new name, and reports the
 * server's answer. On success the new name is written to preferences only when the
 * remember-password flag is set, and the screen closes; only then does the profile screen show the
 * new name on resume.
 */
package com.ralvano.customer.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvano.customer.R;
import com.ralvano.customer.net.HttpClient;
import com.ralvano.customer.net.MyJson;
import com.ralvano.customer.net.User;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yy.debug.YYToast;
import com.yy.utils.YYSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNameUpdateActivity extends BaseActivity {

    private EditText et_user_pwd;
    private EditText et_user_name;
    private HttpClient httpClient;
    /**
     * Read again on each submit, and kept as fields so the request callback can use the submitted
     * name.
     */
    private String userPwd = "";
    private String userName = "";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_users_name_update;
    }

    @Override
    protected void initViews() {
        et_user_pwd = (EditText) findViewById(R.id.user_pwd);
        et_user_name = (EditText) findViewById(R.id.user_name);
        TextView btn_submit = (TextView) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserNameUpdate();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initDatas() {
        tvTitle.setText("修改用户名");
        // Created here and used by UserNameUpdate; it also owns the progress bar that the callback
        // shows and cancels.
        httpClient = new HttpClient(this);
    }

    //用户名修改
    public void UserNameUpdate() {
        // The password comes from the stored login, not from the on-screen password field, which
        // serves only as the view whose keyboard is closed. An empty stored password, or a name
        // that is blank after trimming, stops the request with a toast.
        userPwd = sp.getData("USER_PASSWORD", "");
        userName = et_user_name.getText().toString().trim();

        if (TextUtils.isEmpty(userPwd)) {
            YYToast.show(UserNameUpdateActivity.this, "密码不能为空！");
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            YYToast.show(UserNameUpdateActivity.this, "用户名不能为空！");
            return;
        }

        YYSystemUtils.closeKeyboard(et_user_pwd);

        //权限验证  用户名 密码
        User user = new User();
        user.setId(sp.getData("USER_ID", 0));
        user.setPwd(userPwd);

        //要传值额数据
        User person = new User();
        person.setId(sp.getData("USER_ID", 0));
        person.setUserName(userName);
        List<User> users = new ArrayList<>();
        users.add(person);

        //组成的Json
        MyJson myJson = new MyJson();
        // Pairs the credentials object with a one-element list holding the user id and the new
        // name; Gson turns this into the _json parameter.
        myJson.setUser(user);
        myJson.setData(users);
        Gson gson = new Gson();
        String json = gson.toJson(myJson);

        //传值参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("opt", "update");
        params.put("hdr", "Users");
        params.put("_json", json);
        // onStart shows the progress bar, and both the success and failure callbacks cancel it
        // before anything else.
        httpClient.sendRequest(1, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                httpClient.cannelProgressBar();
                Toast.makeText(UserNameUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                httpClient.cannelProgressBar();
                try {
                    // A reply whose success is "true" finishes the screen. Any other value shows
                    // the server's exception text, and an unparseable reply shows the network
                    // error toast.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getString("success").equals("true")) {
                        if (sp.getData("REMEMBERPWD", false)) { //用户名密码是否需要记住
                            sp.setData("USER_NAME", userName);
                            sp.saveData();
                        }
                        YYToast.show(UserNameUpdateActivity.this, "修改成功！");
                        UserNameUpdateActivity.this.finish();
                    } else {
                        YYToast.show(UserNameUpdateActivity.this, jsonObject.getString("exception"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    YYToast.show(UserNameUpdateActivity.this, "当前网络异常,请检查网络设置");
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {
                httpClient.showProgressBar();
            }
        });
    }
}
