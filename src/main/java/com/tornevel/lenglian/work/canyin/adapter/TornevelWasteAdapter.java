/*
 * Fills each row from a Waste record and wires its edit button to open the Waste add-or-edit
 * screen with that record's id and isEdit true. The screen is started for a result from the
 * hosting activity.
 */
package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.canyin.activity.TornevelAddOrEditWasteActivity;
import com.tornevel.lenglian.work.canyin.model.Waste;

/**
 * 描述：餐厨废弃物回收记录列表；行内编辑按请求码 111 打开，保存后列表页刷新
 */
public class TornevelWasteAdapter extends CanYinListAdapter<Waste> {

    public TornevelWasteAdapter(Activity context) {
        super(context, R.layout.item_waste);
    }

    /**
     * item is final so the click listener can capture it.
     */
    @Override
    protected void bind(View view, final Waste item) {
        ((TextView) view.findViewById(R.id.hs_compname)).setText(item.getHsCompname());
        ((TextView) view.findViewById(R.id.hs_date)).setText(item.getHsDate());
        ((TextView) view.findViewById(R.id.number)).setText(item.getNumber() + " " + item.getUnit());
        // The listener is replaced on every bind, so a recycled row always edits the item it
        // currently shows.
        view.findViewById(R.id.item_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TornevelAddOrEditWasteActivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("isEdit", true);
                // Request code 111 returns to mContext's onActivityResult.
                mContext.startActivityForResult(intent, 111);
            }
        });
    }
}
