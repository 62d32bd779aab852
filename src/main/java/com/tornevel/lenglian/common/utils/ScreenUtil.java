/*
 * Gives pixel sizes from the system display metrics: dp converted to px, and the screen width and
 * height.
 */
package com.tornevel.lenglian.common.utils;

import android.content.res.Resources;

/**
 * 描述：屏幕尺寸工具
 */
public class ScreenUtil {

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 1.5 gives
        // 15.5, which becomes 15.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
