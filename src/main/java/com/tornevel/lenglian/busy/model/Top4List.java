package com.tornevel.lenglian.busy.model;

/**
 * 描述：首页推荐列表项（当前界面未读取其字段）
 */
public class Top4List {
}
