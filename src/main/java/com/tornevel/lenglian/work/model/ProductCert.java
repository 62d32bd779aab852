/*
 * Serializable, read-only record linking a product code and name to pici, pd and a path, all
 * strings with no setters.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：商品证件
 */
public class ProductCert implements Serializable {
    private String id;
    private String procode;
    private String proname;
    private String pici;
    private String pd;
    private String path;

    public String getId() {
        return id;
    }

    public String getProcode() {
        return procode;
    }

    public String getProname() {
        return proname;
    }

    public String getPici() {
        return pici;
    }

    public String getPd() {
        return pd;
    }

    public String getPath() {
        return path;
    }
}
