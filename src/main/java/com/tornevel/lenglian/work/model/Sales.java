/*
 * Read-only month key and amount, both strings, so amounts need parsing before they can be summed.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：月销售额，yearmonth形如201801
 */
public class Sales {
    private String yearmonth;
    private String slaves;

    public String getYearmonth() {
        return yearmonth;
    }

    public String getSlaves() {
        return slaves;
    }
}
