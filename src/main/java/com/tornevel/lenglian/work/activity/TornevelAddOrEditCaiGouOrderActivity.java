package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.adapter.SendCaiGouOrderProductAdapter;
import com.tornevel.lenglian.work.model.Customer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：新增或查看采购单；type 单据类型，isEdit 是否可编辑，billNumber 单号（新增时为空）。
 * 供货单位从供应商列表选，明细从商品库选后经 TornevelAddOrEditCaiGouOrderProductActivity 回到 onNewIntent
 */
public class TornevelAddOrEditCaiGouOrderActivity extends TornevelBaseActivity implements View.OnClickListener {

    private static final int CODE_SUPPLIER = 111;

    private int type;
    private String billNumber;
    private TextView oentityname;
    private EditText remark;
    private SendCaiGouOrderProductAdapter adapter;
    private Customer supplier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_caigou_order, true);
        type = getIntent().getIntExtra("type", 1);
        billNumber = getIntent().getStringExtra("billNumber");
        boolean isEdit = TextUtils.isEmpty(billNumber) && getIntent().getBooleanExtra("isEdit", true);
        TextView billNumberText = findView(R.id.bill_number);
        oentityname = findView(R.id.oentityname);
        remark = findView(R.id.remark);
        adapter = new SendCaiGouOrderProductAdapter(this);
        adapter.setTargetClass(TornevelAddOrEditCaiGouOrderActivity.class);
        adapter.setEdit(isEdit);
        ((ListView) findView(R.id.product_listview)).setAdapter(adapter);
        if (isEdit) {
            setTitle(getResources().getString(R.string.add_caigou_order_title));
            billNumberText.setVisibility(View.GONE);
            oentityname.setOnClickListener(this);
            findView(R.id.add_product).setOnClickListener(this);
            setRightText(getResources().getString(R.string.save));
            setRightTextClickListener(this);
        } else {
            setTitle(getResources().getString(R.string.caigou_order_detail_title));
            billNumberText.setText(getResources().getString(R.string.order_bill_number, billNumber));
            remark.setEnabled(false);
            findView(R.id.add_product).setVisibility(View.GONE);
            load();
        }
    }

    private void load() {
        HttpManager.WorkHttp().getCaigouOrderDetail(TornevelContext.getInstance().getCurrentUser().getToken(), billNumber, new StatusCallback(this) {
            @Override
            public void onOk(JSONObject json) throws Exception {
                JSONObject order = json.getJSONObject("result");
                oentityname.setText(order.optString("oentityname"));
                remark.setText(order.optString("remark"));
                JSONArray lines = new JSONArray(order.optString("detail", "[]"));
                for (int i = 0; i < lines.length(); i++) {
                    adapter.getList().add(lines.getJSONObject(i));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** 明细编辑页带回 data（行 JSON）和 index：index 不小于 0 时替换该行，否则加在最前 */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String data = intent.getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            int index = intent.getIntExtra("index", -1);
            if (index >= 0) {
                adapter.getList().set(index, new JSONObject(data));
            } else {
                adapter.getList().add(0, new JSONObject(data));
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.oentityname) {
            Intent intent = new Intent(this, TornevelCustomerManagerActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("isEdit", false);
            startActivityForResult(intent, CODE_SUPPLIER);
        } else if (v.getId() == R.id.add_product) {
            Intent intent = new Intent(this, TornevelProductManagerActivity.class);
            intent.putExtra("from", "CaiGouOrder");
            intent.putExtra("customer_price", supplier == null ? "" : supplier.getPrice());
            intent.putExtra("isEdit", false);
            startActivity(intent);
        } else {
            save();
        }
    }

    private void save() {
        if (supplier == null) {
            WinToast.toast(this, R.string.activity_caigou_order_manager_4);
            return;
        }
        if (adapter.getList().isEmpty()) {
            WinToast.toast(this, R.string.activity_add_or_edit_order_12);
            return;
        }
        HttpManager.WorkHttp().saveCaigouOrder(TornevelContext.getInstance().getCurrentUser().getToken(), String.valueOf(type),
                supplier.getHashcode(), supplier.getCompName(), supplier.getCompNo(), remark.getText().toString().trim(),
                new JSONArray(adapter.getList()).toString(), StatusCallback.saved(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_SUPPLIER && data != null && data.getSerializableExtra("data") != null) {
            supplier = (Customer) data.getSerializableExtra("data");
            oentityname.setText(supplier.getCompName());
        }
    }
}
