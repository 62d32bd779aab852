/*
 * Collects a new phone number and a verification code in a full-screen popup and submits the
 * change through HttpManager. The send-code button and the save button both reject empty input and
 * any length other than 11 before they show the loading dialog and call the server. Each reply is
 * judged by its status field: "0" means success, and any other value shows the reply's errorMsg.
 * Callers open or close the popup through showPopupWindow(View), which toggles. It either hides
 * the soft keyboard and shows the popup as a dropdown 200 ms later, or dismisses it if it is
 * already showing.
 */
package com.tornevel.lenglian.user.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.config.Preferences;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.KuCunCallBack;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Full-screen popup that takes a new 11-character phone number and a verification code. A
 * successful change ends the session and restarts at TornevelMainActivity.
 */
public class ChangePhonePopupWindow extends PopupWindow {

	/**
	 * Used for toasts, the loading dialog and the keyboard service, and after a successful change
	 * for logout and navigation.
	 */
	public TornevelBaseActivity mActivity;
	private LayoutInflater mLayoutInflater;
	private EditText code;
	public EditText new_phone;
	/**
	 * Anchor view saved by showPopupWindow(View) so that showUI and its delayed Runnable can reach
	 * it.
	 */
	private View parent;

	public KuCunCallBack refresh;
	/**
	 * Read once at construction; its token, user id and real name go with the save request, so a
	 * user change after the popup is built is not picked up.
	 */
	private User user;

	public ChangePhonePopupWindow(Activity context) {
		super(context);
		// The cast requires the caller to be an TornevelBaseActivity; any other Activity throws
		// ClassCastException here.
		mActivity = (TornevelBaseActivity) context;
		mLayoutInflater = LayoutInflater.from(mActivity);
		user = TornevelContext.getInstance().getCurrentUser();
		LinearLayout lay = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_change_phone, null);
		ImageView delete_btn = (ImageView) lay.findViewById(R.id.delete_btn);
		new_phone = (EditText) lay.findViewById(R.id.new_phone);
		code = (EditText) lay.findViewById(R.id.code);
		TextView btn_send_code = (TextView) lay.findViewById(R.id.btn_send_code);
		TextView save = (TextView) lay.findViewById(R.id.save);

		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btn_send_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNo = new_phone.getText().toString();
				// Empty text, or any length other than 11 such as 10 or 12 characters, stops here
				// with a toast and sends nothing.
				if (TextUtils.isEmpty(phoneNo)) {
					WinToast.toast(mActivity, R.string.activity_account_info_15);
					return;
				} else if (11 != phoneNo.length()) {
					WinToast.toast(mActivity, R.string.activity_account_info_16);
					return;
				}
				LoadingDialog.showProgressDialog(mActivity);
				// The "2" and "0" arguments are passed as given; the same pair goes with
				// updateUserPhone below.
				HttpManager.UserHttp().getCaptcha(phoneNo, "2", "0", new ResultCallback<JSONObject>(mActivity) {
					@Override
					public void onSuccess(JSONObject obj) {
						LoadingDialog.dismissProgressDialog();
						if (obj != null) {
							try {
								// A reply without status, or with a non-zero status and no
								// errorMsg, makes getString throw JSONException, which the catch
								// turns into the generic data-error toast.
								if (obj.getString("status").equals("0")) {
									WinToast.toast(mActivity, R.string.send_verification_code_success);
								} else {
									WinToast.toast(mActivity, obj.getString("errorMsg"));
								}
							} catch (Exception e) {
								WinToast.toast(mActivity, R.string.system_reponse_data_error);
								e.printStackTrace();
							}
						} else {
							WinToast.toast(mActivity, R.string.system_reponse_data_error);
						}
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onCancelled(Callback.CancelledException e) {
					}
				});
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String phone = new_phone.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					WinToast.toast(mActivity, R.string.activity_account_info_15);
					return;
				} else if (11 != phone.length()) {
					WinToast.toast(mActivity, R.string.activity_account_info_16);
					return;
				}
				// The code is only checked for being non-empty; its value is left for the server
				// to judge.
				if (TextUtils.isEmpty(code.getText().toString())) {
					WinToast.toast(mActivity, R.string.activity_account_info_18);
					return;
				}
				LoadingDialog.showProgressDialog(mActivity);
				// The phone and code are read again from the fields here, so they match what the
				// checks above saw at click time.
				HttpManager.WorkHttp().updateUserPhone(user.getToken(), new_phone.getText().toString(), "2", "0", user.getUserId(), code.getText().toString(), user.getUserRealName(), new ResultCallback<JSONObject>(mActivity) {
					@Override
					public void onSuccess(JSONObject obj) {
						LoadingDialog.dismissProgressDialog();
						if (obj != null) {
							try {
								if (obj.getString("status").equals("0")) {
									// The popup is dismissed first, then the session is torn down
									// in order: the activity's logout hook, blank stored name and
									// password, a null current user, and a broadcast with action
									// action_message_login for any receivers listening.
									dismiss();
									WinToast.toast(mActivity, R.string.activity_account_info_17);
									
									mActivity.onLogout();
									Preferences.setUserNameAndPwd("", "");
									TornevelContext.getInstance().setCurrentUser(null, "");
									Intent actionIntent = new Intent();
									actionIntent.setAction("action_message_login");
									mActivity.sendBroadcast(actionIntent);
									// TornevelMainActivity is started before finish() closes the
									// activity that hosts this popup.
									Intent intent_another_login = new Intent(mActivity, TornevelMainActivity.class);
									mActivity.startActivity(intent_another_login);
									mActivity.finish();
								} else {
									WinToast.toast(mActivity, obj.getString("errorMsg"));
								}
							} catch (Exception e) {
								// Any exception in the success branch, including one from the
								// logout steps after the dismiss, ends here as a data-error toast.
								Toast.makeText(mActivity, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mActivity, R.string.system_reponse_null, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onCancelled(Callback.CancelledException e) {
					}
				});
			}
		});

		this.setContentView(lay);
		// Both dimensions are MATCH_PARENT, which gives the full-screen layout.
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	public void showPopupWindow(final View parent) {
		this.parent = parent;
		showUI();
	}

	private void showUI() {
		// This acts as a toggle: a call while showing dismisses instead of showing. The isShowing
		// check happens now, but the show itself runs only after the delay.
		if (!this.isShowing()) {
			showPopupWindow(parent, new Runnable() {
				@Override
				public void run() {
					// Focusable is set just before showing so the EditTexts in the popup can take
					// keyboard input.
					ChangePhonePopupWindow.this.setFocusable(true);
					ChangePhonePopupWindow.this.showAsDropDown(parent, 0, 5);
				}
			});
		} else {
			this.dismiss();
		}
	}

	public void showPopupWindow(View parent, Runnable otherWork) {
		// Hides the keyboard for the anchor's window token, then runs otherWork 200 ms later on
		// the handler that TornevelBaseActivity holds statically.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
		}
		TornevelBaseActivity.handler.postDelayed(otherWork, 200);
	}
}
