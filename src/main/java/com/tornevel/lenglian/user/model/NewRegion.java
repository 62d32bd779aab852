package com.tornevel.lenglian.user.model;

/**
 * 描述：注册时选择的行政区域
 */
public class NewRegion {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
