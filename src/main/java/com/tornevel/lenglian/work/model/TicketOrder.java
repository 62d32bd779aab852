/*
 * Serializable bill record. It holds a bill number with inBillNumber and outBillNumber, state,
 * creator and remark, and two mirrored party blocks: the entity*, manager, tel, address and dept*
 * fields, and their o-prefixed counterparts. Each party has its own CustomerCert list, and jyMap
 * carries extra string pairs. State is the only settable field, so a status can change in place
 * while everything else stays as loaded. CaiGouOrder extends this class without adding members.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：电子单（销售单/进货单）
 */
public class TicketOrder implements Serializable {
    private String billNumber;
    private String inBillNumber;
    private String outBillNumber;
    private String state;
    private String createtime;
    private String createuser;
    private String remark;
    /**
     * detail and ext are plain strings. Any structure inside them is handled outside this class.
     */
    private String detail;
    private String ext;
    private String entityid;
    private String entityname;
    private String entitycode;
    private String manager;
    private String tel;
    private String address;
    private String deptid;
    private String deptname;
    private String oentityid;
    private String oentityname;
    private String oentitycode;
    private String omanager;
    private String otel;
    private String oaddress;
    private String odeptid;
    private String odeptname;
    /**
     * cerList sits with the unprefixed party fields and oCerList with the o-prefixed ones. Both
     * getters return the stored lists themselves.
     */
    private ArrayList<CustomerCert> cerList;
    private ArrayList<CustomerCert> oCerList;
    /**
     * HashMap is Serializable, so the whole order, map included, survives Java serialization. The
     * map is null until filled.
     */
    private HashMap<String, String> jyMap;

    public String getBillNumber() {
        return billNumber;
    }

    public String getInBillNumber() {
        return inBillNumber;
    }

    public String getOutBillNumber() {
        return outBillNumber;
    }

    public String getState() {
        return state;
    }

    /**
     * Lets a caller record a new state without copying the order.
     */
    public void setState(String state) {
        this.state = state;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getCreateuser() {
        return createuser;
    }

    public String getRemark() {
        return remark;
    }

    public String getDetail() {
        return detail;
    }

    public String getExt() {
        return ext;
    }

    public String getEntityid() {
        return entityid;
    }

    public String getEntityname() {
        return entityname;
    }

    public String getEntitycode() {
        return entitycode;
    }

    public String getManager() {
        return manager;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getDeptid() {
        return deptid;
    }

    public String getDeptname() {
        return deptname;
    }

    public String getOentityid() {
        return oentityid;
    }

    public String getOentityname() {
        return oentityname;
    }

    public String getOentitycode() {
        return oentitycode;
    }

    public String getOmanager() {
        return omanager;
    }

    public String getOtel() {
        return otel;
    }

    public String getOaddress() {
        return oaddress;
    }

    public String getOdeptid() {
        return odeptid;
    }

    public String getOdeptname() {
        return odeptname;
    }

    public ArrayList<CustomerCert> getCerList() {
        return cerList;
    }

    public ArrayList<CustomerCert> getoCerList() {
        return oCerList;
    }

    public HashMap<String, String> getJyMap() {
        return jyMap;
    }
}
