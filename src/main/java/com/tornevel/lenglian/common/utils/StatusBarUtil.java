/*
 * Sets an activity's status bar background colour and switches the bar's icons and text between
 * dark and light; the two calls are independent and can be made in either order.
 */
package com.tornevel.lenglian.common.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 描述：状态栏颜色与字体颜色
 */
public class StatusBarUtil {

    /**
     * 设置状态栏背景色
     * @param colorRes 颜色资源id
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // A translucent status bar would ignore the colour, and the system bar background flag is
        // needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * 状态栏字体颜色：dark 为 true 时深色字体（用于浅色背景）
     */
    public static void setStatusBarDarkTheme(Activity activity, boolean dark) {
        // The light status bar flag exists only from API 23, so on older systems this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int vis = decorView.getSystemUiVisibility();
            if (dark) {
                // Only this one bit is changed, so any other system UI flags already set on the
                // decor view are kept.
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }
}
