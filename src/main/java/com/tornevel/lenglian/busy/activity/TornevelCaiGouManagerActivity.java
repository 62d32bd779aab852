package com.tornevel.lenglian.busy.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：采购信息列表
 */
public class TornevelCaiGouManagerActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caigou_manager, true);
        setTitle(getResources().getString(R.string.caigou_manager_title));
    }
}
