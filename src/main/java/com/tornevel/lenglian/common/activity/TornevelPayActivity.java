/*
 * A checkout screen that reads the order from the launching Intent, shows the price with any
 * discount, collects optional invoice details and pays through Alipay. Tapping pay_order sends the
 * order and invoice fields to the server through HttpManager.UserHttp().pay. The returned order
 * string goes to PayTask.payV2 on a worker thread, and the result comes back through mHandler. On
 * success, type "3" orders close at once with result 444. Other types call refreshPayMessage to
 * store the new charge-to date before closing. For types other than "3", TicketPayPopupWindow lets
 * the user pick a package, and refreshViewUI rewrites the count, discount, price and contact
 * fields.
 */
package com.tornevel.lenglian.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.TicketPayPopupWindow;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.model.TicketPay;
import com.tornevel.lenglian.common.utils.FormatUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.thirdparty.pay.alipay.AuthResult;
import com.tornevel.lenglian.thirdparty.pay.alipay.PayResult;
import com.tornevel.lenglian.user.model.User;

import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelPayActivity extends TornevelBaseActivity implements
		View.OnClickListener ,PopupWindowRefreshUI{
	private TextView product_name;
	private TextView product_time;
	private TextView price;
	private TextView pay_order;
	private RadioGroup ticket_list;
	private RadioButton ticket_yes;
	private RadioButton ticket_no;
	// 发票类型
	private LinearLayout ticket_type;
	private RadioButton ticket_peron;
	private RadioButton ticket_company;
	private LinearLayout more;
	private LinearLayout vip_layout;
	
	private EditText ticketTitle;
	private EditText ticketCode;
	private EditText address;
	private EditText bankName;
	private EditText bankAccount;
	private EditText compAddress;
	private EditText compTel;


	/**
	 * Order type from the Intent, and later from the chosen TicketPay. "3" hides the package
	 * selector, while "0", "1" and "2" label the count as years, months or days in refreshViewUI.
	 */
	private String type = "0";
	private String isticketValue = "0"; // 是否需要发票0:不需要，1需要
	private String ticket_title = "";
	private String ticket_code = "";
	private TextView total_price; //订单总价
	private String title;
	private String money;
	private String realname ;
	private String userMobile;
	private String entityname ;   //公司名称
	private String imgpath ; //图片
	private TicketPayPopupWindow tppw;
	private User user;

	/**
	 * Price multiplier; any value below 1 shows a discount label of zhekou times 10, so 0.8 is
	 * labelled as 8 折.
	 */
	private float zhekou = 1; //折扣
	private int paycount = 1;//数量
	private String payType = "0";//支付方式

	/**
	 * The what codes that mHandler switches on to tell a payment result from an authorization
	 * result.
	 */
	private static final int SDK_AUTH_FLAG = 2;

	private static final int SDK_PAY_FLAG = 1;
	private String payId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay, true);
		user = TornevelContext.getInstance().getCurrentUser();
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		money = getIntent().getStringExtra("money");
		realname = getIntent().getStringExtra("realname");
		userMobile = getIntent().getStringExtra("userMobile");
		// Falls back to 1, meaning no discount, when the caller passes no "zhekou" extra.
		zhekou = getIntent().getFloatExtra("zhekou",1f);
		paycount = getIntent().getIntExtra("paycount",1);
		payType = getIntent().getStringExtra("payType");
		payId = getIntent().getStringExtra("payId");
		imgpath = getIntent().getStringExtra("imgpath");
		setTitle("支付订单");
		product_name = (TextView) findView(R.id.product_name);
		vip_layout = (LinearLayout) findView(R.id.vip_layout);
		product_time = (TextView) findView(R.id.product_time);
		price = (TextView) findView(R.id.price);
		ticket_list = (RadioGroup) findView(R.id.ticket_list);
		ticket_no = (RadioButton) findView(R.id.ticket_no);
		ticket_yes = (RadioButton) findView(R.id.ticket_yes);
		ticket_type = (LinearLayout) findView(R.id.ticket_type);
		ticket_peron = (RadioButton) findView(R.id.ticket_peron);
		ticket_company = (RadioButton) findView(R.id.ticket_company);
		more = (LinearLayout) findView(R.id.more);
		ticketTitle = (EditText) findView(R.id.ticketTitle);
		ticketCode = (EditText) findView(R.id.ticketCode);
		address = (EditText) findView(R.id.address);
		bankName = (EditText) findView(R.id.bankName);
		bankAccount = (EditText) findView(R.id.bankAccount);
		compAddress = (EditText) findView(R.id.compAddress);
		compTel = (EditText) findView(R.id.compTel);
		total_price = (TextView) findViewById(R.id.total_price);
		pay_order = (TextView) findViewById(R.id.pay_order);
		// Displayed total is zhekou × paycount × money; e.g. money "100", paycount 2, zhekou 0.8
		// shows ¥160 with an 8 折 label.
		if(zhekou<1){
			price.setText("¥ "+FormatUtils.multiply(zhekou,FormatUtils.multiply(paycount,FormatUtils.objectToDouble(money)))+" ("+FormatUtils.multiply(zhekou,10f)+"折)");
			total_price.setText("应付金额:¥"+FormatUtils.multiply(zhekou,FormatUtils.multiply(paycount,FormatUtils.objectToDouble(money))));
		}else{
			price.setText("¥ "+FormatUtils.multiply(paycount,FormatUtils.objectToDouble(money)));
			total_price.setText("应付金额:¥"+FormatUtils.multiply(paycount,FormatUtils.objectToDouble(money)));
		}

		if(!TextUtils.isEmpty(title)){
			product_name.setText(title);
		}
		// Type "3" hides the package selector and the address box, but still fills the address
		// from the Intent so it is sent with the payment.
		if("3".equals(type)){
			vip_layout.setVisibility(View.GONE);
			String add = getIntent().getStringExtra("address");
			address.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(add)){
				address.setText(add);
			}

		}else{
			// The popup exists only for non-"3" types; it reports the user's choice back through
			// refreshViewUI.
			tppw = new TicketPayPopupWindow(this,this);
		}


		pay_order.setOnClickListener(this);
		// ticket_yes and ticket_no are not grouped automatically here, so each listener unchecks
		// the other and keeps isticketValue in step. The company detail block reappears only if
		// the company option is already selected.
		ticket_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							isticketValue = "1";
							ticket_type.setVisibility(View.VISIBLE);
							ticket_no.setChecked(false);
							if (ticket_company.isChecked()) {
								more.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		ticket_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					isticketValue = "0";
					ticket_type.setVisibility(View.GONE);
					ticket_yes.setChecked(false);
					more.setVisibility(View.GONE);
				}
			}
		});

		// Person and company invoice options are made exclusive by hand; only the company option
		// shows the extra bank and address fields in "more".
		ticket_peron.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							more.setVisibility(View.GONE);
							ticket_company.setChecked(false);
						}
					}
				});
		ticket_company
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							more.setVisibility(View.VISIBLE);
							ticket_peron.setChecked(false);
						}
					}
				});
		// tppw is null for type "3", but vip_layout is hidden in that case, so this click cannot
		// reach it.
		vip_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tppw.showPopupWindow(getMenu());
			}
		});
	}


	/**************支付成功后刷新用户充值到期日期并关闭页面********************/
	private void refreshPayMessage(){
		// Fetches the user's updated charge-to date after a successful payment. It saves that date
		// into the stored user and broadcasts "action_message_pay_status" so other screens can
		// refresh.
		LoadingDialog.showProgressDialog(this);
		HttpManager.UserHttp().getPayStand( user.getToken(),  new ResultCallback(TornevelPayActivity.this) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				LoadingDialog.dismissProgressDialog();
				try {
					if (jsonObject != null) {
						if(jsonObject.getString("status").equals("0")) {
							String orgList = jsonObject.getString("result");
							Gson gson = new Gson();
							TicketPay ticketPay = gson.fromJson(orgList, TicketPay.class);
							// Only the charge-to date is copied from the response; the whole user
							// is then re-serialized and stored together with its JSON.
							user.setChargetodate(ticketPay.getChargetodate());
							String jsonUser = gson.toJson(user);
							TornevelContext.getInstance().setCurrentUser(user, jsonUser);
							Intent intent2 = new Intent();
							intent2.setAction("action_message_pay_status");
							sendBroadcast(intent2);
						}else{
							WinToast.toast(TornevelPayActivity.this, R.string.refresh_loading_error);
						}
					}else {
						WinToast.toast(TornevelPayActivity.this, R.string.refresh_loading_error);
					}
				}catch (Exception e){
					WinToast.toast(TornevelPayActivity.this, R.string.refresh_loading_error);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// The page closes with result 444 from onFinished rather than onSuccess, so a
				// failed refresh still ends the screen after its error toast.
				setResult(444);
				finish();
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pay_order://确认支付
				// Without a unit price there is nothing to charge, so payment is refused before
				// any invoice handling.
				if(TextUtils.isEmpty(money)){
					WinToast.toast(TornevelPayActivity.this,"获取金额信息失败,请重试!");
					return;
				}
				// Invoice fields sent to the server: none gives empty title and code; personal
				// gives title "个人" with no code; company requires both the company name and the
				// tax ID, or payment stops here.
				if("0".equals(isticketValue)){//不要发票
					ticket_title = "";
					ticket_code = "";
				}else{//要发票
					if(ticket_peron.isChecked()){//个人发票
						ticket_title = "个人";
						ticket_code = "";
					}else{//公司发票
						ticket_title = ticketTitle.getText().toString();
						ticket_code = ticketCode.getText().toString();
						if(TextUtils.isEmpty(ticket_title)||TextUtils.isEmpty(ticket_code)){
							WinToast.toast(TornevelPayActivity.this,"公司名称或识别号不能为空");
							return;
						}
					}
				}
				// The dialog is dismissed in onSuccess of the pay call below.
				LoadingDialog.showProgressDialog(this);
				// Contact fields missing from the Intent or popup fall back to the logged-in
				// user's profile; the address box is filled the same way.
				if(TextUtils.isEmpty(userMobile)) userMobile = user.getUserMobile();
				if(TextUtils.isEmpty(entityname)) entityname = user.getEntityName();
				if(TextUtils.isEmpty(realname)) realname = user.getUserName();
				if(TextUtils.isEmpty(address.getText())) address.setText(user.getUserAddress());
				// The server gets the unit price, discount and count separately rather than the
				// computed total, with "ALI_APP" as the channel. It replies with the signed order
				// string for Alipay.
				HttpManager.UserHttp().pay(user.getToken(),"ALI_APP", product_name.getText().toString(), userMobile, entityname, realname, money, String.valueOf(zhekou), String.valueOf(paycount), type, isticketValue,ticket_title, ticket_code, address.getText().toString(),payType,payId,imgpath,bankName.getText().toString(),bankAccount.getText().toString(),compAddress.getText().toString(),compTel.getText().toString(), new ResultCallback(TornevelPayActivity.this) {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						LoadingDialog.dismissProgressDialog();
						try {
							if(jsonObject!=null){
								if(jsonObject.getString("status").equals("0")){
									final String orderInfo = jsonObject.getString("result");
									// 在子线程中调用支付宝支付
									Runnable payRunnable = new Runnable() {

										@Override
										public void run() {
											// payV2 blocks until the Alipay flow ends, which is
											// why it runs on its own thread; the result map is
											// handed to mHandler.
											PayTask alipay = new PayTask(TornevelPayActivity.this);
											Map<String, String> result = alipay.payV2(orderInfo, true);
											Message msg = new Message();
											msg.what = SDK_PAY_FLAG;
											msg.obj = result;
											mHandler.sendMessage(msg);
										}
									};

									Thread payThread = new Thread(payRunnable);
									payThread.start();
								}else{
									WinToast.toast(TornevelPayActivity.this,jsonObject.getString("errorMsg"));
								}
							}else{
								WinToast.toast(TornevelPayActivity.this, R.string.system_reponse_null);
							}
						}catch (Exception e){
							WinToast.toast(TornevelPayActivity.this, R.string.system_reponse_data_error);
						}
					}
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
					@Override
					public void onFinished() {
					}
				});
				break;
			case R.id.back:
				finish();
				break;
		}
	}

	/**
	 * Built without a Looper during activity construction, so handleMessage runs on the main
	 * thread where toasts, setResult and finish are allowed.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						WinToast.toast(TornevelPayActivity.this,"支付成功");
						// Type "3" orders have no charge-to date to refresh, so they close
						// immediately with result 444.
						if("3".equals(type)){
							setResult(444);
							finish();
						}else{
							refreshPayMessage();
						}


					} else {
						// Status "4000" is reported to the user as Alipay not being installed; any
						// other non-9000 status is a generic failure.
						if (TextUtils.equals(resultStatus, "4000")) {

							WinToast.toast(TornevelPayActivity.this,"请安装支付宝后支付");
						}else {
							WinToast.toast(TornevelPayActivity.this,"支付失败");
						}
					}
					break;
				}
				case SDK_AUTH_FLAG: {
					@SuppressWarnings("unchecked")
					AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus = authResult.getResultStatus();

					// 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功
					if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
						WinToast.toast(TornevelPayActivity.this,"授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()));

					} else {
						// 其他状态值则为授权失败
						WinToast.toast(TornevelPayActivity.this,"授权失败" + String.format("authCode:%s", authResult.getAuthCode()));

					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Receives the package chosen in TicketPayPopupWindow: args[0] is the count as a String and
	 * args[1] is a TicketPay. Any other argument count is ignored.
	 */
	@Override
	public void refreshViewUI(Object... args) {
		//0:数量 1、对象
		if (args != null && args.length == 2) {
			// A count that is not a number makes Integer.valueOf throw.
			paycount = Integer.valueOf((String)args[0]);
			TicketPay ticketPay = (TicketPay) args[1];
			type = ticketPay.getType();
			userMobile = ticketPay.getUserMobile();
			entityname = ticketPay.getCompName();
			realname = ticketPay.getUserRealName();
			// An empty discount keeps the previous zhekou instead of resetting it to 1.
			if(!TextUtils.isEmpty(ticketPay.getZhekou())){
				zhekou = Float.valueOf(ticketPay.getZhekou());
			}
			money = ticketPay.getMoney();
			// Unit text for the duration label; e.g. type "1" with count 3 shows "3个月". Unknown
			// types keep "年".
			String units = "年";
			if("0".equals(ticketPay.getType())){
				units = "年";
			}else if("1".equals(ticketPay.getType())){
				units = "个月";
			}else if("2".equals(ticketPay.getType())){
				units = "天";
			}
			product_time.setText(paycount+units);
			// Recomputes the displayed price with the same formula as onCreate, using the new
			// money, count and discount.
			if(zhekou<1){
				price.setText("¥ "+FormatUtils.multiply(zhekou,FormatUtils.multiply(paycount,FormatUtils.objectToDouble(ticketPay.getMoney())))+" ("+FormatUtils.multiply(zhekou,10f)+"折)");
				total_price.setText("应付金额:¥"+FormatUtils.multiply(zhekou,FormatUtils.multiply(paycount,ticketPay.getMoney())));
			}else{
				price.setText("¥ "+FormatUtils.multiply(paycount,FormatUtils.objectToDouble(ticketPay.getMoney())));
				total_price.setText("应付金额:¥"+FormatUtils.multiply(paycount,FormatUtils.objectToDouble(ticketPay.getMoney())));
			}
		}
	}



	/**
	 * The popup's show and dismiss callbacks need no work on this screen.
	 */
	@Override
	public void onShowView() {

	}

	@Override
	public void onDismissView() {

	}

}
