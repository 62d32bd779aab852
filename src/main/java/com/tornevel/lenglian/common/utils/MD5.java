/*
 * Computes MD5 digests as hex text and copies parameter maps into xUtils requests.
 */
package com.tornevel.lenglian.common.utils;

import org.xutils.http.RequestParams;

import java.security.MessageDigest;
import java.util.Map;

/**
 * 描述：MD5 及请求参数处理
 */
public class MD5 {

    /**
     * 字符串的 MD5 值（32位小写十六进制）
     */
    public static String getMD5String(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0 to 255 before it is printed as
                // two lowercase hex digits, so the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a NullPointerException for a null str, reaches the caller as
            // an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * 把参数表中的每一项作为请求体参数加入请求
     */
    public static void md5Params(Map<String, String> map, RequestParams params) {
        // Entries are added unchanged and in the map's own iteration order; a null map adds
        // nothing.
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
    }
}
