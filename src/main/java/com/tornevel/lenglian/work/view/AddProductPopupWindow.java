/*
 * Full-screen popup with two option rows and a close icon. Tapping a row passes its code (1 or 2)
 * to the optional PopupWindowRefreshUI callback and closes the popup, while the close icon or a
 * tap on the background only closes it. showPopupWindow toggles between showing the popup at the
 * top-left of the parent's window and dismissing it.
 */
package com.tornevel.lenglian.work.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;

public class AddProductPopupWindow extends PopupWindow implements View.OnClickListener {

	private LayoutInflater mLayoutInflater;
	private View conentView;
	private Activity activity;
	private LinearLayout type1;
	private LinearLayout type2;
	private ImageView close;
	
	private PopupWindowRefreshUI refresh;
	
	public AddProductPopupWindow(Activity activity,PopupWindowRefreshUI refresh) {
		super();
		this.activity = activity;
		this.refresh = refresh;
		mLayoutInflater = LayoutInflater.from(activity);
		conentView = mLayoutInflater.inflate(R.layout.popupwindow_add_product, null);
		this.setContentView(conentView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// A non-null background lets outside touches and the back key dismiss the window.
		this.setBackgroundDrawable(new BitmapDrawable());
		type1 = (LinearLayout)conentView.findViewById(R.id.type1);
		type2 = (LinearLayout)conentView.findViewById(R.id.type2);
		close = (ImageView)conentView.findViewById(R.id.close);
		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Taps on the background that no child consumes close the popup, so the empty area works
		// as a cancel.
		conentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Toggle: calling it while the popup is showing hides it. Focusable is set first so the window
	 * gets key events.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.setFocusable(true);
			this.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);		
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The code comes from the clicked view's id, so only the two rows registered with this
		// listener reach this switch.
		switch (v.getId()) {
		case R.id.type1:
			if(refresh!=null){
				refresh.refreshViewUI(1);
			}
			this.dismiss();
			break;
		case R.id.type2:
			if(refresh!=null){
				refresh.refreshViewUI(2);
			}
			this.dismiss();
			break;
		case R.id.type3:
			if(refresh!=null){
				refresh.refreshViewUI(3);
			}
			this.dismiss();
			break;

		default:
			break;
		}		
	}

}
