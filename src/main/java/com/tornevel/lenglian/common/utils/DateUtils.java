/*
 * Compares two date strings by parsing both with SimpleDateFormat and comparing their millisecond
 * times; when either string fails to parse, each method returns a fixed default.
 */
package com.tornevel.lenglian.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * True only when the first date is strictly later; equal dates and unparsable input give
     * false.
     */
    public static boolean isDateOneBigger(String str1, String str2) {
        boolean isBigger = false;
        // Parsing is lenient by default, so a month of 13 rolls into the next year instead of
        // failing, and text after the day is ignored.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(str1);
            dt2 = sdf.parse(str2);
        } catch (ParseException e) {

            e.printStackTrace();
            return isBigger;
        }
        if (dt1.getTime() > dt2.getTime()) {
            isBigger = true;
        } else if (dt1.getTime() < dt2.getTime()) {
            isBigger = false;
        } else {
            isBigger = false;
        }
        return isBigger;
    }

    /**
     * True when the first date is the same as or earlier than the second, and also when parsing
     * fails.
     */
    public static boolean isDate2Bigger(String str1, String str2) {
        boolean isBigger = true;
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(str1);
            dt2 = sdf.parse(str2);
        } catch (ParseException e) {

            e.printStackTrace();
            return isBigger;
        }
        if (dt1.getTime() <= dt2.getTime()) {
            isBigger = true;
        } else {
            isBigger = false;
        }

        if (dt1.getTime() > dt2.getTime()) {
            isBigger = false;
        } else {
            isBigger = true;
        }
        return isBigger;
    }

    /**
     * Same rule as isDate2Bigger, but for eight-digit strings with no separators.
     */
    public static boolean isDate3Bigger(String str1, String str2) {
        boolean isBigger = true;
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(str1);
            dt2 = sdf.parse(str2);
        } catch (ParseException e) {

            e.printStackTrace();
            return isBigger;
        }
        if (dt1.getTime() <= dt2.getTime()) {
            isBigger = true;
        } else {
            isBigger = false;
        }

        if (dt1.getTime() > dt2.getTime()) {
            isBigger = false;
        } else {
            isBigger = true;
        }
        return isBigger;
    }
}
