/*
 * Deletes a file or a whole directory tree, children first, because File.delete removes a
 * directory only when it is empty.
 */
package com.tornevel.lenglian.common.utils;

import java.io.File;

/**
 * 描述：WebView 缓存处理
 */
public class WebViewUtils {

    /**
     * 删除文件或目录（含子文件）
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }
}
