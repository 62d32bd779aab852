/*
 * Tag entry. Callers can set its id, while tagName has only a getter and stays null until filled
 * elsewhere.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：客户标签
 */
public class CustomerType {
    private String id;
    private String tagName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }
}
