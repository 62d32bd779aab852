/*
 * Signs a user in with name and password, then stores the returned user and menu permissions
 * before closing. login checks both fields, calls UserHttp().login and, on status "0", hands the
 * "result" object to onLoginSuccess. onLoginSuccess saves the user through TornevelContext, the
 * name through Preferences and the permissions through TicketUIDBUtils, then broadcasts
 * ACTION_MESSAGE_LOGIN. The last saved name is pre-filled by onCreate on the next visit.
 */
package com.tornevel.lenglian.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.config.Preferences;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.main.utils.TicketUIDBUtils;
import com.tornevel.lenglian.user.model.SysUserPrivs;
import com.tornevel.lenglian.user.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 描述：登录
 * 登录接口 UserHttp.login(userName, password) 成功时 status "0"，result 为用户对象（User 的字段），
 * 其中 privs 为权限菜单数组，每项含 usmeId、usmeName、usfuLinkPath、usmeMenuOrder、iconClass、nodeName；
 * 失败时 status "1"，errorMsg 为原因
 */
public class TornevelLoginActivity extends TornevelBaseActivity implements View.OnClickListener {

    /**
     * Broadcast action sent after each successful login so other open screens can react to the new
     * user.
     */
    public static final String ACTION_MESSAGE_LOGIN = "action_message_login";

    private EditText username;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_activity_login, true);
        setTitle(getString(R.string.core_login_title));
        username = findView(R.id.login_username);
        password = findView(R.id.login_password);
        // Pre-fills the name stored by onLoginSuccess; the password field always starts empty.
        username.setText(Preferences.getString("user_name", ""));
        findView(R.id.login_btn).setOnClickListener(this);
        findView(R.id.login_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            login();
        } else if (v.getId() == R.id.login_register) {
            startActivity(new Intent(this, TornevelRegister2Activity.class));
        }
    }

    private void login() {
        // Only the name is trimmed; the password is sent exactly as typed, spaces included.
        final String name = username.getText().toString().trim();
        String pwd = password.getText().toString();
        if (TextUtils.isEmpty(name)) {
            WinToast.toast(this, R.string.core_login_name_empty);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            WinToast.toast(this, R.string.login_password_empty);
            return;
        }
        LoadingDialog.showProgressDialog(this);
        HttpManager.UserHttp().login(name, pwd, new ResultCallback<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject result) {
                LoadingDialog.dismissProgressDialog();
                try {
                    // Any status other than "0" shows the server's errorMsg; a missing key throws
                    // and is caught below.
                    if ("0".equals(result.getString("status"))) {
                        onLoginSuccess(name, result.getJSONObject("result"));
                    } else {
                        WinToast.toast(TornevelLoginActivity.this, result.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WinToast.toast(TornevelLoginActivity.this, R.string.system_reponse_data_error);
                }
            }
        });
    }

    private void onLoginSuccess(String name, JSONObject result) {
        Gson gson = new Gson();
        // The whole result object maps onto User, and the User is serialized back to JSON so
        // TornevelContext gets both the object and a string form.
        User user = gson.fromJson(result.toString(), User.class);
        TornevelContext.getInstance().setCurrentUser(user, gson.toJson(user));
        // Keeps the name for pre-filling and passes an empty string in place of the typed
        // password.
        Preferences.setUserNameAndPwd(name, "");
        ArrayList<SysUserPrivs> privs = new ArrayList<>();
        // Starts empty so that a reply without a "privs" array still saves an empty permission
        // list for this user name.
        JSONArray privsArray = result.optJSONArray("privs");
        if (privsArray != null) {
            privs = gson.fromJson(privsArray.toString(), new TypeToken<ArrayList<SysUserPrivs>>() {
            }.getType());
        }
        TicketUIDBUtils.saveUserPrivs(privs, user.getUserName());
        sendBroadcast(new Intent(ACTION_MESSAGE_LOGIN));
        // 主页面已关闭（退出登录后）时重新打开
        if (isTaskRoot()) {
            // isTaskRoot is true when no activity lies below this one in its task; without this
            // start, finish would leave the task with nothing to show.
            TornevelMainActivity.start(this, null);
        }
        finish();
    }
}
