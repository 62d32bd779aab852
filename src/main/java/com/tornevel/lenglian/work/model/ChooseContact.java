/*
 * Selectable contact option. key and value have setters but no getters, so they can be read only
 * from outside these methods, for example through reflection. The contact name and phone can be
 * both set and read.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：可选的本企业联系人，key/value为选项显示文字
 */
public class ChooseContact {
    private String key;
    private String value;
    private String compContact;
    private String compContactPhone;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCompContact() {
        return compContact;
    }

    public void setCompContact(String compContact) {
        this.compContact = compContact;
    }

    public String getCompContactPhone() {
        return compContactPhone;
    }

    public void setCompContactPhone(String compContactPhone) {
        this.compContactPhone = compContactPhone;
    }
}
