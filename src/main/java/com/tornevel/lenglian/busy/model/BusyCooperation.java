/*
 * Cooperation post filled by Gson in BusyInfoAdapter.parse; Gson matches fields by name, so the
 * JSON keys must match these spellings, decription included.
 */
package com.tornevel.lenglian.busy.model;

/**
 * 描述：我发布的合作信息
 */
public class BusyCooperation {
    private String id;
    private String htype;
    private String decription;
    private String updatetime;

    public String getId() {
        return id;
    }

    public String getHtype() {
        return htype;
    }

    public String getDecription() {
        return decription;
    }

    public String getUpdatetime() {
        return updatetime;
    }
}
