/*
 * Lets the user enter a practitioner's name, ID card number and duty and save them to the server
 * through the work HTTP API. The intent's id decides the mode: when it is empty the screen adds a
 * new person, otherwise it first loads that person into the three fields and saving sends an edit
 * for that id. Both save requests report back through the shared editDetail callback.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.Practitioners;

import org.json.JSONObject;

/**
 * 描述：新增或编辑从业人员，编辑时由 id 传入编号并先取回人员；保存成功后返回 222
 */
public class TornevelAddOrEditPractitionersActivity extends TornevelBaseActivity {

    /**
     * Current user, read once in onCreate; its token is sent with the detail, add and edit
     * requests.
     */
    private User user;
    private String id;
    private EditText name, idCard, duty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_practitioners, true);
        user = TornevelContext.getInstance().getCurrentUser();
        // A null or empty id means add mode. The same test picks the title, decides whether
        // details are loaded, and selects addPerson or editPerson in save().
        id = getIntent().getStringExtra("id");
        setTitle(getResources().getString(TextUtils.isEmpty(id) ? R.string.add_practitioners_title : R.string.edit_practitioners_title));
        setRightText(getResources().getString(R.string.save));
        name = findView(R.id.name);
        idCard = findView(R.id.idCard);
        duty = findView(R.id.duty);
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // In edit mode a progress dialog is shown and the existing record is fetched, so the
        // fields are filled before the user edits them.
        if (!TextUtils.isEmpty(id)) {
            LoadingDialog.showProgressDialog(this);
            HttpManager.WorkHttp().getPersonDetail(user.getToken(), id, new StatusCallback(this) {
                @Override
                public void onOk(JSONObject jsonObject) throws Exception {
                    // The server sends the person as a JSON string under "result", which Gson
                    // turns into the model that fills the fields.
                    Practitioners person = new Gson().fromJson(jsonObject.getString("result"), Practitioners.class);
                    name.setText(person.getName());
                    idCard.setText(person.getIdCard());
                    duty.setText(person.getDuty());
                }
            });
        }
    }

    /**
     * Checks name first and then ID card, and stops at the first one that is empty after trimming,
     * giving it focus and showing a toast; duty may be left empty. All three values are trimmed
     * before they are sent.
     */
    private void save() {
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            name.requestFocus();
            WinToast.toast(this, "姓名不能为空");
        } else if (TextUtils.isEmpty(idCard.getText().toString().trim())) {
            idCard.requestFocus();
            WinToast.toast(this, "身份证号不能为空");
        } else {
            LoadingDialog.showProgressDialog(this);
            if (TextUtils.isEmpty(id)) {
                HttpManager.WorkHttp().addPerson(user.getToken(), name.getText().toString().trim(), idCard.getText().toString().trim(), duty.getText().toString().trim(), editDetail);
            } else {
                HttpManager.WorkHttp().editPerson(user.getToken(), id, name.getText().toString().trim(), idCard.getText().toString().trim(), duty.getText().toString().trim(), editDetail);
            }
        }
    }

    /**
     * Built once when the activity object is constructed and shared by the add and edit calls.
     */
    ResultCallback editDetail = StatusCallback.saved(this);
}
