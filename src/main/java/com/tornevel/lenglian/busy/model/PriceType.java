/*
 * Key/value dictionary entry with getters only, shaped the same as BusyType.
 */
package com.tornevel.lenglian.busy.model;

/**
 * 描述：价格类型（字典项，key为名称，value为编码）
 */
public class PriceType {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
