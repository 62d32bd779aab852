package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：冻品（商品类型以5.8.开头）的证明材料；procode 商品编码，isEdit 是否可编辑
 */
public class TornevelSpecialProductCertsForDongPinActivity extends TornevelBaseActivity {

    private String procode;
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_product_certs_dongpin, true);
        setTitle(getResources().getString(R.string.special_product_certs_dongpin_title));
        procode = getIntent().getStringExtra("procode");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        TextView procodeText = findView(R.id.procode);
        procodeText.setText(getResources().getString(R.string.product_procode, procode));
    }
}
