package com.tornevel.lenglian.user.factory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.factory.TabFactory;
import com.tornevel.lenglian.common.fragment.IFFragment;
import com.tornevel.lenglian.common.fragment.Tab;
import com.tornevel.lenglian.common.view.viewpager.TabPagerAdapter;

/**
 * 描述：我的发布选项卡：我的供应、我的求购、我的合作
 */
public class MyPublishTabFactory extends TabFactory implements TabPagerAdapter.FragmentCreator {

    private static MyPublishTabFactory instance;

    public static synchronized MyPublishTabFactory getInstance() {
        if (instance == null) {
            instance = new MyPublishTabFactory();
            instance.init();
        }
        return instance;
    }

    @Override
    public void init() {
        add(new Tab(0, R.string.my_publish_tab_gongying, R.layout.fragment_my_publish_tab));
        add(new Tab(1, R.string.my_publish_tab_caigou, R.layout.fragment_my_publish_tab));
        add(new Tab(2, R.string.my_publish_tab_hezuo, R.layout.fragment_my_publish_tab));
    }

    @Override
    public Fragment createFragment(Tab tab) {
        Bundle args = new Bundle();
        args.putInt("layoutId", tab.layoutId);
        PublishTabFragment fragment = new PublishTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 选项卡页面，显示 Tab 的 layoutId 布局
     */
    public static class PublishTabFragment extends IFFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(getArguments().getInt("layoutId"), container, false);
        }
    }
}
