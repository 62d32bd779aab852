/*
 * Cooperation post list built on BusyListActivity. It supplies its layout and title, tags parsed
 * items with the hezuo type so they become BusyCooperation rows, and loads pages through
 * getHezuoList.
 */
package com.tornevel.lenglian.busy.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.FindBusinessType;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;

/**
 * 描述：商务合作信息列表
 */
public class TornevelBusyCooperationManagerActivity extends BusyListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busy_cooperation_manager, true);
        setTitle(getResources().getString(R.string.busy_cooperation_manager_title));
        initList();
    }

    @Override
    protected String getType() {
        return FindBusinessType.hezuo;
    }

    @Override
    protected void request(String token, long lastId, ResultCallback callback) {
        // Only the token and lastId vary between calls; the other arguments are fixed empty
        // strings, "0" and PAGE_SIZE.
        HttpManager.BusyHttp().getHezuoList(token, "", lastId, "", "0", PAGE_SIZE, callback);
    }
}
