// 替身：代替项目内附带的滚轮控件库（wheelview）副本中的 WheelView，只含本项目调用的成员。
package com.tornevel.lenglian.thirdparty.lib.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tornevel.lenglian.thirdparty.lib.wheelview.adapter.AbstractWheelTextAdapter1;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：滚轮选择控件。竖排显示 visibleItems 行，正中一行为当前项；
 * 上下拖动每过一行换一项，点某一行直接选中该行
 */
public class WheelView extends LinearLayout {
    private AbstractWheelTextAdapter1 adapter;
    private List<View> itemViews = new ArrayList<>();
    private int visibleItems = 5;
    private int currentItem = 0;
    private int rowHeight;
    private float lastY;
    private boolean scrolling;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    /** 设置适配器并生成全部项；当前项超出新的项数时退到最后一项 */
    public void setViewAdapter(AbstractWheelTextAdapter1 adapter) {
        this.adapter = adapter;
        itemViews.clear();
        int count = adapter.getItemsCount();
        for (int i = 0; i < count; i++) {
            itemViews.add(adapter.getItem(i, null, this));
        }
        if (currentItem >= count) {
            currentItem = Math.max(count - 1, 0);
        }
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 选中 index 项（越界时取最近的一项），改变时通知 OnWheelChangedListener */
    public void setCurrentItem(int index) {
        if (itemViews.isEmpty()) {
            return;
        }
        // The non-cyclic wheel library returns without any change for an index outside 0 to
        // count-1. This stub clamps the index instead, so -3 becomes 0 and a too-large index
        // becomes the last item, and onChanged still fires.
        index = Math.max(0, Math.min(index, itemViews.size() - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void showItems() {
        removeAllViews();
        int half = visibleItems / 2;
        for (int i = currentItem - half; i < currentItem - half + visibleItems; i++) {
            View row = (i >= 0 && i < itemViews.size()) ? itemViews.get(i) : new View(getContext());
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    private void notifyScrolling(boolean started) {
        for (OnWheelScrollListener listener : scrollingListeners) {
            if (started) {
                listener.onScrollingStarted(this);
            } else {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            // The wheel library scrolls by pixel offset, with fling and settle animation. This
            // stub only moves the selection in whole 40dp rows while the finger moves, so
            // releasing mid-row keeps the current item and nothing flings.
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (!scrolling && Math.abs(dy) >= rowHeight) {
                    scrolling = true;
                    notifyScrolling(true);
                }
                // 手指下移显示前面的项，上移显示后面的项
                while (dy >= rowHeight) {
                    setCurrentItem(currentItem - 1);
                    lastY += rowHeight;
                    dy -= rowHeight;
                }
                while (dy <= -rowHeight) {
                    setCurrentItem(currentItem + 1);
                    lastY -= rowHeight;
                    dy += rowHeight;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    notifyScrolling(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    int target = currentItem - visibleItems / 2 + (int) (event.getY() / rowHeight);
                    if (target != currentItem && target >= 0 && target < itemViews.size()) {
                        notifyScrolling(true);
                        setCurrentItem(target);
                        notifyScrolling(false);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
