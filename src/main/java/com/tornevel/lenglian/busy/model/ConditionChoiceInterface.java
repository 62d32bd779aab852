/*
 * Receives a picked condition type along with province, city and county codes.
 */
package com.tornevel.lenglian.busy.model;

public interface ConditionChoiceInterface {
    void getConditionChoice(String choiceType, String provinceCode, String cityCode, String countyCode);
}
