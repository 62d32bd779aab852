/*
 * Result row as used inside CheckDetail: a name, a max and a checkresult, all strings, each with a
 * setter.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：检测项目结果，max为满分
 */
public class CheckList {
    private String checktypename;
    private String max;
    private String checkresult;

    public String getChecktypename() {
        return checktypename;
    }

    public String getMax() {
        return max;
    }

    public String getCheckresult() {
        return checkresult;
    }

    /**
     * Accepts any string. Nothing checks the result against max, so a value above max is stored as
     * given.
     */
    public void setCheckresult(String checkresult) {
        this.checkresult = checkresult;
    }

    public void setChecktypename(String checktypename) {
        this.checktypename = checktypename;
    }

    public void setMax(String max) {
        this.max = max;
    }
}
