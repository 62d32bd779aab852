/*
 * Fixed string values for a personal entity: its id, code, name, address, contact person and
 * phone, each stored as a public constant.
 */
package com.tornevel.lenglian.work.constant;

public class OrderConstant {
    // 个人固定实体id
    public static final String PERSON_ENTITYID =  "8656564335";
    // 个人固定实体编码
    public static final String PERSON_ENTITYCODE =  "123456789XXX";
    // 个人固定实体名称
    public static final String PERSON_ENTITYNAME =  "个人";
    // 个人固定实体地址
    public static final String PERSON_ADDRESS =  "武汉市东湖高新技术开发区";
    // 个人固定实体联系人
    public static final String PERSON_MANAGER =  "张三";
    // 个人固定实体电话
    public static final String PERSON_TEL =  "027";

}
