/*
 * Serializable, read-only record of one person: id, name, idCard, duty, and the company number and
 * name. The company pair is stored with each person, and nothing keeps repeated copies consistent.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：从业人员
 */
public class Practitioners implements Serializable {
    private String id;
    private String name;
    private String idCard;
    private String duty;
    private String compNo;
    private String compName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getDuty() {
        return duty;
    }

    public String getCompNo() {
        return compNo;
    }

    public String getCompName() {
        return compName;
    }
}
