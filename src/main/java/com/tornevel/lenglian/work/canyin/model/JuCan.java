/*
 * Holds one JuCan list entry as read-only strings. The adapter shows name, jcDate and renshu; the
 * shown code never reads id or createtime.
 */
package com.tornevel.lenglian.work.canyin.model;

/**
 * 描述：聚餐记录（菜品明细在详情的 dishes 中）
 */
public class JuCan {
    private String id;
    private String name;
    private String jcDate;
    private String renshu;
    private String createtime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getJcDate() {
        return jcDate;
    }

    public String getRenshu() {
        return renshu;
    }

    public String getCreatetime() {
        return createtime;
    }
}
