/*
 * Lets the signed-in user change their password. Tapping the button checks the form locally in a
 * fixed order: the old password must not be empty, the new password must pass a strength check,
 * and the confirmation must match. Only then is the request sent with the current user's token.
 * The server's status field decides whether the screen closes with a success toast or shows the
 * server's own error message.
 */
package com.tornevel.lenglian.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.utils.StringUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class TornevelModifyPasswordActivity extends TornevelBaseActivity {

	private EditText oldPassword, newPassword1, newPassword2;
	private TextView btn;

	/**
	 * Opens this screen with no extras, so nothing needs to be passed in.
	 */
	public static void start(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, TornevelModifyPasswordActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password, true);
		setTitle(getResources().getString(R.string.activity_modify_password_title));
		// init must run before initData, because initData attaches the click listener to btn,
		// which init looks up.
		init();
		initData();
	}

	private void init() {
		oldPassword = (EditText) findView(R.id.oldPassword);
		newPassword1 = (EditText) findView(R.id.newPassword1);
		newPassword2 = (EditText) findView(R.id.newPassword2);
		btn = (TextView) findView(R.id.btn);
	}

	private void initData() {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty old password gets focus and a toast. No request is made.
				if (oldPassword.getText().toString().length() == 0) {
					oldPassword.requestFocus();
					WinToast.toast(TornevelModifyPasswordActivity.this,R.string.login_password_empty);
					return;
				}
				String password=newPassword1.getText().toString();
				// Only a result equal to this fixed value blocks submission. Any other value
				// returned by StringUtils.checkPassword, including null, lets the new password
				// through, because equals is called on the literal.
				if ("\u5f31".equals(StringUtils.checkPassword(password))) {
					WinToast.toast(TornevelModifyPasswordActivity.this,"密码为不少于8位的数字和字母组合");
					return;
				}
				// The comparison is exact, so a difference in case or a trailing space counts as a
				// mismatch.
				if(!password.equals(newPassword2.getText().toString())){
					WinToast.toast(TornevelModifyPasswordActivity.this,R.string.register_password_not_same);
					return;
				}
				// The progress dialog is shown before the request. It is dismissed at the top of
				// onSuccess.
				LoadingDialog.showProgressDialog(TornevelModifyPasswordActivity.this);
				// Both new-password fields are sent even though they are equal by this point. The
				// token comes from the current user held by TornevelContext.
				HttpManager.UserHttp().changePassword(TornevelContext.getInstance().getCurrentUser().getToken(),
						oldPassword.getText().toString(),
						newPassword1.getText().toString(),
						newPassword2.getText().toString(),
						new ResultCallback<JSONObject>(TornevelModifyPasswordActivity.this) {

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(JSONObject result) {
						// Dismissing first closes the dialog on every branch below, including the
						// parse-error branches.
						LoadingDialog.dismissProgressDialog();
						if(result != null){
							try {
								// Status "0" is treated as success. If the status or errorMsg key
								// is missing, getString throws, and the catch shows the generic
								// response-error toast instead.
								if(result.getString("status").equals("0")){
									WinToast.toast(TornevelModifyPasswordActivity.this,R.string.modify_password_success);
									TornevelModifyPasswordActivity.this.finish();
								}else{
									WinToast.toast(TornevelModifyPasswordActivity.this,result.getString("errorMsg"));
								}
							} catch (Exception e) {
								WinToast.toast(TornevelModifyPasswordActivity.this,R.string.system_reponse_data_error);
								e.printStackTrace();
							}
						}else{
							WinToast.toast(TornevelModifyPasswordActivity.this,R.string.system_reponse_data_error);
						}
					}

					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

					}
				});
			}
		});
	}

}
