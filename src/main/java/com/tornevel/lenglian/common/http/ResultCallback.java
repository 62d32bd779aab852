/*
 * Adapts xUtils string callbacks into a JSON callback for screens and handles the common failure
 * paths before a subclass sees the body. onSuccess parses the body and opens the login screen when
 * status is "2". Otherwise it passes the parsed object to the abstract onSuccess(JSONObject). An
 * empty body, unparsable JSON or an exception thrown from the subclass all end with the loading
 * dialog dismissed and a data-error toast.
 */
package com.tornevel.lenglian.common.http;

import android.app.Activity;
import android.content.Intent;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.user.activity.TornevelLoginActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;

public abstract class ResultCallback<T> implements Callback.CommonCallback<String> {
    /**
     * May be null; every UI step checks it, so a callback without a screen still runs.
     */
    private Activity mContext;

    public ResultCallback(Activity c) {
        mContext = c;
    }

    @Override
    public void onCancelled(CancelledException arg0) {

    }

    @Override
    public void onError(Throwable e, boolean arg1) {
        //连接错误
        LoadingDialog.dismissProgressDialog();
        if (mContext != null) {
            WinToast.toast(mContext, R.string.system_connect_error);
        }
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onSuccess(String arg0) {
        try {
            if (arg0 != null && !arg0.equals("")) {
                JSONObject ojb = new JSONObject(arg0);
                // getString throws when status is missing, which lands in the catch below. On the
                // status-2 path the subclass is never called.
                if (ojb.getString("status").equals("2")) {
                    LoadingDialog.dismissProgressDialog();
                    if (mContext != null) {
                        Intent intent = new Intent(mContext, TornevelLoginActivity.class);
                        mContext.startActivity(intent);
                    }
                    return;
                } else {
                    // The loading dialog is not dismissed on this path; that is left to the
                    // subclass.
                    onSuccess(ojb);
                }
            } else {
                LoadingDialog.dismissProgressDialog();
                if (mContext != null) {
                    WinToast.toast(mContext, R.string.system_reponse_data_error);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.dismissProgressDialog();
            if (mContext != null) {
                WinToast.toast(mContext, R.string.system_reponse_data_error);
            }
        }
    }

    public abstract void onSuccess(JSONObject jsonObject);
}
