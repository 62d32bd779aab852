/*
 * Serializable, read-only carrier of five strings: id, plate number, the user's real name and
 * mobile, and nextCheckDate.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：车辆
 */
public class Car implements Serializable {
    private String id;
    private String plateNumber;
    private String userRealName;
    private String userMobile;
    /**
     * Kept as raw text. Nothing here parses or checks it as a date.
     */
    private String nextCheckDate;

    public String getId() {
        return id;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getNextCheckDate() {
        return nextCheckDate;
    }
}
