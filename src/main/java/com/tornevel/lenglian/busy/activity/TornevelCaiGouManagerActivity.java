/*
 * Purchase request list on top of BusyListActivity. It sets its layout and title, marks items with
 * the buy type so they parse as Caigou, and loads pages through getCaiGouList.
 */
package com.tornevel.lenglian.busy.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.FindBusinessType;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;

/**
 * 描述：采购（求购）信息列表
 */
public class TornevelCaiGouManagerActivity extends BusyListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caigou_manager, true);
        setTitle(getResources().getString(R.string.caigou_manager_title));
        initList();
    }

    @Override
    protected String getType() {
        return FindBusinessType.buy;
    }

    @Override
    protected void request(String token, long lastId, ResultCallback callback) {
        // Apart from the token, lastId and PAGE_SIZE, the remaining arguments are passed as empty
        // strings on every call.
        HttpManager.BusyHttp().getCaiGouList(token, "", lastId, "", "", "", PAGE_SIZE, callback);
    }
}
