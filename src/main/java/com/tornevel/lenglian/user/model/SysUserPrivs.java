package com.tornevel.lenglian.user.model;

/**
 * 描述：用户工单权限（菜单）项
 */
public class SysUserPrivs {
    private String usmeId;
    private String usmeName;
    private String usfuLinkPath;
    private String usmeMenuOrder;
    private String iconClass;
    private String nodeName;

    public String getUsmeId() {
        return usmeId;
    }

    public void setUsmeId(String usmeId) {
        this.usmeId = usmeId;
    }

    public String getUsmeName() {
        return usmeName;
    }

    public void setUsmeName(String usmeName) {
        this.usmeName = usmeName;
    }

    public String getUsfuLinkPath() {
        return usfuLinkPath;
    }

    public void setUsfuLinkPath(String usfuLinkPath) {
        this.usfuLinkPath = usfuLinkPath;
    }

    public String getUsmeMenuOrder() {
        return usmeMenuOrder;
    }

    public void setUsmeMenuOrder(String usmeMenuOrder) {
        this.usmeMenuOrder = usmeMenuOrder;
    }

    public String getIconClass() {
        return iconClass;
    }

    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
}
