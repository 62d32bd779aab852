/*
 * Mutable entry filled in by callers. name is write-only here, with no getter, while code and pic
 * can also be read back. pic is a plain string.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：批次证件填报内容（编号及图片）
 */
public class PiCiExt {
    private String name;
    private String code;
    private String pic;

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
