/*
 * Adds or edits a food-additive usage record: product name, additive name, prescribed amount,
 * actual amount, unit and use date. An empty intent id means add mode. Otherwise the record is
 * fetched and its six values are copied into the form. The date is chosen through a
 * DateChoosePopupWindow anchored to the menu. save() validates the form, then calls addTjjUse or
 * editTjjUse with the same trimmed values and the shared editDetail callback.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.TjjUse;

import org.json.JSONObject;

/**
 * 描述：新增或编辑添加剂使用记录，编辑时由 id 传入编号并先取回记录；保存成功后返回 222
 */
public class TornevelAddOrEditTjjUseActivity extends TornevelBaseActivity {

    /**
     * Current user, read once in onCreate; its token is sent with every request on this screen.
     */
    private User user;
    private String id;
    /**
     * These five free-text inputs are the ones save() requires, checked in this order.
     */
    private EditText proname, tjjname, gdShuliang, sjShuliang, unit;
    /**
     * The use date is a TextView rather than an EditText, so it is filled by the picker or the
     * loaded record, not typed.
     */
    private TextView useDate;
    private DateChoosePopupWindow dcpw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_tjj_use, true);
        user = TornevelContext.getInstance().getCurrentUser();
        id = getIntent().getStringExtra("id");
        setTitle(getResources().getString(TextUtils.isEmpty(id) ? R.string.add_tjj_use_title : R.string.edit_tjj_use_title));
        setRightText(getResources().getString(R.string.save));
        proname = findView(R.id.proname);
        tjjname = findView(R.id.tjjname);
        gdShuliang = findView(R.id.gdShuliang);
        sjShuliang = findView(R.id.sjShuliang);
        unit = findView(R.id.unit);
        useDate = findView(R.id.useDate);
        // Created once and reused on each tap of the date field. setType(2) is passed as it
        // stands.
        dcpw = new DateChoosePopupWindow(this, null);
        dcpw.setType(2);
        useDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the picker anchored to the menu view, with useDate passed as the view it
                // works on.
                dcpw.showPopupWindow(getMenu(), useDate);
            }
        });
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Edit mode loads the stored record so every field, the date included, starts with its
        // saved value.
        if (!TextUtils.isEmpty(id)) {
            LoadingDialog.showProgressDialog(this);
            HttpManager.WorkHttp().getTjjUseDetail(user.getToken(), id, new StatusCallback(this) {
                @Override
                public void onOk(JSONObject jsonObject) throws Exception {
                    // The record arrives as a JSON string under "result" and Gson maps it onto the
                    // model.
                    TjjUse tjjUse = new Gson().fromJson(jsonObject.getString("result"), TjjUse.class);
                    proname.setText(tjjUse.getProname());
                    tjjname.setText(tjjUse.getTjjname());
                    gdShuliang.setText(tjjUse.getGdShuliang());
                    sjShuliang.setText(tjjUse.getSjShuliang());
                    unit.setText(tjjUse.getUnit());
                    useDate.setText(tjjUse.getUseDate());
                }
            });
        }
    }

    /**
     * Validation runs in field order and stops at the first failure, so only one message shows at
     * a time.
     */
    private void save() {
        // required and tips are matched by index. Adding a field means adding its message at the
        // same position, or the wrong tip shows (or the index runs past tips).
        EditText[] required = {proname, tjjname, gdShuliang, sjShuliang, unit};
        String[] tips = {"产品名称不能为空", "添加剂名称不能为空", "规定用量不能为空", "实际用量不能为空", "单位不能为空"};
        for (int i = 0; i < required.length; i++) {
            // Example: if proname is filled but tjjname holds only spaces, the trim makes it
            // empty, so i = 1 focuses tjjname and shows the second tip.
            if (TextUtils.isEmpty(required[i].getText().toString().trim())) {
                required[i].requestFocus();
                WinToast.toast(this, tips[i]);
                return;
            }
        }
        // The date can only be set by the picker, so an empty date just shows a toast and gets no
        // focus.
        if (TextUtils.isEmpty(useDate.getText().toString())) {
            WinToast.toast(this, "请选择使用日期");
            return;
        }
        // Text fields are trimmed before sending; the date is sent as displayed. Add and edit
        // differ only in the extra id argument.
        LoadingDialog.showProgressDialog(this);
        if (TextUtils.isEmpty(id)) {
            HttpManager.WorkHttp().addTjjUse(user.getToken(), proname.getText().toString().trim(), tjjname.getText().toString().trim(), gdShuliang.getText().toString().trim(),
                    sjShuliang.getText().toString().trim(), unit.getText().toString().trim(), useDate.getText().toString(), editDetail);
        } else {
            HttpManager.WorkHttp().editTjjUse(user.getToken(), id, proname.getText().toString().trim(), tjjname.getText().toString().trim(), gdShuliang.getText().toString().trim(),
                    sjShuliang.getText().toString().trim(), unit.getText().toString().trim(), useDate.getText().toString(), editDetail);
        }
    }

    /**
     * Built when the activity object is constructed; the add and edit requests share it.
     */
    ResultCallback editDetail = StatusCallback.saved(this);
}
