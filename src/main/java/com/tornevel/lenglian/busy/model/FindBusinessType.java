/*
 * Holds fixed string codes "1" to "5" for business listing categories; compare them as strings,
 * not numbers.
 */
package com.tornevel.lenglian.busy.model;

public class FindBusinessType {
    public static final String buy="1";//购买
    public static final String sell="2";//供应
    public static final String hezuo="3";//合作
    public static final String bestRecommend="4";//精品推荐
    public static final String yellopage="5";//黄页
}
