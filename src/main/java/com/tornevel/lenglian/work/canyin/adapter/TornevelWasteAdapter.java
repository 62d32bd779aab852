package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.canyin.model.Waste;

/**
 * 描述：餐厨废弃物回收记录列表
 */
public class TornevelWasteAdapter extends CanYinListAdapter<Waste> {

    public TornevelWasteAdapter(Activity context) {
        super(context, R.layout.item_waste);
    }

    @Override
    protected void bind(View view, Waste item) {
        ((TextView) view.findViewById(R.id.hs_compname)).setText(item.getHsCompname());
        ((TextView) view.findViewById(R.id.hs_date)).setText(item.getHsDate());
        ((TextView) view.findViewById(R.id.number)).setText(item.getNumber() + " " + item.getUnit());
    }
}
