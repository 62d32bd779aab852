package com.tornevel.lenglian.common.fragment;

import java.util.List;

/**
 * 描述：选项卡实体封装
 */
public class Tab {

    /**
     * 选项卡索引
     */
    public final int tabIndex;

    /**
     * 选项卡资源id
     */
    public final int resId;

    /**
     * tab 对应 contentFragment
     */
    public final int fragmentId;

    /**
     * tab 对应 contentFragment layoutId
     */
    public final int layoutId;

    /**
     * 选项卡构造函数
     * @param tabIndex
     * @param resId
     * @param layoutId
     */
    public Tab(int tabIndex, int resId, int layoutId) {
        this.tabIndex = tabIndex;
        this.resId = resId;
        this.fragmentId = tabIndex;
        this.layoutId = layoutId;
    }

    /**
     * 根据索引值查找tab
     * @param tabIndex
     * @param tabs
     * @return
     */
    public static final Tab fromTabIndex(int tabIndex, List<Tab> tabs) {
        for(Tab tab : tabs){
            if(tab.tabIndex == tabIndex){
                return tab;
            }
        }
        return null;
    }
}
