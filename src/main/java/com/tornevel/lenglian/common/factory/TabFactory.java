/*
 * Keeps an ordered list of Tab entries that subclasses fill through add in their init; values
 * returns that same list, not a copy.
 */
package com.tornevel.lenglian.common.factory;

import com.tornevel.lenglian.common.fragment.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：标签工厂
 */
public abstract class TabFactory {

    /**
     * tab集合
     */
    private List<Tab> tabs = new ArrayList<>();

    public abstract void init();

    /**
     * 添加选项卡
     * @param tab
     */
    public void add(Tab tab){
        tabs.add(tab);
    }

    /**
     * 所有标签
     * @return
     */
    public List<Tab> values(){
        return tabs;
    }
}
