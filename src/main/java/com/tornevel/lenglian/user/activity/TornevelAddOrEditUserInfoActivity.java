/*
 * Collects a new user's name, mobile number, password, sex and site, checks them locally, and
 * sends them through the user HTTP API with the current user's token. The site arrives from the
 * deptId and deptName intent extras or from the site manager screen, and its id is kept in the
 * deptid view's tag, which the save handler reads. A reply whose status is "0" makes the activity
 * return result code 222 and finish.
 */
package com.tornevel.lenglian.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.utils.StringUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.activity.TornevelSiteManagerActivity;
import com.tornevel.lenglian.work.model.Site;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelAddOrEditUserInfoActivity extends TornevelBaseActivity implements View.OnClickListener{
    private EditText userRealName;
    private EditText userMobile;
    private RadioButton userSex_man;
    private RadioButton userSex_woman;
    private TextView deptid;
    private EditText password;
    /**
     * Initial site id and name from the starting intent; either is null when the extra is absent.
     */
    private String deptIdStr;
    private String deptNameStr;
    /**
     * Current user whose token is sent with the add request.
     */
    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_user_info,true);
        deptIdStr = getIntent().getStringExtra("deptId");
        deptNameStr = getIntent().getStringExtra("deptName");
        user = TornevelContext.getInstance().getCurrentUser();
        // Save handler: the checks run in order and the first one that fails shows a toast and
        // returns, so each tap shows at most one message and sends nothing.
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(userRealName.getText().toString())){
                    userRealName.requestFocus();
                    WinToast.toast(TornevelAddOrEditUserInfoActivity.this,"姓名不能为空");
                    return;
                }
                if(TextUtils.isEmpty(userMobile.getText().toString())){
                    userMobile.requestFocus();
                    WinToast.toast(TornevelAddOrEditUserInfoActivity.this,"手机号不能为空");
                    return;
                }
                // Only the length is checked here, so a 10-character entry is rejected while any
                // 11-character entry passes this check.
                if(userMobile.getText().toString().length()!=11){
                    userMobile.requestFocus();
                    WinToast.toast(TornevelAddOrEditUserInfoActivity.this,"手机号格式不正确");
                    return;
                }
                // Rejects the password only when checkPassword returns the weak rating; any other
                // rating is accepted.
                if("弱".equals(StringUtils.checkPassword(password.getText().toString()))){
                    WinToast.toast(TornevelAddOrEditUserInfoActivity.this,"密码为不少于8位的数字和字母组合");
                    return;
                }
                // The tag is null when no deptId extra was passed and no site has been chosen yet.
                if(deptid.getTag() == null){
                    deptid.requestFocus();
                    WinToast.toast(TornevelAddOrEditUserInfoActivity.this,"请选择站点");

                    return;
                }
                // The dialog is dismissed in editDetail.onSuccess, which is the only place in this
                // class that closes it.
                LoadingDialog.showProgressDialog(TornevelAddOrEditUserInfoActivity.this);
                HttpManager.UserHttp().addUserinfo(user.getToken(),
                        userRealName.getText().toString(),
                        userMobile.getText().toString(),
                        password.getText().toString(),
                        userSex_man.isChecked()?"1":"0",
                        deptid.getTag().toString(),
                        editDetail);
            }
        });

        // The views are bound after the save listener is registered; this works because the
        // listener reads them only when tapped.
        init();
    }

    private void init() {
        userRealName = (EditText) findView(R.id.userRealName);
        userMobile = (EditText) findView(R.id.userMobile);
        password = (EditText) findView(R.id.password);
        userSex_man = (RadioButton) findView(R.id.userSex_man);
        userSex_woman = (RadioButton) findView(R.id.userSex_woman);
        deptid = (TextView) findView(R.id.deptid);
        // Checking one sex button clears the other; unchecking a button changes nothing.
        userSex_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    userSex_woman.setChecked(false);
                }
            }
        });
        userSex_woman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    userSex_man.setChecked(false);
                }
            }
        });
        setRightText(getResources().getString(R.string.save));
        setTitle(getResources().getString(R.string.add_site));
        deptid.setOnClickListener(this);
        // Prefills the site from the intent; a null tag here blocks saving until a site is picked.
        deptid.setText(deptNameStr);
        deptid.setTag(deptIdStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deptid:
                // isChoose puts the site manager in selection mode; request code 111 is matched in
                // onActivityResult.
                Intent intent = new Intent(TornevelAddOrEditUserInfoActivity.this, TornevelSiteManagerActivity.class);
                intent.putExtra("isChoose",true);
                startActivityForResult(intent,111);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 111:
                switch (resultCode){
                    // The site manager reports a pick with result code 222 and a serializable Site
                    // under "data"; any other result leaves the current site unchanged.
                    case 222:
                        Site site = (Site)data.getSerializableExtra("data");
                        deptid.setText(site.getDeptName());
                        deptid.setTag(site.getDeptId());
                        break;
                }
                break;
        }
    }
    /**
     * Reply handler for the add request; onCancelled and onFinished do nothing.
     */
    ResultCallback editDetail = new ResultCallback(this) {

        @Override
        public void onSuccess(JSONObject response) {
            LoadingDialog.dismissProgressDialog();
            if (response != null) {
                try {
                    // On status "0" the activity reports 222 to its caller, the same code it
                    // accepts from the site manager; otherwise the server's errorMsg is shown.
                    if (response.getString("status").equals("0")) {
                        WinToast.toast(TornevelAddOrEditUserInfoActivity.this, R.string.activity_add_or_edit_customer_7);
                        Intent intent = new Intent();
                        setResult(222,intent);
                        finish();
                    } else {
                        WinToast.toast(TornevelAddOrEditUserInfoActivity.this, response.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    WinToast.toast(TornevelAddOrEditUserInfoActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(TornevelAddOrEditUserInfoActivity.this, R.string.system_reponse_null);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException arg0) {
        }

        @Override
        public void onFinished() {
        }
    };
}
