// 替身：代替轮播库 ConvenientBanner（com.bigkoo.convenientbanner）的 CBViewHolderCreator，只含本项目调用的成员。
package com.bigkoo.convenientbanner.holder;

/**
 * 描述：为每一页创建一个新的 Holder
 */
public interface CBViewHolderCreator<H> {

    H createHolder();
}
