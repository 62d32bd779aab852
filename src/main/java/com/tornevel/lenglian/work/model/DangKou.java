package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：档口
 */
public class DangKou implements Serializable {
    private String hashcode;
    private String name;

    public String getHashcode() {
        return hashcode;
    }

    public String getName() {
        return name;
    }
}
