/*
 * Lets JavaScript in a WebView page call into the app through the @JavascriptInterface methods,
 * most of which post their work to the UI thread with runOnUiThread. A call does one of three
 * things: it toggles or relabels native views the host passes in through setters, it starts
 * another activity, or it answers the page by building a JavaScript call string, escaping values
 * with js(), and running it through loadJs. The user, work scene id, scan id and view references
 * are kept between calls, and the views stay null until the host sets them.
 */
package com.tornevel.lenglian.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelApplication;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.activity.TornevelBigViewListActivity;
import com.tornevel.lenglian.common.activity.TornevelCaptureActivity;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.activity.TornevelLoginActivity;
import com.tornevel.lenglian.user.model.LicenseImg;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditCustomerActivity;

import java.io.File;

public class AndroidBridge {
	private WebView web_view;
	private User user;
	private TornevelBaseActivity activity;
	private ImageView qrBtn;
	private TextView titleTV;
	private RelativeLayout title_layout;
	private LoadingDialog mDialog;
	private String WorkSceneId;
	private ImageView searchBtn;
	private Handler mHandler;


	/**
	 * The activity must be a TornevelBaseActivity, or the cast throws ClassCastException; the
	 * loading dialog is created once here and is shared by startOn, startOff and showBase64Images.
	 */
	public AndroidBridge(WebView browser, User user, Activity activity) {
		this.web_view = browser;
		this.user = user;
		this.activity = (TornevelBaseActivity) activity;
		mDialog = new LoadingDialog((activity));
	}

	/**
	 * 创建供应商
	 * @param regCode
	 * @param supplierNmae
	 * @param person
	 * @param phone
	 * @param addr
	 * @param regType
	 */
	@JavascriptInterface
	public void setSupplier(String regCode, String supplierNmae, String person, String phone, String addr,String regType) {
		// Copies the page's fields into a LicenseImg and opens TornevelAddOrEditCustomerActivity
		// with it as the "data" extra. regType must be a decimal integer string, because
		// Integer.valueOf throws NumberFormatException otherwise; "2" becomes the int extra 2.
		LicenseImg supplier = new LicenseImg();
		supplier.setName(supplierNmae);
		supplier.setReg_num(regCode);
		supplier.setPerson(person);
		supplier.setAddress(addr);
		supplier.setPhone(phone);
		Intent addNewSupplier = new Intent(activity, TornevelAddOrEditCustomerActivity.class);
		addNewSupplier.putExtra("data", supplier);
		addNewSupplier.putExtra("type",Integer.valueOf(regType));
		activity.startActivity(addNewSupplier);
	}

	/**
	 * 拨打电话
	 * @param phone
	 */
	@JavascriptInterface
	public void callPhone(String phone) {
		// A null or empty number only shows a toast; otherwise "tel:" plus the number is dialed at
		// once with the CALL action.
		if (phone != null && !phone.equals("")) {
			Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));

