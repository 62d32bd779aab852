/*
 * Shows a full-screen popup with five company-type choices. Unlike the two-choice version, each
 * label comes from a string resource (comp_type_1 to comp_type_5) rather than a literal. A tap on
 * a choice sends that label to the refresh callback and dismisses the popup. A tap on the backdrop
 * dismisses it without a selection. showPopupWindow opens the popup if it is hidden and closes it
 * if it is showing.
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
public class CompTypePopWindow2 extends BasePopupWindow implements View.OnClickListener {
	private Activity activity;
	private LayoutInflater mLayoutInflater;
	private View conentView;
	
	/**
	 * The views are kept in fields only so listeners can be attached; onClick tells them apart by
	 * view id, not by these references.
	 */
	private TextView type1, type2, type3, type4, type5;
	private PopupWindowRefreshUI refresh;
	public CompTypePopWindow2(Activity activity, PopupWindowRefreshUI refresh){
		super(activity);
		this.activity = activity;
		this.refresh = refresh;
		mLayoutInflater = LayoutInflater.from(activity);
		conentView = mLayoutInflater.inflate(R.layout.popupwindow_comp_type2, null);
		setContentView(conentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		
		type1 = (TextView) conentView.findViewById(R.id.type1);
		type2 = (TextView) conentView.findViewById(R.id.type2);
		type3 = (TextView) conentView.findViewById(R.id.type3);
		type4 = (TextView) conentView.findViewById(R.id.type4);
		type5 = (TextView) conentView.findViewById(R.id.type5);
		
		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		type3.setOnClickListener(this);
		type4.setOnClickListener(this);
		type5.setOnClickListener(this);
		
		// Root-view taps not consumed by the five choice views close the popup without notifying
		// refresh.
		conentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	
	public void showPopupWindow(final View parent) {
		if (!this.isShowing()){
			// The base class's Runnable overload runs this to make the popup focusable and show it
			// at the top-left corner, covering the window.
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
		// Each case resolves its string resource at click time through the stored activity, so the
		// label follows the current locale's resources.
		case R.id.type1:
			if(refresh != null){
				refresh.refreshViewUI(activity.getResources().getString(R.string.comp_type_1));
			}
			dismiss();
			break;
		case R.id.type2:
			// Every choice follows the same pattern: notify refresh if set, then dismiss whether
			// or not refresh is null.
			if(refresh != null){
				refresh.refreshViewUI(activity.getResources().getString(R.string.comp_type_2));
			}
			dismiss();
			break;
		case R.id.type3:
			if(refresh != null){
				refresh.refreshViewUI(activity.getResources().getString(R.string.comp_type_3));
			}
			dismiss();
			break;
		case R.id.type4:
			if(refresh != null){
				refresh.refreshViewUI(activity.getResources().getString(R.string.comp_type_4));
			}
			dismiss();
			break;
		case R.id.type5:
			if(refresh != null){
				refresh.refreshViewUI(activity.getResources().getString(R.string.comp_type_5));
			}
			dismiss();
			break;
		default:
			break;
		}
	}
}
