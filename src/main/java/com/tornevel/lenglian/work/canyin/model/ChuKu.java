/*
 * Holds one ChuKu entry as strings. procode, proname, number and unit have setters and can change
 * after creation, while id and createtime only have getters. The list adapter shows number and
 * unit joined with a space.
 */
package com.tornevel.lenglian.work.canyin.model;

/**
 * 描述：出库商品
 */
public class ChuKu {
    private String id;
    private String procode;
    private String proname;
    private String number;
    private String unit;
    private String createtime;

    public String getId() {
        return id;
    }

    public String getProcode() {
        return procode;
    }

    public void setProcode(String procode) {
        this.procode = procode;
    }

    public String getProname() {
        return proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCreatetime() {
        return createtime;
    }
}
