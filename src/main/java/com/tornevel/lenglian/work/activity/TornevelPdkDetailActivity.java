/*
 * Shows one ledger row, passed as a serializable Pdk under the "data" extra, as read-only text. It
 * fills seven fields: product name, product code, product ipc, count, creation time, and the
 * sending and receiving entity names.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.Pdk;

/**
 * 描述：台账详情；data 为台账行，billtype 1 发货台账，2 收货台账
 */
public class TornevelPdkDetailActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdk_detail, true);
        setTitle(getResources().getString(R.string.activity_pdk_detail_1));
        // The row must be present under "data", since its getters are called directly below.
        Pdk pdk = (Pdk) getIntent().getSerializableExtra("data");
        ((TextView) findView(R.id.proname)).setText(pdk.getProname());
        ((TextView) findView(R.id.procode)).setText(pdk.getProcode());
        ((TextView) findView(R.id.proipc)).setText(pdk.getProipc());
        ((TextView) findView(R.id.procount)).setText(pdk.getProcount());
        ((TextView) findView(R.id.createtime)).setText(pdk.getCreatetime());
        ((TextView) findView(R.id.sentityname)).setText(pdk.getSentityname());
        ((TextView) findView(R.id.entityname)).setText(pdk.getEntityname());
    }
}
