/*
 * Supply offer list on top of BusyListActivity. It sets its layout and title, marks items with the
 * sell type so they parse as Gongying, and loads pages through getGongYingList.
 */
package com.tornevel.lenglian.busy.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.FindBusinessType;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;

/**
 * 描述：供应产品列表
 */
public class TornevelGongYingManagerActivity extends BusyListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gongying_manager, true);
        setTitle(getResources().getString(R.string.gongying_manager_title));
        initList();
    }

    @Override
    protected String getType() {
        return FindBusinessType.sell;
    }

    @Override
    protected void request(String token, long lastId, ResultCallback callback) {
        // Apart from the token, lastId and PAGE_SIZE, the remaining arguments are passed as empty
        // strings on every call.
        HttpManager.BusyHttp().getGongYingList(token, "", lastId, "", "", "", PAGE_SIZE, callback);
    }
}
