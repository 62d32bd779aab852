/*
 * Read-only holder of five string fields. No method assigns them, so a new instance returns null
 * from every getter until it is filled reflectively or by deserialization.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：仓库
 */
public class CangKu implements Serializable {
    private String id;
    private String name;
    private String type;
    private String area;
    private String tiaojian;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getArea() {
        return area;
    }

    public String getTiaojian() {
        return tiaojian;
    }
}
