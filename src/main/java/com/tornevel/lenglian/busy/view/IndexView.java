/*
 * Card view that shows one AdList entry as a picture with a caption. Each constructor prepares
 * image options with loading and failure placeholders. setItem starts an asynchronous image load
 * and writes the caption, and refreshUI sizes the picture to the screen width. onFinishInflate has
 * to run before setItem or refreshUI, since both use the pic and name views it looks up.
 */
package com.tornevel.lenglian.busy.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.AdList;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.ScreenUtil;
import com.tornevel.lenglian.common.view.WinToast;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class IndexView extends LinearLayout {
    private AdList item;
    private ImageView pic;
    private TextView name;
    ImageOptions.Builder builder;
    private Context mContext;

    public IndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In a new instance builder is still null, so this block runs. It also records the context
        // that the click handler later uses for its toast.
        if (builder == null) {
            builder = new ImageOptions.Builder();
            builder.setLoadingDrawableId(R.mipmap.default_item_icon);
            builder.setFailureDrawableId(R.mipmap.default_item_icon);
            builder.setFadeIn(true);
            mContext = context;
        }
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (builder == null) {
            builder = new ImageOptions.Builder();
            builder.setLoadingDrawableId(R.mipmap.default_item_icon);
            builder.setFailureDrawableId(R.mipmap.default_item_icon);
            builder.setFadeIn(true);
            mContext = context;
        }
    }

    public IndexView(Context context) {
        super(context);
        if (builder == null) {
            builder = new ImageOptions.Builder();
            builder.setLoadingDrawableId(R.mipmap.default_item_icon);
            builder.setFailureDrawableId(R.mipmap.default_item_icon);
            builder.setFadeIn(true);
            mContext = context;
        }
    }

    public AdList getItem() {
        return item;
    }

    public void setItem(final AdList item) {
        this.item = item;
        // A null item only clears the stored item; the picture and text already on screen stay as
        // they are.
        if (item != null) {
            // A null or empty img skips the load and leaves whatever drawable pic already had. The
            // caption is still written below.
            if (!TextUtils.isEmpty(item.getImg())) {
                // The result arrives later through the callback. Success sets the loaded drawable,
                // while an error or a cancel falls back to the same default icon used as the
                // placeholder.
                x.image().loadDrawable(ImageUtils.getImageUrl(item.getImg()), builder.build(), new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        pic.setImageDrawable(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        pic.setImageResource(R.mipmap.default_item_icon);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        pic.setImageResource(R.mipmap.default_item_icon);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
            // The caption is set right away, without waiting for the image load to finish.
            name.setText(item.getText());
        }
    }

    public void refreshUI() {
        // The cast holds only while pic's layout params are LinearLayout.LayoutParams, which
        // depends on the layout that contains pic.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pic.getLayoutParams();
        // Height is 9/32 of the width left after 37.6dp. For example, on a 1080px screen where
        // dip2px(37.6f) returns 112: (1080 − 112) × 9 / 32 = 8712 / 32 = 272px, since integer
        // division truncates.
        layoutParams.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(37.6f)) * 9 / 32;
        pic.setLayoutParams(layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The null check means repeated calls look up the children and attach the listener only
        // once.
        if (pic == null) {
            pic = (ImageView) findViewById(R.id.pic);
            name = (TextView) findViewById(R.id.name);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click does nothing until an item is set. Once one is set, it shows a
                    // notice toast, provided a context was recorded.
                    if (item != null) {
                        if (mContext != null) {
                            WinToast.toast(mContext, "正在开发中,敬请期待!");
                        }
                    }
                }
            });
        }
    }
}
