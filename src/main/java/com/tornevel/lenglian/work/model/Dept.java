/*
 * Read-only id and name pair. Unlike Site, it is not Serializable.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：部门（站点）
 */
public class Dept {
    private String deptId;
    private String deptName;

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }
}
