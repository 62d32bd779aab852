// 替身：代替项目内附带的滚轮控件库（wheelview）副本中的 OnWheelScrollListener，只含本项目调用的成员。
package com.tornevel.lenglian.thirdparty.lib.wheelview;

/**
 * 描述：滚轮开始、结束滚动的回调
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
