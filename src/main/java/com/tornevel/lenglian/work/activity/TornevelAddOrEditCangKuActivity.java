package com.tornevel.lenglian.work.activity;

import android.os.Bundle;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.CangKu;

/**
 * 描述：新增或编辑仓库，编辑时由 data 传入仓库
 */
public class TornevelAddOrEditCangKuActivity extends TornevelBaseActivity {

    private CangKu cangKu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_cang_ku, true);
        cangKu = (CangKu) getIntent().getSerializableExtra("data");
        setTitle(getResources().getString(cangKu == null ? R.string.add_cang_ku_title : R.string.edit_cang_ku_title));
    }
}
