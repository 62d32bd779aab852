/*
 * Serializable product record. Every field is read-only except stock, whose setter lets a caller
 * change the quantity on an existing object without rebuilding it.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：商品
 */
public class ProductList implements Serializable {
    private String productId;
    private String procode;
    private String proname;
    private String proUnit;
    private String ptypeName;
    private String chandi;
    private String createTime;
    private String stock;

    public String getProductId() {
        return productId;
    }

    public String getProcode() {
        return procode;
    }

    public String getProname() {
        return proname;
    }

    public String getProUnit() {
        return proUnit;
    }

    public String getPtypeName() {
        return ptypeName;
    }

    public String getChandi() {
        return chandi;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStock() {
        return stock;
    }

    /**
     * Stores whatever it is given, including null or non-numeric text. No check or parse happens
     * here.
     */
    public void setStock(String stock) {
        this.stock = stock;
    }
}
