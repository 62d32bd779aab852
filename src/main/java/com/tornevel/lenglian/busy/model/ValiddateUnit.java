/*
 * Unit entry whose key and value, unlike those of BusyType and PriceType, have setters, so both
 * can be filled or changed after construction.
 */
package com.tornevel.lenglian.busy.model;

/**
 * 描述：保质期单位，key为显示名称，value为编码
 */
public class ValiddateUnit {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