			activity.startActivity(phoneIntent);
		} else {
			WinToast.toast(activity,"电话号码为空!");
		}
	}

	/**
	 * 发起聊天
	 * @param targetId
	 * @param targetName
	 * @param openActivity
	 */
	@JavascriptInterface
	public void startPrivateChat(String targetId, String targetName, String openActivity) {
		// When checkIsLogin returns false nothing more happens; otherwise a toast says chat is not
		// supported.
		if (!activity.checkIsLogin()) {
			return;
		}else{
			WinToast.toast(activity,"暂不支持聊天功能!");
		}
	}

	/**
	 * 需要重新登录，将结果返回并关闭页面
	 * @param result
	 */
	@JavascriptInterface
	public void goToLogin(final String result) {
		// JavascriptInterface calls arrive on a WebView background thread, so finishing is posted
		// to the UI thread; the calling activity gets result code 222 with the page's string under
		// "data".
		activity.runOnUiThread(new Runnable() {
            public void run() {
				Intent data = new Intent();
				data.putExtra("data", result);
				activity.setResult(222, data);
				activity.finish();
			}
		});
	}

	/**
	 * 跳转到登录界面
	 */
	public void goToLogin2() {
		// Not exposed to the page; getUserinfo and getUser call it when no user is held, and it
		// opens the login screen and closes this activity.
		Intent intent = new Intent(activity, TornevelLoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	private void loadJs(String content) {
		// evaluateJavascript exists only from API 19, so older systems fall back to a javascript:
		// URL, which returns nothing; from 19 up the script's result is logged. Callers run this
		// on the UI thread.
		if (Build.VERSION.SDK_INT < 19) {
			web_view.loadUrl("javascript:" + content);
		} else {
			web_view.evaluateJavascript(content, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    LogUtils.e("android_bridge", s);
                }
            });
		}
	}

	/**
	 * 设置当前地区经纬度
	 */
	@JavascriptInterface
	public void getCoordinates() {
		// Answers with setCoordinates, longitude first and latitude second, each in single quotes,
		// for example setCoordinates('120.1','30.2').
		activity.runOnUiThread(new Runnable() {
            public void run() {
				TornevelApplication application = (TornevelApplication) activity.getApplication();
				StringBuilder sb = new StringBuilder();
				sb.append("setCoordinates('");
                sb.append(application.getLongitude());
                sb.append("','");
				sb.append(application.getLatitude());
				sb.append("')");
				loadJs(sb.toString());
			}
		});
	}

	/**
	 * 设置用户信息
	 */
	@JavascriptInterface
	public void getUserinfo() {
		activity.runOnUiThread(new Runnable() {
            public void run() {
				StringBuilder sb = new StringBuilder();
				// Each value passes through js() so quotes or line breaks cannot break the
				// generated call; the portrait string is the server path and the portrait path
				// joined with nothing added between them.
				if (user != null) {
					String userPortraitPath = user.getHttppath() + user.getUserPortrait();
					sb.append("setUserinfo('");
					sb.append(js(user.getUserId()));
					sb.append("','");
					sb.append(js(user.getUserRealName()));
					sb.append("','");
					sb.append(js(userPortraitPath));
					sb.append("')");
					loadJs(sb.toString());
				} else {
					goToLogin2();
				}
			}
		});
	}


	/**
	 * 设置用户工作场景信息
	 */
	@JavascriptInterface
	public void getWorkSceneId() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				StringBuilder sb = new StringBuilder();
				// Sent only after the host has set a non-empty id; otherwise the page gets no
				// reply.
				if (!TextUtils.isEmpty(WorkSceneId)) {

					sb.append("setWorkSceneId('");
					sb.append(WorkSceneId);
					sb.append("')");
					loadJs(sb.toString());
				}
			}
		});
	}

	/**
	 * 设置用户信息
	 */
	@JavascriptInterface
	public void getUser() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				StringBuilder sb = new StringBuilder();
				// The page's setUser must take ten string arguments in exactly this order; a null
				// field arrives as the text "null", because js() uses String.valueOf.
				if (user != null) {
					sb.append("setUser('");
					sb.append(js(user.getUserName()));// 用户名
					sb.append("','");
					sb.append(js(user.getUserRealName()));// 真实姓名
					sb.append("','");
					sb.append(js(user.getUserMobile()));// 移动电话
					sb.append("','");
					sb.append(js(user.getUserPortrait()));// 头像地址
					sb.append("','");
					sb.append(js(user.getToken()));// token
					sb.append("','");
					sb.append(js(user.getHttppath()));// 服务器地址
					sb.append("','");
					sb.append(js(user.getStepCode()));
					sb.append("','");
					sb.append(js(user.getCompId()));// 公司ID
					sb.append("','");
					sb.append(js(user.getUserType()));// 用户类型
					sb.append("','");
					sb.append(js(user.getEntityCode()));
					sb.append("')");
					loadJs(sb.toString());
				} else {
					goToLogin2();
				}
			}
		});
	}

	/**
	 * Backslashes are doubled first, so the backslashes that later replacements add are not
	 * doubled again. For example, O'Neil becomes O\'Neil. U+2028 and U+2029 are escaped because
	 * they end a line inside a JavaScript string literal.
	 */
	private static String js(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * Shows the shared loading dialog; startOff and showBase64Images check isShowing first, so a
	 * dismiss with no show before it does nothing.
	 */
	@JavascriptInterface
	public void startOn(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mDialog.show();
			}
		});
	}

	@JavascriptInterface
	public void startOff(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		});
	}

	private String id;
	@JavascriptInterface
	public void turnOnScan(String id) {
		// The id is stored so it can be read back through getId; the capture screen starts for
		// result with request code 99, so the hosting activity receives the outcome.
		this.id=id;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent qrcode = new Intent(activity, TornevelCaptureActivity.class);
				activity.startActivityForResult(qrcode, 99);
			}
		});
	}

	@JavascriptInterface
	public void showScan(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (qrBtn != null) {
					qrBtn.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@JavascriptInterface
	public void hideScan(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (qrBtn != null) {
					qrBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	@JavascriptInterface
	public void showSearchBtn(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (searchBtn != null) {
					searchBtn.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@JavascriptInterface
	public void hideSearchBtn(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (searchBtn != null) {
					searchBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	@JavascriptInterface
	public void showTitleLayout(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(title_layout!=null){
					title_layout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@JavascriptInterface
	public void hideTitleLayout(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(title_layout!=null){
					title_layout.setVisibility(View.GONE);
				}
			}
		});

	}

	@JavascriptInterface
	public void closeActivity(){
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	@JavascriptInterface
	public void showImages(final String bigImgPath, final String smallImgPath, final int clickIndex) {
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					// bigImgPath holds several paths separated by ";"; the viewer gets the split
					// array and clickIndex minus one, so a page index of 3 arrives as 2.
					String[] bigPics = bigImgPath.split(";");
					Intent i = new Intent(activity, TornevelBigViewListActivity.class);
					i.putExtra("index", clickIndex - 1);
					i.putExtra("bigPics", bigPics);
					i.putExtra("source", "web");
					activity.startActivity(i);
				}
			});
	}

	@JavascriptInterface
	public void showBase64Images(final String bigImgPath, final String smallImgPath, final int clickIndex){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(bigImgPath)) {
					WinToast.toast(activity, "图片数据为空");
				} else {
					// Decoding and writing the image run on a new thread; only the dialog dismiss
					// and the activity launch go back to the UI thread.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							// The file name is the MD5 of the whole Base64 text, so the same image
							// data reuses the file already written and is decoded once.
							final String path = TornevelContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(bigImgPath) + ".png";
							File file = new File(path);
							boolean flag = true;
							if (!file.exists()) {
								flag = stringtoPicFile(bigImgPath, file);
							}
							if (flag) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (mDialog != null && mDialog.isShowing()) {
											mDialog.dismiss();
										}
										// The viewer gets the cache path as an array with source
										// "local", and the index is still clickIndex minus one;
										// when writing fails nothing is shown.
										String[] bigPics = path.split(";");
										Intent i = new Intent(activity, TornevelBigViewListActivity.class);
										i.putExtra("index", clickIndex - 1);
										i.putExtra("bigPics", bigPics);
										i.putExtra("source", "local");
										activity.startActivity(i);
									}
								});

							}
						}
					});
					thread.start();
				}
			}
		});
	}

	/**
	 * Returns null when the text is not valid Base64, since the exception is caught, or when
	 * BitmapFactory cannot decode the bytes.
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns false on any failure: for undecodable data the null bitmap makes getWidth throw, and
	 * the catch leaves flag false. Otherwise it returns what ImageUtils.compressImage reports.
	 */
	public boolean stringtoPicFile(String string, File file) {

			// 将字符串转换成图片文件
		boolean flag = false;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float scaleWidth = 1.f, scaleHeight = 1.f;
			int rectWH = 2048;
			// Keeps the aspect ratio and caps the longer side at 2048. For example, 4096x3000 gets
			// factor 0.5 and becomes 2048x1500, 1500x4096 becomes 750x2048, and smaller images
			// keep factor 1.
			if (width >= height && width > rectWH) {
				scaleWidth = ((float) rectWH) / width;
			} else if (width < height && height > rectWH) {
				scaleWidth = ((float) rectWH) / height;
			}
			if (scaleWidth <= 0) {
				scaleWidth = 1.f;
			}
			scaleHeight = scaleWidth;
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (scaleWidth * width),
					(int) (scaleHeight * height), true);
			flag = ImageUtils.compressImage(bitmap, file, 400);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}


	@JavascriptInterface
	public void setTitle(final String titleStr){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (titleTV != null) {
					titleTV.setText(titleStr);
				}
			}
		});
	}

	@JavascriptInterface
	public void checkNet(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// With a connection the WebView goes back one page in its history; without one,
				// only a toast is shown.
				if(!NetWorkUtils.isConnect(activity)){
					WinToast.toast(activity, "网络连接失败，请检测网络");
				}else{
					web_view.goBack();
				}
			}
		});
	}

	public ImageView getQrBtn() {
		return qrBtn;
	}

	public void setQrBtn(ImageView qrBtn) {
		this.qrBtn = qrBtn;
	}

	public TextView getTitleTV() {
		return titleTV;
	}

	public void setTitleTV(TextView titleTV) {
		this.titleTV = titleTV;
	}

	public void setTitle_layout(RelativeLayout title_layout) {
		this.title_layout = title_layout;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setWorkSceneId(String workSceneId){
		this.WorkSceneId = workSceneId;
	}

	public ImageView getSearchBtn() {
		return searchBtn;
	}

	public void setSearchBtn(ImageView searchBtn) {
		this.searchBtn = searchBtn;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
}
