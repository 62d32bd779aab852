/*
 * Supplies one fragment per Tab to a ViewPager, building all of them up front with a factory that
 * both lists the tabs and creates their fragments. Pages are stored by each Tab's tabIndex, so
 * those indexes must run from 0 to the tab count minus one. The adapter also reacts to page
 * selection and to double taps on the current tab, calling onRefresh on that page's fragment when
 * it is an IFFragment that is already added.
 */
package com.tornevel.lenglian.common.view.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tornevel.lenglian.common.factory.TabFactory;
import com.tornevel.lenglian.common.fragment.IFFragment;
import com.tornevel.lenglian.common.fragment.Tab;

import java.util.List;

/**
 * 描述：选项卡页面适配器，页面由标签工厂按 Tab 创建。
 * 选中某页时（及双击当前标签时）调用该页 IFFragment.onRefresh() 加载数据。
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.OnTabClickListener,
        PagerSlidingTabStrip.OnTabDoubleTapListener {

    private final Context context;
    private final List<Tab> tabs;
    private final Fragment[] fragments;
    /**
     * Last page refreshed on selection; it starts at -1 so the first selection always refreshes.
     */
    private int lastPosition = -1;

    public <T extends TabFactory & FragmentCreator> TabPagerAdapter(T factory, FragmentManager fm, Context context, ViewPager pager) {
        super(fm);
        this.context = context;
        this.tabs = factory.values();
        this.fragments = new Fragment[tabs.size()];
        for (Tab tab : tabs) {
            // Stored by tabIndex, not by list order; a tabIndex outside 0..size-1 throws
            // ArrayIndexOutOfBoundsException.
            fragments[tab.tabIndex] = factory.createFragment(tab);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Tab tab = Tab.fromTabIndex(position, tabs);
        // Blank title when no tab has this index or its resId is 0.
        return tab != null && tab.resId != 0 ? context.getText(tab.resId) : "";
    }

    /**
     * 需要常驻的页面数
     */
    public int getCacheCount() {
        // Equal to the tab count, so every page is meant to stay cached.
        return tabs.size();
    }

    public void onPageScrolled(int position) {
        // 滑动过程中各页无需处理，选中后由 onPageSelected 加载
    }

    public void onPageSelected(int position) {
        // lastPosition advances only when the refresh actually ran, so a page that was not yet
        // added refreshes on its next selection; reselecting an already refreshed page does
        // nothing.
        if (position != lastPosition && refresh(position)) {
            lastPosition = position;
        }
    }

    @Override
    public void onCurrentTabClicked(int position) {
        // 单击当前标签不做处理
    }

    @Override
    public void onCurrentTabDoubleTap(int position) {
        refresh(position);
    }

    /**
     * Returns whether onRefresh was called, which onPageSelected uses to decide whether to record
     * the page.
     */
    private boolean refresh(int position) {
        Fragment fragment = fragments[position];
        if (fragment instanceof IFFragment && fragment.isAdded()) {
            ((IFFragment) fragment).onRefresh();
            return true;
        }
        return false;
    }

    /**
     * 标签工厂实现此接口，为每个 Tab 创建页面
     */
    public interface FragmentCreator {
        Fragment createFragment(Tab tab);
    }
}
