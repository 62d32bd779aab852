/*
 * Shows the unread notice count and opens TornevelSystemMsgActivity when that row is tapped. The
 * count is read from NoticeUnreadCountManager in onCreate and again each time an
 * "action_message_refresh_unread_notice" broadcast arrives. The receiver stays registered from
 * onCreate to onDestroy.
 */
package com.tornevel.lenglian.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.notice.NoticeUnreadCountManager;

/**
 * 描述：消息分类：通知公告（未读数），点开进入系统消息列表；读消息后随 action_message_refresh_unread_notice 更新未读数
 */
public class TornevelNoticeTypeActivity extends TornevelBaseActivity {

    private TextView tongzhigonggao_count;
    /**
     * Ignores the intent's contents; any matching broadcast just re-reads the count from the
     * shared manager.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_type, true);
        setTitle(getResources().getString(R.string.notice_type_title));
        tongzhigonggao_count = (TextView) findView(R.id.tongzhigonggao_count);
        findView(R.id.tongzhigonggao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TornevelNoticeTypeActivity.this, TornevelSystemMsgActivity.class));
            }
        });
        // Registered in onCreate rather than onResume, so the badge also updates while the system
        // message list covers this screen.
        registerReceiver(receiver, new IntentFilter("action_message_refresh_unread_notice"));
        refreshCount();
    }

    private void refreshCount() {
        int count = NoticeUnreadCountManager.getInstance().getTongzhigonggao_count();
        tongzhigonggao_count.setText(String.valueOf(count));
        // A count of 0 or less hides the badge; for example, 3 shows "3" and 0 hides it.
        tongzhigonggao_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }
}
