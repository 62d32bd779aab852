/*
 * Holds eight workbench dashboard figures: a total and a new count for each of the kh, product and
 * bill prefixes, plus slavesMonth and slavesToday. The class has only getters, with no setters or
 * constructor.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：工作台看板统计数
 */
public class KanBan {
    /**
     * Every figure is a String, so callers must parse it before any arithmetic or comparison. A
     * field that was never set reads as null.
     */
    private String khAllCount;
    private String khNewCount;
    private String productAllCount;
    private String productNewCount;
    private String billAllCount;
    private String billNewCount;
    private String slavesMonth;
    private String slavesToday;

    public String getKhAllCount() {
        return khAllCount;
    }

    public String getKhNewCount() {
        return khNewCount;
    }

    public String getProductAllCount() {
        return productAllCount;
    }

    public String getProductNewCount() {
        return productNewCount;
    }

    public String getBillAllCount() {
        return billAllCount;
    }

    public String getBillNewCount() {
        return billNewCount;
    }

    public String getSlavesMonth() {
        return slavesMonth;
    }

    public String getSlavesToday() {
        return slavesToday;
    }
}
