/*
 * Resolves image paths to full URLs and shrinks picked or captured photos into JPEG files. Both
 * public zipImage overloads wrap their source in a Callable that opens a new stream on each call,
 * because the private zipImage must read the image twice: first the size only, to choose a
 * power-of-two sample size, then a decode at that scale. The decoded bitmap then goes to
 * compressImage, which lowers JPEG quality until the file fits the size limit and writes it out.
 */
package com.tornevel.lenglian.common.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.tornevel.lenglian.common.http.Http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * 描述：图片地址与图片压缩
 */
public class ImageUtils {

    /** 压缩后图片最长边 */
    private static final int MAX_SIDE = 1280;
    /** 压缩后图片大小上限(KB) */
    private static final int MAX_KB = 400;

    /**
     * 服务器相对路径转为完整地址，完整地址原样返回
     */
    public static String getImageUrl(String path) {
        // An empty path and absolute http or https addresses come back unchanged.
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // One leading slash is removed before the server prefix is added, so "/a.jpg" and "a.jpg"
        // give the same URL.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return Http.SERVER_URL + path;
    }

    /**
     * 按质量压缩为 jpg 写入文件，直到不超过 maxKB
     */
    public static boolean compressImage(Bitmap bitmap, File file, int maxKB) {
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality goes down in steps of 10 and stops at 10, so there are at most ten encodings; at
        // quality 10 the output can still be larger than maxKB and is written anyway.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division in KB means a result of up to 401 × 1024 − 1 bytes still passes a 400
        // KB limit.
        while (baos.size() / 1024 > maxKB && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        FileOutputStream fos = null;
        try {
            File dir = file.getParentFile();
            // Missing parent folders are created first so that opening the FileOutputStream does
            // not fail.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            fos = new FileOutputStream(file);
            baos.writeTo(fos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 压缩图库/相机返回的图片到 destPath
     */
    public static boolean zipImage(final ContentResolver resolver, final Uri uri, String destPath) {
        return zipImage(new Callable<InputStream>() {
            @Override
            public InputStream call() throws Exception {
                return resolver.openInputStream(uri);
            }
        }, destPath);
    }

    /**
     * 压缩本地图片文件到 destPath
     */
    public static boolean zipImage(final File src, String destPath) {
        return zipImage(new Callable<InputStream>() {
            @Override
            public InputStream call() throws Exception {
                return new FileInputStream(src);
            }
        }, destPath);
    }

    /** 先读尺寸定缩小倍数，再重新打开图片解码并压缩 */
    private static boolean zipImage(Callable<InputStream> open, String destPath) {
        try {
            // With inJustDecodeBounds set, decodeStream reads only the width and height and
            // returns no bitmap.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = open.call();
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            // If the size could not be read, outWidth and outHeight stay −1, so the sample size
            // stays 1; the second decode then returns null and compressImage returns false.
            opts.inSampleSize = sampleSize(opts);
            opts.inJustDecodeBounds = false;
            in = open.call();
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return compressImage(bitmap, new File(destPath), MAX_KB);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Doubles the sample size until the longest side, divided by it, is at most MAX_SIDE; a
     * 4000×3000 photo gives 4, so it decodes at about 1000×750.
     */
    private static int sampleSize(BitmapFactory.Options opts) {
        int size = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / size > MAX_SIDE) {
            size *= 2;
        }
        return size;
    }
}
