/*
 * Shows a full-screen drop-down where the user picks a payment term count from rows of three
 * buttons. The constructor builds the frame and at once requests the pay standard from the server.
 * A successful reply is parsed into tp, reported to the PopupWindowRefreshUI listener and turned
 * into buttons by refreshUI. Tapping a button stores its number in current, redraws the grid so
 * that button is highlighted, and passes the choice and tp to the listener, which is also told
 * when the window shows and dismisses.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.model.TicketPay;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TicketPayPopupWindow extends BasePopupWindow implements View.OnClickListener{
	private TornevelBaseActivity mActivity;
	private LayoutInflater mLayoutInflater;
	private PopupWindowRefreshUI refresh;
	private LinearLayout conentView;
	/**
	 * Number of the chosen button as a string, such as "4"; null means nothing is highlighted.
	 */
	private String current;
	/**
	 * Pay standard from the last successful reply; it stays null until one arrives, and refreshUI
	 * reads its count and type.
	 */
	private TicketPay tp;
	public TicketPayPopupWindow(Activity context,PopupWindowRefreshUI refresh) {
		super(context);
		// The context must be an TornevelBaseActivity, or this cast throws ClassCastException.
		this.mActivity = (TornevelBaseActivity) context;
		this.mLayoutInflater = LayoutInflater.from(mActivity);
		this.refresh = refresh;
		LinearLayout baseView = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_base, null);
		conentView = (LinearLayout) baseView.findViewById(R.id.content_layout);
		TextView title = (TextView) baseView.findViewById(R.id.title);
		title.setText("请选择");
		baseView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 设置弹出窗体的View
		this.setContentView(baseView);
		// 设置弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

		// Older Android versions dismiss a PopupWindow on an outside touch or the back key only
		// when a background is set, so an empty drawable is supplied.
		this.setBackgroundDrawable(new BitmapDrawable());
		
		// Every dismissal reaches the listener here, whether it comes from the close button, a
		// button tap or a second showPopupWindow call.
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(TicketPayPopupWindow.this.refresh!=null){
					TicketPayPopupWindow.this.refresh.onDismissView();
				}
			}
		});
		
		refreshData();
	}
	
	private void refreshData(){
		// With no logged-in user the request is sent with an empty token.
		String token="";
		if(TornevelContext.getInstance().getCurrentUser()!=null){
			token=TornevelContext.getInstance().getCurrentUser().getToken();
		}
		HttpManager.UserHttp().getPayStand(token,new ResultCallback(mActivity) {
			@Override
			public void onSuccess(JSONObject result) {
				if(result!=null){
					  try {
						// Only status "0" counts as success; any other status shows the server's
						// errorMsg. A missing key or bad JSON throws into the catch below, which
						// shows the generic data-error toast.
						if(result.getString("status").equals("0")){
							String resultData=result.getString("result");
							Gson gson=new Gson();
							//数据处理
							tp=gson.fromJson(resultData, TicketPay.class);
							if(TicketPayPopupWindow.this.refresh!=null){
								// The listener receives "1" with the fresh data, through the same
								// call that onClick later makes with the chosen number.
								TicketPayPopupWindow.this.refresh.refreshViewUI("1", tp);
							}
							refreshUI();
						}else{
							WinToast.toast(mActivity, result.getString("errorMsg"));
						}
					} catch (Exception e) {
						WinToast.toast(mActivity, R.string.system_reponse_data_error);
					}
				}else{
					WinToast.toast(mActivity, R.string.system_reponse_null);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	
	public void showPopupWindow(final View parent) {
		// Sends the request again if no data has arrived yet; the window still opens below either
		// way.
		if(tp==null){
			refreshData();
		}
		// Acts as a toggle: a call made while the window is showing closes it instead.
		if (!this.isShowing()) {
			// 显示窗口
			showPopupWindow(parent,new Runnable() {
				@Override
				public void run() {
					TicketPayPopupWindow.this.setFocusable(true);
					TicketPayPopupWindow.this.showAsDropDown(parent, 0, 0);
					if(TicketPayPopupWindow.this.refresh!=null){
						TicketPayPopupWindow.this.refresh.onShowView();
					}
				}
			});
		} else {
			this.dismiss();
		}
	}
	
	private void refreshUI(){
		conentView.removeAllViews();
		// The count arrives as a string, so a non-numeric value throws here, and the try block in
		// onSuccess catches it.
		int all=Integer.valueOf(tp.getMaxJiaofeiCount());
		String text="年";
		// Type "1" labels buttons in months, "2" in days, and "0" or any other value in years.
		if("0".equals(tp.getType())){
			text="年";
		}else if("1".equals(tp.getType())){
			text="个月";
		}else if("2".equals(tp.getType())){
			text="天";
		}
		// Builds ceil(all/3) rows. For all=7, rows i=0, 1 and 2 hold 1-3, 4-6 and 7; for all=6 the
		// pass i=2 is skipped because 6>=6, and all=0 gives no rows.
		for (int i = 0; i <=(all/3); i++) {
			if(i*3>=all){
				continue;
			}
			View view=LayoutInflater.from(mActivity).inflate(R.layout.item_popupwindow_list, conentView, false);
			TextView one = (TextView) view.findViewById(R.id.one);
			one.setVisibility(View.VISIBLE);
			// Buttons are numbered from 1, so row i holds 3i+1 to 3i+3; the number also serves as
			// the tag that onClick reads back.
			String keyValue=(1+(i*3))+"";
			one.setText(keyValue+text);
			one.setTag(keyValue);
			one.setOnClickListener(this);
			if(current!=null&&current.equals(keyValue)){
				one.setTextColor(mActivity.getResources().getColor(R.color.white));
				one.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
			}else{
				one.setTextColor(mActivity.getResources().getColor(R.color.view_text_color_2));
				one.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
			}
			
			// The second and third cells are filled only while their number stays within all;
			// otherwise they are left as the layout inflates them.
			if((1+(i*3))<all){
				TextView two = (TextView) view.findViewById(R.id.two);
				two.setVisibility(View.VISIBLE);
				String keyValueTwo=(2+(i*3))+"";
				two.setText(keyValueTwo+text);
				two.setTag(keyValueTwo);
				two.setOnClickListener(this);
				if(current!=null&&current.equals(keyValueTwo)){
					two.setTextColor(mActivity.getResources().getColor(R.color.white));
					two.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
				}else{
					two.setTextColor(mActivity.getResources().getColor(R.color.view_text_color_2));
					two.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
				}
				
				if((2+(i*3))<all){
					TextView three = (TextView) view.findViewById(R.id.three);
					three.setVisibility(View.VISIBLE);
					String keyValueThree=(3+(i*3))+"";
					three.setText(keyValueThree+text);
					three.setTag(keyValueThree);
					three.setOnClickListener(this);
					if(current!=null&&current.equals(keyValueThree)){
						three.setTextColor(mActivity.getResources().getColor(R.color.white));
						three.setBackgroundResource(R.drawable.bg_item_popupwindow_choosed);
					}else{
						three.setTextColor(mActivity.getResources().getColor(R.color.view_text_color_2));
						three.setBackgroundResource(R.drawable.bg_item_popupwindow_unchoosed);
					}
				}
			}
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			conentView.addView(view,params);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the listener gets onDismissView before refreshViewUI with the new
		// choice.
		this.dismiss();
		current=(String) v.getTag();
		refreshUI();
		if(refresh!=null){
			refresh.refreshViewUI(current,tp);
		}
	}
	/**
	 * Removes the highlight by redrawing with no choice; the listener is not notified.
	 */
	public void clear(){
		current=null;
		refreshUI();
	}
}
