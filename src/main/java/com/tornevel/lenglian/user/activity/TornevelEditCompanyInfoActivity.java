package com.tornevel.lenglian.user.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：完善或修改企业信息
 */
public class TornevelEditCompanyInfoActivity extends TornevelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_company_info, true);
        setTitle(getResources().getString(R.string.edit_company_info_title));
    }
}
