/*
 * Plain value pair, built either empty or with both strings at once. With no setters, an empty
 * instance keeps both null.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：资质证件类型，sname为简称，scnname为中文名称
 */
public class Cert {
    private String sname;
    private String scnname;

    public Cert() {
    }

    public Cert(String sname, String scnname) {
        this.sname = sname;
        this.scnname = scnname;
    }

    public String getSname() {
        return sname;
    }

    public String getScnname() {
        return scnname;
    }
}
