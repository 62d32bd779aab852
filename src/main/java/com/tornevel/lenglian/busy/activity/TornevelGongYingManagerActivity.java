package com.tornevel.lenglian.busy.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：供应产品列表
 */
public class TornevelGongYingManagerActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gongying_manager, true);
        setTitle(getResources().getString(R.string.gongying_manager_title));
    }
}
