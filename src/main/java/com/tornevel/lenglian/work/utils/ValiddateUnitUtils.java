/*
 * Converts validity-period units between display labels (天, 月, 年, 长期有效) and codes "0" to "3".
 * initValiddate fills a list with all four in that order, and the two lookups translate either
 * way, falling back to 天 or "0" for null or unknown input.
 */
package com.tornevel.lenglian.work.utils;

import com.tornevel.lenglian.busy.model.ValiddateUnit;

import java.util.ArrayList;

public class ValiddateUnitUtils {
    /**
     * Appends to list without clearing it, so calling it twice on one list gives eight entries.
     */
    public static void initValiddate(ArrayList<ValiddateUnit> list) {
        ValiddateUnit unit = new ValiddateUnit();
        unit.setKey("天");
        unit.setValue("0");
        list.add(unit);

        ValiddateUnit unit1 = new ValiddateUnit();
        unit1.setKey("月");
        unit1.setValue("1");
        list.add(unit1);

        ValiddateUnit unit2 = new ValiddateUnit();
        unit2.setKey("年");
        unit2.setValue("2");
        list.add(unit2);

        ValiddateUnit unit3 = new ValiddateUnit();
        unit3.setKey("长期有效");
        unit3.setValue("3");
        list.add(unit3);
    }

    public static String getKeyFromValue(String value) {
        if ("0".equals(value)) {
            return "天";
        } else if ("1".equals(value)) {
            return "月";
        } else if ("2".equals(value)) {
            return "年";
        } else if ("3".equals(value))
            return "长期有效";
        // Any value other than "0" to "3", null included, maps to 天.
        return "天";
    }

    public static String getValueFromKey(String key) {
        if ("天".equals(key)) {
            return "0";
        } else if ("月".equals(key)) {
            return "1";
        } else if ("年".equals(key)) {
            return "2";
        } else if ("长期有效".equals(key))
            return "3";
        // An unknown or null label maps to "0", the code for 天.
        return "0";
    }
}
