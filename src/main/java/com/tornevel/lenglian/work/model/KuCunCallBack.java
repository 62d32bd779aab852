/*
 * Has a single method, so a lambda can implement it. data arrives unparsed.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：库存修改回调，position为列表行号，data为新的库存值
 */
public interface KuCunCallBack {

    void getData(int position, String data);
}
