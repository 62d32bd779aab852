/*
 * Shows one day per row and, inside it, one inflated sub-row per ChenJian2 person with name, hege
 * text and check items. Tapping a person opens the edit screen with that person as the "data"
 * extra, started for a result from the hosting activity.
 */
package com.tornevel.lenglian.work.canyin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.canyin.activity.TornevelEditChenJianItemActivity;
import com.tornevel.lenglian.work.canyin.model.ChenJian;
import com.tornevel.lenglian.work.canyin.model.ChenJian2;

/**
 * 描述：晨检列表，每行一天，列出当天各从业人员的晨检；点人员打开修改页（请求码111）
 */
public class TornevelChenJianAdapter extends CanYinListAdapter<ChenJian> {

    public TornevelChenJianAdapter(Activity context) {
        super(context, R.layout.item_chenjian);
    }

    @Override
    protected void bind(View view, ChenJian item) {
        ((TextView) view.findViewById(R.id.day)).setText(item.getDay());
        LinearLayout persons = (LinearLayout) view.findViewById(R.id.person_layout);
        // Recycled rows still hold the previous day's person views, so they are cleared before new
        // ones are added.
        persons.removeAllViews();
        // A null list leaves the day with no person rows.
        if (item.getList() != null) {
            for (final ChenJian2 person : item.getList()) {
                // Any hege other than "0", null included, shows the chenjian_buhege text.
                View row = LayoutInflater.from(mContext).inflate(R.layout.item_chenjian_person, persons, false);
                ((TextView) row.findViewById(R.id.name)).setText(person.getName());
                ((TextView) row.findViewById(R.id.hege)).setText("0".equals(person.getHege()) ? R.string.chenjian_hege : R.string.chenjian_buhege);
                ((TextView) row.findViewById(R.id.checkitems)).setText(person.getCheckitems());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TornevelEditChenJianItemActivity.class);
                        intent.putExtra("data", person);
                        // The result comes back to mContext's onActivityResult with request code
                        // 111.
                        mContext.startActivityForResult(intent, 111);
                    }
                });
                persons.addView(row);
            }
        }
    }
}
