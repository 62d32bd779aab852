package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：新增或编辑车辆，编辑时由 id 传入车辆编号
 */
public class TornevelAddOrEditCarActivity extends TornevelBaseActivity {

    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_car, true);
        id = getIntent().getStringExtra("id");
        setTitle(getResources().getString(TextUtils.isEmpty(id) ? R.string.add_car_title : R.string.edit_car_title));
    }
}
