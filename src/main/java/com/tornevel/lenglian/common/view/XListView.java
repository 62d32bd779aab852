/*
 * A ListView with pull-to-refresh and pull-up-to-load-more, driven by its own touch handling.
 * Pulling down at the top grows the header content's height; releasing past headerHeight sets
 * refreshing and calls onRefresh, and otherwise the header collapses. Pulling up at the end grows
 * the footer's bottom padding; releasing past PULL_LOAD_MORE_DELTA, or tapping the footer, sets
 * loading and calls onLoadMore. The caller clears each state with stopRefresh or stopLoadMore, and
 * while a flag is set its gesture is ignored.
 */
package com.tornevel.lenglian.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornevel.lenglian.R;

/**
 * 描述：下拉刷新、上拉加载更多的列表。
 * 列表固定有一个头部（下拉刷新），点击事件的 position 需减 1；
 * 底部“查看更多”由调用方按是否还有数据通过 setFooterView()/removeFooterView() 添加或移除。
 */
public class XListView extends ListView {

    /** 下拉距离与手指移动距离之比 */
    private static final float OFFSET_RADIO = 1.8f;
    /** 上拉超过此距离(px)松开即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private IXListViewListener listener;
    /**
     * -1 marks that no touch position has been recorded yet.
     */
    private float lastY = -1;

    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private ProgressBar headerProgress;
    private int headerHeight;
    private boolean refreshing = false;

    private View footerView;
    private View footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;
    private boolean enablePullLoad = false;
    private boolean loading = false;
    private boolean footerAdded = false;
    private boolean footerInited = false;
    private int footerPull = 0;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.common_xlistview_header_height);

        LinearLayout header = new LinearLayout(context);
        headerContent = inflater.inflate(R.layout.common_xlistview_header, header, false);
        // The content starts at height 0 inside a wrapper, so the header takes no space until it
        // is pulled; its height then equals the pull distance.
        header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerHint = (TextView) headerContent.findViewById(R.id.common_xlistview_header_hint);
        headerTime = (TextView) headerContent.findViewById(R.id.common_xlistview_header_time);
        headerProgress = (ProgressBar) headerContent.findViewById(R.id.common_xlistview_header_progress);
        // Added as a non-selectable header that always sits at position 0, which is why item
        // positions are off by one.
        addHeaderView(header, null, false);

        // The footer is inflated here but is added only through setFooterView.
        footerView = inflater.inflate(R.layout.common_xlistview_footer, this, false);
        footerContent = footerView.findViewById(R.id.common_xlistview_footer_content);
        footerHint = (TextView) footerView.findViewById(R.id.common_xlistview_footer_hint);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.common_xlistview_footer_progress);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次，且保证在最后
        if (!footerInited) {
            footerInited = true;
            setFooterView();
        }
        super.setAdapter(adapter);
    }

    /**
     * Load-more, by pull or by tap, works only when this is true; the pull also needs the footer
     * attached.
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    /** 添加“查看更多”底部 */
    public void setFooterView() {
        if (!footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
    }

    /** 移除“查看更多”底部 */
    public void removeFooterView() {
        if (footerAdded) {
            // Calls ListView's removeFooterView(View); this no-argument method is a different
            // overload.
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderState(false);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            setFooterState(false);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no baseline yet, the first event seen becomes one, so dy starts at 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visible = headerContent.getLayoutParams().height;
                if (!refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
                    // Finger travel is divided by 1.8, so moving 90px down grows the header by
                    // 50px; setSelection(0) keeps the header pinned at the top while it grows.
                    setHeaderHeight(visible + (int) (dy / OFFSET_RADIO));
                    setSelection(0);
                } else if (footerAdded && enablePullLoad && !loading
                        && getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || dy < 0)) {
                    // getCount includes the header and footer, so the last position is the footer
                    // itself; pulling up gives a negative dy that raises footerPull, e.g. a dy of
                    // -90 adds 50.
                    setFooterPull(footerPull - (int) (dy / OFFSET_RADIO));
                }
                break;
            default:
                // Any other action, such as up or cancel, ends the gesture and clears the
                // baseline.
                lastY = -1;
                if (!refreshing && headerContent.getLayoutParams().height > 0) {
                    // The header must be pulled beyond its full height to start a refresh; a
                    // shorter pull collapses it to 0.
                    if (headerContent.getLayoutParams().height > headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (footerPull > 0) {
                    // Loading more needs a pull of over 50px; the padding is reset either way.
                    if (footerPull > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    setFooterPull(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        // Holds the header at exactly its full height while refreshing.
        setHeaderHeight(headerHeight);
        setHeaderState(true);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Also guards the footer tap, so a tap during a refresh, while loading or with pull-load
        // off does nothing.
        if (!enablePullLoad || loading || refreshing) {
            return;
        }
        loading = true;
        setFooterState(true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Negative heights from pulling back up are clamped to 0; the hint switches to the ready
        // text once the header is taller than headerHeight, but is left alone while refreshing.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
        if (!refreshing) {
            headerHint.setText(lp.height > headerHeight ? R.string.common_xlistview_header_hint_ready
                    : R.string.common_xlistview_header_hint_normal);
        }
    }

    private void setHeaderState(boolean isRefreshing) {
        headerProgress.setVisibility(isRefreshing ? View.VISIBLE : View.GONE);
        headerHint.setText(isRefreshing ? R.string.common_xlistview_loading : R.string.common_xlistview_header_hint_normal);
    }

    private void setFooterPull(int pull) {
        footerPull = Math.max(0, pull);
        // The bottom padding stretches the footer to show the pull; above 50px the hint switches
        // to the ready text unless loading.
        footerContent.setPadding(0, 0, 0, footerPull);
        if (!loading) {
            footerHint.setText(footerPull > PULL_LOAD_MORE_DELTA ? R.string.common_xlistview_footer_hint_ready
                    : R.string.common_xlistview_footer_hint_normal);
        }
    }

    private void setFooterState(boolean isLoading) {
        footerProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        footerHint.setText(isLoading ? R.string.common_xlistview_loading : R.string.common_xlistview_footer_hint_normal);
    }

    /**
     * 刷新、加载更多回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
