/*
 * Keeps account, login and current-parking state in public static fields and copies them to and
 * from one private SharedPreferences file. The loadSettings/saveSettings pair moves the user and
 * login fields plus PARK_STATUS. The loadParkStatus/saveParkStatus pair moves the parking status,
 * code and time strings and the current lot's fields. getParkingLot reloads the parking group and
 * builds a ParkingLot from it. The fields are process-wide, so a change reaches storage only when
 * the matching save method runs, and a field reads its declared default until the matching load
 * method runs.
 */
package com.ralvano.customer.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvano.customer.model.ParkingLot;

/**
 * 保存用户设置
 */
public class ParkPreferences {

    /**
     * All four methods open the file by this name, so renaming it starts from an empty file and
     * every field falls back to its default.
     */
    public static final String PREFS_NAME = "HappyParkingConfig";

    /******** 登录、账户信息 *********************************************************************/
    // 用户信息
    public static int USER_ID = 0;
    /**
     * Each default here equals the fallback passed to the getter in loadSettings, so a field reads
     * the same before a load as after loading an empty file.
     */
    public static String USER_PHONE = "";
    public static String USER_PASSWORD = "";
    public static String USER_NAME = "";
    public static String USER_ATTACHMENTPATH = "";

    // 登录控制
    public static boolean IS_LOGIN = false; // 是否登录
    public static boolean AUTO_LOGIN = true; // 自动登录
    public static boolean THIRD_LOGIN = false; // 是否第三方登录
    public static boolean REMEMBERPWD = true; // 记住密码

    /**
     * No method here reads or writes CHANNEL_ID, so it exists only in memory and is reset to an
     * empty string when the process restarts.
     */
    public static String CHANNEL_ID = "";
    /**
     * These three strings are persisted by the parking-status pair, not by the settings pair.
     */
    public static String CODE_TEXT = "";

    public static String OPT_TIME = "";
    public static String DESTINE_TIME = "";

    /******** 停车场信息 *************************************************************************/
    public static int LOT_ID = 0;
    public static String LOT_NAME = "";
    public static String LOT_ADDRESS = "";
    public static String LOT_CITY = "";
    public static String LOT_AREA = "";
    public static int LOT_DISTANCE = 0; // 距离
    /**
     * Coordinates are kept as strings but parsed with Double.parseDouble in getParkingLot, so they
     * must stay numeric text; an empty string would throw NumberFormatException, while the default
     * "0" parses to 0.0.
     */
    public static String LOT_LNG = "0";
    public static String LOT_LAT = "0";
    public static int LOT_IPS_NUM = 0;
    public static int LOT_IPL_NUM = 0;
    public static int LOT_IPS_REMAIN_NUM = 0;
    public static int LOT_IPL_REMAIN_NUM = 0;
    public static int LOT_TYPE = 0;
    /**
     * Stored with putFloat and read with getFloat, so the type has to stay float.
     */
    public static float LOT_PRICE = 0;
    public static int LOT_NATRUE_ID = 0;
    public static String LOT_NATRUE_NAME = "";
    public static String LOT_GATEWAY = "";
    public static String LOT_CAR_NUMBER = "";
    public static String LOT_IPCODE = "";
    public static int LOT_SPACE_ID = 0;
    public static String LOT_IDBN_URL = "";
    public static String LOT_INFO = "";

    /******** 停车状态信息 ***********************************************************************/
    public static int PARK_STATUS = 0;

    /**
     * Overwrites the ten settings fields, including PARK_STATUS, with stored values; a key that
     * was never saved yields the default passed to its getter.
     */
    public static void loadSettings(Context ctx) {
        SharedPreferences mSettings = ctx.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        USER_ID = mSettings.getInt("USER_ID", 0);
        USER_NAME = mSettings.getString("USER_NAME", "");
        USER_PASSWORD = mSettings.getString("USER_PASSWORD", "");
        USER_PHONE = mSettings.getString("USER_PHONE", "");
        USER_ATTACHMENTPATH = mSettings.getString("USER_ATTACHMENTPATH", "");
        AUTO_LOGIN = mSettings.getBoolean("AUTO_LOGIN", true);
        THIRD_LOGIN = mSettings.getBoolean("THIRD_LOGIN", false);
        REMEMBERPWD = mSettings.getBoolean("REMEMBERPWD", true);
        IS_LOGIN = mSettings.getBoolean("IS_LOGIN", false);
        PARK_STATUS = mSettings.getInt("PARK_STATUS", 0);
    }

