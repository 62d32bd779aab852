/*
 * Serializable, read-only record of nineteen strings. It holds the product identity, department id
 * and name, country with its code, weight, previous company and province, importer with code,
 * batch number, entry time and port, inspecWeight, and ext. With only getters, a new instance
 * returns null everywhere until it is filled reflectively or by deserialization.
 */
package com.tornevel.lenglian.work.model;

import java.io.Serializable;

/**
 * 描述：商品批次
 */
public class PiCi implements Serializable {
    private String id;
    private String procode;
    private String proname;
    private String pd;
    private String ipc;
    private String deptId;
    private String deptName;
    private String country;
    private String countrycode;
    /**
     * weight and inspecWeight are separate strings. Nothing here parses them or compares one with
     * the other.
     */
    private String weight;
    private String lastCompany;
    private String lastProvince;
    private String importerCode;
    private String importer;
    private String batchNo;
    private String entryTime;
    private String entryPort;
    private String inspecWeight;
    /**
     * Opaque string here. Any structure inside it is read and written outside this class.
     */
    private String ext;

    public String getId() {
        return id;
    }

    public String getProcode() {
        return procode;
    }

    public String getProname() {
        return proname;
    }

    public String getPd() {
        return pd;
    }

    public String getIpc() {
        return ipc;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getCountry() {
        return country;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public String getWeight() {
        return weight;
    }

    public String getLastCompany() {
        return lastCompany;
    }

    public String getLastProvince() {
        return lastProvince;
    }

    public String getImporterCode() {
        return importerCode;
    }

    public String getImporter() {
        return importer;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public String getEntryPort() {
        return entryPort;
    }

    public String getInspecWeight() {
        return inspecWeight;
    }

    public String getExt() {
        return ext;
    }
}
