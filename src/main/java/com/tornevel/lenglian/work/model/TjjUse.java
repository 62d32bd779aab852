/*
 * Read-only usage entry: proname, tjjname, two quantities (gdShuliang and sjShuliang) sharing one
 * unit, a use date, a creation time and a state. The quantities are strings, so comparing them
 * needs parsing first. It is not Serializable.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：添加剂使用记录
 */
public class TjjUse {
    private String id;
    private String proname;
    private String tjjname;
    private String gdShuliang;
    private String sjShuliang;
    private String unit;
    private String useDate;
    private String createtime;
    private String state;

    public String getId() {
        return id;
    }

    public String getProname() {
        return proname;
    }

    public String getTjjname() {
        return tjjname;
    }

    public String getGdShuliang() {
        return gdShuliang;
    }

    public String getSjShuliang() {
        return sjShuliang;
    }

    public String getUnit() {
        return unit;
    }

    public String getUseDate() {
        return useDate;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getState() {
        return state;
    }
}
