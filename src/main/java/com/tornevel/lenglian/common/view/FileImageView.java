/*
 * A full-size ImageView for a non-image document in the viewer: it shows an icon that
 * FileTypeUtils picks from the path, and a tap opens TornevelFileDisplayActivity for the same
 * path.
 */
package com.tornevel.lenglian.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tornevel.lenglian.common.activity.TornevelFileDisplayActivity;
import com.tornevel.lenglian.common.utils.FileTypeUtils;

/**
 * 描述：大图浏览页中的文档（word/excel/pdf 等），显示文件类型图标，点击打开文件预览
 */
public class FileImageView extends ImageView {

    public FileImageView(final Context context, final String path) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER draws the icon at its own size instead of scaling it up to fill the full-page
        // view.
        setScaleType(ScaleType.CENTER);
        setImageResource(FileTypeUtils.fileTypeImageId(path, context));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TornevelFileDisplayActivity.show(context, path);
            }
        });
    }
}
