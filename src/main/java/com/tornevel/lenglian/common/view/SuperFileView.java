/*
 * Previews a file: PDF pages as images rendered on demand, common image types decoded in full, and
 * anything else as a type icon with the file name. show() asks the listener for the file, and the
 * listener then calls displayFile, which closes any earlier PDF and builds a new ScrollView around
 * a vertical page list. For a PDF, renderer and descriptor stay open while it is shown, and
 * renderVisiblePages draws the pages near the viewport on each layout and scroll until
 * onStopDisplay closes them.
 */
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
        // Both hooks check again which pages lie near the visible area, once after layout and
        // again after each scroll.
        ScrollView scrollView = new ScrollView(getContext()) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                renderVisiblePages(this);
            }

            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                renderVisiblePages(this);
            }
        };
        LinearLayout pages = new LinearLayout(getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollView.addView(pages);
        addView(scrollView);
        String name = file.getName().toLowerCase();
        // If the PDF cannot be opened or has no pages, showPdf has already closed it, and because
        // the name does not match the image pattern, the file falls through to the icon and name.
        if (name.endsWith(".pdf") && showPdf(file, pages)) {
            return;
        }
        // The name is lowercased first, so photo.JPG matches; a file that fails to decode gives
        // null and also gets the icon.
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
     * PDF 每页先放一个与控件同宽的占位图，滚动到附近时才画出该页（远离时释放）；文件打不开时返回 false
     */
    private boolean showPdf(File file, LinearLayout pages) {
        try {
            // Both objects are kept in fields because pages are rendered later, while scrolling.
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The height keeps the page's aspect ratio: a width of 1080 and a 612 by 792 page
                // give 855360 / 612 = 1397 after integer division; Math.max guards against zero
                // sizes.
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next one is opened.
                page.close();
                ImageView imageView = new ImageView(getContext());
                imageView.setContentDescription(getContext().getString(R.string.file_display_page, i + 1));
                pages.addView(imageView, new LinearLayout.LayoutParams(width, height));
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
     * 只为滚动位置附近的 PDF 页面画图，远离的页面释放图片
     */
    private void renderVisiblePages(ScrollView scrollView) {
        if (renderer == null || scrollView.getChildCount() == 0) {
            return;
        }
        LinearLayout pages = (LinearLayout) scrollView.getChildAt(0);
        // The window reaches one viewport height above and below the visible part; with a height
        // of 1000 and scrollY of 3000, it spans 2000 to 5000.
        int top = scrollView.getScrollY() - scrollView.getHeight();
        int bottom = scrollView.getScrollY() + 2 * scrollView.getHeight();
        // The child index equals the page index because in PDF mode the list holds only page
        // ImageViews; renderer is null outside PDF mode, so the cast never reaches other children.
        for (int i = 0; i < pages.getChildCount() && i < renderer.getPageCount(); i++) {
            ImageView imageView = (ImageView) pages.getChildAt(i);
            boolean near = imageView.getBottom() > top && imageView.getTop() < bottom;
            if (near && imageView.getDrawable() == null) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(imageView.getLayoutParams().width, imageView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                // A white fill first, so areas the page leaves transparent show as white.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                imageView.setImageBitmap(bitmap);
            } else if (!near && imageView.getDrawable() != null) {
                // Dropping the drawables of far-off pages limits how many page bitmaps are held at
                // once.
                imageView.setImageDrawable(null);
            }
        }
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
        // Nulling the fields stops renderVisiblePages, and a second call then does nothing.
        renderer = null;
        descriptor = null;
    }
}
