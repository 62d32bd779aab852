/*
 * Maps a numeric cooperation type to its display label. BusyInfoAdapter sets it from a post's
 * htype and reads getTypeName, and any code other than 1 or 2 gives the catch-all label.
 */
package com.tornevel.lenglian.busy.model;

/**
 * 描述：合作信息类型：1 寻求合作，2 提供合作
 */
public class CooperationType {
    private int type;

    public String getTypeName() {
        switch (type) {
            case 1:
                return "寻求合作";
            case 2:
                return "提供合作";
            default:
                return "全部";
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
