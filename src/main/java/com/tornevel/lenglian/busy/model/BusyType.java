/*
 * Key/value pair with getters only and no setters; it has the same shape as PriceType and
 * ValiddateUnit.
 */
package com.tornevel.lenglian.busy.model;

/**
 * 描述：企业经营方式（字典项，key为名称，value为编码）
 */
public class BusyType {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
