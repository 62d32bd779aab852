/*
 * Handles JSON replies to requests started from an Activity. The loading dialog is closed first. A
 * status of "0" passes the reply to the subclass's onOk; any other status shows the reply's
 * errorMsg as a toast.
 */
package com.tornevel.lenglian.common.http;

import android.app.Activity;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.view.WinToast;

import org.json.JSONObject;

/**
 * 描述：关闭加载框；应答 status 为 "0" 时交给 onOk，否则提示 errorMsg，解析出错时提示数据错误
 */
public abstract class StatusCallback extends ResultCallback {

    private final Activity activity;

    public StatusCallback(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public abstract void onOk(JSONObject response) throws Exception;

    @Override
    public void onSuccess(JSONObject response) {
        // Closed before any parsing, so the dialog goes away even when the reply is rejected or
        // malformed.
        LoadingDialog.dismissProgressDialog();
        try {
            if ("0".equals(response.getString("status"))) {
                onOk(response);
            } else {
                WinToast.toast(activity, response.getString("errorMsg"));
            }
        } catch (Exception e) {
            WinToast.toast(activity, R.string.system_reponse_data_error);
        }
    }

    /** 保存成功时提示，以 222 关闭页面 */
    public static StatusCallback saved(final Activity activity) {
        return new StatusCallback(activity) {
            @Override
            public void onOk(JSONObject response) {
                WinToast.toast(activity, R.string.activity_add_or_edit_customer_7);
                // 222 is handed back as the result code before finish, for the calling Activity's
                // onActivityResult.
                activity.setResult(222);
                activity.finish();
            }
        };
    }
}
