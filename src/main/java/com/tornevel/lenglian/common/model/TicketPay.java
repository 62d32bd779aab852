/*
 * Read-only holder for fee data, with every value, including the amounts, kept as a String;
 * FormatUtils' multiply and add3 accept such text and count blank as zero.
 */
package com.tornevel.lenglian.common.model;

/**
 * 描述：年费缴费标准及缴费结果
 */
public class TicketPay {
    /**
     * No method in this class assigns these fields, so they stay null unless filled from outside
     * by reflection.
     */
    private String type;
    private String money;
    private String zhekou;
    private String compName;
    private String userMobile;
    private String userRealName;
    private String chargetodate;
    private String maxJiaofeiCount;

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getZhekou() {
        return zhekou;
    }

    public String getCompName() {
        return compName;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public String getChargetodate() {
        return chargetodate;
    }

    public String getMaxJiaofeiCount() {
        return maxJiaofeiCount;
    }
}
