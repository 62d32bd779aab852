/*
 * Writes error-level log lines; String.valueOf turns a null message into "null".
 */
package com.tornevel.lenglian.common.utils;

import android.util.Log;

/**
 * 描述：日志输出
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
