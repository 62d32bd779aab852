/*
 * Holds one person's daily check as read-only strings. It is Serializable so the adapter can put
 * it into an Intent as the "data" extra for the edit screen.
 */
package com.tornevel.lenglian.work.canyin.model;

import java.io.Serializable;

/**
 * 描述：从业人员晨检记录，hege为"0"表示合格，checkitems形如[a,b]
 */
public class ChenJian2 implements Serializable {
    private String id;
    private String name;
    private String day;
    private String hege;
    private String checkitems;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDay() {
        return day;
    }

    public String getHege() {
        return hege;
    }

    public String getCheckitems() {
        return checkitems;
    }
}
