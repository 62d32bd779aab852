/*
 * Fills each row from a LiuYang with its product name, amount, date and user.
 */
package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.canyin.model.LiuYang;

/**
 * 描述：留样记录列表
 */
public class TornevelLiuYangAdapter extends CanYinListAdapter<LiuYang> {

    public TornevelLiuYangAdapter(Activity context) {
        super(context, R.layout.item_liu_yang);
    }

    /**
     * The amount is number, a space and unit, so "2" and "份" show as "2 份". A null part prints as
     * "null".
     */
    @Override
    protected void bind(View view, LiuYang item) {
        ((TextView) view.findViewById(R.id.product_name)).setText(item.getProname());
        ((TextView) view.findViewById(R.id.number)).setText(item.getNumber() + " " + item.getUnit());
        ((TextView) view.findViewById(R.id.ly_date)).setText(item.getLyDate());
        ((TextView) view.findViewById(R.id.ly_user)).setText(item.getLyUser());
    }
}
