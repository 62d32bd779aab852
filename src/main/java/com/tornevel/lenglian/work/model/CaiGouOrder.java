package com.tornevel.lenglian.work.model;

/**
 * 描述：采购订单，字段与电子单相同
 */
public class CaiGouOrder extends TicketOrder {
}
