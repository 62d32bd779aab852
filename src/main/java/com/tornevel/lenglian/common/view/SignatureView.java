/*
 * A drawing pad for handwritten signatures. The stroke under the finger is held in path and drawn
 * over an offscreen white bitmap the size of the view; when the finger lifts, the stroke is
 * painted into that bitmap and path is cleared. saveDraw copies the bitmap on the calling thread,
 * writes the copy as a PNG on a new thread and posts the result back through the view's message
 * queue. onSizeChanged recreates the bitmap, which erases anything drawn before the resize.
 */
package com.tornevel.lenglian.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 描述：手写签名板：手指画线，saveDraw 把签名存成 PNG 文件（在界面线程回调结果）
 */
public class SignatureView extends View {

    /** 保存结果回调：resolve 为是否成功，filePath 为保存的文件 */
    public interface SaveFileCallBack {
        void callBack(boolean resolve, String filePath);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private float lastX, lastY;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped because a bitmap cannot be created with a zero width or height.
        if (w > 0 && h > 0) {
            release();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawColor(Color.WHITE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move draws a curve to the midpoint of the previous and current points, with
                // the previous point as the control point, which smooths the line; e.g. going from
                // (10,10) to (20,30), the curve ends at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (bitmapCanvas != null) {
                    // Painting into the bitmap keeps the finished stroke after path is reset; if
                    // there is no bitmap yet, the stroke is lost.
                    bitmapCanvas.drawPath(path, paint);
                }
                path.reset();
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave lastX and lastY
                // unchanged.
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** 清除签名 */
    public void resetDraw() {
        path.reset();
        if (bitmapCanvas != null) {
            bitmapCanvas.drawColor(Color.WHITE);
        }
        invalidate();
    }

    /** 把签名保存为 PNG（在后台线程写文件，在界面线程回调） */
    public void saveDraw(final String filePath, final SaveFileCallBack callBack) {
        // The copy lets the pad keep drawing, clear or release while the file is written; if there
        // is no bitmap, the callback gets false.
        final Bitmap image = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                if (image != null) {
                    try {
                        File file = new File(filePath);
                        // Creates any missing parent directories; an exception while writing
                        // becomes a false result instead of escaping the thread.
                        file.getParentFile().mkdirs();
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            ok = image.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                    } catch (Exception e) {
                        ok = false;
                    } finally {
                        // The copy is recycled once writing ends, whether or not it succeeded.
                        image.recycle();
                    }
                }
                final boolean resolve = ok;
                // post runs the callback on the main thread; callBack must not be null.
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.callBack(resolve, filePath);
                    }
                });
            }
        }).start();
    }

    /** 释放签名位图 */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmapCanvas = null;
        }
    }
}
