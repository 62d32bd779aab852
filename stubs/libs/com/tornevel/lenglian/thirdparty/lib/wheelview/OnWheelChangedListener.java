// 替身：代替项目内附带的滚轮控件库（wheelview）副本中的 OnWheelChangedListener，只含本项目调用的成员。
package com.tornevel.lenglian.thirdparty.lib.wheelview;

/**
 * 描述：滚轮当前项改变的回调
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
