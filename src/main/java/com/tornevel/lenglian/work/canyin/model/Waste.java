/*
 * Holds one Waste record as read-only strings. The adapter reads id for its edit button and shows
 * hsCompname, hsDate, number and unit. The shown code never reads yongtu, isHetong, isZizhi or
 * imgfiles.
 */
package com.tornevel.lenglian.work.canyin.model;

/**
 * 描述：餐厨废弃物回收记录，isHetong/isZizhi为"1"表示有
 */
public class Waste {
    private String id;
    private String hsCompname;
    private String hsDate;
    private String number;
    private String unit;
    private String yongtu;
    private String isHetong;
    private String isZizhi;
    private String imgfiles;

    public String getId() {
        return id;
    }

    public String getHsCompname() {
        return hsCompname;
    }

    public String getHsDate() {
        return hsDate;
    }

    public String getNumber() {
        return number;
    }

    public String getUnit() {
        return unit;
    }

    public String getYongtu() {
        return yongtu;
    }

    public String getIsHetong() {
        return isHetong;
    }

    public String getIsZizhi() {
        return isZizhi;
    }

    public String getImgfiles() {
        return imgfiles;
    }
}
