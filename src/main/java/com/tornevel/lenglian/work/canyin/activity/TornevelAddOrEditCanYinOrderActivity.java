package com.tornevel.lenglian.work.canyin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：新增或查看餐饮订单；type 单据类型（整数或字符串），ordertype 订单类型，isEdit 是否可编辑，billNumber 单号（新增时为空）
 */
public class TornevelAddOrEditCanYinOrderActivity extends TornevelBaseActivity {

    private int type;
    private String ordertype;
    private boolean isEdit;
    private String billNumber;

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
        TextView billNumberText = findView(R.id.bill_number);
        if (TextUtils.isEmpty(billNumber)) {
            setTitle(getResources().getString(R.string.add_canyin_order_title));
            billNumberText.setVisibility(View.GONE);
        } else {
            setTitle(getResources().getString(R.string.canyin_order_detail_title));
            billNumberText.setText(getResources().getString(R.string.order_bill_number, billNumber));
        }
    }
}
