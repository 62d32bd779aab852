/*
 * Full-screen dropdown that lists customer contacts, one row per contact with name and phone.
 * Tapping a row hands that contact to the PopupWindowRefreshUI callback and closes the popup.
 * showPopupWindow copies the given list into the window's own list, rebuilds the rows, then
 * toggles visibility. The callback is told through onShowView when the window opens and through
 * onDismissView when it closes.
 */
package com.tornevel.lenglian.work.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择客户联系人的popupwindow
 */
public class ChooseCustomerPopupWindow extends PopupWindow {

	private TornevelBaseActivity mActivity;
	private LayoutInflater mLayoutInflater;
	private LinearLayout conentView;
	private List<Contact> list = new ArrayList<>();
	private PopupWindowRefreshUI refresh;
	
	/**
	 * The context must be an TornevelBaseActivity; any other context fails the cast here.
	 */
	public ChooseCustomerPopupWindow(Activity context,PopupWindowRefreshUI refresh) {
		super();
		this.mActivity = (TornevelBaseActivity) context;
		mLayoutInflater = LayoutInflater.from(mActivity);
		this.refresh = refresh;
		LinearLayout view = (LinearLayout)mLayoutInflater.inflate(R.layout.popupwindow_choose_customer, null);
		conentView = (LinearLayout)view.findViewById(R.id.content_layout);
		this.setContentView(view);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		// The dismiss listener runs however the window closes: after a row tap, an outside touch
		// or a second showPopupWindow call. This keeps onDismissView paired with the opening.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(ChooseCustomerPopupWindow.this.refresh!=null){
					ChooseCustomerPopupWindow.this.refresh.onDismissView();
				}
			}
		});
	}

	public void showPopupWindow(View parent,List<Contact> list) {
		// A null or empty list keeps the previous rows instead of clearing them, so such a call
		// reopens the last list shown.
		if(list != null && list.size() >  0){
			this.list.clear();
			this.list.addAll(list);
			refreshUI();
		}
		if (!this.isShowing()) {
			this.setFocusable(true);
			// Anchored below parent with a 5 px vertical offset.
			this.showAsDropDown(parent, 0, 5);
			if(refresh!=null){
				refresh.onShowView();
			}
		} else {
			this.dismiss();
		}
	}
	
	private void refreshUI(){
		// Old rows are removed first so repeated calls do not stack duplicates. Each contact is
		// stored as its row's tag and read back in the click handler.
		conentView.removeAllViews();
		int size = list.size();
		for(int i=0;i<size;i++){
			final Contact contact = list.get(i);
			View v = LayoutInflater.from(mActivity).inflate(R.layout.item_customer_address_book2, conentView, false);
			TextView comp_person = (TextView)v.findViewById(R.id.comp_person);
			TextView comp_tel = (TextView)v.findViewById(R.id.comp_tel);
			comp_person.setText(contact.getCompContact());
			comp_tel.setText(contact.getCompContactTel());
			v.setTag(contact);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Contact contact = (Contact) v.getTag();
					refreshUI();
					if(refresh!=null){
						refresh.refreshViewUI(contact);
					}
					ChooseCustomerPopupWindow.this.dismiss();
				}
			});
			conentView.addView(v);
		}
	}

}
