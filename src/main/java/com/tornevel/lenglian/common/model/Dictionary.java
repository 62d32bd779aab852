/*
 * Holds one dictionary entry as a pair of strings; because it is Serializable, a whole entry can
 * be passed between Android components, for example in an Intent extra.
 */
package com.tornevel.lenglian.common.model;

import java.io.Serializable;

/**
 * 描述：数据字典项，key为名称，value为编码
 */
public class Dictionary implements Serializable {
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
