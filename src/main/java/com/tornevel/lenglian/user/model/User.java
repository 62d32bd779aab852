package com.tornevel.lenglian.user.model;

/**
 * 描述：当前登录用户，字段名即登录接口返回的json键
 */
public class User {
    private String token;
    private String userId;
    private String userName;
    private String userRealName;
    private String userPortrait;
    private String userMobile;
    private String userAddress;
    private String userType;
    private String ischarge;
    private String chargetodate;
    private String nowdate;
    private String entityName;
    private String entityCode;
    private String compId;
    private String compMode;
    private String compAddress;
    private String compContact;
    private String compContactPhone;
    private String compFax;
    private String hashcode;
    private String deptId;
    private String stepCode;
    private String systemId;
    private String httppath;
    private String webpath;
    private String needKucun;
    private int editJiage;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public String getUserPortrait() {
        return userPortrait;
    }

    public void setUserPortrait(String userPortrait) {
        this.userPortrait = userPortrait;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getUserType() {
        return userType;
    }

    public String getIscharge() {
        return ischarge;
    }

    public String getChargetodate() {
        return chargetodate;
    }

    public void setChargetodate(String chargetodate) {
        this.chargetodate = chargetodate;
    }

    public String getNowdate() {
        return nowdate;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public String getCompId() {
        return compId;
    }

    public String getCompMode() {
        return compMode;
    }

    public String getCompAddress() {
        return compAddress;
    }

    public String getCompContact() {
        return compContact;
    }

    public String getCompContactPhone() {
        return compContactPhone;
    }

    public String getCompFax() {
        return compFax;
    }

    public String getHashcode() {
        return hashcode;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getStepCode() {
        return stepCode;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getHttppath() {
        return httppath;
    }

    public String getWebpath() {
        return webpath;
    }

    public String getNeedKucun() {
        return needKucun;
    }

    public int getEditJiage() {
        return editJiage;
    }
}
