/*
 * Asks the server for the newest Android version record and, when its versionCode is above the
 * installed one, shows a dialog that opens the package URL. checkUpdate sends the request, and
 * onSuccess checks the status, takes the first data entry, compares it with getVerCode and then
 * calls showUpdateDialog. With showTip false the check runs silently and only the dialog can
 * appear; with showTip true a loading dialog is shown and every outcome gives a toast.
 */
package com.tornevel.lenglian.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：检查版本更新
 * 服务器 getUpdateVersionList（type "0" 安卓，第1页，每页1条）返回 result.data[0] 为最新版本：
 * versionName 版本名，versionCode 版本号（整数），content 更新内容，url 安装包下载地址
 */
public class UpdateApp {

    /**
     * 检查更新
     * @param activity
     * @param token 未登录时为空字符串
     * @param showTip 手动检查：提示网络错误和"已是最新版本"
     */
    public static void checkUpdate(final Activity activity, String token, final boolean showTip) {
        if (showTip) {
            LoadingDialog.showProgressDialog(activity);
        }
        // The arguments are the token, type 0 for Android, page 1 and page size 1, so only the
        // newest record comes back; the activity is passed to the callback only for a manual
        // check.
        HttpManager.UserHttp().getUpdateVersionList(token, "0", "1", "1", new ResultCallback<JSONObject>(showTip ? activity : null) {
            @Override
            public void onSuccess(JSONObject result) {
                // Dismissed on every success, whether or not this check opened the loading dialog.
                LoadingDialog.dismissProgressDialog();
                try {
                    // Any status other than the string 0 is a server-side error; its errorMsg is
                    // shown only on a manual check.
                    if (!"0".equals(result.getString("status"))) {
                        if (showTip) {
                            WinToast.toast(activity, result.getString("errorMsg"));
                        }
                        return;
                    }
                    JSONArray data = result.getJSONObject("result").optJSONArray("data");
                    JSONObject latest = data == null || data.length() == 0 ? null : data.getJSONObject(0);
                    // A missing versionCode reads as 0, which does not count as newer than an
                    // installed code of 0 or more; e.g. server 12 against installed 11 opens the
                    // dialog.
                    if (latest != null && latest.optInt("versionCode") > getVerCode(activity)) {
                        showUpdateDialog(activity, latest);
                    } else if (showTip) {
                        WinToast.toast(activity, R.string.core_update_latest);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (showTip) {
                        WinToast.toast(activity, R.string.system_reponse_data_error);
                    }
                }
            }
        });
    }

    private static void showUpdateDialog(final Activity activity, JSONObject latest) {
        // The response may arrive after the user has left the page, so no dialog is shown on a
        // finishing activity.
        if (activity.isFinishing()) {
            return;
        }
        final String url = latest.optString("url");
        new AlertDialog.Builder(activity)
                .setTitle(R.string.core_update_title)
                .setMessage(activity.getString(R.string.core_update_content, latest.optString("versionName"), latest.optString("content")))
                .setPositiveButton(R.string.core_update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL is handed to any app that handles ACTION_VIEW for it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.core_update_cancel, null)
                .show();
    }

    /**
     * 当前安装的版本号
     */
    public static int getVerCode(Context context) {
        try {
            // Flags 0 reads only the basic package info; versionCode is the integer that is
            // compared with the server's.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returning 0 on failure makes any positive server versionCode count as newer.
            return 0;
        }
    }
}
