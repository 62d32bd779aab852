/*
 * Read-only pair. DocTypePopupWindow passes this class and the field names key and value to its
 * base popup.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：文档类型，key为名称，value为编码
 */
public class DocType {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
