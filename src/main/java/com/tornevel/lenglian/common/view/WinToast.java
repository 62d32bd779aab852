/*
 * Shows a short toast from any thread: directly on the main thread, otherwise posted to a
 * main-looper Handler; the application context is used so a pending toast keeps no activity.
 */
package com.tornevel.lenglian.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 描述：提示信息，可在任意线程调用（在主线程显示）
 */
public class WinToast {

    public static void toast(Context context, int resId) {
        // The string is looked up on the calling thread before the hand-off.
        toast(context, context.getString(resId));
    }

    public static void toast(Context context, final String msg) {
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
