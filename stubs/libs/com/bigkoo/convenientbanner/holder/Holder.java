// 替身：代替轮播库 ConvenientBanner（com.bigkoo.convenientbanner）的 Holder，只含本项目调用的成员。
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 描述：轮播页的视图持有者，先创建页面视图，再按位置填入数据
 */
public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
