/*
 * Serializable, read-only department record. Beyond the id and name found in Dept, it also holds
 * an address, an isfirst string and a creation time.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：站点（部门）
 */
public class Site implements Serializable {
    private String deptId;
    private String deptName;
    private String deptAddress;
    private String isfirst;
    private String createtime;

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDeptAddress() {
        return deptAddress;
    }

    public String getIsfirst() {
        return isfirst;
    }

    public String getCreatetime() {
        return createtime;
    }
}
