/*
 * Help screen whose feedback row opens TornevelFeedBackActivity; everything else on it comes from
 * the activity_help layout.
 */
package com.tornevel.lenglian.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：帮助与客服：常见问题，可进入意见反馈
 */
public class TornevelHelpActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help, true);
        setTitle(getResources().getString(R.string.help_title));
        findView(R.id.feed_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on top of this screen, so finishing the feedback screen returns here.
                startActivity(new Intent(TornevelHelpActivity.this, TornevelFeedBackActivity.class));
            }
        });
    }
}
