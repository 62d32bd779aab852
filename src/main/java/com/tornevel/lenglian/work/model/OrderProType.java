/*
 * Read-only description of one product field: English and Chinese names, a type string and a
 * required marker. TypeField reuses it without adding anything.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：电子单商品字段定义，requireField为"1"表示必填
 */
public class OrderProType {
    private String fieldNameEn;
    private String fieldNameZh;
    private String fieldType;
    private String requireField;

    public String getFieldNameEn() {
        return fieldNameEn;
    }

    public String getFieldNameZh() {
        return fieldNameZh;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getRequireField() {
        return requireField;
    }
}
