/*
 * Fills each row with a JuCan's name, jcDate and renshu text. Dishes are not shown in this list.
 */
package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.canyin.model.JuCan;

/**
 * 描述：聚餐记录列表
 */
public class TornevelJuCanAdapter extends CanYinListAdapter<JuCan> {

    public TornevelJuCanAdapter(Activity context) {
        super(context, R.layout.item_ju_can);
    }

    /**
     * renshu is a String, so it goes straight into setText without conversion.
     */
    @Override
    protected void bind(View view, JuCan item) {
        ((TextView) view.findViewById(R.id.name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.jc_date)).setText(item.getJcDate());
        ((TextView) view.findViewById(R.id.renshu)).setText(item.getRenshu());
    }
}
