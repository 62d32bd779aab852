/*
 * Mutable holder with a setter for each field, so callers can build instances directly. max stays
 * a string and is never compared with any result here.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：我的检测项目，max为满分
 */
public class CheckItem {
    private String id;
    private String checktypename;
    private String max;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChecktypename() {
        return checktypename;
    }

    public void setChecktypename(String checktypename) {
        this.checktypename = checktypename;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }
}
