package com.yy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.activity.YYApplication;

/**
 * 本地存储工具类
 */
@SuppressWarnings("unused")
public class YYPreferencesUtils {

    private final SharedPreferences sp;
    /**
     * One editor, created by the first setData call, collects all writes until saveData.
     */
    private SharedPreferences.Editor editor = null;

    /**
     * name为SharedPreferences保存在手机上的文件名
     */
    public YYPreferencesUtils(String name) {
        // name is the preferences file name, and MODE_PRIVATE keeps it to this app.
        sp = YYApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 一定要调用本方法，不然本次设置的数据不会保存
     */
    public void saveData() {
        // Writes to disk synchronously, and the boolean result is discarded. Needs at least one
        // earlier setData call, because editor stays null until then.
        editor.commit();
    }

    /**
     * 记录数据
     *
     * @param key   关键字
     * @param value 值
     */
    public void setData(String key, String value) {
        if (editor == null) {
            editor = sp.edit();
        }
        editor.putString(key, value);
    }

    /**
     * 记录数据
     *
     * @param key   关键字
     * @param value 值
     */
    public void setData(String key, boolean value) {
        if (editor == null) {
            editor = sp.edit();
        }
        editor.putBoolean(key, value);
    }

    /**
     * 记录数据
     *
     * @param key   关键字
     * @param value 值
     */
    public void setData(String key, float value) {
        if (editor == null) {
            editor = sp.edit();
        }
        editor.putFloat(key, value);
    }

    /**
     * 记录数据
     *
     * @param key   关键字
     * @param value 值
     */
    public void setData(String key, int value) {
        if (editor == null) {
            editor = sp.edit();
        }
        editor.putInt(key, value);
    }

    /**
     * 记录数据
     *
     * @param key   关键字
     * @param value 值
     */
    public void setData(String key, long value) {
        if (editor == null) {
            editor = sp.edit();
        }
        editor.putLong(key, value);
    }

    /**
     * 获取数据
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return 获取的数据
     */
    public boolean getData(String key, boolean defaultValue) {
        // Each getter returns defaultValue when the key is absent. Reading a key stored as another
        // type throws ClassCastException.
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 获取数据
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return 获取的数据
     */
    public float getData(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    /**
     * 获取数据
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return 获取的数据
     */
    public int getData(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    /**
     * 获取数据
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return 获取的数据
     */
    public long getData(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    /**
     * 获取数据
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return 获取的数据
     */
    public String getData(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }
}
