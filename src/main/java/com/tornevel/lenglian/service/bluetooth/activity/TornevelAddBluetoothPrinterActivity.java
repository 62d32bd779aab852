/*
 * Shows the purchase screen for the fixed product id "107", fetched from the server, and lets the
 * user pick a quantity from 1 to 10. The server reply fills the price and id fields, which gate
 * both the quantity buttons and the confirm button until it has arrived. On confirm, the screen
 * requires a login and non-empty name, mobile and address, then starts TornevelPayActivity with
 * the product, quantity and contact details as intent extras.
 */
package com.tornevel.lenglian.service.bluetooth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelPayActivity;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.utils.FormatUtils;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 代购界面
 */
public class TornevelAddBluetoothPrinterActivity extends
		TornevelBaseActivity implements View.OnClickListener{

	/**
	 * These four stay null until a successful reply sets them, and the click handlers test them to
	 * tell whether product data has loaded.
	 */
	private String trueprice;
	private String price;
	private String id;
	private String litpic;

	private ImageView pic;
	private TextView name;
	private TextView description;
	private TextView money;
	private TextView paycount;
	private TextView jian;
	private TextView show;
	private TextView jia;
	private TextView total;

	private EditText realname;
	private EditText userMobile;
	private EditText address;

	private TextView sure;

	/**
	 * Quantity chosen by the user; onClick keeps it within 1 to 10.
	 */
	private int count=1;

	/**
	 * Options for loading the product picture: the default item icon shows while loading and on
	 * failure, then the image fades in.
	 */
	private ImageOptions.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bluetooth_printer, true);
		setTitle(getResources().getString(R.string.activity_add_bluetooth_1));
		initView();
		initData();
	}

	private void initView() {
		pic = (ImageView) findView(R.id.pic);
		name = (TextView) findView(R.id.name);
		description = (TextView) findView(R.id.description);
		money = (TextView) findView(R.id.money);
		paycount = (TextView) findView(R.id.paycount);
		jian = (TextView) findView(R.id.jian);
		show = (TextView) findView(R.id.show);
		jia = (TextView) findView(R.id.jia);
		total = (TextView) findView(R.id.total);

		realname = (EditText) findView(R.id.realname);
		userMobile = (EditText) findView(R.id.userMobile);
		address = (EditText) findView(R.id.address);

		sure = (TextView) findView(R.id.sure);

		builder = new ImageOptions.Builder();
		builder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
		builder.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
		builder.setLoadingDrawableId(R.mipmap.default_item_icon);
		builder.setFailureDrawableId(R.mipmap.default_item_icon);
		builder.setFadeIn(true);
	}

	private void initData() {
		jian.setOnClickListener(this);
		jia.setOnClickListener(this);
		sure.setOnClickListener(this);
		// Requests the info for product "107"; all fields below are filled inside the success
		// callback, on a reply whose status is "0".
		HttpManager.ServiceHttp().getProductPayInfo("107", new ResultCallback(this) {

			@Override
			public void onSuccess(JSONObject result) {
				if (null != result) {
					try {
						if (result.getString("status").equals("0")) {
							JSONObject obj = result.getJSONObject("result");
							name.setText(obj.getString("name"));
							// Description is optional: a JSON null leaves the view's existing text
							// in place.
							if(!obj.isNull("description"))
								description.setText(obj.getString("description"));

							trueprice = obj.getString("trueprice");
							price = obj.getString("price");
							id = obj.getString("id");
							// Set after id, so a reply lacking litpic leaves id filled but litpic
							// null, and the check in onClick rejects that case.
							litpic = obj.getString("litpic");


							// Unit price is FormatUtils.multiply(trueprice, price), and the total
							// starts equal to it because count starts at 1.
							money.setText(FormatUtils.multiply(trueprice, price)+"元");
							total.setText(FormatUtils.multiply(trueprice, price)+"元");
							x.image().bind(pic, ImageUtils.getImageUrl(litpic), builder.build());
						} else {
							WinToast.toast(TornevelAddBluetoothPrinterActivity.this,
									result.getString("errorMsg"));
						}
					} catch (Exception e) {
						WinToast.toast(TornevelAddBluetoothPrinterActivity.this,
								R.string.system_reponse_data_error);
					}
				} else {
					WinToast.toast(TornevelAddBluetoothPrinterActivity.this,
							R.string.system_reponse_null);
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.jian:
				// A non-empty price shows that the reply has loaded; count > 1 keeps the quantity
				// at 1 or more.
				if(!TextUtils.isEmpty(price)&&count>1){
					count--;
					paycount.setText(String.valueOf(count));
					show.setText(String.valueOf(count));
					// Total is recomputed from count times the unit product, e.g. count 3 gives
					// FormatUtils.multiply(3, FormatUtils.multiply(trueprice, price)).
					total.setText(FormatUtils.multiply(count, FormatUtils.multiply(trueprice, price))+"元");
				}
				break;
			case R.id.jia:
				// Upper bound of 10: at count 10 a tap does nothing.
				if(!TextUtils.isEmpty(price)&&count<10){
					count++;
					paycount.setText(String.valueOf(count));
					show.setText(String.valueOf(count));
					total.setText(FormatUtils.multiply(count, FormatUtils.multiply(trueprice, price))+"元");
				}
				break;
			case R.id.sure:
				// Nothing happens unless checkIsLogin returns true.
				if (checkIsLogin()) {
					// Blocks payment before product data has loaded; the four input checks that
					// follow each stop at the first empty field.
					if(TextUtils.isEmpty(id)||TextUtils.isEmpty(litpic)){
						WinToast.toast(this, R.string.activity_add_bluetooth_9);
						return;
					}
					if(TextUtils.isEmpty(realname.getText().toString())){
						WinToast.toast(this, R.string.activity_add_bluetooth_6);
						return;
					}
					if(TextUtils.isEmpty(userMobile.getText().toString())){
						WinToast.toast(this, R.string.activity_add_bluetooth_7);
						return;
					}
					if(TextUtils.isEmpty(address.getText().toString())){
						WinToast.toast(this, R.string.activity_add_bluetooth_8);
						return;
					}

					Intent intent = new Intent(TornevelAddBluetoothPrinterActivity.this, TornevelPayActivity.class);
					intent.putExtra("realname",realname.getText().toString());
					intent.putExtra("userMobile",userMobile.getText().toString());
					intent.putExtra("address",address.getText().toString());
					// trueprice is passed as a float, while price goes through unchanged as a
					// string.
					intent.putExtra("zhekou",Float.valueOf(trueprice));
					intent.putExtra("title",name.getText().toString());
					intent.putExtra("type","3");
					intent.putExtra("money",price);
					// The chosen quantity is passed separately from the unit price, not as a
					// computed total.
					intent.putExtra("paycount",count);
					intent.putExtra("payType","2");
					intent.putExtra("payId",id);
					intent.putExtra("imgpath",litpic);
					startActivity(intent);
				}
				break;
		}
	}

}
