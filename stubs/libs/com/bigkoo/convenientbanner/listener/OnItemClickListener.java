// 替身：代替轮播库 ConvenientBanner（com.bigkoo.convenientbanner）的 OnItemClickListener，只含本项目调用的成员。
package com.bigkoo.convenientbanner.listener;

/**
 * 描述：轮播页点击回调，position 为数据列表中的位置
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
