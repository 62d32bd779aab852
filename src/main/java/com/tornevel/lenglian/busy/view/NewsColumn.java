/*
 * Carousel page view that holds one Banner. setItem stores the banner and puts its img in the view
 * tag, which BannerUtils reads to load the picture into the pic child. onFinishInflate looks up
 * pic and builds a small dot ImageView with a right margin and a point_bg background; getPointView
 * exposes it and setPointView replaces it.
 */
package com.tornevel.lenglian.busy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.Banner;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

public class NewsColumn extends RelativeLayout {
    private Banner item;
    private ImageView pic;
    private TornevelBaseActivity context;
    private ImageView pointView;

    public NewsColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be inflated with an TornevelBaseActivity context, otherwise this cast
        // throws.
        this.context=(TornevelBaseActivity)context;
    }

    public NewsColumn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=(TornevelBaseActivity)context;
    }

    public Banner getItem() {
        return item;
    }

    public void setItem(Banner item) {
        // item must not be null, because getImg() is called on it before anything is stored.
        this.setTag(item.getImg());
        this.item = item;
    }

    /**
     * Unlike the other two constructors, this one leaves the context field null.
     */
    public NewsColumn(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (pic == null) {
            pic = (ImageView) findViewById(R.id.pic);
            // This dot view is created but not added to this layout here. Its LinearLayout params
            // only apply once some LinearLayout adds it.
            pointView=new ImageView(getContext());
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin of 15 is in raw pixels, not dp.
            params.rightMargin=15;
            pointView.setLayoutParams(params);
            pointView.setEnabled(false);
            pointView.setBackgroundResource(R.drawable.point_bg);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public ImageView getPic() {
        return pic;
    }

    public ImageView getPointView() {
        return pointView;
    }

    public void setPointView(ImageView pointView) {
        this.pointView = pointView;
    }
}
