/*
 * Screen that, once created, fetches summary figures for the logged-in user's token and writes
 * eight values from the parsed KanBan into the layout's text views. A status of "0" means success;
 * any other status shows the server's errorMsg, and a response that cannot be read shows a generic
 * data-error toast.
 */
package com.tornevel.lenglian.user.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.KanBan;

import org.json.JSONObject;

/**
 * 描述：数据中心：本单位客户、商品、单据总数与今日新增，本月与今日销售额（getMobileIndexData）
 */
public class TornevelDataCenterActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_center, true);
        setTitle(getResources().getString(R.string.data_center_title));
        // The dialog stays up until the response arrives.
        LoadingDialog.showProgressDialog(this);
        // Requires a logged-in user; the token is read directly.
        HttpManager.WorkHttp().getMobileIndexData(TornevelContext.getInstance().getCurrentUser().getToken(), new ResultCallback<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject result) {
                // Dismissed before parsing, so it closes whether the data shows or an error toast
                // does.
                LoadingDialog.dismissProgressDialog();
                try {
                    if ("0".equals(result.getString("status"))) {
                        // The "result" value is read as a string and parsed by Gson into KanBan.
                        show(new Gson().fromJson(result.getString("result"), KanBan.class));
                    } else {
                        WinToast.toast(TornevelDataCenterActivity.this, result.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    WinToast.toast(TornevelDataCenterActivity.this, R.string.system_reponse_data_error);
                }
            }
        });
    }

    /**
     * Each getter's value goes straight into setText of the matching view.
     */
    private void show(KanBan kanBan) {
        ((TextView) findView(R.id.kh_all)).setText(kanBan.getKhAllCount());
        ((TextView) findView(R.id.kh_new)).setText(kanBan.getKhNewCount());
        ((TextView) findView(R.id.product_all)).setText(kanBan.getProductAllCount());
        ((TextView) findView(R.id.product_new)).setText(kanBan.getProductNewCount());
        ((TextView) findView(R.id.bill_all)).setText(kanBan.getBillAllCount());
        ((TextView) findView(R.id.bill_new)).setText(kanBan.getBillNewCount());
        ((TextView) findView(R.id.slaves_month)).setText(kanBan.getSlavesMonth());
        ((TextView) findView(R.id.slaves_today)).setText(kanBan.getSlavesToday());
    }
}
