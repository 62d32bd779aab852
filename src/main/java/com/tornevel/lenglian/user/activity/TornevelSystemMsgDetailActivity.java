/*
 * Shows one system message: the "msg" extra, which the message list fills with the message
 * content, is rendered as HTML into the content text view.
 */
package com.tornevel.lenglian.user.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 系统消息详情
 */

public class TornevelSystemMsgDetailActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg_detail, true);
        setTitle(getResources().getString(R.string.activity_system_msg_detail));
        String msg=getIntent().getStringExtra("msg");
        ((TextView)findView(R.id.content)).setText(Html.fromHtml(msg));
    }
}
