/*
 * Serializable entry of the lists in Customer and TicketOrder: sname, path, code and outdate, all
 * unvalidated strings.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：客户资质证件
 */
public class CustomerCert implements Serializable {
    private String sname;
    private String path;
    private String code;
    private String outdate;

    public String getSname() {
        return sname;
    }

    public String getPath() {
        return path;
    }

    public String getCode() {
        return code;
    }

    public String getOutdate() {
        return outdate;
    }
}
