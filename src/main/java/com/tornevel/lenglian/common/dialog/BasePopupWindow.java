package com.tornevel.lenglian.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 
 * @ClassName: BasePopupWindow
 * @Description: 展示弹出控件
 * 
 */
public class BasePopupWindow extends PopupWindow {
	/** 上下文 */
	private Context mContext;

	/**
	 * 
	 * <p>
	 * Description:初始化配置
	 * </P>
	 */
	public BasePopupWindow(Context context) {
		this.mContext = context;
	}

	/**
	 * 显示PopupWindow前先收缩下键盘
	 * 
	 * @param parent
	 * @param run
	 */
	public void showPopupWindow(View parent, Runnable run) {
		// 收缩键盘
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
		}
		// The 200 ms delay gives the keyboard time to hide before run shows the window. It is
		// posted on the handler shared through TornevelBaseActivity.
		TornevelBaseActivity.handler.postDelayed(run, 200);
	}
}