    /**
     * Writes the same ten keys that loadSettings reads, so a key added to one method also has to
     * be added to the other.
     */
    public static void saveSettings(Context ctx) {
        SharedPreferences mSettings = ctx.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mSettingsEdit = mSettings.edit();
        mSettingsEdit.putInt("USER_ID", USER_ID);
        mSettingsEdit.putString("USER_NAME", USER_NAME);
        mSettingsEdit.putString("USER_PASSWORD", USER_PASSWORD);
        mSettingsEdit.putString("USER_PHONE", USER_PHONE);
        mSettingsEdit.putString("USER_ATTACHMENTPATH", USER_ATTACHMENTPATH);
        mSettingsEdit.putBoolean("AUTO_LOGIN", AUTO_LOGIN);
        mSettingsEdit.putBoolean("THIRD_LOGIN", THIRD_LOGIN);
        mSettingsEdit.putBoolean("REMEMBERPWD", REMEMBERPWD);
        mSettingsEdit.putBoolean("IS_LOGIN", IS_LOGIN);
        mSettingsEdit.putInt("PARK_STATUS", PARK_STATUS);
        // commit writes all puts to disk synchronously in one batch, and its boolean result is
        // ignored.
        mSettingsEdit.commit();
    }

    /**
     * 读取保存的停车状态并构造停车场
     */
    public static ParkingLot getParkingLot(Context ctx) {
        // Reloading first means unsaved in-memory changes to lot or status fields are overwritten,
        // so callers who set those fields must call saveParkStatus before this.
        loadParkStatus(ctx);
        ParkingLot lotTemp = new ParkingLot();
        lotTemp.setId(LOT_ID);
        lotTemp.setName(LOT_NAME);
        lotTemp.setAddress(LOT_ADDRESS);
        // Parses coordinate strings; for example a stored "30.25" becomes 30.25.
        lotTemp.setLat(Double.parseDouble(LOT_LAT));
        lotTemp.setLng(Double.parseDouble(LOT_LNG));
        lotTemp.setPrice(LOT_PRICE);
        lotTemp.setIpsNum(LOT_IPS_NUM);
        lotTemp.setIplNum(LOT_IPL_NUM);
        lotTemp.setIpsRemainNum(LOT_IPS_REMAIN_NUM);
        lotTemp.setIplRemainNum(LOT_IPL_REMAIN_NUM);
        lotTemp.setType(LOT_TYPE);
        lotTemp.setNatureId(LOT_NATRUE_ID);
        lotTemp.setNatureName(LOT_NATRUE_NAME);
        lotTemp.setGateway(LOT_GATEWAY);
        lotTemp.setCarNumber(LOT_CAR_NUMBER);
        lotTemp.setIpCode(LOT_IPCODE);
        lotTemp.setSpaceId(LOT_SPACE_ID);
        lotTemp.setLotIdbnUrl(LOT_IDBN_URL);
        lotTemp.setInfo(LOT_INFO);

        return lotTemp;
    }

