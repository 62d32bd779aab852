/*
 * Creates a site or edits an existing one from a name, an address and a two-option "isfirst"
 * choice, and saves it through the work HTTP API. A site passed in under "data" turns on edit
 * mode: the form is filled from it and the isfirst buttons are locked. The save button validates
 * the fields, then calls the edit or add endpoint. On status "0" the screen returns result code
 * 222 and closes.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.Site;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelAddOrEditSiteActivity extends TornevelBaseActivity implements View.OnClickListener {

    private User user;
    /**
     * Site passed in by the caller; null means a new site is being added.
     */
    private Site site;

    private EditText deptName;
    private RadioButton isfirst_1;
    private RadioButton isfirst_2;
    private EditText address;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_site, true);
        user = TornevelContext.getInstance().getCurrentUser();
        site = (Site) getIntent().getSerializableExtra("data");
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before the address, and only the first empty field gets
                // focus and a toast.
                if (TextUtils.isEmpty(deptName.getText().toString())) {
                    deptName.requestFocus();
                    WinToast.toast(TornevelAddOrEditSiteActivity.this, "站点名称不能为空");
                } else if (TextUtils.isEmpty(address.getText().toString())) {
                    address.requestFocus();
                    WinToast.toast(TornevelAddOrEditSiteActivity.this, "站点地址不能为空");
                } else {
                    LoadingDialog.showProgressDialog(TornevelAddOrEditSiteActivity.this);
                    // The isfirst value is "0" when isfirst_1 is checked and "1" otherwise,
                    // including when neither button is checked.
                    if (null != site) {
                        HttpManager.WorkHttp().editBumen(user.getToken(), site.getDeptId(), deptName.getText().toString(), isfirst_1.isChecked() ? "0" : "1", address.getText().toString(), editDetail);
                    } else {
                        HttpManager.WorkHttp().addBumen(user.getToken(), deptName.getText().toString(), isfirst_1.isChecked() ? "0" : "1", address.getText().toString(), editDetail);
                    }
                }
            }
        });

        init();
    }

    private void init() {
        deptName = (EditText) findView(R.id.deptName);
        isfirst_1 = (RadioButton) findView(R.id.isfirst_1);
        isfirst_2 = (RadioButton) findView(R.id.isfirst_2);
        address = (EditText) findView(R.id.address);
        // Each listener unchecks the other button when its own is checked, so at most one of the
        // two is checked at a time.
        isfirst_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isfirst_2.setChecked(false);
                }
            }
        });

        isfirst_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isfirst_1.setChecked(false);
                }
            }
        });

        setRightText(getResources().getString(R.string.save));
        if (null != site) {
            setTitle(getResources().getString(R.string.site_detail));
            refreshUI();
        } else {
            setTitle(getResources().getString(R.string.add_site));
        }
    }

    /**
     * In edit mode both isfirst buttons are disabled, so a saved edit always resends the site's
     * stored value.
     */
    private void refreshUI() {
        deptName.setText(site.getDeptName());
        address.setText(site.getDeptAddress());
        isfirst_1.setEnabled(false);
        isfirst_2.setEnabled(false);
        // Only "0" selects the first button; any other value, null included, selects the second.
        if ("0".equals(site.getIsfirst())) {
            isfirst_1.setChecked(true);
            isfirst_2.setChecked(false);
        } else {
            isfirst_1.setChecked(false);
            isfirst_2.setChecked(true);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    ResultCallback editDetail = new ResultCallback(TornevelAddOrEditSiteActivity.this) {

        @Override
        public void onFinished() {
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // The dialog is closed before the response is checked, so it closes on every outcome
            // handled here.
            LoadingDialog.dismissProgressDialog();
            if (jsonObject != null) {
                try {
                    // Status "0" is success; other statuses show errorMsg and keep the form open,
                    // and a missing key falls into the data-error toast.
                    if (jsonObject.getString("status").equals("0")) {
                        WinToast.toast(TornevelAddOrEditSiteActivity.this, R.string.activity_add_or_edit_customer_7);
                        Intent intent = new Intent();
                        // Result code 222 tells the caller the site was saved; the returned intent
                        // carries no extras.
                        setResult(222, intent);
                        finish();
                    } else {
                        WinToast.toast(TornevelAddOrEditSiteActivity.this, jsonObject.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    WinToast.toast(TornevelAddOrEditSiteActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(TornevelAddOrEditSiteActivity.this, R.string.system_reponse_null);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }
    };

}
