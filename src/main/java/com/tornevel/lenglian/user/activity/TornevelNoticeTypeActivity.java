package com.tornevel.lenglian.user.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：消息分类
 */
public class TornevelNoticeTypeActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_type, true);
        setTitle(getResources().getString(R.string.notice_type_title));
    }
}
