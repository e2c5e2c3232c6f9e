/*
 * Shows an about screen with a fixed title and a version label built from the app's versionName,
 * read from the package manager. If that lookup throws, the label shows only its prefix.
 */
package com.ralvano.customer.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ralvano.customer.R;

public class AboutActivity extends BaseActivity{

	@Override
	protected int setLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void initViews() {}

	@Override
	protected void initDatas() {
		tvTitle.setText("关于我们");
		String versionName = "";
		// Any lookup failure is swallowed, leaving versionName as the empty string.
		try {
			versionName = getVersionName();
		} catch (Exception e) {
		}
		((TextView) findViewById(R.id.version)).setText("当前版本号v"+versionName);
	}

	@Override
	protected void initListeners() {}
	
	/**
	 * Asks PackageManager for this app's own package info with no extra flags (0). It throws if
	 * the package is not found, and initDatas handles that.
	 */
	public String getVersionName() throws Exception {  
        //获取packagemanager的实例  
        PackageManager packageManager = getPackageManager();  
        //getPackageName()是你当前类的包名
       PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);  
       return packInfo.versionName;
  }
}
