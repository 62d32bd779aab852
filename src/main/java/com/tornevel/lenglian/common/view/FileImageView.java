package com.tornevel.lenglian.common.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.utils.FileTypeUtils;
import com.tornevel.lenglian.common.utils.FileUtils;

import java.io.File;

/**
 * 描述：大图浏览页中的文档（word/excel/pdf 等），显示文件类型图标，点击用系统应用打开
 */
public class FileImageView extends ImageView {

    public FileImageView(final Context context, final String path) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setScaleType(ScaleType.CENTER);
        setImageResource(FileTypeUtils.fileTypeImageId(path, context));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        path.substring(path.lastIndexOf('.') + 1).toLowerCase());
                if (path.startsWith("http")) {
                    intent.setDataAndType(Uri.parse(path), type);
                } else {
                    intent.setDataAndType(FileUtils.fileToUri(context, new File(path)), type);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    WinToast.toast(context, R.string.common_file_open_no_app);
                }
            }
        });
    }
}
