/*
 * Handles JSON the same way as ResultCallback, but it needs a non-null Activity and finishes that
 * screen after opening login. It also calls onSuccess(JSONObject) with null when the body is empty
 * or is not valid JSON, so subclasses must accept a null argument.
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

public abstract class ResultCallback2 implements Callback.CommonCallback<String> {
	private Activity mContext;

	public ResultCallback2(Activity c) {
		mContext = c;
	}

	@Override
	public void onError(Throwable e, boolean arg1) {
		// 连接错误
		LoadingDialog.dismissProgressDialog();
		WinToast.toast(mContext, R.string.system_connect_error);
	}

	@Override
	public void onSuccess(String arg0) {
		JSONObject ojb = null;
		try {
			if (arg0 == null || arg0.equals("")) {
				LoadingDialog.dismissProgressDialog();
				// The cast selects the JSONObject overload; a bare null would be ambiguous with
				// onSuccess(String).
				onSuccess((JSONObject) null);
				WinToast.toast(mContext, R.string.system_reponse_data_error);
				return;
			} else {
				ojb = new JSONObject(arg0);
				if (ojb.getString("status").equals("2")) {
					LoadingDialog.dismissProgressDialog();
					Intent intent = new Intent(mContext, TornevelLoginActivity.class);
					mContext.startActivity(intent);
					mContext.finish();
				} else {
					onSuccess(ojb);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// ojb is still null if the JSONObject constructor threw. It holds the parsed object if
			// only the status lookup failed.
			onSuccess(ojb);
			LoadingDialog.dismissProgressDialog();
			WinToast.toast(mContext, R.string.system_reponse_data_error);
		}
	}

	public abstract void onSuccess(JSONObject jsonObject);
}
