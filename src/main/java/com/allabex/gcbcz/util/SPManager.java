/*
 * Wraps SharedPreferences storage for app flags, login details, a push tag, a counter and free
 * key-value pairs. Every method except the two address count methods uses the main file through
 * getSharedPreferences, which creates and caches it on first use; the address file is opened anew
 * on each call with the same mode. Each write goes through commit(), so it completes on the
 * calling thread before returning, and its boolean result is ignored.
 */
package com.allabex.gcbcz.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.allabex.gcbcz.app.App;

import java.lang.reflect.Field;

public final class SPManager {
    public static final String ADDRESS_SP = "address_sp";
    public static final String ADDRESS_COUNT = "address_count";
    public static final String SP_KEY_ISFIRST_OPEN = "SP_KEY_ISFIRST_OPEN";
    public static final String SP_KEY_UUID = "SP_KEY_UUID";
    public static final String SP_KEY_PUSH_Alias = "SP_KEY_PUSH_Alias";
    public static final String SP_KEY_PUSH_TAG = "SP_KEY_PUSH_TAG";
    public static final String SP_NAME = "SPManager";
    public static final String SP_KEY_USERNAME = "SP_KEY_USERNAME";
    public static final String SP_KEY_USERPHONE = "SP_KEY_USERPHONE";
    public static final String SP_KEY_USERPWD = "SP_KEY_USERPWD";
    public static final String SP_KEY_LOGIN_REMBER_PWD = "SP_KEY_LOGIN_REMBER_PWD";
    public static final String SP_KEY_LOGIN_AUTO = "SP_KEY_LOGIN_AUTO";

    /**
     * Cached handle for the main file, filled on the first call and kept for the life of the
     * process.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Starts as MODE_PRIVATE and may be overwritten once by the reflection below; the address file
     * then opens with that same value.
     */
    private static int SP_MODE = Context.MODE_PRIVATE;

    private static SharedPreferences getSharedPreferences(String spName) {
        if (sharedPreferences == null) {
            // for compat
            if (SP_MODE == Context.MODE_PRIVATE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    Field SP_MODE_FIELD = Context.class.getDeclaredField("MODE_MULTI_PROCESS");
                    SP_MODE_FIELD.setAccessible(true);
                    // getInt(null) works because the field is static, so no instance is needed.
                    SP_MODE = SP_MODE_FIELD.getInt(null);
                } catch (NoSuchFieldException | IllegalAccessException ignored) {
                }
            }

            sharedPreferences = App.Instance.getSharedPreferences(
                    SP_NAME,
                    SP_MODE
            );
        }

