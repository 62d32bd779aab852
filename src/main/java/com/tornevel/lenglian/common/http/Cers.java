/*
 * Static helpers that prepare request parameters for signing: paraFilter drops empty values and
 * sign keys, and createLinkString joins the remaining values in key order.
 */
package com.tornevel.lenglian.common.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：签名参数处理
 */
public class Cers {


    public static final String input_charset = "UTF-8";

    /**
     * 除去数组中的空值和签名参数
     * @param sArray 签名参数组
     * @return 去掉空值与签名参数后的新签名参数组
     */
    public static Map<String, String> paraFilter(Map<String, String> sArray) {

        Map<String, String> result = new LinkedHashMap<String, String>();

        if (sArray == null || sArray.size() <= 0) {
            return result;
        }

        for (String key : sArray.keySet()) {
            String value = sArray.get(key);
            // Skips null or empty values and any key equal to sign or sign_type, ignoring case, so
            // those entries never enter the signed string.
            if (value == null || value.equals("") || key.equalsIgnoreCase("sign")
                    || key.equalsIgnoreCase("sign_type")) {
                continue;
            }
            result.put(key, value);
        }

        return result;
    }

    /**
     * 把数组所有元素按键排序，并将参数值依次直接拼接成字符串
     * @param params 需要排序并参与字符拼接的参数组
     * @return 拼接后字符串
     */
    public static String createLinkString(Map<String, String> params) {

        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);

        String prestr = "";

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            // Only values are appended, with no keys or separators; for example {b=2, a=1} sorts
            // to a, b and yields "12", and a null value appends "null".
            prestr = prestr + value;
        }

        return prestr;
    }

}
