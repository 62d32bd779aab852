/*
 * Small string helpers: a password strength rating, a check on product type codes, and padding of
 * two- or three-character field labels to four character widths.
 */
package com.tornevel.lenglian.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 描述：字符串工具
 */
public class StringUtils {

    /**
     * 密码强度：不足8位或不是数字与字母的组合为“弱”；
     * 数字与字母组合为“中”；再含其他字符或大小写字母都有为“强”
     */
    public static String checkPassword(String password) {
        if (TextUtils.isEmpty(password) || password.length() < 8) {
            return "弱";
        }
        boolean digit = false, lower = false, upper = false, other = false;
        // Only ASCII digits and letters are sorted into classes; every other character, including
        // Chinese characters and spaces, counts as other.
        for (char c : password.toCharArray()) {
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else {
                other = true;
            }
        }
        // Examples: abcdefgh is weak because it has no digit, abc12345 is medium, and Abc12345 and
        // abc1234! are strong.
        if (!digit || !(lower || upper)) {
            return "弱";
        }
        if (other || (lower && upper)) {
            return "强";
        }
        return "中";
    }

    /**
     * 是否为特殊商品类型（冻品：类型编码以 "5.8." 开头）
     */
    public static boolean isSpecialProductType(String protype) {
        return protype != null && protype.startsWith("5.8.");
    }

    /**
     * 字段名补足为4个汉字宽度，两字、三字的名称均匀分开，例如“品名”为“品　　名”
     */
    public static String get4UnitStr(Context context, String name) {
        // Null, single-character names and names of four or more characters come back unchanged.
        if (name == null || name.length() >= 4 || name.length() < 2) {
            return name;
        }
        if (name.length() == 2) {
            // Two full-width spaces between the two characters make four full widths in all.
            return name.charAt(0) + "\u3000\u3000" + name.charAt(1);
        }
        // Two en spaces, each half a full width, between three characters also add up to four
        // widths.
        return name.charAt(0) + "\u2002" + name.charAt(1) + "\u2002" + name.charAt(2);
    }
}
