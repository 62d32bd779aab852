/*
 * Parses loosely typed numbers into BigDecimal and formats them as short display text, counts in 万
 * or 亿 units, or a Chinese uppercase amount. toDecimal is the shared entry point, so null or blank
 * input counts as zero everywhere. toText is the shared exit point, so results carry at most two
 * decimals. Using BigDecimal keeps arithmetic such as 0.1 + 0.2 exact ("0.3") before rounding.
 */
package com.tornevel.lenglian.common.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 描述：数字、金额格式化
 */
public class FormatUtils {

    /**
     * Digit words for 0 to 9, unit words for the place inside a four-digit group, and section
     * words added after each group of four digits.
     */
    private static final String[] CN_NUM = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] CN_UNIT = {"", "拾", "佰", "仟"};
    private static final String[] CN_SECTION = {"", "万", "亿", "万亿"};

    /**
     * Non-numeric text such as "abc" is not caught here: the BigDecimal constructor throws
     * NumberFormatException to the caller.
     */
    private static BigDecimal toDecimal(Object o) {
        if (o == null || TextUtils.isEmpty(o.toString().trim())) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(o.toString().trim());
    }

    private static String toText(BigDecimal d) {
        // Rounds half up to two decimals and then drops trailing zeros, so 2.345 gives "2.35" and
        // 5.00 gives "5"; toPlainString keeps 50 from printing as "5E+1".
        return d.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 转为 double，空值为 0
     */
    public static double objectToDouble(Object o) {
        return toDecimal(o).doubleValue();
    }

    /**
     * 相乘，结果保留至多两位小数，例如 "2.50" x 2 得 "5"
     */
    public static String multiply(Object a, Object b) {
        return toText(toDecimal(a).multiply(toDecimal(b)));
    }

    /**
     * 相加，空字符串按 0 计
     */
    public static String add3(String a, String b) {
        return toText(toDecimal(a).add(toDecimal(b)));
    }

    /**
     * 数量显示：过万以“万”、过亿以“亿”为单位
     */
    public static String getLongCountSize(long count) {
        // Counts under 10000 stay plain integers; larger ones go through the double path, so 20000
        // gives "2万" and 123456 gives "12.35万".
        if (count < 10000) {
            return String.valueOf(count);
        }
        return getDoubleCountSize(count);
    }

    /**
     * 数值显示：两位小数，过万以“万”、过亿以“亿”为单位
     */
    public static String getDoubleCountSize(double count) {
        // Building the BigDecimal from the decimal string of the double avoids its binary error;
        // dividing by a power of ten always ends, so divide needs no rounding mode.
        BigDecimal d = new BigDecimal(String.valueOf(count));
        if (count >= 100000000) {
            return toText(d.divide(new BigDecimal(100000000))) + "亿";
        } else if (count >= 10000) {
            return toText(d.divide(new BigDecimal(10000))) + "万";
        }
        // Below 10000 the two decimals are kept, so 12.5 gives "12.50", unlike the stripped text
        // of the 万 and 亿 branches.
        return d.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 金额转中文大写，例如 1203.5 得 “壹仟贰佰零叁元伍角”
     */
    public static String digitUppercase(double money) {
        String head = money < 0 ? "负" : "";
        // The absolute value is turned into whole fen, with the third decimal rounded half up, so
        // 0.125 becomes 13 fen; the sign is kept only in head.
        long fen = new BigDecimal(String.valueOf(Math.abs(money))).movePointRight(2)
                .setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
        long yuan = fen / 100;
        // For 1203.5, fen is 120350, giving yuan 1203, jiao 5 and fen digit 0.
        int jiao = (int) (fen / 10 % 10);
        int f = (int) (fen % 10);

        StringBuilder sb = new StringBuilder();
        if (yuan > 0) {
            String digits = String.valueOf(yuan);
            // Set by a zero digit and cleared by the next non-zero digit, so a run of zeros writes
            // a single 零 and trailing zeros write none.
            boolean zero = false;
            for (int i = 0; i < digits.length(); i++) {
                int d = digits.charAt(i) - '0';
                int pos = digits.length() - 1 - i;
                if (d == 0) {
                    zero = true;
                } else {
                    if (zero) {
                        sb.append(CN_NUM[0]);
                        zero = false;
                    }
                    sb.append(CN_NUM[d]).append(CN_UNIT[pos % 4]);
                }
                // At the lowest digit of each four-digit group above the units, the section word
                // is added only if that group is not all zeros: 100000 gives 壹拾万, while 100000000
                // gives 壹亿 with no 万.
                if (pos % 4 == 0 && pos > 0 && (yuan / (long) Math.pow(10, pos)) % 10000 != 0) {
                    sb.append(CN_SECTION[pos / 4]);
                }
            }
            sb.append("元");
        }
        // Whole amounts end with 整, and zero gives 零元整.
        if (jiao == 0 && f == 0) {
            if (sb.length() == 0) {
                sb.append("零元");
            }
            sb.append("整");
        } else {
            if (jiao > 0) {
                sb.append(CN_NUM[jiao]).append("角");
            } else if (sb.length() > 0) {
                sb.append(CN_NUM[0]);
            }
            if (f > 0) {
                sb.append(CN_NUM[f]).append("分");
            }
        }
        return head + sb.toString();
    }
}
