/*
 * Shows the settings screen. init binds each row to this activity, and onClick dispatches by view
 * id to a web page, the share panel, an update check, other screens, the auto-print dialog, a log
 * dump or logout. Account rows first pass checkIsLogin and do nothing when it fails. The bill and
 * logout flows show a loading dialog, call HttpManager with the current user's token, and in
 * onSuccess dismiss the dialog and act only on status "0". The share action built in init serves
 * the join row and is closed on configuration change, while UMShareAPI gets activity results and
 * is released on destroy.
 */
package com.tornevel.lenglian.user.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tornevel.lenglian.common.http.Http;
import com.tornevel.lenglian.TornevelApplication;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.common.config.Preferences;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.ShowSystemDialog2;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.utils.DBUtils;
import com.tornevel.lenglian.common.utils.UpdateApp;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.thirdparty.share.ShareUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;

/**
 * 设置界面
 */
public class TornevelSettingActivity extends TornevelBaseActivity implements
        View.OnClickListener {
    /**
     * Clickable rows of the settings layout; each is bound in init and handled in onClick by its
     * view id.
     */
    private RelativeLayout about_us, join,version_check,help,cancellation,update_log,change_password,bill_setting;
    /**
     * Tapping this image hands the current text of print_log_tv to DBUtils.getDBLog.
     */
    private ImageView print_log;
    private EditText print_log_tv;
    /**
     * Share panel created in init; the join row opens it and a configuration change closes it, and
     * it stays null until init runs.
     */
    private ShareAction sa;

    /**
     * Launches the settings screen from any activity with a plain explicit intent.
     */
    public static void start(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, TornevelSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting, true);
        setTitle(getResources().getString(R.string.activity_setting_title));
        // init binds the row views and creates sa, both of which onClick needs later.
        init();
        initData();
    }

    private void init() {
        sa= ShareUtils.initShare(this);
        about_us = (RelativeLayout) findView(R.id.about_us);
        join = (RelativeLayout) findView(R.id.join);
        version_check = (RelativeLayout) findView(R.id.version_check);
        help = (RelativeLayout) findView(R.id.help);
        update_log = (RelativeLayout) findView(R.id.update_log);
        change_password = (RelativeLayout) findView(R.id.change_password);
        cancellation = (RelativeLayout) findView(R.id.cancellation);
        print_log = (ImageView) findView(R.id.print_log);
        print_log_tv = (EditText) findView(R.id.print_log_tv);
        bill_setting = (RelativeLayout) findView(R.id.bill_setting);
        about_us.setOnClickListener(this);
        join.setOnClickListener(this);
        version_check.setOnClickListener(this);
        help.setOnClickListener(this);
        update_log.setOnClickListener(this);
        change_password.setOnClickListener(this);
        cancellation.setOnClickListener(this);
        print_log.setOnClickListener(this);
        bill_setting.setOnClickListener(this);
    }
    private void initData() {
        // Kept in a field because the logout request reads longitude and latitude from it; the
        // location client is started only when it exists.
        application = (TornevelApplication) getApplication();
        if (application.mLocationClient != null)
            application.mLocationClient.start();
    }

    /**
     * Set in initData and null until onCreate has run it.
     */
    private TornevelApplication application;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share SDK after the base class has handled it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share SDK instance obtained for this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes any open share panel on a configuration change; the null check covers a change
        // that arrives before init has run.
        if (sa != null) {
            sa.close();
        }
    }
    /**
     * Shows the auto-print choice dialog. result is the server's current value: "0" checks yes,
     * any other value, null included, checks no. The button sends no as "1" and yes as "0", so an
     * unchanged choice round-trips; e.g. server "0" leaves yes checked and submits "0".
     */
    private void showSettingView(String result){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Back and outside touches do not close the dialog, so only the positive button dismisses
        // it.
        dialog.setCancelable(false);
        // The window background is made transparent, so only the inflated layout's own background
        // is drawn.
        dialog.getWindow().getDecorView()
                .setBackgroundResource(R.color.transparent);
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_bill_setting, null);
        Button button = (Button) view
                .findViewById(R.id.positive_button);
        final RadioButton check_yes = (RadioButton) view.findViewById(R.id.check_yes);
        final RadioButton check_no = (RadioButton) view.findViewById(R.id.check_no);
        // These two listeners keep the buttons mutually exclusive: checking one unchecks the
        // other, while unchecking triggers nothing.
        check_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    check_no.setChecked(false);
                }
            }
        });
        check_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    check_yes.setChecked(false);
                }
            }
        });
        if("0".equals(result)){
            check_yes.setChecked(true);
            check_no.setChecked(false);
        }else{
            check_yes.setChecked(false);
            check_no.setChecked(true);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String autoPrint;
                if(check_no.isChecked()){
                    autoPrint="1";
                }else{
                    autoPrint="0";
                }
                // A loading dialog covers the request, and onSuccess dismisses it before reading
                // the result.
                LoadingDialog.showProgressDialog(TornevelSettingActivity.this,"加载中...");
                // The token comes from the current user, who passed checkIsLogin in the bill row
                // before this dialog could open.
                HttpManager.UserHttp().updateCompanyAutoPrint(TornevelContext.getInstance().getCurrentUser().getToken(), autoPrint, new ResultCallback(TornevelSettingActivity.this) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        LoadingDialog.dismissProgressDialog();
                        try {
                            if (result != null) {
                                // Status "0" means the server accepted the change; any other
                                // status shows the server's errorMsg, and a null result or a
                                // missing key falls to the generic error toast.
                                if (result.getString("status").equals("0")) {
                                    WinToast.toast(TornevelSettingActivity.this,"设置成功");
                                } else {
                                    WinToast.toast(TornevelSettingActivity.this,result.getString("errorMsg"));
                                }
                            }else{
                                WinToast.toast(TornevelSettingActivity.this,R.string.system_reponse_data_error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            WinToast.toast(TornevelSettingActivity.this, R.string.system_reponse_data_error);
                        }
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });
        dialog.setContentView(view);
    }
    @Override
    public void onClick(View v) {
        // help, change_password, cancellation and bill_setting return early when checkIsLogin
        // fails; the other rows work without a logged-in user.
        switch (v.getId()) {
            case R.id.about_us:
                // The about page is a web page shown by TornevelWebDetailActivity through its
                // "title" and "url" extras.
                Intent intent = new Intent(this, TornevelWebDetailActivity.class);
                intent.putExtra("title", "关于我们");
                intent.putExtra("url", Http.SERVER_URL + "qyx.html");
                startActivity(intent);
                break;
            case R.id.join://加入我们
                // Opens the share panel that init created.
                sa.open();
                break;
            case R.id.version_check:
                // An empty token is sent when no user is logged in, so the update check also runs
                // while logged out.
                String token="";
                if(TornevelContext.getInstance().getCurrentUser() != null){
                    token=TornevelContext.getInstance().getCurrentUser().getToken();
                }
                UpdateApp.checkUpdate(this,token,true);
                break;
            case R.id.help://帮助
                if (!checkIsLogin()) {
                    return;
                }
                startActivity(new Intent(this, TornevelFeedBackActivity.class));
                break;
            case R.id.update_log:
                startActivity(new Intent(this, TornevelUpdateLogActivity.class));
                break;
            case R.id.change_password://修改密码
                if (!checkIsLogin()) {
                    return;
                }
                startActivity(new Intent(this, TornevelModifyPasswordActivity.class));
                break;
            case R.id.cancellation://退出登录
                if (!checkIsLogin()) {
                    return;
                }
                // Asks for confirmation. The confirm listener logs out and the cancel listener
                // only closes the dialog; both read the Dialog from the clicked view's tag and
                // dismiss it when present.
                ShowSystemDialog2.ShowUpdateDialog(this, "是否退出登录?", "确定",
                        "取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Dialog dialog = (Dialog) arg0
                                        .getTag();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                LoadingDialog.showProgressDialog(TornevelSettingActivity.this, "注销中");
                                // The token is read when the request is built, before the user is
                                // cleared on success; the app version code and the application's
                                // longitude and latitude are sent with it.
                                HttpManager.UserHttp().logout(TornevelContext.getInstance().getCurrentUser().getToken(), application.getLongitude(), application.getLatitude(),
                                        String.valueOf(UpdateApp.getVerCode(TornevelSettingActivity.this)), new ResultCallback(TornevelSettingActivity.this) {
                                            @Override
                                            public void onSuccess(JSONObject result) {
                                                LoadingDialog.dismissProgressDialog();

                                                try {
                                                    if (result != null) {
                                                        // On success the session is torn down in this order:
                                                        // base-class logout, saved user name and password
                                                        // blanked, current user cleared, an
                                                        // action_message_login broadcast, then the main
                                                        // activity opened with type 1 and this screen
                                                        // finished.
                                                        if (result.getString("status").equals("0")) {
                                                            TornevelBaseActivity.onLogout();
                                                            Preferences.setUserNameAndPwd("", "");
                                                            //清空登录用户信息
                                                            TornevelContext.getInstance().setCurrentUser(null, "");
                                                            Intent mainIntent = new Intent();
                                                            mainIntent.setAction("action_message_login");
                                                            sendBroadcast(mainIntent);
                                                            Intent intent=new Intent(TornevelSettingActivity.this, TornevelMainActivity.class);
                                                            intent.putExtra("type",1);
                                                            startActivity(intent);
                                                            finish();
                                                        } else {
                                                            Toast.makeText(TornevelSettingActivity.this, result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(TornevelSettingActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(TornevelSettingActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                                            }

                                            @Override
                                            public void onFinished() {
                                            }
                                        });
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                break;
            case R.id.print_log://打印日志
                // The DBUtils call runs on a new thread, off the UI thread; the text of the
                // EditText is its only input.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DBUtils.getDBLog(print_log_tv.getText().toString());
                    }
                }).start();
                break;
            case R.id.bill_setting:
                if (!checkIsLogin()) {
                    return;
                }
                // Fetches the current auto-print value first. Status "0" passes its result string
                // to showSettingView; otherwise the server's errorMsg or a generic error is shown
                // and no dialog opens.
                LoadingDialog.showProgressDialog(this, "加载中...");
                HttpManager
                        .UserHttp()
                        .getCompanyAutoPrint(TornevelContext.getInstance().getCurrentUser().getToken(), new ResultCallback(this) {
                            @Override
                            public void onSuccess(JSONObject result) {
                                LoadingDialog.dismissProgressDialog();
                                try {
                                    if(result!=null) {
                                        if (result.getString("status").equals("0")) {
                                            showSettingView(result.getString("result"));
                                        } else {
                                            WinToast.toast(TornevelSettingActivity.this,result.getString("errorMsg"));
                                        }
                                    }else{
                                        WinToast.toast(TornevelSettingActivity.this,R.string.system_reponse_data_error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    WinToast.toast(TornevelSettingActivity.this,R.string.system_reponse_data_error);
                                }
                            }

                            @Override
                            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                            }

                            @Override
                            public void onFinished() {
                            }
                        });

                break;
        }
    }
}
