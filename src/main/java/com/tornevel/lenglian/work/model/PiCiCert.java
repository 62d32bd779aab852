/*
 * Read-only trio of strings. With no setters and no constructor, values must be filled from
 * outside this class's own methods.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：批次所需证件，require为"0"表示必填
 */
public class PiCiCert {
    private String name;
    private String shortName;
    private String require;

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getRequire() {
        return require;
    }
}