        // Only the main file is kept here; the address file is opened by its own name.
        return SP_NAME.equals(spName) ? sharedPreferences : App.Instance.getSharedPreferences(spName, SP_MODE);
    }

    /**
     * 第一份存数
     */
    public static void setIsFirstOpen(boolean isfirst) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putBoolean(SP_KEY_ISFIRST_OPEN, isfirst).commit();
    }


    public static void setIsFirstAddress(int count) {
        SharedPreferences sp = getSharedPreferences(ADDRESS_SP);
        // Writes the count to the address file, not the main one, so getInt(ADDRESS_COUNT) on the
        // main file will not see it.
        sp.edit().putInt(ADDRESS_COUNT, count).commit();
    }

    public static int getAddressCount() {
        // Reads from the separate address file, returning 0 when nothing was stored.
        return getSharedPreferences(ADDRESS_SP).getInt(ADDRESS_COUNT, 0);
    }

    /**
     * 第一份读数
     */
    public static boolean getIsFirstOpen() {
        // Defaults to true, so a fresh install reads as a first open until setIsFirstOpen(false)
        // is stored.
        return getSharedPreferences(SP_NAME).getBoolean(SP_KEY_ISFIRST_OPEN, true);
    }

    private static final String SHOW_MAIN = "show_main";

    //获取首页是否第一次打开
    public static boolean hasOpenedMain() {
        // These three flags default to false and are only ever set to true by the matching update
        // methods; nothing here resets them.
        return getSharedPreferences(SP_NAME).getBoolean(SHOW_MAIN, false);
    }

    private static final String SHOW_INQUERY = "show_inquery";

    //获取设备需求页是否第一次打开
    public static boolean hasOpenedInquery() {
        return getSharedPreferences(SP_NAME).getBoolean(SHOW_INQUERY, false);
    }

    private static final String SHOW_DETAIL = "show_detail";

    //获取设备详情页是否第一次打开
    public static boolean hasOpenedDetail() {
        return getSharedPreferences(SP_NAME).getBoolean(SHOW_DETAIL, false);
    }

    //改变首页是否第一次打开标志位
    public static void updateOpenMainStatus() {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putBoolean(SHOW_MAIN, true).commit();
    }

    //改变设备详情页是否第一次打开标志位
    public static void updateOpenDetailStatus() {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putBoolean(SHOW_DETAIL, true).commit();
    }

    //改变设备需求页是否第一次打开标志位
    public static void updateOpenInqueryStatus() {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putBoolean(SHOW_INQUERY, true).commit();
    }

    //保存用户名
    public static void setLoginUserName(Context context, String username) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putString(SP_KEY_USERNAME, username).commit();
    }

    //获取用户名
    public static String getLoginUserName() {
        // Strings read back as an empty string when missing, so an empty result cannot be told
        // apart from a stored empty value.
        return getSharedPreferences(SP_NAME).getString(SP_KEY_USERNAME, "");
    }

    //保存用户电话
    public static void setLoginUserPhone(String userphone) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putString(SP_KEY_USERPHONE, userphone).commit();
    }

    //获取用户电话
    public static String getLoginUserPhone() {
        return getSharedPreferences(SP_NAME).getString(SP_KEY_USERPHONE, "");
    }

    //保存用户密码
    public static void setLoginUserPwd(String userpwd) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putString(SP_KEY_USERPWD, userpwd).commit();
    }

    //获取用户密码
    public static String getLoginUserPwd(Context context) {
        return getSharedPreferences(SP_NAME).getString(SP_KEY_USERPWD, "");
    }

    //保存登录是否记住密码
    public static void setLoginRemberPwd(Context context, boolean isPwd) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putBoolean(SP_KEY_LOGIN_REMBER_PWD, isPwd).commit();
    }

    //获取登录是否记住密码
    public static boolean getLoginRemberPwd() {
        // Both login options default to false until explicitly saved.
        return getSharedPreferences(SP_NAME).getBoolean(SP_KEY_LOGIN_REMBER_PWD, false);
    }

    //保存登录是否自动登录
    public static void setLoginAuto(Context context, boolean isAuto) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putBoolean(SP_KEY_LOGIN_AUTO, isAuto).commit();
    }

    //获取登录是否自动登录
    public static boolean getLoginAuto() {
        return getSharedPreferences(SP_NAME).getBoolean(SP_KEY_LOGIN_AUTO, false);
    }

    //保存推送标签
    public static void setPushTag(String tag) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putString(SP_KEY_PUSH_TAG, tag).commit();
    }

    //获取推送标签
    public static String getPushTag() {
        return getSharedPreferences(SP_NAME).getString(SP_KEY_PUSH_TAG, "");
    }

    //保存字符串值
    public static void setString(String key, String tag) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putString(key, tag).commit();
    }

    //获取字符串值
    public static String getString(String key) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        // Any key can be passed, including the class's own key constants, so these generic methods
        // share one namespace with the named ones.
        return sp.getString(key, "");
    }

    //保存整型值
    public static void setInt(String key, int tag) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putInt(key, tag).commit();
    }

    //获取整型值
    public static int getInt(String key) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        // Returns 0 for a missing key; reading a key stored with another type throws
        // ClassCastException, as SharedPreferences does.
        return sp.getInt(key, 0);
    }

    //保存UUID值
    public static void setUUID(int tag) {
        SharedPreferences sp = getSharedPreferences(SP_NAME);
        sp.edit().putInt(SP_KEY_UUID, tag).commit();
    }

    //获取UUID
    public static int getUUID() {
        // Defaults to -1 when no value was saved, so an unset id can be told apart from a stored
        // 0.
        return getSharedPreferences(SP_NAME).getInt(SP_KEY_UUID, -1);
    }
}
