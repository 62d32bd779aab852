package com.tornevel.lenglian.work.canyin.model;

/**
 * 描述：聚餐记录
 */
public class JuCan {
    private String id;
    private String name;
    private String createtime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreatetime() {
        return createtime;
    }
}