    /**
     * Reads the parking group keys. PARK_STATUS is also read by loadSettings, and because both
     * save methods write the current static value, the stored key holds whatever the later save
     * wrote.
     */
    public static void loadParkStatus(Context ctx) {
        SharedPreferences mSettings = ctx.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        PARK_STATUS = mSettings.getInt("PARK_STATUS", 0);
        CODE_TEXT = mSettings.getString("CODE_TEXT", "");
        DESTINE_TIME = mSettings.getString("DESTINE_TIME", "");
        OPT_TIME = mSettings.getString("OPT_TIME", "");
        LOT_ID = mSettings.getInt("LOT_ID", 0);
        LOT_NAME = mSettings.getString("LOT_NAME", "");
        LOT_ADDRESS = mSettings.getString("LOT_ADDRESS", "");
        LOT_CITY = mSettings.getString("LOT_CITY", "");
        LOT_AREA = mSettings.getString("LOT_AREA", "");
        LOT_LNG = mSettings.getString("LOT_LNG", "0");
        LOT_LAT = mSettings.getString("LOT_LAT", "0");
        LOT_IPS_NUM = mSettings.getInt("LOT_IPS_NUM", 0);
        LOT_IPL_NUM = mSettings.getInt("LOT_IPL_NUM", 0);
        LOT_IPS_REMAIN_NUM = mSettings.getInt("LOT_IPS_REMAIN_NUM", 0);
        LOT_IPL_REMAIN_NUM = mSettings.getInt("LOT_IPL_REMAIN_NUM", 0);
        // LOT_DISTANCE is restored here even though getParkingLot does not copy it onto the lot.
        LOT_DISTANCE = mSettings.getInt("LOT_DISTANCE", 0);
        LOT_TYPE = mSettings.getInt("LOT_TYPE", 0);
        LOT_PRICE = mSettings.getFloat("LOT_PRICE", 0);
        LOT_NATRUE_ID = mSettings.getInt("LOT_NATRUE_ID", 0);
        LOT_NATRUE_NAME = mSettings.getString("LOT_NATRUE_NAME", "");
        LOT_GATEWAY = mSettings.getString("LOT_GATEWAY", "");
        LOT_CAR_NUMBER = mSettings.getString("LOT_CAR_NUMBER", "");
        LOT_IPCODE = mSettings.getString("LOT_IPCODE", "");
        LOT_SPACE_ID = mSettings.getInt("LOT_SPACE_ID", 0);
        LOT_IDBN_URL = mSettings.getString("LOT_IDBN_URL", "");
        LOT_INFO = mSettings.getString("LOT_INFO", "");
    }

    /**
     * Mirror of loadParkStatus; every key written here is read back there with the same name and
     * type.
     */
    public static void saveParkStatus(Context ctx) {
        SharedPreferences mSettings = ctx.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mSettingsEdit = mSettings.edit();
        mSettingsEdit.putInt("PARK_STATUS", PARK_STATUS);
        mSettingsEdit.putString("CODE_TEXT", CODE_TEXT);
        mSettingsEdit.putString("DESTINE_TIME", DESTINE_TIME);
        mSettingsEdit.putString("OPT_TIME", OPT_TIME);
        mSettingsEdit.putInt("LOT_ID", LOT_ID);
        mSettingsEdit.putString("LOT_NAME", LOT_NAME);
        mSettingsEdit.putString("LOT_ADDRESS", LOT_ADDRESS);
        mSettingsEdit.putString("LOT_CITY", LOT_CITY);
        mSettingsEdit.putString("LOT_AREA", LOT_AREA);
        mSettingsEdit.putString("LOT_LNG", LOT_LNG);
        mSettingsEdit.putString("LOT_LAT", LOT_LAT);
        mSettingsEdit.putInt("LOT_IPS_NUM", LOT_IPS_NUM);
        mSettingsEdit.putInt("LOT_IPL_NUM", LOT_IPL_NUM);
        mSettingsEdit.putInt("LOT_IPS_REMAIN_NUM", LOT_IPS_REMAIN_NUM);
        mSettingsEdit.putInt("LOT_IPL_REMAIN_NUM", LOT_IPL_REMAIN_NUM);
        mSettingsEdit.putInt("LOT_DISTANCE", LOT_DISTANCE);
        mSettingsEdit.putInt("LOT_TYPE", LOT_TYPE);
        mSettingsEdit.putFloat("LOT_PRICE", LOT_PRICE);
        mSettingsEdit.putInt("LOT_NATRUE_ID", LOT_NATRUE_ID);
        mSettingsEdit.putString("LOT_NATRUE_NAME", LOT_NATRUE_NAME);
        mSettingsEdit.putString("LOT_GATEWAY", LOT_GATEWAY);
        mSettingsEdit.putString("LOT_CAR_NUMBER", LOT_CAR_NUMBER);
        mSettingsEdit.putString("LOT_IPCODE", LOT_IPCODE);
        mSettingsEdit.putInt("LOT_SPACE_ID", LOT_SPACE_ID);
        mSettingsEdit.putString("LOT_IDBN_URL", LOT_IDBN_URL);
        mSettingsEdit.putString("LOT_INFO", LOT_INFO);
        // As in saveSettings, the write is synchronous and its success flag is dropped.
        mSettingsEdit.commit();
    }


}
