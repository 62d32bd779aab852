/*
 * Holds one day's label and its person records. The list may be null, which the adapter checks.
 */
package com.tornevel.lenglian.work.canyin.model;

import java.util.ArrayList;

/**
 * 描述：某日的晨检记录
 */
public class ChenJian {
    private String day;
    private ArrayList<ChenJian2> list;

    public String getDay() {
        return day;
    }

    public ArrayList<ChenJian2> getList() {
        return list;
    }
}
