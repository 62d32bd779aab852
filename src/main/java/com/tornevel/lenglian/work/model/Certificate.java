/*
 * Read-only record of nine strings covering a number, a product name, an amount with its unit, an
 * area, a status, a plate number, a person's name and a creation time. Unlike many of the
 * neighbouring models it is not Serializable.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：食用农产品合格证明
 */
public class Certificate {
    private String no;
    private String proname;
    /**
     * Stored as text alongside prounit. It is never parsed here, so a non-numeric value passes
     * through unchanged.
     */
    private String proamount;
    private String prounit;
    private String area;
    private String status;
    private String plateNumber;
    private String userRealName;
    private String createtime;

    public String getNo() {
        return no;
    }

    public String getProname() {
        return proname;
    }

    public String getProamount() {
        return proamount;
    }

    public String getProunit() {
        return prounit;
    }

    public String getArea() {
        return area;
    }

    public String getStatus() {
        return status;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public String getCreatetime() {
        return createtime;
    }
}
