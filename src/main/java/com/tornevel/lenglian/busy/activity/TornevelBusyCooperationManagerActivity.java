package com.tornevel.lenglian.busy.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：商务合作列表
 */
public class TornevelBusyCooperationManagerActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busy_cooperation_manager, true);
        setTitle(getResources().getString(R.string.busy_cooperation_manager_title));
    }
}
