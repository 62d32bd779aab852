/*
 * A ListView that never measures taller than maxHeight, which comes from the listMaxHeight
 * attribute or defaults to half the screen height; the limit is applied by rewriting the height
 * spec before ListView measures.
 */
package com.tornevel.lenglian.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.utils.ScreenUtil;

/**
 * 描述：限制最大高度的 ListView，最大高度由属性 listMaxHeight 指定，默认半屏高
 */
public class MaxHeightListView extends ListView {

    private int maxHeight;

    public MaxHeightListView(Context context) {
        super(context);
        maxHeight = ScreenUtil.getDisplayHeight() / 2;
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightListView);
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightListView_listMaxHeight, ScreenUtil.getDisplayHeight() / 2);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED height, as inside a ScrollView, or any offered height above the limit
        // becomes AT_MOST maxHeight, so the list wraps its rows up to that height; e.g. with a max
        // of 960, an offer of 1200 becomes at most 960, while an offer of 500 is left as it is.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
