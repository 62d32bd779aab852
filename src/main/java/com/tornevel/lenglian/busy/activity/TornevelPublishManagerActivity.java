/*
 * Menu screen that sends the user to one of three editor activities, for posting a purchase
 * request, a supply offer or a cooperation post. The activity acts as the click listener for all
 * three buttons, and one switch maps each view id to its target.
 */
package com.tornevel.lenglian.busy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.activity.TornevelAddOrEditBusyCooperationActivity;
import com.tornevel.lenglian.user.activity.TornevelAddOrEditCaiGouActivity;
import com.tornevel.lenglian.user.activity.TornevelAddOrEditGongYingActivity;

/**
 * 描述：发布：选择发布求购、供应或合作信息
 */
public class TornevelPublishManagerActivity extends TornevelBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_manager, true);
        setTitle(getResources().getString(R.string.publish_manager_title));
        // The same listener serves all three buttons, so onClick tells them apart only by view id.
        findView(R.id.publish_caigou).setOnClickListener(this);
        findView(R.id.publish_gongying).setOnClickListener(this);
        findView(R.id.publish_hezuo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case starts its editor with a bare Intent carrying no extras; a click from any
        // other view id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.publish_caigou:
                startActivity(new Intent(this, TornevelAddOrEditCaiGouActivity.class));
                break;
            case R.id.publish_gongying:
                startActivity(new Intent(this, TornevelAddOrEditGongYingActivity.class));
                break;
            case R.id.publish_hezuo:
                startActivity(new Intent(this, TornevelAddOrEditBusyCooperationActivity.class));
                break;
        }
    }
}
