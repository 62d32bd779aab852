/*
 * Purchase request item built by BusyInfoAdapter.parse. Its string id is parsed as a long by
 * getLastId, and the list row shows shuliang and danwei next to each other as quantity and unit.
 */
package com.tornevel.lenglian.busy.model;

/**
 * 描述：采购（求购）信息
 */
public class Caigou {
    private String id;
    private String proname;
    private String shuliang;
    private String danwei;
    private String guige;
    private String detail;

    public String getId() {
        return id;
    }

    public String getProname() {
        return proname;
    }

    public String getShuliang() {
        return shuliang;
    }

    public String getDanwei() {
        return danwei;
    }

    public String getGuige() {
        return guige;
    }

    public String getDetail() {
        return detail;
    }
}
