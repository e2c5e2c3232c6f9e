/*
 * Holds one static list of YYActivityManage screens and runs app-wide operations over it: closing
 * all and ending the process, closing all but one, and checking membership by reference or by
 * class simple name. onCreate stores the Application instance for getInstance. No method here adds
 * or removes entries; the list changes only through the live reference getListActivitys returns.
 */
package com.yy.activity;

import android.app.Application;

import java.util.ArrayList;

public class YYApplication extends Application {

    // application实例
    private static YYApplication INSTANCE;

    // Activity集合
    private static ArrayList<YYActivityManage> listActivitys = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }

    /**
     * 获取唯一实例对象
     *
     * @return
     */
    public static YYApplication getInstance() {
        return INSTANCE;
    }

    /**
     * 获取activity集合
     *
     * @return
     */
    public static ArrayList<YYActivityManage> getListActivitys() {
        return listActivitys;
    }

    /**
     * 退出应用程序
     */
    public static void exit() {
        for (YYActivityManage activity : listActivitys) {
            activity.close();
        }
        System.exit(0);
    }

    /**
     * 关闭其他Activity
     *
     * @param activity
     */
    public static void closeOthers(YYActivityManage activity) {
        for (YYActivityManage otherActivity : listActivitys) {
            // Compares by reference, so another instance of the same class is closed too.
            if (otherActivity != activity) {
                otherActivity.close();
            }
        }
    }

    /**
     * 集合是否包含该实例
     *
     * @param activity
     * @return
     */
    public static boolean containsActivity(YYActivityManage activity) {
        for (YYActivityManage trackedActivity : listActivitys) {
            if (trackedActivity == activity) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否已存在此activity
     *
     * @param pkgClassName 'activity'简单名称
     * @return
     */
    public static boolean containsActivity(String pkgClassName) {
        for (YYActivityManage activity : listActivitys) {
            // Only the simple name is compared, so same-named classes in different packages both
            // match.
            if (activity.getClass().getSimpleName().equals(pkgClassName)) {
                return true;
            }
        }
        return false;
    }
}
