// Stand-in for xUtils 2's LogUtils: writes to android.util.Log when the matching flag allows it,
// tagged with the calling class and method.
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

	public static String customTagPrefix = "";
	public static boolean allowD = true, allowE = true, allowI = true, allowV = true, allowW = true, allowWtf = true;

	public static void d(String content) {
		if (allowD) Log.d(tag(), content);
	}

	public static void e(String content) {
		if (allowE) Log.e(tag(), content);
	}

	private static String tag() {
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String cls = caller.getClassName();
		String tag = cls.substring(cls.lastIndexOf('.') + 1) + "." + caller.getMethodName();
		return TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
	}
}
