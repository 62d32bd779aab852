package com.tornevel.lenglian.work.model;

/**
 * 描述：商品类型字段定义，与电子单商品字段定义相同，requireField为"1"表示必填
 */
public class TypeField extends OrderProType {
}
