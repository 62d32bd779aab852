/*
 * An ImageView that fills its parent and has xUtils load the given network URL or local path into
 * it, scaled to fit inside the view with its aspect ratio kept, and cached in memory for reuse.
 */
package com.tornevel.lenglian.common.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 描述：大图浏览页中的一张图片（网络地址或本地路径）
 */
public class BigImageView extends ImageView {

    public BigImageView(Context context, String path) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setScaleType(ScaleType.FIT_CENTER);
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ScaleType.FIT_CENTER)
                .setUseMemCache(true)
                .build();
        x.image().bind(this, path, options);
    }
}
