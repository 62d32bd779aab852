package com.tornevel.lenglian.work.canyin.model;

/**
 * 描述：留样记录
 */
public class LiuYang {
    private String id;
    private String proname;
    private String createtime;

    public String getId() {
        return id;
    }

    public String getProname() {
        return proname;
    }

    public String getCreatetime() {
        return createtime;
    }
}
