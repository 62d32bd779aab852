/*
 * Shows a full-screen popup offering two company types. Tapping either one passes its fixed
 * Chinese label to the refresh callback and then closes the popup. Tapping anywhere else on the
 * root view closes it without a choice. showPopupWindow works as a toggle: it opens the popup when
 * hidden and dismisses it when already showing.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;

/**
 * 企业类型选择
 * */
public class CompTypePopWindow extends BasePopupWindow implements View.OnClickListener {
	private Activity activity;
	private LayoutInflater mLayoutInflater;
	private View conentView;
	
	private TextView type1, type2;
	private PopupWindowRefreshUI refresh;
	public CompTypePopWindow(Activity activity, PopupWindowRefreshUI refresh){
		super(activity);
		this.activity = activity;
		this.refresh = refresh;
		mLayoutInflater = LayoutInflater.from(activity);
		conentView = mLayoutInflater.inflate(R.layout.popupwindow_comp_type, null);
		setContentView(conentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// The popup gets a non-null background drawable, empty here, right after its size is set
		// to fill the parent.
		setBackgroundDrawable(new BitmapDrawable());
		
		type1 = (TextView) conentView.findViewById(R.id.type1);
		type2 = (TextView) conentView.findViewById(R.id.type2);
		
		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		
		// Only taps the two choice views don't consume reach the root, so a tap on the backdrop
		// closes the popup without calling refresh.
		conentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	
	public void showPopupWindow(final View parent) {
		if (!this.isShowing()){
			// The Runnable goes to the base class's show overload. It makes the popup focusable
			// and places it at offset 0,0 from the top-left, so with MATCH_PARENT size it covers
			// the window.
			showPopupWindow(parent, new Runnable() {
				@Override
				public void run() {
					setFocusable(true);
					showAtLocation(parent, Gravity.LEFT|Gravity.TOP, 0, 0);
				}
			});
		}else{
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type1:
			// A null callback is allowed; the choice is then dropped, but the popup still closes.
			if(refresh != null){
				refresh.refreshViewUI("个体");
			}
			dismiss();
			break;
		case R.id.type2:
			if(refresh != null){
				refresh.refreshViewUI("企业");
			}
			dismiss();
			break;
		default:
			break;
		}
	}
}
