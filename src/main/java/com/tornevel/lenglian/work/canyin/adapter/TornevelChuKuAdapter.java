/*
 * Fills each ChuKu row with product name, product code, amount and creation time, using the base
 * adapter for reuse and inflating.
 */
package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.canyin.model.ChuKu;

/**
 * 描述：出库记录列表
 */
public class TornevelChuKuAdapter extends CanYinListAdapter<ChuKu> {

    public TornevelChuKuAdapter(Activity context) {
        super(context, R.layout.item_chu_ku);
    }

    /**
     * The amount joins number and unit with a space, so "3" and "箱" give "3 箱", and a null unit
     * shows as "3 null".
     */
    @Override
    protected void bind(View view, ChuKu item) {
        ((TextView) view.findViewById(R.id.product_name)).setText(item.getProname());
        ((TextView) view.findViewById(R.id.product_code)).setText(item.getProcode());
        ((TextView) view.findViewById(R.id.number)).setText(item.getNumber() + " " + item.getUnit());
        ((TextView) view.findViewById(R.id.createtime)).setText(item.getCreatetime());
    }
}
