// 替身：代替友盟分享 SDK（com.umeng.socialize）的 UMImage，只含本项目调用的成员。
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 描述：要分享的图片，来自位图或文件
 */
public class UMImage {
    private Bitmap bitmap;
    private File file;
    private String title;
    private String description;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
