package com.tornevel.lenglian.user.model;

import java.io.Serializable;

/**
 * 描述：营业执照识别结果，也用于新建供应商
 */
public class LicenseImg implements Serializable {
    private String name;
    private String reg_num;
    private String person;
    private String address;
    private String business;
    private String valid_period;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReg_num() {
        return reg_num;
    }

    public void setReg_num(String reg_num) {
        this.reg_num = reg_num;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusiness() {
        return business;
    }

    public String getValid_period() {
        return valid_period;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
