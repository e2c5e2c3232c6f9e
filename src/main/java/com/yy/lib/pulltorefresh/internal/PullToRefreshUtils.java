/*
 * Holds the shared log tag and a helper that logs a warning naming a deprecated attribute and the
 * attribute to use instead.
 */
package com.yy.lib.pulltorefresh.internal;

import android.util.Log;

public class PullToRefreshUtils
{
    static final String LOG_TAG = "PullToRefresh";

    public static void warnDeprecation(String deprecated, String replacement)
    {
        Log.w(LOG_TAG, "You're using the deprecated " + deprecated + " attr, please switch over to " + replacement);
    }
}
