/*
 * Shows a return (refund) order in one of two modes chosen by the isEdit extra, which defaults to
 * true. In create mode the user types or receives an original sales bill number, queries it to see
 * the counterparty and line items, writes a reason, and saves. In view mode billNumber names an
 * existing return order: its detail is fetched into disabled fields and the query button is
 * hidden. Both modes use show() to fill the counterparty name and the item lines.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：退货单。新增时按原销售单号（billNumber 可由单据列表带入）查出单据后填写退货原因保存；
 * isEdit 为 false 时 billNumber 为退货单号，只查看
 */
public class TornevelAddRefundOrderActivity extends TornevelBaseActivity implements View.OnClickListener {

    /**
     * True when creating a return order, false when only viewing one.
     */
    private boolean isEdit;
    private EditText source_bill, remark;
    private TextView oentityname;
    /**
     * Container that gets one TextView per order line, rebuilt on every show().
     */
    private LinearLayout lines;
    /** 已查到的原单号 */
    private String sourceBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_refund_order, true);
        // Without an isEdit extra the screen opens in create mode.
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        String billNumber = getIntent().getStringExtra("billNumber");
        source_bill = findView(R.id.source_bill);
        remark = findView(R.id.remark);
        oentityname = findView(R.id.oentityname);
        lines = findView(R.id.lines);
        // The click listener is set in both modes; in view mode the button is hidden below so it
        // cannot be tapped.
        findView(R.id.query).setOnClickListener(this);
        if (isEdit) {
            setTitle(getResources().getString(R.string.activity_add_or_edit_refund_order_2));
            setRightText(getResources().getString(R.string.save));
            setRightTextClickListener(this);
            // A bill number handed in from the bill list is placed in the box and queried at once,
            // so the user lands on a filled order.
            if (!TextUtils.isEmpty(billNumber)) {
                source_bill.setText(billNumber);
                query();
            }
        } else {
            setTitle(getResources().getString(R.string.activity_add_or_edit_refund_order_1));
            source_bill.setEnabled(false);
            remark.setEnabled(false);
            findView(R.id.query).setVisibility(View.GONE);
            // In view mode billNumber is the return order's own number, and the response carries
            // the original sales bill number and the reason.
            HttpManager.WorkHttp().getRefundOrderDetail(token(), billNumber, new StatusCallback(this) {
                @Override
                public void onOk(JSONObject response) throws Exception {
                    JSONObject result = response.optJSONObject("result");
                    source_bill.setText(result.optString("sourceBillNumber"));
                    remark.setText(result.optString("remark"));
                    show(result);
                }
            });
        }
    }

    /**
     * Reads the token from the current user on each call instead of caching it.
     */
    private String token() {
        return TornevelContext.getInstance().getCurrentUser().getToken();
    }

    private void query() {
        // Captured as final so the callback records exactly the number that was queried, even if
        // the box is edited while the request runs.
        final String no = source_bill.getText().toString().trim();
        if (TextUtils.isEmpty(no)) {
            WinToast.toast(this, R.string.activity_add_or_edit_refund_order_5);
            return;
        }
        HttpManager.WorkHttp().getOrderDetail(token(), no, new StatusCallback(this) {
            @Override
            public void onOk(JSONObject response) throws Exception {
                // sourceBill is set only after a successful query; onClick compares it with the
                // text box before saving.
                sourceBill = no;
                show(response.optJSONObject("result"));
            }
        });
    }

    /** 显示单位和明细（商品名称、数量、金额） */
    private void show(JSONObject order) throws Exception {
        oentityname.setText(order.optString("oentityname"));
        lines.removeAllViews();
        // An empty or missing "detail" is treated as "[]", so an order without lines just clears
        // the list.
        JSONArray detail = new JSONArray(TextUtils.isEmpty(order.optString("detail")) ? "[]" : order.optString("detail"));
        for (int i = 0; i < detail.length(); i++) {
            JSONObject line = detail.getJSONObject(i);
            TextView tv = new TextView(this);
            tv.setPadding(0, 6, 0, 6);
            // Each line reads as name, count and total separated by two spaces, e.g. "Milk  3
            // 45.00".
            tv.setText(line.optString("proname") + "  " + line.optString("proCount") + "  " + line.optString("total"));
            lines.addView(tv);
        }
    }

    /**
     * Handles both the query button and the title-bar save text, which share this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.query) {
            query();
            return;
        }
        // Saving needs a successful query for the number now in the box. Example: after querying
        // "A1" the user changes it to "A2"; the values differ, so the prompt shows until "A2" is
        // queried.
        if (TextUtils.isEmpty(sourceBill) || !sourceBill.equals(source_bill.getText().toString().trim())) {
            WinToast.toast(this, R.string.activity_add_or_edit_refund_order_5);
            return;
        }
        if (TextUtils.isEmpty(remark.getText().toString().trim())) {
            WinToast.toast(this, R.string.activity_add_or_edit_refund_order_6);
            return;
        }
        // The saved reason is trimmed, and the request uses the queried bill number, not the raw
        // text.
        HttpManager.WorkHttp().saveRefundOrder(token(), sourceBill, remark.getText().toString().trim(), StatusCallback.saved(this));
    }
}
