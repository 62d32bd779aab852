/*
 * Holds one LiuYang record as read-only strings. The add-or-edit screen builds it with Gson from
 * the detail response, so field names must match that JSON's keys. The adapter uses the same
 * getters for its rows.
 */
package com.tornevel.lenglian.work.canyin.model;

/**
 * 描述：留样记录
 */
public class LiuYang {
    private String id;
    private String procode;
    private String proname;
    private String number;
    private String unit;
    private String lyDate;
    private String lyUser;
    private String createtime;

    public String getId() {
        return id;
    }

    public String getProcode() {
        return procode;
    }

    public String getProname() {
        return proname;
    }

    public String getNumber() {
        return number;
    }

    public String getUnit() {
        return unit;
    }

    public String getLyDate() {
        return lyDate;
    }

    public String getLyUser() {
        return lyUser;
    }

    public String getCreatetime() {
        return createtime;
    }
}
