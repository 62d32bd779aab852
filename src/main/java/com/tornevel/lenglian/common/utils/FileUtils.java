/*
 * Turns a File into a Uri that can be handed to other apps, choosing the Uri scheme by the Android
 * version the app runs on.
 */
package com.tornevel.lenglian.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 描述：文件工具
 */
public class FileUtils {

    /**
     * 文件转 Uri：Android 7.0 起用 FileProvider 生成 content uri（authority 为 包名.fileprovider）
     */
    public static Uri fileToUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
