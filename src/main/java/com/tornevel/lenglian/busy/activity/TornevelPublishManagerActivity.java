package com.tornevel.lenglian.busy.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：发布商机
 */
public class TornevelPublishManagerActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_manager, true);
        setTitle(getResources().getString(R.string.publish_manager_title));
    }
}
