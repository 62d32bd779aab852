/*
 * Draws a horizontally scrolling row of tabs, one per page of the pager's adapter, with a bar
 * under the tabs that slides from tab to tab as pages scroll. setViewPager stores the pager and
 * rebuilds the tabs right away, so the pager must already have its adapter. Tapping a tab switches
 * to its page; tapping the tab already shown reports a single or a double tap instead. Two
 * separate states are kept: currentPosition with its offset places the bar on every scroll event,
 * while selectedPosition sets the tab colours and changes only when a page is selected or the tabs
 * are rebuilt.
 */
package com.tornevel.lenglian.common.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.lenglian.R;

/**
 * 描述：ViewPager 的标签栏，选中标签下方显示指示线。
 * 标签布局由 OnCustomTabListener 提供（须在 setViewPager 之前设置），其中标题 TextView 的 id 为 tab_title_label；
 * 页面切换事件由使用方转发到 onPageScrolled/onPageSelected/onPageScrollStateChanged。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** 双击判定间隔(ms) */
    private static final int DOUBLE_TAP_TIMEOUT = 300;

    /**
     * Holds the tab views in adapter order, so a child's index equals its page index.
     */
    private LinearLayout tabsContainer;
    private ViewPager pager;
    private OnCustomTabListener customTabListener;
    private OnTabClickListener tabClickListener;
    private OnTabDoubleTapListener tabDoubleTapListener;

    /**
     * Leftmost visible page and the fraction scrolled toward the next page, as last reported by
     * onPageScrolled; onDraw places the bar from these two values.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Page whose tab is styled as selected; dragging alone does not change it.
     */
    private int selectedPosition = 0;
    /**
     * Time of the last single tap on the current tab; 0 means no first tap is pending.
     */
    private long lastClickTime = 0;

    private Paint indicatorPaint;
    /**
     * Bar thickness in pixels, drawn along the bottom edge.
     */
    private int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets the container stretch to the strip's width so weighted tabs can share
        // it. setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw, which
        // paints the bar.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.common_tab_indicator_height);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        // The bar uses the selected-text colour, so it matches the selected tab's title.
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.common_tab_text_selected));
    }

    public void setOnCustomTabListener(OnCustomTabListener listener) {
        customTabListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setOnTabDoubleTapListener(OnTabDoubleTapListener listener) {
        tabDoubleTapListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        notifyDataSetChanged();
    }

    /**
     * 按 ViewPager 的适配器重建标签
     */
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so repeated calls do not append duplicates.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        boolean fill = customTabListener.screenAdaptation();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(customTabListener.getTabLayoutResId(i), tabsContainer, false);
            TextView title = (TextView) tab.findViewById(R.id.tab_title_label);
            title.setText(adapter.getPageTitle(i));
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            // With fill, each tab gets width 0 and weight 1, so n tabs split the width equally,
            // e.g. three tabs on a 900-pixel strip get 300 each; otherwise tabs keep their natural
            // width and the strip can scroll.
            LinearLayout.LayoutParams lp = fill
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        // Both positions start from the pager's current item, so the highlight and the bar begin
        // on the page actually shown rather than on page 0.
        selectedPosition = pager.getCurrentItem();
        currentPosition = selectedPosition;
        updateTabStyles();
    }

    /**
     * Tapping another tab only switches pages and clears the timer, so a switching tap never
     * counts as the first half of a double tap. On the current tab, a second tap within 300 ms
     * fires the double-tap listener and resets the timer, so a third quick tap starts over as a
     * single tap. Otherwise the tap is recorded and the single-tap listener fires. A double tap is
     * therefore always preceded by a single-tap callback for its first tap.
     */
    private void onTabClick(int position) {
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
            lastClickTime = 0;
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastClickTime < DOUBLE_TAP_TIMEOUT) {
            lastClickTime = 0;
            if (tabDoubleTapListener != null) {
                tabDoubleTapListener.onCurrentTabDoubleTap(position);
            }
        } else {
            lastClickTime = now;
            if (tabClickListener != null) {
                tabClickListener.onCurrentTabClicked(position);
            }
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == selectedPosition);
            TextView title = (TextView) tab.findViewById(R.id.tab_title_label);
            title.setTextColor(ContextCompat.getColor(getContext(),
                    i == selectedPosition ? R.color.common_tab_text_selected : R.color.common_tab_text_normal));
        }
    }

    private void scrollToChild(int position) {
        View child = tabsContainer.getChildAt(position);
        if (child != null) {
            // Centres the tab: its left edge minus half the leftover width. Example: on a strip
            // 1000 wide, a tab at left 1200 and width 200 scrolls to 800. An index with no tab is
            // ignored.
            smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the bar moves while dragging; tab colours wait for onPageSelected.
        currentPosition = position;
        currentPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        updateTabStyles();
        scrollToChild(position);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once scrolling settles, the bar snaps to the pager's current item with zero offset, so a
        // leftover fractional offset cannot leave it between two tabs.
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            currentPosition = pager.getCurrentItem();
            currentPositionOffset = 0f;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        // Nothing is drawn until tabs exist, for example before setViewPager or with an empty
        // adapter.
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Interpolates both edges toward the next tab. Example: current tab spans 0..200, next tab
        // spans 200..450, offset 0.5 gives a bar from 100 to 325. On the last tab there is no next
        // tab, so the bar stays on the current one.
        if (currentPositionOffset > 0f && next != null) {
            left = left + (next.getLeft() - left) * currentPositionOffset;
            right = right + (next.getRight() - right) * currentPositionOffset;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    /**
     * 自定义标签布局
     */
    public interface OnCustomTabListener {
        /** 标签布局，标题 TextView 的 id 须为 tab_title_label */
        int getTabLayoutResId(int position);

        /** true 时标签平分整个宽度 */
        boolean screenAdaptation();
    }

    /**
     * 点击当前已选中的标签
     */
    public interface OnTabClickListener {
        /**
         * Fires only for a tap on the tab already shown that is not the second tap of a double
         * tap.
         */
        void onCurrentTabClicked(int position);
    }

    /**
     * 双击当前已选中的标签
     */
    public interface OnTabDoubleTapListener {
        /**
         * Fires for the second tap on the current tab within 300 ms of the first; the first tap
         * has already been reported as a single tap.
         */
        void onCurrentTabDoubleTap(int position);
    }
}
