/*
 * Settings screen whose visible rows depend on the stored IS_LOGIN flag. Every row and the logout
 * button are handled by one onClick switch. Logged-out users see only the update and about rows.
 * Logout is confirmed in a dialog, then posted as a LogoutEvent before the screen closes. Download
 * progress arrives as ApkDownloadEvent on the main thread and is shown next to the update row,
 * which cannot be clicked while the status is 0 or 1.
 */
package com.ralvano.customer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.dialog.LogoutDialog;
import com.ralvano.customer.events.ApkDownloadEvent;
import com.ralvano.customer.events.LogoutEvent;
import com.ralvano.customer.utils.Utils;
import com.ralvano.customer.utils.VersionUtil;
import com.yy.utils.YYTextViewUtils;

import de.greenrobot.event.EventBus;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The dividers, logout button and the service and cancel rows are shown only when IS_LOGIN is
     * true; see initDatas.
     */
    private TextView tvDivider1, tvDivider2, btnLogout, tvApkDownload;
    private LinearLayout layoutService, layoutCancel, layoutUpdate, layoutAbout;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initDatas, so events stop arriving once the screen is
        // gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        tvDivider1 = (TextView) findViewById(R.id.tvDivider1);
        tvDivider2 = (TextView) findViewById(R.id.tvDivider2);
        layoutService = (LinearLayout) findViewById(R.id.layoutService);
        layoutCancel = (LinearLayout) findViewById(R.id.layoutCancel);
        layoutUpdate = (LinearLayout) findViewById(R.id.layoutUpdate);
        layoutAbout = (LinearLayout) findViewById(R.id.layoutAbout);
        btnLogout = (TextView) findViewById(R.id.btnLogout);
        tvApkDownload = (TextView) findViewById(R.id.tvApkDownload);
    }

    @Override
    protected void initDatas() {
        EventBus.getDefault().register(this);
        tvTitle.setText("设置");

        // Read once during setup, so logging in or out while this screen is open does not change
        // which rows show.
        if (sp.getData("IS_LOGIN", false)) {
            btnLogout.setVisibility(View.VISIBLE);
            tvDivider1.setVisibility(View.VISIBLE);
            tvDivider2.setVisibility(View.VISIBLE);
            layoutService.setVisibility(View.VISIBLE);
            layoutCancel.setVisibility(View.VISIBLE);
        } else {
            btnLogout.setVisibility(View.GONE);
            tvDivider1.setVisibility(View.GONE);
            tvDivider2.setVisibility(View.GONE);
            layoutService.setVisibility(View.GONE);
            layoutCancel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        layoutService.setOnClickListener(this);
        layoutCancel.setOnClickListener(this);
        layoutUpdate.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id not listed here falls through with no action.
        switch (v.getId()) {
            case R.id.layoutService:
                Intent intent1 = new Intent(this, ForgetPwdActivity.class);
                startActivity(intent1);
                break;
            case R.id.layoutCancel:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("TITLE", "注销账号");
                // The account cancellation page is a page under the host from Utils, opened in
                // WebViewActivity with its title and url passed as extras.
                intent2.putExtra("URL", Utils.getHost() + "delUser.html");
                startActivity(intent2);
                break;
            case R.id.layoutUpdate:
                VersionUtil.getSeverVersionCode(this, true);
                break;
            case R.id.layoutAbout:
                Intent intent3 = new Intent(this, AboutActivity.class);
                startActivity(intent3);
                break;
            case R.id.btnLogout:
                LogoutDialog dialog = new LogoutDialog();
                dialog.builder(this);
                // Touches outside do not dismiss the confirmation; only its own controls close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setListener(new LogoutDialog.OnLogoutClickListener() {
                    @Override
                    public void onLogout() {
                        // This screen only posts the LogoutEvent and closes; the logout itself is
                        // left to the event's subscribers.
                        EventBus.getDefault().post(new LogoutEvent(true));
                        SettingsActivity.this.finish();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Statuses 0 and 1 both show the event's percent and lock the update row. Status 2 shows 100%,
     * 3 a red failure text and 4 a cancelled text, and each of these unlocks the row. Any other
     * status changes nothing. Example: status 1 with percent 42 shows "42%" and the row ignores
     * taps.
     */
    public void onEventMainThread(ApkDownloadEvent event) {
        switch (event.getStatus()) {
            case 0:
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor(event.getPercent() + "%", "#1dbdf2")));
                layoutUpdate.setClickable(false);
                break;
            case 1:
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor(event.getPercent() + "%", "#1dbdf2")));
                layoutUpdate.setClickable(false);
                break;
            case 2:
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("100%", "#1dbdf2")));
                layoutUpdate.setClickable(true);
                break;
            case 3:
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("更新失败", "#ff0000")));
                layoutUpdate.setClickable(true);
                break;
            case 4:
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("更新取消", "#1dbdf2")));
                layoutUpdate.setClickable(true);
                break;
        }
    }
}
