/*
 * Lets the user switch a CooperationType between values 1 and 2 using two styled buttons. The
 * constructor highlights the button for the incoming value: type2 when the value is 2, type1
 * otherwise. A null value is replaced by a new CooperationType. A click on the unselected button
 * restyles both buttons, writes the new value into the held object, passes that object to refresh
 * and dismisses. A click on the button matching the current value does nothing and leaves the
 * popup open.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.CooperationType;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;

/**
 * 选择合作类型
 * */
public class CooperationTypePopupWindow extends BasePopupWindow implements View.OnClickListener {
	private Activity activity;
	private LayoutInflater mLayoutInflater;
	private View conentView;
	private TextView type1, type2;
	private PopupWindowRefreshUI refresh;
	private TextView title;
	/**
	 * This is the caller's object itself when one is passed, so setType in onClick also changes
	 * the instance the caller holds.
	 */
	private CooperationType type;
	public CooperationTypePopupWindow(Activity activity, CooperationType type, PopupWindowRefreshUI refresh){
		super(activity);
		this.activity = activity;
		this.refresh = refresh;
		mLayoutInflater = LayoutInflater.from(activity);
		conentView = mLayoutInflater.inflate(R.layout.popupwindow_cooperation_type, null);
		setContentView(conentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		
		type1 = (TextView) conentView.findViewById(R.id.type1);
		type2 = (TextView) conentView.findViewById(R.id.type2);
		title = (TextView) conentView.findViewById(R.id.title);
		
		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		// The title gets this listener, but onClick has no case for its id, so title taps fall to
		// default and are ignored. Because title consumes the tap, it also doesn't reach the root
		// view's dismiss listener.
		title.setOnClickListener(this);
		
		// Only a value of exactly 2 selects the second button; null, 1 or any other value starts
		// with the first button highlighted.
		if(type != null && type.getType() == 2){
			this.type = type;
			type1.setTextColor(this.activity.getResources().getColor(R.color.system_text_color));
			type1.setBackgroundResource(R.color.white);
			type2.setTextColor(Color.WHITE);
			type2.setBackgroundResource(R.drawable.bg_popupwindow_cooperation_type_3);
		}else{
			if(type == null){
				this.type = new CooperationType();
			}else{
				this.type = type;
			}
			type1.setTextColor(Color.WHITE);
			type1.setBackgroundResource(R.color.system_text_color);
			type2.setTextColor(this.activity.getResources().getColor(R.color.system_text_color));
			type2.setBackgroundResource(R.drawable.bg_popupwindow_cooperation_type_2);
		}
		
		conentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	
	public void showPopupWindow(final View parent) {
		if (!this.isShowing()){
			this.showPopupWindow(parent, new Runnable() {
				@Override
				public void run() {
					setFocusable(true);
					showAtLocation(parent, Gravity.LEFT|Gravity.TOP, 0, 0);
				}
			});
		}else{
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type1:
			// Re-selecting the current type is a no-op, and the popup stays open because dismiss
			// is inside the if.
			if(type.getType() != 1){
				type1.setTextColor(Color.WHITE);
				type1.setBackgroundResource(R.color.system_text_color);
				type2.setTextColor(activity.getResources().getColor(R.color.system_text_color));
				type2.setBackgroundResource(R.drawable.bg_popupwindow_cooperation_type_2);
				// The value is changed before refresh is called, so the callback receives the
				// updated object.
				type.setType(1);
				if(refresh != null){
					refresh.refreshViewUI(this.type);
				}
				dismiss();
			}
			break;
		case R.id.type2:
			// Mirror of the type1 branch: swap the styles, set 2, notify, close.
			if(type.getType() != 2){
				type1.setTextColor(activity.getResources().getColor(R.color.system_text_color));
				type1.setBackgroundResource(R.color.white);
				type2.setTextColor(Color.WHITE);
				type2.setBackgroundResource(R.drawable.bg_popupwindow_cooperation_type_3);
				type.setType(2);
				if(refresh != null){
					refresh.refreshViewUI(type);
				}
				dismiss();
			}
			break;
		default:
			break;
		}
	}
}
