/*
 * Offers a warehouse-type choice list built in code rather than fetched. refreshData hands
 * straight to parsingData, which appends four Dictionary entries to the inherited list and then
 * calls the inherited refreshUI.
 */
package com.tornevel.lenglian.work.dialog;

import android.app.Activity;
import android.view.View;

import com.tornevel.lenglian.common.dialog.BasePopupWindow2;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;

public class CangKuTypePopupWindow extends BasePopupWindow2 implements
        View.OnClickListener {

    public CangKuTypePopupWindow(Activity context,
                                 PopupWindowRefreshUI refresh) {
        super(context, refresh, null, Dictionary.class, "请选择仓库类型", "key", "value");
    }

    @Override
    public void refreshData() {
        // No request is made, and the override below ignores both arguments.
        parsingData(null, null);
    }

    @Override
    public void parsingData(String url, String keyName) {
        // Each entry uses its label as both key and value, so a type has no separate code value.
        Dictionary obj = new Dictionary();
        obj.setKey("原材料库");
        obj.setValue("原材料库");
        list.add(obj);
        obj = new Dictionary();
        obj.setKey("成品库");
        obj.setValue("成品库");
        list.add(obj);
        obj = new Dictionary();
        obj.setKey("冷冻产品");
        obj.setValue("冷冻产品");
        list.add(obj);
        obj = new Dictionary();
        obj.setKey("其他");
        obj.setValue("其他");
        list.add(obj);
        refreshUI();
    }

}
