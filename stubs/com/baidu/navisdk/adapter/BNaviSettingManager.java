// Stand-in for Baidu Navi's BNaviSettingManager: the stand-in has no voice engine to configure.
package com.baidu.navisdk.adapter;

import android.os.Bundle;

public class BNaviSettingManager {

	public static void setNaviSdkParam(Bundle params) {
	}
}
