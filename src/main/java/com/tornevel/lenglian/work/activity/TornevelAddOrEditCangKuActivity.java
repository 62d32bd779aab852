/*
 * Creates a new warehouse or edits the one passed in, with the mode fixed in onCreate by whether
 * the serialized data extra is null. onCreate fills the fields from that object. It also makes the
 * type field open a popup that is built on first tap, and makes the save text call save(). save()
 * requires a name and a type, shows the progress dialog, then sends either addCangku or editCangku
 * with the same field values. Both requests report to one shared callback.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.dialog.CangKuTypePopupWindow;
import com.tornevel.lenglian.work.model.CangKu;


/**
 * 描述：新增或编辑仓库，编辑时由 data 传入仓库；类型由 CangKuTypePopupWindow 选择；保存成功后返回 222
 */
public class TornevelAddOrEditCangKuActivity extends TornevelBaseActivity {

    private User user;
    private CangKu cangKu;
    private EditText name, area, tiaojian;
    private TextView type;
    private CangKuTypePopupWindow ctpw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_cang_ku, true);
        user = TornevelContext.getInstance().getCurrentUser();
        // A null result means add mode. cangKu is not reassigned afterwards, so it decides the
        // title, the prefill and which request save() sends.
        cangKu = (CangKu) getIntent().getSerializableExtra("data");
        setTitle(getResources().getString(cangKu == null ? R.string.add_cang_ku_title : R.string.edit_cang_ku_title));
        setRightText(getResources().getString(R.string.save));
        name = findView(R.id.name);
        type = findView(R.id.type);
        area = findView(R.id.area);
        tiaojian = findView(R.id.tiaojian);
        if (cangKu != null) {
            name.setText(cangKu.getName());
            type.setText(cangKu.getType());
            // The tag holds the same type string as the text, but save() reads only the text.
            type.setTag(cangKu.getType());
            area.setText(cangKu.getArea());
            tiaojian.setText(cangKu.getTiaojian());
        }
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on first tap and reused, so every later tap shows the same
                // instance.
                if (ctpw == null) {
                    ctpw = new CangKuTypePopupWindow(TornevelAddOrEditCangKuActivity.this, null);
                }
                ctpw.showPopupWindow(getMenu(), type);
            }
        });
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            name.requestFocus();
            WinToast.toast(this, "仓库名称不能为空");
        } else if (TextUtils.isEmpty(type.getText().toString())) {
            WinToast.toast(this, "请选择仓库类型");
        } else {
            LoadingDialog.showProgressDialog(this);
            if (cangKu == null) {
                HttpManager.WorkHttp().addCangku(user.getToken(), name.getText().toString().trim(), type.getText().toString(), area.getText().toString().trim(), tiaojian.getText().toString().trim(), editDetail);
            } else {
                // Edit sends the stored warehouse id together with the current form values.
                HttpManager.WorkHttp().editCangku(user.getToken(), cangKu.getId(), name.getText().toString().trim(), type.getText().toString(), area.getText().toString().trim(), tiaojian.getText().toString().trim(), editDetail);
            }
        }
    }

    /**
     * This field initializer runs during construction, before onCreate, so the callback is built
     * from the activity before any view exists. The add and edit requests share it.
     */
    ResultCallback editDetail = StatusCallback.saved(this);
}
