/*
 * Builds the same three-level picker with isShowAll fixed to false, so its city and county lists
 * hold only real regions and no "-1" whole rows.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;

import com.tornevel.lenglian.busy.model.Region;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;

/**
 * 描述：省、市、区县地区选择（不含“全省”“全市”），选中后回调 refreshViewUI(省, 市, 区县)
 */
public class AddressChoosePopupWindow2 extends AddressChoosePopupWindow {

    public AddressChoosePopupWindow2(Activity activity, Region current, PopupWindowRefreshUI refresh) {
        super(activity, current, refresh, false);
    }
}
