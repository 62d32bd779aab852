package com.tornevel.lenglian.user.model;

/**
 * 描述：身份证识别结果
 */
public class IdCardImg {
    private String name;
    private String num;
    private String address;

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getAddress() {
        return address;
    }
}
