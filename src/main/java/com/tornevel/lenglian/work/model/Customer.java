/*
 * Serializable company record: identity codes, address and phone data, a price string, tag ids
 * with their names, and nested Contact and CustomerCert lists. Both nested types are Serializable,
 * so a whole Customer, lists included, can go through Java serialization. There are only getters.
 * The list getters hand out the stored ArrayList, so changes a caller makes to it change this
 * object.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：客户（往来单位）
 */
public class Customer implements Serializable {
    private String hashcode;
    private String compNo;
    private String compName;
    private String compAddress;
    private String compPrincipal;
    private String compPhone;
    private String price;
    private ArrayList<Contact> contactList;
    private String id;
    private String type;
    private String regType;
    /**
     * tags and tagNames are separate strings, and nothing here keeps them in step.
     */
    private String tags;
    private String tagNames;
    private ArrayList<CustomerCert> cers;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getRegType() {
        return regType;
    }

    public String getTags() {
        return tags;
    }

    public String getTagNames() {
        return tagNames;
    }

    public ArrayList<CustomerCert> getCers() {
        return cers;
    }

    public String getHashcode() {
        return hashcode;
    }

    public String getCompNo() {
        return compNo;
    }

    public String getCompName() {
        return compName;
    }

    public String getCompAddress() {
        return compAddress;
    }

    public String getCompPrincipal() {
        return compPrincipal;
    }

    public String getCompPhone() {
        return compPhone;
    }

    public String getPrice() {
        return price;
    }

    public ArrayList<Contact> getContactList() {
        return contactList;
    }
}
