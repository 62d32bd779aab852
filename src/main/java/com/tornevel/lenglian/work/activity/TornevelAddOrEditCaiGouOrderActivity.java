package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：新增、查看或编辑采购单；type 单据类型，isEdit 是否可编辑，billNumber 单号（新增时为空）
 */
public class TornevelAddOrEditCaiGouOrderActivity extends TornevelBaseActivity {

    private int type;
    private boolean isEdit;
    private String billNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_caigou_order, true);
        type = getIntent().getIntExtra("type", 1);
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        billNumber = getIntent().getStringExtra("billNumber");
        TextView billNumberText = findView(R.id.bill_number);
        if (TextUtils.isEmpty(billNumber)) {
            setTitle(getResources().getString(R.string.add_caigou_order_title));
            billNumberText.setVisibility(View.GONE);
        } else {
            setTitle(getResources().getString(R.string.caigou_order_detail_title));
            billNumberText.setText(getResources().getString(R.string.order_bill_number, billNumber));
        }
    }
}
