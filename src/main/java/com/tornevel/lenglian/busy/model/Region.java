/*
 * Record of one region entry, made of string fields with getters and setters. Because it
 * implements Serializable, it can be put into an Intent or Bundle as an extra.
 */
package com.tornevel.lenglian.busy.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * a field changes it, and instances serialized before the change can no longer be read.
 */
public class Region implements Serializable {
    /**
     * All seven fields are Strings, id and paixu included, and each stays null until its setter
     * runs.
     */
    private String ostepname;
    private String parentstepcode;
    private String ostepcode;
    private String id;
    private String stepcode;
    private String stepname;
    private String paixu;

    public String getOstepcode() {
        return ostepcode;
    }

    public void setOstepcode(String ostepcode) {
        this.ostepcode = ostepcode;
    }

    public String getOstepname() {
        return ostepname;
    }

    public void setOstepname(String ostepname) {
        this.ostepname = ostepname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStepcode() {
        return stepcode;
    }

    public void setStepcode(String stepcode) {
        this.stepcode = stepcode;
    }

    public String getStepname() {
        return stepname;
    }

    public void setStepname(String stepname) {
        this.stepname = stepname;
    }

    public String getParentstepcode() {
        return parentstepcode;
    }

    public void setParentstepcode(String parentstepcode) {
        this.parentstepcode = parentstepcode;
    }

    public String getPaixu() {
        return paixu;
    }

    public void setPaixu(String paixu) {
        this.paixu = paixu;
    }
}
