/*
 * One dated record grouping a list of CheckList rows. The list getter returns the stored ArrayList
 * itself and is null until filled.
 */
package com.tornevel.lenglian.work.model;

import java.util.ArrayList;

/**
 * 描述：质检记录
 */
public class CheckDetail {
    private String id;
    private String createtime;
    private ArrayList<CheckList> checkList;

    public String getId() {
        return id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public ArrayList<CheckList> getCheckList() {
        return checkList;
    }
}
