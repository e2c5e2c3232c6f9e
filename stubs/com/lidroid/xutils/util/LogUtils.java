// Stand-in for xUtils 2's LogUtils: writes to android.util.Log, tagged customTagPrefix, when the
// matching flag allows it.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static String customTagPrefix = "";
	public static boolean allowD = true, allowE = true, allowI = true, allowV = true, allowW = true, allowWtf = true;

	public static void d(String content) {
		if (allowD) Log.d(customTagPrefix, content);
	}

	public static void e(String content) {
		if (allowE) Log.e(customTagPrefix, content);
	}
}
