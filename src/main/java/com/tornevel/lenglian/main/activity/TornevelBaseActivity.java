/*
 * Base activity that wraps each screen's layout in a shared title-bar frame, keeps every live
 * instance in a static list so logout can finish them all, checks for a logged-in user, and shows
 * or hides an empty-list placeholder. Subclasses call setContentView(layout, withTitleBar) before
 * using the title-bar setters, because those look up views inside the frame it inflates. The
 * placeholder's refresh button calls onRefresh, which is empty here and can be overridden.
 */
package com.tornevel.lenglian.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.user.activity.TornevelLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：基础 activity：标题栏、登录检查、列表为空默认控件
 */
public class TornevelBaseActivity extends FragmentActivity {

    /**
     * 主线程 handler
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 已打开的页面，退出登录时全部关闭
     */
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * 是否为选择模式
     */
    public boolean isChoose;

    /**
     * 当前页面（弹窗等需要 Activity 时使用）
     */
    public TornevelBaseActivity context = this;

    private View defaultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity is in the list from onCreate until onDestroy.
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    /**
     * 退出登录：关闭所有页面
     */
    public static void onLogout() {
        // Loops over a copy, so removals from onDestroy cannot disturb the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * 设置布局，内容放在标题栏下面
     * @param layoutResID 内容布局
     * @param withTitleBar 是否显示标题栏
     */
    public void setContentView(int layoutResID, boolean withTitleBar) {
        super.setContentView(R.layout.core_activity_base);
        ViewGroup content = (ViewGroup) findViewById(R.id.title_content);
        // The screen layout goes in at index 0 of title_content, ahead of any views the frame
        // already places there; the left title area finishes the activity.
        content.addView(getLayoutInflater().inflate(layoutResID, content, false), 0);
        findViewById(R.id.title_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleVisibility(withTitleBar ? View.VISIBLE : View.GONE);
    }

    public <T extends View> T findView(int id) {
        // Unchecked cast: a wrong target type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) findViewById(id);
    }

    /**
     * 设置标题，同时显示标题栏
     */
    public void setTitle(String title) {
        super.setTitle(title);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        // Without the frame there is no title_text, and only the window title is set.
        if (titleText != null) {
            titleText.setText(title);
            setTitleVisibility(View.VISIBLE);
        }
    }

    public void setTitleVisibility(int visibility) {
        View titleLayout = findViewById(R.id.title_layout);
        if (titleLayout != null) {
            titleLayout.setVisibility(visibility);
        }
    }

    /**
     * 标题栏左侧返回区域
     */
    public void setLeftLinearLayoutVisibility(int visibility) {
        // This and the other title-bar setters below need the frame from setContentView(int,
        // boolean), or findViewById returns null.
        findViewById(R.id.title_left_layout).setVisibility(visibility);
    }

    public void setRightIcon(int resId) {
        ImageView rightIcon = (ImageView) findViewById(R.id.title_right_icon);
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(View.VISIBLE);
    }

    public void setRightIconClickListener(View.OnClickListener listener) {
        findViewById(R.id.title_right_icon).setOnClickListener(listener);
    }

    /**
     * 标题栏右侧文字，空字符串则隐藏
     */
    public void setRightText(String text) {
        TextView rightText = (TextView) findViewById(R.id.title_right_text);
        rightText.setText(text);
        rightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setRightTextClickListener(View.OnClickListener listener) {
        findViewById(R.id.title_right_text).setOnClickListener(listener);
    }

    /**
     * 弹出窗口的锚点（标题栏下沿）
     */
    public View getMenu() {
        return findViewById(R.id.title_menu);
    }

    /**
     * 检查是否登录，未登录则打开登录页面
     */
    public boolean checkIsLogin() {
        // Returns false after starting the login screen, so callers can stop the action that
        // needed a user.
        if (TornevelContext.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, TornevelLoginActivity.class));
            return false;
        }
        return true;
    }

    /**
     * 显示列表为空默认控件
     * @param contentView
     */
    public void showNoDataDefaultView(View contentView) {
        initDefaultView(contentView);
        defaultView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏列表为空默认控件
     * @param contentView
     */
    public void hideNoDataDefaultView(View contentView) {
        initDefaultView(contentView);
        defaultView.setVisibility(View.GONE);
    }

    private void initDefaultView(View contentView) {
        // The placeholder is looked up once and cached; later calls ignore their contentView, so
        // one activity supports one placeholder, and refresh_btn must sit in the same view as it.
        if (defaultView == null) {
            defaultView = contentView.findViewById(R.id.default_layout);
            contentView.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }
    }

    public void onRefresh() {
    }
}
