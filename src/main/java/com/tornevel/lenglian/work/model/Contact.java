/*
 * Serializable name-and-phone pair, built empty or with both values at once. With no setters, an
 * empty instance keeps null for both.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：客户联系人
 */
public class Contact implements Serializable {
    private String compContact;
    private String compContactTel;

    public Contact() {
    }

    public Contact(String compContact, String compContactTel) {
        this.compContact = compContact;
        this.compContactTel = compContactTel;
    }

    public String getCompContact() {
        return compContact;
    }

    public String getCompContactTel() {
        return compContactTel;
    }
}
