/*
 * A three-step registration screen gathers the agreement, the business or personal identity
 * details with their certificate images, and the account credentials, then submits them all in one
 * `createUser` call. The `one_step`, `two_step` and `three_step` layouts are shown one at a time,
 * and `btn_next` moves forward through them by checking which one is visible. Picked images pass
 * from `onActivityResult` to `upload`, which stores each returned file id and path in view tags
 * and then asks for text recognition to prefill the form. Leaving step two first fetches a region
 * token once and checks the certificate number with it. Step three then checks the SMS code, and
 * that check triggers `takeHttp`.
 */
package com.tornevel.lenglian.user.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornevel.lenglian.TornevelApplication;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.BusyType;
import com.tornevel.lenglian.common.activity.TornevelBigViewListActivity;
import com.tornevel.lenglian.common.dialog.BusyTypePopupWindow;
import com.tornevel.lenglian.common.dialog.CompTypePopWindow;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.PictureChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.ShowSystemDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.AutoCaseTransformationMethod;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.StringUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.tornevel.lenglian.user.dialog.RegionChoosePopupWindow;
import com.tornevel.lenglian.user.model.IdCardImg;
import com.tornevel.lenglian.user.model.LicenseImg;
import com.tornevel.lenglian.user.model.NewRegion;
import com.tornevel.lenglian.user.view.XkzPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * Also receives the choices made in the popups: each popup is built with this activity as its
 * `PopupWindowRefreshUI`, so picks come back through `refreshViewUI`.
 */
