/*
 * Serves as the app's main screen: it holds the footer tab fragment, starts an update check and
 * parses the launch intent as soon as it is created. Three seconds later it may show a payment
 * reminder. The launch intent, or any intent that later reaches the same instance, is routed in
 * one of two ways: a stored push notice opens a web page or an order screen, and a type of 1 sends
 * the user to login. Pressing back exits only on a second press within two seconds.
 */
package com.tornevel.lenglian.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.UpdateApp;
import com.tornevel.lenglian.common.utils.WebViewUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.fragment.TabsFragment;
import com.tornevel.lenglian.user.activity.TornevelLoginActivity;
import com.tornevel.lenglian.user.model.NoticeNew;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.user.utils.NoticeDBUtils;
import com.tornevel.lenglian.user.view.PayTipsPopupWindow;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditCaiGouOrderActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditOrderActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TornevelMainActivity extends TornevelBaseActivity {
	private TabsFragment tabs;
	private Boolean isExit = false;
	private PayTipsPopupWindow ptpw;
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing instance to the top, which gets the intent
	 * through onNewIntent instead of a new copy being stacked. Extras from the given intent are
	 * copied over when it is not null.
	 */
	public static void start(Context context, Intent intent) {
		Intent newIntent = new Intent();
		newIntent.setClass(context, TornevelMainActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (intent != null){
			newIntent.putExtras(intent);
		}
		context.startActivity(newIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main, true);
		setLeftLinearLayoutVisibility(View.GONE);
		
		tabs = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.footer_tab);		
		
		// With no logged-in user, the update check gets an empty token.
		UpdateApp.checkUpdate(this, TornevelContext.getInstance().getCurrentUser() != null ?
				TornevelContext.getInstance().getCurrentUser().getToken() : "", false);
		onParseIntent();
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkShowPayTips();
			}
		}, 3000);
	}
	
	/**
	 * Reminds only users whose type is "0", whose charge flag is "1" and who have both dates. If
	 * either date fails to parse it stays null, and no popup is shown.
	 */
	private void checkShowPayTips() {
		User user = TornevelContext.getInstance().getCurrentUser();
		if (user != null && "0".equals(user.getUserType()) && "1".equals(user.getIscharge()) &&
				!TextUtils.isEmpty(user.getChargetodate()) && !TextUtils.isEmpty(user.getNowdate())) {
			Date chargetodate = null, nowdate = null;
			try {
				chargetodate = sdf.parse(user.getChargetodate());
				nowdate = sdf.parse(user.getNowdate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (chargetodate != null && nowdate != null) {
				// Integer division gives whole days. A charge-to date 10 days after the current
				// date gives 10 and shows the popup. The same day gives 0, and 30 or more days
				// gives nothing.
				long overday = (chargetodate.getTime() - nowdate.getTime()) / (1000 * 3600 * 24);
				if (overday > 0 && overday < 30) {
					// Created on first need and reused on later checks.
					if (ptpw == null)
						ptpw = new PayTipsPopupWindow(this);
					ptpw.showPopupWindow(findViewById(R.id.title_layout), user.getChargetodate());
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the first launch intent, and
		// onParseIntent would read stale extras.
		setIntent(intent);
		
		onParseIntent();
	}

	private void onParseIntent() {
		if (getIntent() == null)
			return;
		// An intent carrying both PUSH_TOKEN and PUSH_INTENT is left alone.
		if (getIntent().hasExtra("PUSH_TOKEN") && getIntent().hasExtra("PUSH_INTENT"))
			return;
		if (getIntent().hasExtra("JPUSH")) {
			//根据pushid取推送内容
			Bundle bundle = getIntent().getBundleExtra("JPUSH");
			String notificationId = bundle.getString("cn.jpush.android.MSG_ID");
			// The notice is looked up by the message id stored in the JPUSH bundle. Nothing opens
			// if it is missing or has an empty url.
			NoticeNew notice = NoticeDBUtils.getNoticeNewFromNotificationId(
					notificationId, true);
			if (notice != null && !TextUtils.isEmpty(notice.getUrl())) {
				if ("tongzhigonggao".equals(notice.getType())) {
					Intent intent = new Intent(this, TornevelWebDetailActivity.class);
					intent.putExtra("title", "系统通知");
					String url = ImageUtils.getImageUrl(notice.getUrl());
					// The token is joined to the url with "&" when a user is logged in.
					intent.putExtra("url", TornevelContext.getInstance().getCurrentUser() != null ?
    					url + "&token=" + TornevelContext.getInstance().getCurrentUser().getToken() : url);
					startActivity(intent);
				} else if ("shiyaoxinwen".equals(notice.getType())) {
					Intent intent = new Intent(this, TornevelWebDetailActivity.class);
					intent.putExtra("title", "食药新闻");
					String url = ImageUtils.getImageUrl(notice.getUrl());
					intent.putExtra("url", TornevelContext.getInstance().getCurrentUser() != null ?
    					url + "&token=" + TornevelContext.getInstance().getCurrentUser().getToken() : url);
					startActivity(intent);
				} else if ("dingdantuiguangxiaoxi".equals(notice.getType())) {
					String billNumber = notice.getUrl();
					// For this notice type the url field holds a bill number. A leading "2" opens
					// a sales order with isEdit false, a leading "3" opens a purchase order with
					// isEdit true, and any other prefix does nothing.
					if (billNumber.startsWith("2")) {
						//销售
						Intent intent = new Intent(this, TornevelAddOrEditOrderActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("isEdit", false);
						intent.putExtra("billNumber", notice.getUrl());
						startActivity(intent);
					} else if (billNumber.startsWith("3")) {
						//采购
						Intent intent = new Intent(this, TornevelAddOrEditCaiGouOrderActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("isEdit", true);
						intent.putExtra("billNumber", notice.getUrl());
						startActivity(intent);
					}
				}
			}
		} else if (getIntent().hasExtra("type")) {
			int type = getIntent().getIntExtra("type", 0);
			// Only type 1 is handled: login opens and this activity finishes.
			if (type == 1) {
				Intent intent = new Intent(this, TornevelLoginActivity.class);
				startActivity(intent);
				
				finish();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		exitBy2Click();
	}
	
	private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            WinToast.toast(this, "再按一次退出程序");
            // The Timer runs on its own thread, clears the flag after 2000 ms, then cancels
            // itself. A second back press within that window takes the else branch.
            final Timer exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                	isExit = false;
                	exitTimer.cancel();
                }
            }, 2000);
        } else {
        	// On exit, the web cache directory is deleted and the task moves to the background
        	// instead of the activity finishing.
        	String webViewCacheDirPath = TornevelContext.getInstance().getFileSysDir("webcache");
			File webViewCacheDir = new File(webViewCacheDirPath);
			WebViewUtils.deleteFile(webViewCacheDir);
			moveTaskToBack(true);
        }
    }
}
