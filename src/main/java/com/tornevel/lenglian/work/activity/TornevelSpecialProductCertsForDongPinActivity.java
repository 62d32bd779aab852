/*
 * Shows the same certificate list with a frozen-goods title, set after the parent's onCreate so it
 * replaces the parent's title.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.model.PiCi;

/**
 * 描述：冻品（商品类型以5.8.开头）的证明材料：各批次的证明，另显示原产国、入境口岸、报关单号、检疫重量
 */
public class TornevelSpecialProductCertsForDongPinActivity extends TornevelSpecialProductCertsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.special_product_certs_dongpin_title));
    }

    @Override
    protected void extra(PiCi pici) {
        text("原产国：" + pici.getCountry() + "  入境口岸：" + pici.getEntryPort());
        text("报关单号：" + pici.getBatchNo() + "  检疫重量：" + pici.getInspecWeight());
    }
}
