package com.tornevel.lenglian.user.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：数据中心
 */
public class TornevelDataCenterActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_center, true);
        setTitle(getResources().getString(R.string.data_center_title));
    }
}
