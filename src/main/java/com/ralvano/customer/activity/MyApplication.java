/*
 * Initialises the map SDK and JPush at application start, then makes every LogUtils level follow
 * Utils.mDebug.
 */
package com.ralvano.customer.activity;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.ralvano.customer.utils.Utils;
import com.lidroid.xutils.util.LogUtils;
import com.yy.activity.YYApplication;

public class MyApplication extends YYApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		
		SDKInitializer.initialize(this);
		
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		
		// Each allow flag copies the same switch, so all log levels turn on or off together.
		LogUtils.customTagPrefix = "!!!";
		LogUtils.allowD = Utils.mDebug;
		LogUtils.allowE = Utils.mDebug;
		LogUtils.allowI = Utils.mDebug;
		LogUtils.allowV = Utils.mDebug;
		LogUtils.allowW = Utils.mDebug;
		LogUtils.allowWtf = Utils.mDebug;
        
	}
	
	
}
