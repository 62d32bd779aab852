/*
 * Creates a catering order from lines the user collects, or shows an existing order read-only.
 * Each line is a JSONObject kept in lines, and refreshLines rebuilds every row from that list
 * whenever it changes. In create mode, the add button opens the dish library, and finished lines
 * come back in onNewIntent. save then posts the type, order type, remark and all lines as one JSON
 * array.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.TicketOrder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：新增或查看餐饮订单；type 单据类型（整数或字符串），ordertype 订单类型，isEdit 是否可编辑，billNumber 单号（新增时为空）。
 * 明细由菜品库选菜后经单据明细页面以 onNewIntent 交回（data 为明细 JSON，index 为 -1 时新增）；新增成功返回222
 */
public class TornevelAddOrEditCanYinOrderActivity extends TornevelBaseActivity implements View.OnClickListener {

    private int type;
    private String ordertype;
    private boolean isEdit;
    private String billNumber;
    private EditText remark;
    private LinearLayout line_layout;
    /**
     * The single source of the order's lines; rows on screen are only ever built from it.
     */
    private ArrayList<JSONObject> lines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_canyin_order, true);
        // 扫码打开时 type 为字符串，订单列表打开时为整数
        type = getIntent().getIntExtra("type", 1);
        try {
            String extra = getIntent().getStringExtra("type");
            if (!TextUtils.isEmpty(extra)) {
                type = Integer.valueOf(extra);
            }
        } catch (Exception e) {
        }
        ordertype = getIntent().getStringExtra("ordertype");
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        billNumber = getIntent().getStringExtra("billNumber");
        remark = findView(R.id.remark);
        line_layout = findView(R.id.line_layout);
        TextView billNumberText = findView(R.id.bill_number);
        // An empty bill number means a new order, which is editable and has save and add buttons;
        // otherwise the order is loaded and shown without editing.
        if (TextUtils.isEmpty(billNumber)) {
            setTitle(getResources().getString(R.string.add_canyin_order_title));
            billNumberText.setVisibility(View.GONE);
            setRightText(getResources().getString(R.string.save));
            setRightTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            findView(R.id.add_line).setOnClickListener(this);
        } else {
            setTitle(getResources().getString(R.string.canyin_order_detail_title));
            billNumberText.setText(getResources().getString(R.string.order_bill_number, billNumber));
            remark.setEnabled(false);
            findView(R.id.add_line).setVisibility(View.GONE);
            loadDetail();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivered intent.
        setIntent(intent);
        String data = intent.getStringExtra("data");
        int index = intent.getIntExtra("index", -1);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject line = new JSONObject(data);
                // A non-negative index replaces that line and must lie within lines; -1 or a
                // missing index appends.
                if (index >= 0) {
                    lines.set(index, line);
                } else {
                    lines.add(line);
                }
                refreshLines();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadDetail() {
        HttpManager.WorkHttp().getCanyinOrderDetail(TornevelContext.getInstance().getCurrentUser().getToken(), billNumber, new StatusCallback(this) {
            @Override
            public void onOk(JSONObject response) throws Exception {
                // detail is a JSON array string whose objects become the lines as they are.
                TicketOrder order = new Gson().fromJson(response.getString("result"), TicketOrder.class);
                remark.setText(order.getRemark());
                JSONArray array = new JSONArray(order.getDetail());
                for (int i = 0; i < array.length(); i++) {
                    // Appends to lines rather than replacing them.
                    lines.add(array.getJSONObject(i));
                }
                refreshLines();
            }
        });
    }

    private void refreshLines() {
        // Clears and re-inflates every row, so each call reflects the current lines in order.
        line_layout.removeAllViews();
        for (final JSONObject line : lines) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_canyin_order_line, line_layout, false);
            ((TextView) row.findViewById(R.id.product_name)).setText(line.optString("proname"));
            ((TextView) row.findViewById(R.id.number)).setText(line.optString("proCount") + line.optString("proUnit"));
            ((TextView) row.findViewById(R.id.price)).setText(line.optString("price"));
            View delete = row.findViewById(R.id.delete);
            // Delete shows only for an editable new order, so a saved order cannot lose lines
            // here.
            delete.setVisibility(isEdit && TextUtils.isEmpty(billNumber) ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this exact JSONObject, then rebuilds the rows.
                    lines.remove(line);
                    refreshLines();
                }
            });
            line_layout.addView(row);
        }
    }

    private void save() {
        // At least one line is required before anything is sent.
        if (lines.isEmpty()) {
            WinToast.toast(this, "请添加订单明细");
            return;
        }
        LoadingDialog.showProgressDialog(this);
        // The int type is sent as a string, and the lines as a JSON array of their objects.
        HttpManager.WorkHttp().saveCanyinOrder(TornevelContext.getInstance().getCurrentUser().getToken(), String.valueOf(type),
                ordertype, remark.getText().toString(), new JSONArray(lines).toString(), StatusCallback.saved(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_line) {
            Intent intent = new Intent(this, TornevelCanYinFoodManagerActivity.class);
            // Uses plain startActivity rather than a result request, which is why finished lines
            // must reach this screen through onNewIntent.
            intent.putExtra("isEdit", false);
            startActivity(intent);
        }
    }
}
