/*
 * Process-wide holder, created lazily by getInstance, for the application context, the database
 * helper and the logged-in user. init must run before getFileSysDir or any use of the database,
 * because both depend on mContext. init also restores the user from the JSON string kept in
 * Preferences under a fixed key. setCurrentUser keeps the in-memory user and that stored JSON in
 * step, so the next process start sees the same login state.
 */
package com.tornevel.lenglian;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tornevel.lenglian.common.config.Preferences;
import com.tornevel.lenglian.common.database.DBHelper;
import com.tornevel.lenglian.user.model.User;

import java.io.File;

/**
 * 描述：全局上下文：当前登录用户、数据库、文件目录
 */
public class TornevelContext {

    private static final String DB_NAME = "tornevel.db";
    private static final int DB_VERSION = 9;
    private static final String KEY_CURRENT_USER = "current_user";

    private static TornevelContext instance;

    private Context mContext;
    private User currentUser;
    public DBHelper dbHelper;

    public static synchronized TornevelContext getInstance() {
        if (instance == null) {
            instance = new TornevelContext();
        }
        return instance;
    }

    /**
     * 由 Application 初始化，并恢复上次登录的用户
     */
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton never holds on
        // to an activity.
        mContext = context.getApplicationContext();
        dbHelper = new DBHelper(mContext, DB_NAME, null, DB_VERSION);
        String userJson = Preferences.getString(KEY_CURRENT_USER, "");
        if (!TextUtils.isEmpty(userJson)) {
            try {
                // A malformed stored string is only logged, leaving currentUser null, the same as
                // being logged out.
                currentUser = new Gson().fromJson(userJson, User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Context getmContext() {
        return mContext;
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * 设置并保存当前用户，user 为 null 即退出登录
     */
    public void setCurrentUser(User user, String userJson) {
        currentUser = user;
        if (user == null) {
            Preferences.saveString(KEY_CURRENT_USER, "");
        } else {
            // When the caller already has the raw JSON it is stored as is; otherwise the object is
            // serialised again with Gson.
            Preferences.saveString(KEY_CURRENT_USER, TextUtils.isEmpty(userJson) ? new Gson().toJson(user) : userJson);
        }
    }

    /**
     * 应用文件目录下的子目录（不存在则创建）
     */
    public String getFileSysDir(String sub) {
        // External app storage can be unavailable (null), in which case the internal files
        // directory is used instead.
        File root = mContext.getExternalFilesDir(null);
        if (root == null) {
            root = mContext.getFilesDir();
        }
        File dir = new File(root, sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
