/*
 * Serializable, read-only row of eight strings: product code and name, proipc, a count, a creation
 * time, sentityname, entityname and paixu. Counts and times stay as text, so callers must parse
 * them before sorting or doing arithmetic.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：台账
 */
public class Pdk implements Serializable {
    private String procode;
    private String proname;
    private String proipc;
    private String procount;
    private String createtime;
    private String sentityname;
    private String entityname;
    private String paixu;

    public String getProcode() {
        return procode;
    }

    public String getProname() {
        return proname;
    }

    public String getProipc() {
        return proipc;
    }

    public String getProcount() {
        return procount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getSentityname() {
        return sentityname;
    }

    public String getEntityname() {
        return entityname;
    }

    public String getPaixu() {
        return paixu;
    }
}
