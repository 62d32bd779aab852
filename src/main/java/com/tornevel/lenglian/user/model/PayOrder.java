package com.tornevel.lenglian.user.model;

/**
 * 描述：我的订单（蓝牙打印机购买订单）
 */
public class PayOrder {
    private String id;
    private String goodsName;
    private String paycount;
    private String money;
    private String status;
    private String createtime;

    public String getId() {
        return id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getPaycount() {
        return paycount;
    }

    public String getMoney() {
        return money;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatetime() {
        return createtime;
    }
}