public class TornevelRegister2Activity extends TornevelBaseActivity implements
		View.OnClickListener, PopupWindowRefreshUI {

	/**
	 * Exactly one of these three layouts is visible at a time, and `onClick` reads their
	 * visibility to tell which step the user is on.
	 */
	private LinearLayout one_step, two_step, three_step;
	private TextView btn_next, btn_before, send_message;
	private CheckBox is_check;
	// 第二步
	private EditText comp_name, comp_code, comp_manager, comp_address,
			comp_business;

	/**
	 * The `stepcod_1` to `stepcod_4` views hold the region picks level by level, with the chosen
	 * id kept in each view's tag. Several other TextViews also carry data in their tags: the
	 * business mode code, uploaded file ids and file paths.
	 */
	private TextView stepcod_1, stepcod_2, stepcod_3, stepcod_4, comp_type,
			comp_mode, comp_outdate, comp_code_add, comp_code_view,
			other_code_type, other_code_type_add, other_code_type_view,
			other_code_date;
	private LinearLayout other_layout;
	// 第三步
	private EditText input_phone, input_message, password, re_password,
			userRealName, other_code;
	private CheckBox long_time;
	private TornevelApplication application;
	private RegionChoosePopupWindow rcpw;
	private CompTypePopWindow ctpw;
	private BusyTypePopupWindow btpw;
	private XkzPopupWindow xkzlx;
	private DateChoosePopupWindow dcpw;
	private AutoCaseTransformationMethod transformat;
	/**
	 * Read from the application just before submitting; both fall back to "0.0" when either one is
	 * empty.
	 */
	private String latitude, longitude;
	/**
	 * Request code used for the in-app album picker, which is limited to one image.
	 */
	private final static int REQUEST_CHOOSE_MORE_IMAGE = 1003;
	private PictureChoosePopupWindow chooseView;
	/**
	 * Request code used for the system camera capture, which writes into `uri`.
	 */
	private final static int RESULT_CAPTURE_IMAGE = 1002;
	/**
	 * Phone input is cut back to 11 characters, the same length that `checkPhoneNumber` requires.
	 */
	private int psLen = 11;
	/**
	 * Password and confirmation inputs are cut back to 18 characters.
	 */
	private int maxLen = 18;
	private Gson gson = new Gson();
	/** 一些不需要有经营许可证的行业的不需要显示有其他证件的布局 **/
	private final static HashSet<String> no_xkz_comptype = new HashSet<String>() {
		{
			// `refreshViewUI` looks up the chosen mode value in this set to hide `other_layout`.
			// The 8001 mode also hides that layout through its own branch, whether or not it is in
			// the set.
			add("5001");
			add("5002");
			add("6001");
			add("4001");
			add("4002");
			add("4003");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before any `findView` call, and `initView` runs before `initData`
		// because `initData` attaches listeners to the views that `initView` looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2, true);
		setTitle(getResources().getString(R.string.activity_company_register));
		application = (TornevelApplication) getApplication();
		// 启动定位服务
		application.mLocationClient.start();
		// Location is started before the user can submit, so that `takeHttp` has a chance to read
		// real coordinates instead of the "0.0" fallback.
		initView();
		initData();
	}

	/**
	 * 加载页面控件
	 */
	private void initView() {
		one_step = (LinearLayout) findView(R.id.one_step);
		is_check = (CheckBox) findView(R.id.is_check);
		btn_next = (TextView) findView(R.id.btn_next);
		btn_before = (TextView) findView(R.id.btn_before);
		two_step = (LinearLayout) findView(R.id.two_step);
		comp_name = (EditText) findView(R.id.comp_name);
		comp_code = (EditText) findView(R.id.comp_code);
		comp_code_add = (TextView) findView(R.id.comp_code_add);
		comp_code_view = (TextView) findView(R.id.comp_code_view);
		comp_manager = (EditText) findView(R.id.comp_manager);
		comp_mode = (TextView) findView(R.id.comp_mode);
		stepcod_1 = (TextView) findView(R.id.stepcod_1);
		stepcod_2 = (TextView) findView(R.id.stepcod_2);
		stepcod_3 = (TextView) findView(R.id.stepcod_3);
		stepcod_4 = (TextView) findView(R.id.stepcod_4);
		comp_address = (EditText) findView(R.id.comp_address);
		comp_type = (TextView) findView(R.id.comp_type);
		comp_business = (EditText) findView(R.id.comp_business);
		comp_outdate = (TextView) findView(R.id.comp_outdate);
		long_time = (CheckBox) findView(R.id.long_time);
		other_layout = (LinearLayout) findView(R.id.other_layout);
		other_code_type = (TextView) findView(R.id.other_code_type);
		other_code_type_add = (TextView) findView(R.id.other_code_type_add);
		other_code_type_view = (TextView) findView(R.id.other_code_type_view);
		other_code = (EditText) findView(R.id.other_code);
		other_code_date = (TextView) findView(R.id.other_code_date);
		three_step = (LinearLayout) findView(R.id.three_step);
		input_phone = (EditText) findView(R.id.input_phone);
		input_message = (EditText) findView(R.id.input_message);
		send_message = (TextView) findView(R.id.send_message);
		password = (EditText) findView(R.id.password);
		re_password = (EditText) findView(R.id.re_password);
		userRealName = (EditText) findView(R.id.userRealName);
	}

	/**
	 * 加载页面数据
	 */
	private void initData() {
		// The mode popup is built up front, while the type, date, certificate-kind and image
		// popups are built lazily on their first click.
		btpw = new BusyTypePopupWindow(TornevelRegister2Activity.this, null,getResources().getString(
				R.string.activity_company_register_10_tips), this);
		btn_next.setOnClickListener(this);
		btn_before.setOnClickListener(this);
		transformat = new AutoCaseTransformationMethod();
		// The same transformation object is used later in `checkCompNo` to turn the raw text into
		// what gets sent, so the server sees the number as it is displayed rather than as it was
		// typed.
		comp_code.setTransformationMethod(transformat);
		comp_code_add.setOnClickListener(this);
		comp_code_view.setOnClickListener(this);
		comp_mode.setOnClickListener(this);
		comp_type.setOnClickListener(this);
		stepcod_1.setOnClickListener(this);
		stepcod_2.setOnClickListener(this);
		stepcod_3.setOnClickListener(this);
		stepcod_4.setOnClickListener(this);
		comp_outdate.setOnClickListener(this);
		other_code_type.setOnClickListener(this);
		other_code_type_add.setOnClickListener(this);
		other_code_type_view.setOnClickListener(this);
		other_code_date.setOnClickListener(this);
		send_message.setOnClickListener(this);
		// Checking the box fills the validity date with a fixed far-future date, and unchecking it
		// clears the date. The date is therefore empty after unchecking, and the step-two check
		// will block until a date is picked again.
		long_time
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							comp_outdate.setText("2099-12-31");
						} else {
							comp_outdate.setText("");
						}

					}
				});
		// Limits the phone field to `psLen` characters. Example: pasting 13 digits cuts the text
		// to its first 11 digits. The cursor, which was at 13, is clamped to 11, and a toast
		// explains the limit. Calling `setText` fires this watcher again, but by then the length
		// is 11, so nothing more happens.
		input_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = input_phone.getText();
				int len = editable.length();
				if (len > psLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, psLen);
					input_phone.setText(newStr);
					editable = input_phone.getText();
					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
					WinToast.toast(TornevelRegister2Activity.this,R.string.register_phone_tip);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Same truncation as the phone watcher, with an 18-character limit; a 20-character paste
		// keeps its first 18 characters.
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = password.getText();
				int len = editable.length();
				if (len > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxLen);
					password.setText(newStr);
					editable = password.getText();
					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
					WinToast.toast(TornevelRegister2Activity.this,
							R.string.login_password_hint);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Same 18-character limit for the confirmation field, so two long inputs truncated alike
		// still compare equal in step three.
		re_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = re_password.getText();
				int len = editable.length();
				if (len > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxLen);
					re_password.setText(newStr);
					editable = re_password.getText();
					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
					WinToast.toast(TornevelRegister2Activity.this,
							R.string.register_repassword_hint);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A single region popup serves all four region levels; `onClick` passes it the target
		// TextView, the parent id and the current id.
		rcpw = new RegionChoosePopupWindow(TornevelRegister2Activity.this, this);
		rcpw.setCallBack(true);
	}

	/**
	 * 验证传过来的手机号码是否合法
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static boolean checkPhoneNumber(String phoneNum) {
		// Accepts exactly eleven digits starting with 1; for example "12345678901" matches, while
		// "2234567890" and a 12-digit string do not. A null argument would make `matcher` throw,
		// but `onClick` checks for empty text before calling this.
		String phoneRegex = "^1[0-9]{10}$";
		Pattern p = Pattern.compile(phoneRegex);
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// The agreement box gates every forward move, including the final submit on step
			// three.
			if (is_check.isChecked()) {
				if (one_step.getVisibility() == View.VISIBLE) {
					// Resets the image target to the main certificate, so that the next upload
					// result fills the main certificate view.
					type = 1;
					one_step.setVisibility(View.GONE);
					two_step.setVisibility(View.VISIBLE);
				} else if (two_step.getVisibility() == View.VISIBLE) {

					if (TextUtils.isEmpty(comp_mode.getText().toString()
							.trim())) {
						comp_mode.requestFocus();
						WinToast.toast(TornevelRegister2Activity.this,
								R.string.activity_company_register_10_tips);
						return;
					}
					// The mode text and tag are set together in `refreshViewUI`, so a non-empty
					// text guarantees a non-null tag here. The 8001 branch requires fewer fields,
					// because `refreshViewUI` hides the name, manager, type and business rows for
					// that mode.
					if ("8001".equals(comp_mode.getTag().toString())) {
						// 个人
						if (TextUtils.isEmpty(comp_code.getText().toString()
								.trim())) {
							comp_code.requestFocus();
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.activity_company_register_11_tips);
							return;
						}
						// A non-empty tag means an image has been uploaded. `upload` sets this tag
						// and the file-id tag on `comp_code_add` together, which `takeHttp` relies
						// on when it reads both without null checks.
						if (comp_code_view.getTag() == null
								|| TextUtils.isEmpty(comp_code_view.getTag()
										.toString().trim())) {
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.activity_company_register_14);
							return;
						}
						if (TextUtils.isEmpty(comp_outdate.getText()
								.toString().trim())) {
							comp_outdate.requestFocus();
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.activity_company_register_15);
							return;
						}

						if (TextUtils.isEmpty(comp_address.getText()
								.toString().trim())) {
							comp_address.requestFocus();
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.activity_company_register_13_tips);
							return;
						}

						// Requiring the third region level ensures that `stepcod_3` has an id,
						// which both `getToken` here and `takeHttp` fall back to when no fourth
						// level was chosen.
						if (TextUtils.isEmpty(stepcod_3.getText().toString()
								.trim())) {
							WinToast.toast(TornevelRegister2Activity.this, "所属区域请选择完整");
							return;
						}
					} else {

						if (TextUtils.isEmpty(comp_code.getText().toString()
								.trim())) {
							comp_code.requestFocus();
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.activity_edit_company_info_3_tips2);
							return;
						}
						if (comp_code_view.getTag() == null
								|| TextUtils.isEmpty(comp_code_view.getTag()
										.toString().trim())) {
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.activity_company_register_6);
							return;
						}
						if (TextUtils.isEmpty(comp_outdate.getText()
								.toString().trim())) {
							comp_outdate.requestFocus();
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.activity_company_register_7);
							return;
						}

						if (TextUtils.isEmpty(comp_name.getText().toString()
								.trim())) {
							comp_name.requestFocus();
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.activity_edit_company_info_2_tips2);
							return;
						}

						if (TextUtils.isEmpty(comp_manager.getText()
								.toString().trim())) {
							comp_manager.requestFocus();
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.activity_edit_company_info_4_tips2);
							return;
						}
						if (TextUtils.isEmpty(comp_address.getText()
								.toString().trim())) {
							comp_address.requestFocus();
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.activity_edit_company_info_8_tips2);
							return;
						}
						if (TextUtils.isEmpty(stepcod_3.getText().toString()
								.trim())) {
							WinToast.toast(TornevelRegister2Activity.this, "所属区域请选择完整");
							return;
						}
						if (TextUtils.isEmpty(comp_type.getText().toString().trim())) {
							comp_type.requestFocus();
							WinToast.toast(TornevelRegister2Activity.this, R.string.activity_edit_company_info_5_tips2);
							return;
						}
						if (TextUtils.isEmpty(comp_business.getText().toString().trim())) {
							comp_business.requestFocus();
							WinToast.toast(TornevelRegister2Activity.this, R.string.activity_edit_company_info_12_tips);
							return;
						}
						
					}
					
					// The token is fetched only once per screen. Later attempts reuse it and go
					// straight to the certificate-number check; `getToken` calls `checkCompNo`
					// itself when it succeeds.
					if(TextUtils.isEmpty(token)){
						if(stepcod_4.getTag() == null){
							getToken(stepcod_3.getTag().toString());
						}else{
							getToken(stepcod_4.getTag().toString());
						}
					}else{
						checkCompNo();
					}
					
				} else {
					// Neither visible-step branch matched, so this is step three: check the
					// credentials, then verify the SMS code on the server before submitting.
					String phone = input_phone.getText().toString();
					if (TextUtils.isEmpty(phone)
							|| !checkPhoneNumber(phone)) {
						input_phone.requestFocus();
						WinToast.toast(TornevelRegister2Activity.this,
								R.string.register_phone_tip);
						return;
					}
					String msg = input_message.getText().toString();
					if (TextUtils.isEmpty(msg)) {
						input_message.requestFocus();
						WinToast.toast(TornevelRegister2Activity.this,
								R.string.verification_code_empty);
						return;
					}
					if (TextUtils.isEmpty(userRealName.getText().toString())) {
						userRealName.requestFocus();
						WinToast.toast(TornevelRegister2Activity.this, R.string.activity_company_register_9);
						return;
					}
					// 密码长度及校检
					String md = password.getText().toString().trim();
					// `StringUtils.checkPassword` returns a strength label, and only the "弱" label
					// is rejected here; the message asks for at least eight characters mixing
					// digits and letters.
					if ("弱".equals(StringUtils.checkPassword(md))) {
						WinToast.toast(TornevelRegister2Activity.this, "密码为不少于8位的数字和字母组合");
						return;
					}

					// The confirmation is compared with the trimmed password. A password with
					// trailing spaces would therefore fail the comparison unless the confirmation
					// also lacks them.
					if (!md.equals(re_password.getText().toString())) {
						WinToast.toast(TornevelRegister2Activity.this,
								R.string.register_password_not_same);
						return;
					}
					
					LoadingDialog.showProgressDialog(TornevelRegister2Activity.this);
					// The submit happens only from this callback, and only when the code check
					// returns status "0"; any other status shows the server's `errorMsg`.
					HttpManager.UserHttp().checkCaptcha(
							input_phone.getText().toString(), "0", "0", msg,
							new ResultCallback(TornevelRegister2Activity.this) {
								@Override
								public void onSuccess(JSONObject result) {
									LoadingDialog.dismissProgressDialog();
									if (result != null) {
										try {
											if (result.getString("status")
													.equals("0")) {
												takeHttp(token);
											} else {
												WinToast.toast(
														TornevelRegister2Activity.this,
														result.getString("errorMsg"));
											}

										} catch (Exception e) {
											WinToast.toast(
													TornevelRegister2Activity.this,
													R.string.system_reponse_data_error);
											e.printStackTrace();
										}
									} else {
										WinToast.toast(
												TornevelRegister2Activity.this,
												R.string.system_reponse_data_error);
									}
								}

								@Override
								public void onCancelled(CancelledException cex) {
									LoadingDialog.dismissProgressDialog();

								}

								@Override
								public void onFinished() {
								}

							});
				}
			} else {
				WinToast.toast(TornevelRegister2Activity.this, "请同意注册协议!");
			}
			break;
		case R.id.btn_before:
			// Going back is possible only from step three to step two. The back button is hidden
			// again because there is no way back to step one.
			if (three_step.getVisibility() == View.VISIBLE) {
				three_step.setVisibility(View.GONE);
				two_step.setVisibility(View.VISIBLE);
				btn_before.setVisibility(View.GONE);
			}
			break;
		case R.id.stepcod_1:
			if (rcpw != null) {
				// The top region level is requested with parent id "0". The current tag, or ""
				// when there is none, is passed so that the popup can reflect the existing choice.
				rcpw.showPopupWindow(getMenu(), stepcod_1, "0", stepcod_1.getTag() == null ? "" : stepcod_1.getTag().toString());
			}
			break;
		case R.id.stepcod_2:
			// Each lower level needs its parent's id in the parent's tag. Without it a toast is
			// shown and the popup never opens, which enforces the top-down order.
			if (stepcod_1.getTag() == null) {
				WinToast.toast(TornevelRegister2Activity.this, "请先选择上级区划!");
				return;
			}
			if (rcpw != null) {
				rcpw.showPopupWindow(getMenu(), stepcod_2, stepcod_1.getTag().toString(), stepcod_2.getTag() == null ? "" : stepcod_2.getTag().toString());
			}
			break;
		case R.id.stepcod_3:
			if (stepcod_2.getTag() == null) {
				WinToast.toast(TornevelRegister2Activity.this, "请先选择上级区划!");
				return;
			}
			if (rcpw != null) {
				rcpw.showPopupWindow(getMenu(), stepcod_3, stepcod_2.getTag().toString(), stepcod_3.getTag() == null ? "" : stepcod_3.getTag().toString());
			}
			break;
		case R.id.stepcod_4:
			if (stepcod_3.getTag() == null) {
				WinToast.toast(TornevelRegister2Activity.this, "请先选择上级区划!");
				return;
			}
			if (rcpw != null) {
				rcpw.showPopupWindow(getMenu(), stepcod_4, stepcod_3.getTag().toString(), stepcod_4.getTag() == null ? "" : stepcod_4.getTag().toString());
			}
			break;
		case R.id.comp_mode:
			if (btpw != null) {
				btpw.showPopupWindow(getMenu());
			}
			break;
		case R.id.comp_type:
			if (ctpw == null) {
				ctpw = new CompTypePopWindow(
						TornevelRegister2Activity.this, this);
			}
			ctpw.showPopupWindow(getMenu());
			break;
		// The same date popup serves both validity-date fields; the target TextView passed to
		// `showPopupWindow` decides which one receives the date.
		case R.id.comp_outdate:
			if (dcpw == null) {
				dcpw = new DateChoosePopupWindow(
						TornevelRegister2Activity.this, this);
				dcpw.setType(2);
			}
			dcpw.showPopupWindow(getMenu(), comp_outdate);
			break;
		case R.id.other_code_date:
			if (dcpw == null) {
				dcpw = new DateChoosePopupWindow(
						TornevelRegister2Activity.this, this);
				dcpw.setType(2);
			}
			dcpw.showPopupWindow(getMenu(), other_code_date);
			break;

		case R.id.comp_code_add:
			// A mode must be chosen first, because it decides both the picker title here and which
			// recognition service `getBusLicenseInfo` calls after the upload.
			if (comp_mode.getTag() == null) {
				WinToast.toast(TornevelRegister2Activity.this, R.string.activity_company_register_10_tips);
				return;
			}
			// Marks the coming upload as the main certificate image; `upload` reads `type` to
			// decide which pair of views to fill.
			type = 1;
			if (chooseView == null) {
				chooseView = new PictureChoosePopupWindow(TornevelRegister2Activity.this);
				chooseView.setPhotoAlbumOnClickListener(photo_album);
				chooseView.setTakePictureOnClickListener(take_picture);
			}
			if ("8001".equals(comp_mode.getTag().toString())) {
				chooseView.setTitle("上传身份证图片");
			} else {
				chooseView.setTitle("上传企业营业执照图片");
			}
			chooseView.showPopupWindow(findViewById(R.id.layout));
			break;
		case R.id.comp_code_view:
			// The tag holds the server file path; it is turned into a full URL only here, for the
			// one-image viewer.
			if (comp_code_view.getTag() != null) {
				Intent it = new Intent(TornevelRegister2Activity.this,TornevelBigViewListActivity.class);
				it.putExtra("index", 0);
				it.putExtra("bigPics", new String[] { ImageUtils.getImageUrl(comp_code_view.getTag().toString()) });
				startActivity(it);
			}
			break;
		case R.id.send_message:
			// `time` stays non-zero for the whole countdown, so taps on the send button are
			// ignored until the handler brings it back to 0.
			if (time == 0) {
				String phone = input_phone.getText().toString();
				LoadingDialog.showProgressDialog(TornevelRegister2Activity.this);
				HttpManager.UserHttp().getCaptcha(phone, "0", "0",
						new ResultCallback(TornevelRegister2Activity.this) {
							@Override
							public void onSuccess(JSONObject result) {
								LoadingDialog.dismissProgressDialog();
								if (result != null) {
									try {
										if (result.getString("status").equals(
												"0")) {
											// Starts a 120-step countdown driven by `handler`,
											// about one step per second.
											time = 120;
											handler.sendEmptyMessage(1);
											WinToast.toast(
													TornevelRegister2Activity.this,
													R.string.send_verification_code_success);
										} else {
											WinToast.toast(
													TornevelRegister2Activity.this,
													result.getString("errorMsg"));
										}

									} catch (Exception e) {
										WinToast.toast(
												TornevelRegister2Activity.this,
												R.string.system_reponse_data_error);
										e.printStackTrace();
									}
								} else {
									WinToast.toast(TornevelRegister2Activity.this,
											R.string.system_reponse_data_error);
								}
							}

							@Override
							public void onCancelled(CancelledException cex) {
							}

							@Override
							public void onFinished() {
							}
						});
			}
			break;
		case R.id.other_code_type:
			// The certificate-kind popup writes its choice into `other_code_type`. `takeHttp`
			// later reads that view's tag, and an empty string is sent when no tag is set.
			if (xkzlx == null) {
				xkzlx = new XkzPopupWindow(TornevelRegister2Activity.this,
						null, "企业证件类型", "请选择企业证件", null);
			}
			xkzlx.showPopupWindow(getMenu(), other_code_type);
			break;
		case R.id.other_code_type_add:
			// Marks the coming upload as the extra certificate image, so its file id and path land
			// on `other_code_type_add` and `other_code_type_view`.
			type = 2;
			if (chooseView == null) {
				chooseView = new PictureChoosePopupWindow(TornevelRegister2Activity.this);
				chooseView.setPhotoAlbumOnClickListener(photo_album);
				chooseView.setTakePictureOnClickListener(take_picture);
			}
			chooseView.setTitle("选择图片");
			chooseView.showPopupWindow(findViewById(R.id.layout));
			break;
		case R.id.other_code_type_view:
			if (other_code_type_view.getTag() != null) {
				Intent it = new Intent(TornevelRegister2Activity.this,
						TornevelBigViewListActivity.class);
				it.putExtra("index", 0);
				it.putExtra("bigPics",
						new String[] { ImageUtils.getImageUrl(other_code_type_view.getTag().toString()) });
				startActivity(it);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the entered certificate number against the server using the region token. On status
	 * "0" it moves from step two to step three, shows the back button and relabels the next button
	 * for submission. Any other status leaves the user on step two with the server's message.
	 */
	private void checkCompNo(){
		LoadingDialog.showProgressDialog(TornevelRegister2Activity.this,
				"加载中");
		HttpManager.WorkHttp().checkCompanyNoForReg(token,
				transformat.getTransformation(comp_code.getText().toString(), comp_code).toString(),
				new ResultCallback(TornevelRegister2Activity.this) {
					@Override
					public void onSuccess(JSONObject result) {
						LoadingDialog.dismissProgressDialog();
						if (null != result) {
							try {
								if (result.getString("status").equals("0")) {
									two_step.setVisibility(View.GONE);
									three_step.setVisibility(View.VISIBLE);
									btn_before.setVisibility(View.VISIBLE);
									btn_next.setText("提交");
								} else {
									WinToast.toast(
											TornevelRegister2Activity.this,
											result.getString("errorMsg"));
								}
							} catch (Exception e) {
								WinToast.toast(TornevelRegister2Activity.this,
										R.string.system_reponse_data_error);
								e.printStackTrace();
							}
						} else {
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.system_reponse_data_error);
						}
					}

					@Override
					public void onCancelled(CancelledException cex) {
						LoadingDialog.dismissProgressDialog();

					}

					@Override
					public void onFinished() {
					}
				});
	}
	
	@Override
	public void refreshViewUI(Object... args) {
		// Returns early when there is no first argument; the class of the first argument then
		// decides which picker the call came from.
		if (args == null || args.length == 0 || args == null
				|| args[0] == null) {
			return;
		}
		// A region pick clears every lower level's text and id. Example: changing `stepcod_2`
		// blanks `stepcod_3` and `stepcod_4`, so a stale district can never sit under a new
		// parent. The region popup is expected to pass the target TextView as the second argument.
		if (args[0] instanceof NewRegion) {
			if (args.length > 0) {
				TextView tv = (TextView) args[1];
				if (tv.getId() == R.id.stepcod_1) {
					stepcod_2.setText("");
					stepcod_2.setTag(null);
					stepcod_3.setText("");
					stepcod_3.setTag(null);
					stepcod_4.setText("");
					stepcod_4.setTag(null);
				} else if (tv.getId() == R.id.stepcod_2) {
					stepcod_3.setText("");
					stepcod_3.setTag(null);
					stepcod_4.setText("");
					stepcod_4.setTag(null);
				} else if (tv.getId() == R.id.stepcod_3) {
					stepcod_4.setText("");
					stepcod_4.setTag(null);
				}
			}

		} else if (args[0] instanceof BusyType) {
			BusyType busy = (BusyType) args[0];
			// 农贸经营者不支持在线注册
			if("4002".equals(busy.getValue())){
				WinToast.toast(TornevelRegister2Activity.this, "农贸经营者不支持在线注册，请联系所在农贸市场进行开户");
				return;
			}
			comp_mode.setText(busy.getKey());
			comp_mode.setTag(busy.getValue());
			// The layout is first shown or hidden by set membership; the 8001 branch below hides
			// it again whatever this step chose.
			if (no_xkz_comptype.contains(busy.getValue())) {
				other_layout.setVisibility(View.GONE);
			} else {
				other_layout.setVisibility(View.VISIBLE);
			}

			// The 8001 mode relabels the code and address fields and hides the name, manager,
			// type, business and extra-certificate rows. The other branch restores them all except
			// `other_layout`, whose visibility was already set just above.
			if ("8001".equals(busy.getValue())) {
				((TextView) findViewById(R.id.comp_code_tv))
						.setText(R.string.activity_company_register_11);
				comp_code.setHint(getResources().getString(R.string.activity_company_register_11_tips));
				((View) comp_name.getParent()).setVisibility(View.GONE);
				((View) comp_manager.getParent()).setVisibility(View.GONE);
				((TextView) findViewById(R.id.comp_address_tv))
						.setText(R.string.activity_company_register_13);
				comp_address.setHint(getResources().getString(R.string.activity_company_register_13_tips));
				((View) comp_type.getParent()).setVisibility(View.GONE);
				other_layout.setVisibility(View.GONE);
				((View) comp_business.getParent()).setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.id.comp_code_tv))
						.setText(R.string.activity_edit_company_info_3);
				comp_code.setHint(getResources().getString(R.string.activity_edit_company_info_3_tips));
				((View) comp_name.getParent()).setVisibility(View.VISIBLE);
				((View) comp_manager.getParent()).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.comp_address_tv))
						.setText(R.string.activity_edit_company_info_8);
				comp_address.setHint(getResources().getString(R.string.activity_edit_company_info_8_tips));
				((View) comp_type.getParent()).setVisibility(View.VISIBLE);
				((View) comp_business.getParent()).setVisibility(View.VISIBLE);
			}
		} else if (args[0] instanceof String) {
			// A plain String comes from the company-type popup and only sets the text; `takeHttp`
			// sends that text as the company type.
			String type = (String) args[0];
			comp_type.setText(type);
		} 
	}

	/***
	 * 获取营业执照相关信息
	 * 
	 * @param url
	 *            营业执照图片路径
	 */
	private void getBusLicenseInfo(String url) {
		// Sends the uploaded image's URL for recognition and prefills the form from the result.
		// The 8001 mode uses the ID-card service and fills the real name, code and address; other
		// modes use the license service. A failed recognition offers the user a re-upload through
		// `positiveLis` or a way to continue by hand through `negativeLis`.
		LoadingDialog.showProgressDialog(TornevelRegister2Activity.this,
				"加载中");
		if ("8001".equals(comp_mode.getTag().toString())) {
			HttpManager
					.WorkHttp()
					.getIdCardInfo(
							"65F43534B580CCF437D9CD34C76E01ACADF1165FF00CD647168031563DE834D36EB456E58611D5AF23700AE693896F90AD8070DBE655BA9E52A4E2C5F1E67C1FFB9CA16F3C934029981D12A34CB17C87567BC939646F060576B1BB98316EB441D4DB10FF9DE72A32BC98906DE7109C0C4D8FD05331D67350DF82848DA8EE28EDB34100ADE5E97864BA7C1C08E4BA6AC8A66769D9FF359F8579672F3976C4BDCCD8CFF33DBAECCA50BAE2506A3696DC947F5D6C9876881EE0",
							url,
							new ResultCallback(TornevelRegister2Activity.this) {
								@Override
								public void onSuccess(JSONObject result) {
									LoadingDialog.dismissProgressDialog();
									if (null != result) {
										try {
											// A result counts as recognized only when the status
											// is "0" and "result" is present and non-empty;
											// everything else opens the re-upload dialog.
											if (result.getString("status")
													.equals("0")
													&& !result.isNull("result")
													&& !TextUtils
															.isEmpty(result
																	.getString("result"))) {
												IdCardImg j = gson.fromJson(
														result.getString("result"),
														IdCardImg.class);
												// Makes sure step two is showing once data arrives,
												// in case the upload started while step two was
												// hidden.
												if (two_step.getVisibility() != View.VISIBLE) {
													one_step.setVisibility(View.GONE);
													two_step.setVisibility(View.VISIBLE);
												}
												// 名字
												userRealName.setText(j
														.getName());
												/* 身份证号 */
												comp_code.setText(j.getNum());
												/* 住址 */
												comp_address.setText(j
														.getAddress());
											} else {
												ShowSystemDialog.ShowUpdateDialog(
														TornevelRegister2Activity.this,
														"图片识别失败,重新上传?", "确定",
														"取消", positiveLis,
														negativeLis);
											}
										} catch (Exception e) {
											WinToast.toast(
													TornevelRegister2Activity.this,
													R.string.system_reponse_data_error);
										}
									} else {
										WinToast.toast(
												TornevelRegister2Activity.this,
												R.string.system_reponse_null);
									}
								}

								@Override
								public void onCancelled(CancelledException cex) {
								}

								@Override
								public void onFinished() {
								}
							});
		} else {
			HttpManager.WorkHttp().getBusLicenseInfo(url,
					new ResultCallback(TornevelRegister2Activity.this) {
						@Override
						public void onSuccess(JSONObject result) {
							LoadingDialog.dismissProgressDialog();
							if (null != result) {
								try {
									// The license result also fills the name, manager, address and
									// business fields. The validity date is overwritten only when
									// the service returned one, so a date the user picked earlier
									// is kept otherwise.
									if (result.getString("status").equals("0")
											&& !result.isNull("result")
											&& !TextUtils.isEmpty(result
													.getString("result"))) {
										LicenseImg j = gson.fromJson(
												result.getString("result"),
												LicenseImg.class);
										if (two_step.getVisibility() != View.VISIBLE) {
											one_step.setVisibility(View.GONE);
											two_step.setVisibility(View.VISIBLE);
										}
										// 企业名称
										comp_name.setText(j.getName());
										/* 统一社会信用代码*/
										comp_code.setText(j.getReg_num());
										/* 法定代表人 */
										comp_manager.setText(j.getPerson());
										/* 经营场所 */
										comp_address.setText(j.getAddress());
										/* 经营范围 */
										comp_business.setText(j.getBusiness());
										/* 营业有效期 */
										if(!TextUtils.isEmpty(j.getValid_period()))
										    comp_outdate.setText(j.getValid_period());
									} else {
										ShowSystemDialog.ShowUpdateDialog(
												TornevelRegister2Activity.this,
												"图片识别失败,重新上传?", "确定", "取消",
												positiveLis, negativeLis);
									}
								} catch (Exception e) {
									WinToast.toast(TornevelRegister2Activity.this,
											R.string.system_reponse_data_error);
								}
							} else {
								WinToast.toast(TornevelRegister2Activity.this,
										R.string.system_reponse_null);
							}
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
						}
					});
		}
	}

	/**
	 * Region token fetched by `getToken` and reused by `checkCompNo` and by the final `createUser`
	 * call. It stays null until the first successful fetch.
	 */
	private String token = null;

	/**
	 * 获取token
	 * 
	 * @param regionId
	 *            所选的末级地区ID
	 */
	private void getToken(String regionId) {
		LoadingDialog.showProgressDialog(TornevelRegister2Activity.this,
				"加载中");
		// Called with the deepest region id chosen, that is the fourth level if set, otherwise the
		// third. The token is stored before `checkCompNo` runs because that method reads the
		// field.
		HttpManager.WorkHttp().getToken(regionId,
				new ResultCallback(TornevelRegister2Activity.this) {
					@Override
					public void onSuccess(JSONObject result) {
						LoadingDialog.dismissProgressDialog();
						if (null != result) {
							try {
								if (result.getString("status").equals("0")) {
									token = result.getString("result");
									checkCompNo();
								} else {
									WinToast.toast(
											TornevelRegister2Activity.this,
											result.getString("errorMsg"));
								}
							} catch (Exception e) {
								WinToast.toast(TornevelRegister2Activity.this,
										R.string.system_reponse_data_error);
								e.printStackTrace();
							}
						} else {
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.system_reponse_data_error);
						}
					}

					@Override
					public void onCancelled(CancelledException cex) {
						LoadingDialog.dismissProgressDialog();
					}

					@Override
					public void onFinished() {
					}
				});
	}

	/**
	 * Builds the final registration request from every step's fields and sends it with the shared
	 * `callback`, which finishes the screen on success.
	 */
	private void takeHttp(String token) {
		LoadingDialog.showProgressDialog(TornevelRegister2Activity.this,
				"提交中");
		longitude = application.getLongitude();
		latitude = application.getLatitude();
		// If either coordinate is missing, both are replaced with "0.0", so the request always
		// carries a pair of values.
		if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
			longitude = "0.0";
			latitude = "0.0";
		}
		// Uses the same deepest-level rule as the token request; `stepcod_3` is known to be
		// filled, because step two would not advance otherwise.
		String region = stepcod_4.getTag() == null ? stepcod_3.getTag()
				.toString() : stepcod_4.getTag().toString();

		// For the 8001 mode the real name is sent as both the company name and the representative
		// name, the type is the fixed label "个人", and every extra-certificate argument is blank.
		// The other branch sends the company fields and the extra-certificate tags, or "" where a
		// tag is null.
		if ("8001".equals(comp_mode.getTag().toString())) {
			HttpManager.WorkHttp()
					.createUser(
							token,
							input_phone.getText().toString(),
							userRealName.getText().toString(),
							password.getText().toString(),
							re_password.getText().toString(),
							longitude,
							latitude,
							// 身份证号码
							comp_code.getText().toString(),
							// post 2099-12-31
							comp_outdate.getText().toString(),
							// 工商经营证图片id
							comp_code_add.getTag().toString(),
							// 工商经营证图片路径
							comp_code_view.getTag().toString(),
							// form.compName
							userRealName.getText().toString(),
							// revpeopleName
							userRealName.getText().toString(),
							// atypeValue
							comp_mode.getTag().toString(),
							// compType
							"个人",
							region,
							comp_address.getText().toString(),
							comp_business.getText().toString(),
							"",
							"", "", "", "",
							"",
							callback);
		} else {
			HttpManager
					.WorkHttp()
					.createUser(
							token,
							input_phone.getText().toString(),
							userRealName.getText().toString(),
							password.getText().toString(),
							re_password.getText().toString(),
							longitude,
							latitude,
							// 营业执照编号
							comp_code.getText().toString(),
							// post 2099-12-31
							comp_outdate.getText().toString(),
							// 工商经营证图片id
							comp_code_add.getTag().toString(),
							// 工商经营证图片路径
							comp_code_view.getTag().toString(),
							// form.compName
							comp_name.getText().toString(),
							// revpeopleName
							comp_manager.getText().toString(),
							// atypeValue
							comp_mode.getTag().toString(),
							// compType
							comp_type.getText().toString(),
							region,
							comp_address.getText().toString(),
							comp_business.getText().toString(),
							other_code_type.getTag() != null ? other_code_type
									.getTag().toString() : "",
							other_code_type_add.getTag() != null ? other_code_type_add
									.getTag().toString() : "",
							other_code_type_view.getTag() != null ? other_code_type_view
									.getTag().toString() : "",
							other_code_date.getText().toString(),
							other_code.getText().toString(), "", callback);
		}
	}

	/**
	 * Seconds left before another code can be requested; 0 means the send button is active.
	 */
	int time = 0;
	/**
	 * Each message shows the remaining seconds, decrements the count and schedules the next
	 * message one second later. Example: starting at 120, the label runs from "120秒后重发" down to
	 * "1秒后重发", and the next message finds 0 and restores the original label.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (time > 0) {
				send_message.setText(time + "秒后重发");
				time--;
				handler.sendEmptyMessageDelayed(1, 1000);
			} else if (time == 0) {
				send_message.setText(R.string.send_verification_code);
			}
		};
	};

	/**
	 * "Confirm" action of the failed-recognition dialog: it dismisses the dialog and reopens the
	 * image picker for the main certificate.
	 */
	View.OnClickListener positiveLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog helper is expected to put the Dialog into the clicked view's tag; a
			// missing tag just skips the dismissal.
			Dialog d = (Dialog) v.getTag();
			if (null != d)
				d.dismiss();
			type = 1;
			// 弹出选择图片窗口
			if (chooseView == null) {
				chooseView = new PictureChoosePopupWindow(
						TornevelRegister2Activity.this);
				// The title is set only when this listener creates the picker. A picker that
				// already exists keeps whatever title the last `onClick` gave it.
				chooseView.setTitle("上传企业营业执照图片");
				chooseView.setPhotoAlbumOnClickListener(photo_album);
				chooseView.setTakePictureOnClickListener(take_picture);
			}
			chooseView.showPopupWindow(findViewById(R.id.layout));
		}
	};
	/**
	 * "Cancel" action of the same dialog: it dismisses the dialog and makes sure step two is
	 * visible, so the user can type the details by hand.
	 */
	View.OnClickListener negativeLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Dialog d = (Dialog) v.getTag();
			if (null != d)
				d.dismiss();
			if (two_step.getVisibility() != View.VISIBLE) {
				one_step.setVisibility(View.GONE);
				two_step.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two request codes come from the camera and album listeners; both paths end in
		// `upload` with a list holding one path.
		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE:
			// Only the camera path uses `uri`, the MediaStore row that was inserted before
			// launching the camera. The file path is read from its DATA column, and an empty path
			// ends with a failure toast instead of an upload.
			if (resultCode == RESULT_OK && null != uri) {
				// 上传图片至服务器
				String path = null;
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null,
						null, null);
				if (cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					path = cursor.getString(column_index);
				}
				cursor.close();
				if (!TextUtils.isEmpty(path)) {
					List<String> list = new ArrayList<String>();
					list.add(path);
					upload(list);
				} else {
					WinToast.toast(TornevelRegister2Activity.this, "获取图片失败!");
				}
			}
			break;
		case REQUEST_CHOOSE_MORE_IMAGE:
			if (null != data) {
				ArrayList<String> list = data
						.getStringArrayListExtra("data");
				if (null != list && list.size() > 0) {
					// The album picker is launched with a maximum of one, but the result is still
					// checked. One existing file is uploaded, a missing file gets one tip, and
					// more than one file gets another.
					if (list.size() == 1) {
						File f = new File(list.get(0));
						if (f.exists()) {
							upload(list);
						} else {
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.choose_picture_tips_3);
						}
					} else {
						WinToast.toast(TornevelRegister2Activity.this,
								R.string.choose_picture_tips_2);
					}
				}
			}
			break;
		}
	}

	/**
	 * 上传图片到服务器
	 * 
	 * @param paths
	 */
	private void upload(List<String> paths) {
		// Uploads the chosen file and reads the first entry of the returned array. The `type` set
		// before the picker opened decides where the file id and path are stored. Only the main
		// certificate (`type == 1`) triggers recognition, using the full image URL, while the
		// stored tag keeps the raw path.
		LoadingDialog.showProgressDialog(TornevelRegister2Activity.this,
				"加载中");
		HttpManager.WorkHttp().uploadFile("", paths,
				new ResultCallback(TornevelRegister2Activity.this) {
					@Override
					public void onSuccess(JSONObject result) {
						LoadingDialog.dismissProgressDialog();
						if (result != null) {
							try {
								if (result.getString("status").equals("0")) {
									JSONObject j = result
											.getJSONArray("result")
											.getJSONObject(0);
									if (type == 1) {
										String url = j.getString("filePath");
										comp_code_view.setVisibility(View.VISIBLE);
										comp_code_view.setTag(url);
										comp_code_add.setTag(j
												.getString("fileId"));
										// 获取营业执照基本信息
										getBusLicenseInfo(ImageUtils.getImageUrl(j.getString("filePath")));
									} else {
										other_code_type_view
												.setVisibility(View.VISIBLE);
										other_code_type_view
												.setTag(j.getString("filePath"));
										other_code_type_add.setTag(j
												.getString("fileId"));
									}
								} else {
									WinToast.toast(
											TornevelRegister2Activity.this,
											result.getString("errorMsg"));
								}
							} catch (Exception e) {
								WinToast.toast(TornevelRegister2Activity.this,
										R.string.system_reponse_data_error);
							}
						} else {
							WinToast.toast(TornevelRegister2Activity.this,
									R.string.system_reponse_null);
						}
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
					}
				});
	}

	/**
	 * Set by `take_picture` right before the camera launches and read back in `onActivityResult`.
	 */
	private Uri uri = null;
	/**
	 * Tells which certificate image the next upload belongs to: 1 for the main one, 2 for the
	 * extra one. It is reassigned before each picker opens.
	 */
	private int type = 1;
	/**
	 * Opens the in-app album limited to one image; the result returns under
	 * `REQUEST_CHOOSE_MORE_IMAGE`.
	 */
	private View.OnClickListener photo_album = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			chooseView.dismiss();
			Intent it = new Intent(TornevelRegister2Activity.this,
					ChoosePictureActivity.class);
			it.putExtra("max", 1);
			startActivityForResult(it, REQUEST_CHOOSE_MORE_IMAGE);
		}
	};

	private View.OnClickListener take_picture = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Inserts an empty image row first so that the camera has a content URI to write to.
			// The same URI is later queried for the file path.
			uri = getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new ContentValues());
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
			chooseView.dismiss();
		}
	};

	/**
	 * Shared callback for both `createUser` variants. Status "0" shows a success toast and closes
	 * the screen; any other status shows the server message and leaves the form as it is.
	 */
	private ResultCallback callback = new ResultCallback(
			TornevelRegister2Activity.this) {

		@Override
		public void onSuccess(JSONObject result) {
			LoadingDialog.dismissProgressDialog();
			if (result != null) {
				try {
					if (result.getString("status").equals("0")) {
						WinToast.toast(TornevelRegister2Activity.this, "注册成功");
						finish();
					} else {
						WinToast.toast(TornevelRegister2Activity.this,
								result.getString("errorMsg"));
					}

				} catch (Exception e) {
					WinToast.toast(TornevelRegister2Activity.this,
							R.string.system_reponse_data_error);
				}
			} else {
				WinToast.toast(TornevelRegister2Activity.this,
						R.string.system_reponse_null);
			}
		}

		@Override
		public void onCancelled(CancelledException cex) {
			// A cancelled submit also hides the progress dialog opened in `takeHttp`, then reports
			// a connection error.
			LoadingDialog.dismissProgressDialog();
			WinToast.toast(TornevelRegister2Activity.this,
					R.string.system_connect_error);
		}

		@Override
		public void onFinished() {
		}
	};
	
	/**
	 * These popup show and dismiss hooks are required by the listener interface and take no action
	 * on this screen.
	 */
	@Override
	public void onShowView() {
		
	}

	@Override
	public void onDismissView() {
		
	}
}
