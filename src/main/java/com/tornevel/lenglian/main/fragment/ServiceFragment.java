/*
 * Shows the service tab with two entries. The buy entry, once base.checkIsLogin passes, opens the
 * Bluetooth printer screen for user type "0" and the company info editor for other types; the
 * study entry only shows a toast. onCreateView runs init to find both views and then initData to
 * attach their listeners, so that order must hold.
 */
package com.tornevel.lenglian.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.AddressChoosePopupWindow;
import com.tornevel.lenglian.common.fragment.IFFragment;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.service.bluetooth.activity.TornevelAddBluetoothPrinterActivity;
import com.tornevel.lenglian.user.activity.TornevelEditCompanyInfoActivity;
import com.tornevel.lenglian.user.model.User;

/**
 * 服务
 */
public class ServiceFragment extends IFFragment{
	private TextView buy;
	private LinearLayout study;
	private TornevelBaseActivity base;
	private AddressChoosePopupWindow ctpw;//城市三级联动
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_service, container, false);
		// This cast requires the hosting activity to be an TornevelBaseActivity, because
		// checkIsLogin comes from it.
		base=(TornevelBaseActivity) getActivity();
		init(mainView);
		initData();
		return mainView;
	}
	
	private void init(View mainView) {
		buy=(TextView)mainView.findViewById(R.id.buy);
		study=(LinearLayout)mainView.findViewById(R.id.study);
	}
	private void initData() {
		// Listeners go on here, after init has looked up both views.
		buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(base.checkIsLogin()){
					// The user is read at click time, so it reflects the login state that
					// checkIsLogin just confirmed.
					User user= TornevelContext.getInstance().getCurrentUser();
					if("0".equals(user.getUserType())){
						//个人进入添加蓝牙打印机页面
						Intent i=new Intent(getActivity(), TornevelAddBluetoothPrinterActivity.class);
						startActivity(i);
					}else{
						//企业进入编辑公司信息页面
						Intent i=new Intent();
						i.setClass(getActivity(), TornevelEditCompanyInfoActivity.class);
						getActivity().startActivity(i);
					}
				}
			}
		});
		study.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a toast is shown; no screen opens and no login check is made.
				WinToast.toast(getActivity(), "正在开发中,敬请期待!");
			}
		});
	}
}
