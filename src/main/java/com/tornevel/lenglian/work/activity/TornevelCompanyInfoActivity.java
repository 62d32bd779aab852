/*
 * Shows one company's details, looked up by the company number passed in the launching Intent's
 * "data" extra. onCreate stores that number, and init binds the text views before initData sends
 * getCompanyInfoByCompNo, so the views exist when the reply arrives. When the status is "0", Gson
 * parses the result into a CompanyInfo that refreshUIFromCompanyInfo copies into the views. Any
 * other status, a parse error or a null reply only shows a toast.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.CompanyInfo;
import com.tornevel.lenglian.work.utils.TicketUtils;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * 公司信息
 */
public class TornevelCompanyInfoActivity extends TornevelBaseActivity  {
	
	private TextView comp_no,comp_name,comp_principal,comp_phone,stepcode,comp_address,compMode,comp_type;
	private String no;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_info, true);
		// Null when the extra is absent; the value goes into the request unchanged.
		no = getIntent().getStringExtra("data");
		init();
	}
	
	private void init() {
		comp_no = (TextView) findView(R.id.comp_no);
		comp_name = (TextView) findView(R.id.comp_name);
		comp_principal = (TextView) findView(R.id.comp_principal);
		comp_phone = (TextView) findView(R.id.comp_phone);
		stepcode = (TextView) findView(R.id.stepcode);
		comp_address = (TextView) findView(R.id.comp_address);
		comp_type = (TextView) findView(R.id.comp_type);
		compMode = (TextView) findView(R.id.compMode);
		setTitle(getResources().getString(R.string.activity_company_info_1));
		initData();
	}
	
	private void initData() {
		// Needs a logged-in user, because the token is read from getCurrentUser() without a null
		// check.
		HttpManager.WorkHttp().getCompanyInfoByCompNo(TornevelContext.getInstance().getCurrentUser().getToken(), no, new ResultCallback(this) {
			
			@Override
			public void onSuccess(JSONObject result) {
				LoadingDialog.dismissProgressDialog();
				if (result != null) {
					try {
						if (result.getString("status").equals("0")) {
							// Any exception from here on, such as a missing field or malformed
							// JSON, ends in the data-error toast instead of a partly filled
							// screen.
							String result_temp = result.getString("result");
							Gson gson =new Gson();
							CompanyInfo companyInfo = gson.fromJson(result_temp, CompanyInfo.class);
							refreshUIFromCompanyInfo(companyInfo);
						} else {
							WinToast.toast(TornevelCompanyInfoActivity.this, result.getString("errorMsg"));
						}
					} catch (Exception e) {// 返回数据存在异常
						WinToast.toast(TornevelCompanyInfoActivity.this, R.string.system_reponse_data_error);
					}

				} else {
					WinToast.toast(TornevelCompanyInfoActivity.this, R.string.system_reponse_null);
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}
		});
	}
	
	/**
	 * A null CompanyInfo leaves every view unchanged. compMode and stepcode are not plain copies:
	 * TicketUtils.setBusyTypeName sets the mode view, and getRegionsFromArea2 turns the code into
	 * region text. Either is skipped when its value is empty, leaving that view as it was.
	 */
	private void refreshUIFromCompanyInfo(CompanyInfo companyInfo){
		if(companyInfo!=null){
			comp_no.setText(companyInfo.getCompNo());
			comp_name.setText(companyInfo.getCompName());
			comp_principal.setText(companyInfo.getCompPrincipal());
			comp_phone.setText(companyInfo.getCompPhone());
			comp_address.setText(companyInfo.getCompAddress());
			comp_type.setText(companyInfo.getCompType());
			if (!TextUtils.isEmpty(companyInfo.getCompMode())) {
				TicketUtils.setBusyTypeName(this, compMode, companyInfo.getCompMode());
			}
			if (!TextUtils.isEmpty(companyInfo.getCompCode())) {
				stepcode.setText(TicketUtils.getRegionsFromArea2(this, companyInfo.getCompCode())) ;
			}
		}
	}
}
