package com.tornevel.lenglian.work.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.LicenseImg;

/**
 * 描述：新增客户；data 为网页识别的营业执照信息，type 为登记类型
 */
public class TornevelAddOrEditCustomerActivity extends TornevelBaseActivity {

    private LicenseImg licenseImg;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_customer, true);
        setTitle(getResources().getString(R.string.add_customer_title));
        licenseImg = (LicenseImg) getIntent().getSerializableExtra("data");
        type = getIntent().getIntExtra("type", 0);
    }
}
