/*
 * Serializable, read-only choice entry carrying id, pd, ipc, a product name, a department name and
 * a status string. No setter exists, so values come from outside.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：可选批次，status为"0"表示自建
 */
public class SelectPiCi implements Serializable {
    private String id;
    private String pd;
    private String ipc;
    private String proname;
    private String deptname;
    private String status;

    public String getId() {
        return id;
    }

    public String getPd() {
        return pd;
    }

    public String getIpc() {
        return ipc;
    }

    public String getProname() {
        return proname;
    }

    public String getDeptname() {
        return deptname;
    }

    public String getStatus() {
        return status;
    }
}
