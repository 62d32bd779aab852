/*
 * Reads and writes string values in one private SharedPreferences file. The file is looked up
 * through the application context on every call. Writes use apply, so they are queued and not
 * flushed before the method returns.
 */
package com.tornevel.lenglian.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornevel.lenglian.TornevelContext;

/**
 * 描述：应用配置（SharedPreferences）
 */
public class Preferences {

    private static final String NAME = "tornevel_config";

    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_PWD = "user_pwd";

    private static SharedPreferences getPreferences() {
        return TornevelContext.getInstance().getmContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * 保存登录用户名和密码，传空字符串即清除
     */
    public static void setUserNameAndPwd(String userName, String pwd) {
        // Both keys are written through one editor and one apply, so they are stored together.
        getPreferences().edit().putString(KEY_USER_NAME, userName).putString(KEY_USER_PWD, pwd).apply();
    }
}
