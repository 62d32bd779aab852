package com.tornevel.lenglian.user.model;

import java.io.Serializable;

/**
 * 描述：企业信息
 */
public class CompanyInfo implements Serializable {
    private String compNo;
    private String compName;
    private String compContact;
    private String compContactPhone;
    private String compPrincipal;
    private String compPhone;
    private String compAddress;
    private String compType;
    private String compMode;
    private String compCode;
    private String hashcode;

    public String getHashcode() {
        return hashcode;
    }

    public String getCompNo() {
        return compNo;
    }

    public String getCompName() {
        return compName;
    }

    public String getCompContact() {
        return compContact;
    }

    public String getCompContactPhone() {
        return compContactPhone;
    }

    public String getCompPrincipal() {
        return compPrincipal;
    }

    public String getCompPhone() {
        return compPhone;
    }

    public String getCompAddress() {
        return compAddress;
    }

    public String getCompType() {
        return compType;
    }

    public String getCompMode() {
        return compMode;
    }

    public String getCompCode() {
        return compCode;
    }
}
