package com.tornevel.lenglian.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.utils.FileTypeUtils;

import java.io.File;
import java.io.IOException;

/**
 * 描述：文件预览控件：PDF 逐页显示，图片直接显示，其他文件显示类型图标和文件名
 */
public class SuperFileView extends FrameLayout {

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView superFileView);
    }

    private OnGetFilePathListener onGetFilePathListener;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public SuperFileView(Context context) {
        super(context);
    }

    public SuperFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        this.onGetFilePathListener = listener;
    }

    /**
     * 向监听者要文件，监听者取到后调用 displayFile
     */
    public void show() {
        if (onGetFilePathListener != null) {
            onGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(File file) {
        onStopDisplay();
        removeAllViews();
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout pages = new LinearLayout(getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollView.addView(pages);
        addView(scrollView);
        String name = file.getName().toLowerCase();
        if (name.endsWith(".pdf") && showPdf(file, pages)) {
            return;
        }
        Bitmap bitmap = name.matches(".*\\.(jpg|jpeg|png|gif|bmp)$") ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            pages.addView(imageView);
            return;
        }
        imageView.setImageResource(FileTypeUtils.fileTypeImageId(name, getContext()));
        pages.addView(imageView);
        TextView nameView = new TextView(getContext());
        nameView.setText(file.getName());
        nameView.setTextColor(getResources().getColor(R.color.text_main));
        pages.addView(nameView);
    }

    /**
     * PDF 每页画成一张与控件同宽的图片；文件打不开时返回 false
     */
    private boolean showPdf(File file, LinearLayout pages) {
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(bitmap);
                imageView.setContentDescription(getContext().getString(R.string.file_display_page, i + 1));
                pages.addView(imageView);
            }
            if (renderer.getPageCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onStopDisplay();
        return false;
    }

    /**
     * 关闭打开的文件
     */
    public void onStopDisplay() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        renderer = null;
        descriptor = null;
    }
}
