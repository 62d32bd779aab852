/*
 * Serializable, read-only record of four strings. The hashcode field is unrelated to
 * Object.hashCode, which this class does not override.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：档口（hashcode 为档口编码）
 */
public class DangKou implements Serializable {
    private String hashcode;
    private String name;
    private String principal;
    private String phone;

    public String getHashcode() {
        return hashcode;
    }

    public String getName() {
        return name;
    }

    public String getPrincipal() {
        return principal;
    }

    public String getPhone() {
        return phone;
    }
}
