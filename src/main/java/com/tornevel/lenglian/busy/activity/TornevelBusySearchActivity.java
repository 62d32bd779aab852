package com.tornevel.lenglian.busy.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：商机搜索
 */
public class TornevelBusySearchActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busy_search, true);
        setTitle(getResources().getString(R.string.busy_search_title));
    }
}
