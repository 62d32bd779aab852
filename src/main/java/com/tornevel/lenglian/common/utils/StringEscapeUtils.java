/*
 * Turns Java-style escape sequences in a string back into the characters they stand for, scanning
 * left to right and copying plain characters unchanged.
 */
package com.tornevel.lenglian.common.utils;

/**
 * 描述：Java 转义字符还原，如引号、换行及 unicode 转义
 */
public class StringEscapeUtils {

    public static String unescapeJava(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            // A lone backslash at the very end has nothing to escape, so it is copied as it is.
            if (c != '\\' || i + 1 >= str.length()) {
                sb.append(c);
                i++;
                continue;
            }
            char n = str.charAt(i + 1);
            // Skips the backslash and the escape letter; each case below then moves past any extra
            // characters it uses.
            i += 2;
            switch (n) {
                case 'u':
                    // As in Java source, several u letters may follow the backslash; after them
                    // come exactly four hex digits, which are parsed in base 16, e.g. 0041 gives
                    // char 65.
                    while (i < str.length() && str.charAt(i) == 'u') {
                        i++;
                    }
                    sb.append((char) Integer.parseInt(str.substring(i, i + 4), 16));
                    i += 4;
                    break;
                case 'n':
                    sb.append('\n');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 'b':
                    sb.append('\b');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                // Any other escaped character, such as a backslash, quote or apostrophe, is kept
                // without its backslash.
                default:
                    sb.append(n);
                    break;
            }
        }
        return sb.toString();
    }
}
