/*
 * Tree node. childs starts as an empty list rather than null, so subtypes can be added at once.
 * parentId links upward by id only, never by object reference.
 */
package com.tornevel.lenglian.work.model;

import java.util.ArrayList;

/**
 * 描述：商品类型，childs为下级类型
 */
public class ProType {
    private String ptypeId;
    private String ptypeName;
    private String parentId;
    private ArrayList<ProType> childs = new ArrayList<>();

    public String getPtypeId() {
        return ptypeId;
    }

    public void setPtypeId(String ptypeId) {
        this.ptypeId = ptypeId;
    }

    public String getPtypeName() {
        return ptypeName;
    }

    public void setPtypeName(String ptypeName) {
        this.ptypeName = ptypeName;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Returns the live list, so adding through it grows this node.
     */
    public ArrayList<ProType> getChilds() {
        return childs;
    }
}
