/*
 * Supply offer built by BusyInfoAdapter.parse. imgfiles holds comma-separated entries; the list
 * row shows only the first one, or a default icon when the field is empty.
 */
package com.tornevel.lenglian.busy.model;

/**
 * 描述：供应信息
 */
public class Gongying {
    private String id;
    private String proname;
    private String address;
    private String detail;
    private String imgfiles;

    public String getId() {
        return id;
    }

    public String getProname() {
        return proname;
    }

    public String getAddress() {
        return address;
    }

    public String getDetail() {
        return detail;
    }

    public String getImgfiles() {
        return imgfiles;
    }
}
