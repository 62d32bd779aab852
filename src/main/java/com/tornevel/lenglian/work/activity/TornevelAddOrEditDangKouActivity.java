/*
 * Adds a stall or edits the one passed as the data extra, with the mode chosen by whether that
 * extra is null. onCreate prefills name, principal and phone in edit mode. save() requires only a
 * name, then sends addDangkou or editDangkou with the three trimmed values to one shared callback.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.DangKou;


/**
 * 描述：新增或编辑档口，编辑时由 data 传入档口；保存成功后返回 222
 */
public class TornevelAddOrEditDangKouActivity extends TornevelBaseActivity {

    private User user;
    private DangKou dangKou;
    private EditText name, principal, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_dang_kou, true);
        user = TornevelContext.getInstance().getCurrentUser();
        // Null means add mode for the whole screen and picks the title below.
        dangKou = (DangKou) getIntent().getSerializableExtra("data");
        name = findView(R.id.name);
        principal = findView(R.id.principal);
        phone = findView(R.id.phone);
        setTitle(getResources().getString(dangKou == null ? R.string.add_dang_kou_title : R.string.edit_dang_kou_title));
        setRightText(getResources().getString(R.string.save));
        if (dangKou != null) {
            name.setText(dangKou.getName());
            principal.setText(dangKou.getPrincipal());
            phone.setText(dangKou.getPhone());
        }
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
            WinToast.toast(this, "档口名称不能为空");
            // Returning early means no progress dialog or request starts on an empty name.
            return;
        }
        LoadingDialog.showProgressDialog(this);
        if (dangKou == null) {
            HttpManager.WorkHttp().addDangkou(user.getToken(), name.getText().toString().trim(), principal.getText().toString().trim(), phone.getText().toString().trim(), editDetail);
        } else {
            // Edit identifies the stall by its hashcode, while the warehouse and truck screens
            // send an id.
            HttpManager.WorkHttp().editDangkou(user.getToken(), dangKou.getHashcode(), name.getText().toString().trim(), principal.getText().toString().trim(), phone.getText().toString().trim(), editDetail);
        }
    }

    /**
     * Initialized during construction, before onCreate, and shared by add and edit.
     */
    ResultCallback editDetail = StatusCallback.saved(this);
}
