package com.tornevel.lenglian.user.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：帮助与客服
 */
public class TornevelHelpActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help, true);
        setTitle(getResources().getString(R.string.help_title));
    }
}
